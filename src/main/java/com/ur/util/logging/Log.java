/*
 * Routes static trace, debug, warning and error calls to one java.util.logging logger named
 * com.ur. Trace maps to FINER, debug to FINE, warning to WARNING and error to SEVERE, with an
 * optional throwable for the last two.
 */
package com.ur.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static logging calls onto java.util.logging.
 */
public final class Log {
  private static final Logger LOGGER = Logger.getLogger("com.ur");

  /**
   * Private, so the class is never instantiated and only its static calls are used.
   */
  private Log() {
  }

  public static void trace(String message) {
    LOGGER.finer(message);
  }

  public static void debug(String message) {
    LOGGER.fine(message);
  }

  public static void warning(String message) {
    LOGGER.warning(message);
  }

  public static void warning(String message, Throwable t) {
    LOGGER.log(Level.WARNING, message, t);
  }

  public static void error(String message) {
    LOGGER.severe(message);
  }

  public static void error(String message, Throwable t) {
    LOGGER.log(Level.SEVERE, message, t);
  }
}
