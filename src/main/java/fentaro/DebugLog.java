/*
 * Routes all debug text to one shared logger, created lazily by the synchronized init that every
 * entry point calls first. The depth overloads map a depth to FINE, FINER or FINEST and prefix the
 * source's simple class name.
 */
package fentaro;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug output of the layout library, written to the "fentaro.layout" logger at FINE level (FINER
 * and FINEST for the deeper levels). Creating an instance sets the logger up once.
 */
public final class DebugLog {

  /**
   * Shared by all instances and static calls; stays null until the first init.
   */
  static Logger logger;

  public DebugLog() {
    init();
  }

  static synchronized Logger init() {
    if (logger == null) {
      logger = Logger.getLogger( "fentaro.layout" );
    }
    return logger;
  }

  public static void log( String msg ) {
    init().fine( msg );
  }

  // the start of a line that a following log call ends; logged on its own
  public static void print( String msg ) {
    init().fine( msg );
  }

  /** Logs msg at the given depth: 0 FINE, 1 FINER, 2 and more FINEST. */
  public static void print( int level, String msg ) {
    log( null, level, msg );
  }

  // a whole line
  public static void println( String msg ) {
    init().fine( msg );
  }

  public static void log( Object source, String msg ) {
    log( source, 0, msg );
  }

  /** Logs msg for source at the given depth: 0 FINE, 1 FINER, 2 and more FINEST. */
  public static void log( Object source, int level, String msg ) {
    // Negative depths count as 0, so -1 gives FINE, and 5 gives FINEST.
    Level l = level <= 0 ? Level.FINE : level == 1 ? Level.FINER : Level.FINEST;
    Logger lg = init();
    // Checking first skips building the prefixed string when the level is filtered out.
    if (lg.isLoggable( l )) {
      lg.log( l, (source == null ? "" : source.getClass().getSimpleName() + ": ") + msg );
    }
  }
}
// EOF
