/*
 * Chooses the SOURCE_KEY or TARGET_KEY provider of PortSide by the source flag, then casts the
 * edge's value to a Collection.
 */
package fentaro;

import java.util.Collection;

/**
 * Reads the port candidates (PortSide) of an edge end.
 */
public final class PortOptionLookup
{
	private PortOptionLookup()
	{
	}

	// The candidates stored for the source or target end of the edge; null if there are none.
	public static Collection get(final Graph g, final Edge edge, final boolean source)
	{
		PropertyReader r = g.getDataProvider(source ? PortSide.SOURCE_KEY : PortSide.TARGET_KEY);
		// A graph without that provider gives null rather than an empty collection.
		return r == null ? null : (Collection) r.getValue(edge);
	}
}
