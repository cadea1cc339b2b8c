package fentaro;

/**
 * This class implements a utility termination task that can be used
 * by any algorithm to signal an error or an exceptional completion
 * of an algorithm by displaying a message string and exiting the java
 * VM with the 0 error code.
 */
public final class ExitTask implements Task3 {
  private final boolean exitAfter;
  private final String message;
  
  private ExitTask(String message_,
    boolean exitAfter_) {
    message = message_;
    exitAfter = exitAfter_;
  } // constructor/2
  
  /**
   * Displays the stored message, if any, and then calls System.exit if
   * requested when this task was created.
   */
  @Override
  public final void run() {
    if(message != null) {
      System.err.println(message);
    }
    
    if(exitAfter) {
      // The exit status is 0 even when the message reports an error.
      System.exit(0);
    }
  } // run/0


} // ExitTask
