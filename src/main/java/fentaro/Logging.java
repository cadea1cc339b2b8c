/*
 * Static forwarders to DebugLog.log, with no instances; the overload without a source passes null
 * as the source.
 */
package fentaro;

/**
 * Debug output of the planarity code; see DebugLog.
 */
public final class Logging
{
	private Logging()
	{
	}

	public static void log(final int level, final String msg)
	{
		DebugLog.log(null, level, msg);
	}

	public static void log(final Object source, final int level, final String msg)
	{
		DebugLog.log(source, level, msg);
	}
}
