/*
 * Stand-in for the host server's message formatter; java.text.MessageFormat does the work.
 */
package com.ibm.jac.utils;

import java.text.MessageFormat;
import java.util.Locale;

public class FixMessageFormat extends MessageFormat {
  public FixMessageFormat(String pattern, Locale locale) {
    super(pattern, locale);
  }
}
