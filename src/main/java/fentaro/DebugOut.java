/*
 * Forwards each object's string form, with "null" for a null object, to DebugLog at FINE; print
 * and println log alike.
 */
package fentaro;

/**
 * Debug output of the path algorithms; see DebugLog.
 */
public final class DebugOut
{
	private DebugOut()
	{
	}

	public static void println(final Object o)
	{
		DebugLog.log(String.valueOf(o));
	}

	public static void print(final Object o)
	{
		DebugLog.log(String.valueOf(o));
	}
}
