package fentaro;

/**
 * Static class for log.
 * 
 */
public final class Log {
	/**
	 * Logs an error message.
	 * 
	 * @param message Message to log for the error.
	 * @param error The error to log.
	 */
	public static void reportError(String message, Throwable error) {
		// All three report methods behave the same. The message goes to standard output while the
		// stack trace goes to standard error, so their order on a console can interleave. A null
		// throwable makes printStackTrace throw NullPointerException.
		reportMessage(message);
		printStackTrace(error);
	}

	/**
	 * Logs an exception message.
	 * 
	 * @param message Message to log for the exception.
	 * @param exception The exception to log.
	 */
	public static void reportException(String message, Throwable exception) {
		reportMessage(message);
		printStackTrace(exception);
	}

	/**
	 * Logs a warning message.
	 * 
	 * @param message Message to log for the warning.
	 * @param warning The warning to log.
	 */
	public static void reportWarning(String message, Throwable warning) {
		reportMessage(message);
		printStackTrace(warning);
	}

	/**
	 * Log a simple message to the console.
	 * 
	 * @param message The message to print to the console
	 */
	private static void reportMessage(String message) {
		System.out.println(message);
	}

	/**
	 * Prints the stack trace of a throwable.
	 * 
	 * @param module The throwable whose stack trace is printed.
	 */
	private static void printStackTrace(Throwable module) {
		module.printStackTrace();
	}
}
