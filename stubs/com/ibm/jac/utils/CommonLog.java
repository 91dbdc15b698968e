/*
 * Stand-in for the host server's logging helper, on java.util.logging: entry, exit and stack
 * traces go to the trace level (FINER and FINE), messages from a bundle at their own level.
 */
package com.ibm.jac.utils;

import com.ibm.log.Level;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public class CommonLog {
  public static void entry(Logger logger, String className, String method) {
    logger.entering(className, method);
  }

  public static void exit(Logger logger, String className, String method) {
    logger.exiting(className, method);
  }

  public static void entryExit(Logger logger, String className, String method) {
    entry(logger, className, method);
    exit(logger, className, method);
  }

  public static void stackTrace(Logger logger, Throwable e, String className, String method) {
    logger.logp(java.util.logging.Level.FINE, className, method, e.toString(), e);
  }

  public static void logMessage(Logger logger, Level level, String className, String method,
                                String key, String bundleName, Object[] args) {
    Locale locale = Locale.getDefault();
    String pattern = ResourceBundle.getBundle(bundleName, locale).getString(key);
    logger.logp(level, className, method, new FixMessageFormat(pattern, locale).format(args));
  }
}
