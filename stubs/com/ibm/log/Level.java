/*
 * Stand-in for the host server's log levels, as java.util.logging levels.
 */
package com.ibm.log;

public class Level extends java.util.logging.Level {
  public static final Level FATAL = new Level("FATAL", 1100);
  public static final Level ERROR = new Level("ERROR", 1000);
  public static final Level WARN = new Level("WARN", 900);

  protected Level(String name, int value) {
    super(name, value);
  }
}
