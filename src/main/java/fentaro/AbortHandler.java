/*
 * Static check point that long loops call; it only delegates to Heartbeat.beat.
 */
package fentaro;

/**
 * Lets long-running optimizations stop when their thread is interrupted; see Heartbeat.
 */
public final class AbortHandler
{
	private AbortHandler()
	{
	}

	public static void check()
	{
		Heartbeat.beat();
	}
}
