/*
 * Static entry points that hand all layering to NodeRanker.rank; the one-node form wraps the start
 * node in a NodeList and ranks undirected with no layer map.
 */
package fentaro;

/**
 * Breadth first layering of a graph from start nodes; see NodeRanker.
 */
public final class Partitioner
{
	private Partitioner()
	{
	}

	public static NodeList[] partition(final Graph g, final NodeList start, final boolean directed, final NodeMap layers)
	{
		return NodeRanker.rank(g, start, directed, layers);
	}

	// Undirected layers by distance from the node.
	public static NodeList[] partition(final Graph g, final Node2 start)
	{
		return NodeRanker.rank(g, new NodeList(start), false, null);
	}
}
