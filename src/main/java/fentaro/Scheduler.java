/*
 * Turns a precomputed node depth into a capped integer level for each node.
 */
package fentaro;

/**
 * Levels of the nodes of a directed graph.
 */
public final class Scheduler
{
	private Scheduler()
	{
	}

	/**
	 * Longest path levels: a node without incoming edges gets level 0, every edge rises by at least
	 * minLength; levels are capped at maxLevel. Edges that close a cycle are left out.
	 */
	public static void assignLevels(final Graph g, final NodeMap levels, final int minLength, final int maxLevel)
	{
		int[] depth = new int[g.nodeCount()];
		CycleChecker.fillOrder(g, depth);
		Node2[] nodes = g.nodeArray();
		for (int i = 0; i < nodes.length; i++)
		{
			// Depth 3 with minLength 2 gives 6, or 5 when maxLevel is 5. Depth is looked up by
			// node index, so indices must lie below nodeCount.
			levels.setInt(nodes[i], Math.min(maxLevel, depth[nodes[i].index()] * minLength));
		}
	}
}
