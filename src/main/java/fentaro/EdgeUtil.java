/*
 * Cyclic step through a node's outgoing edges. Example: with out edges a, b, c, the step after c
 * is a, and a single edge returns itself.
 */
package fentaro;

/**
 * Walks along the outgoing edges of a node.
 */
public final class EdgeUtil
{
	private EdgeUtil()
	{
	}

	// The next outgoing edge of the source after e, the first one after the last.
	public static Edge cyclicNext(final Edge e)
	{
		return e.nextOut != null ? e.nextOut : e.source.firstOut;
	}
}
