/*
 * Static shortcut with no instances that hands a boolean array to Containers.flagsFromBooleans.
 */
package fentaro;

/**
 * Edge maps over arrays; see Containers.
 */
public final class Maps
{
	private Maps()
	{
	}

	public static PropertyStore createEdgeMap(final boolean[] values)
	{
		return Containers.flagsFromBooleans(values);
	}
}
