/*
 * Passes recoverable layout errors to the shared logger as warnings.
 */
package fentaro;

/**
 * Reports errors of the layout code that it recovers from, as warnings of the layout logger.
 */
public final class ErrorLog
{
	private ErrorLog()
	{
	}

	public static void report(final String msg)
	{
		DebugLog.init().warning(msg);
	}
}
