/*
 * Computes orderings and longest-path levels on directed graphs, using queues over the node array.
 * topologicalSort numbers the nodes and reports whether all of them could be ordered; four other
 * names forward to it, and order turns its numbers into a NodeList through sortedNodes. fillOrder
 * and computeLevels share longestPaths, which ignores the back arcs returned by BiconnectedUtil so
 * that the remaining graph can be processed in queue order. Every result array is indexed by node
 * index and needs at least nodeCount slots.
 */
package fentaro;

/**
 * Topological order of directed graphs. The order arrays are indexed by node index and receive
 * each node's position 0, 1, ... in the order.
 */
public final class CycleChecker
{
	private CycleChecker()
	{
	}

	/**
	 * Fills order with a topological numbering (every edge runs from a lower to a higher number)
	 * and returns true if the graph is acyclic. On a cycle the nodes that could not be ordered
	 * follow in node order, and false is returned.
	 */
	public static boolean topologicalSort(final Graph g, final int[] order)
	{
		Node2[] nodes = g.nodeArray();
		int n = nodes.length;
		// indeg is a copy of each node's inDegree field, so the decrements below leave the graph
		// unchanged.
		int[] indeg = new int[n];
		for (int i = 0; i < n; i++)
		{
			// Node indexes are used directly as array slots, so they must run from 0 to n - 1.
			indeg[nodes[i].index()] = nodes[i].inDegree;
		}
		boolean[] done = new boolean[n];
		Node2[] queue = new Node2[n];
		int head = 0;
		int tail = 0;
		for (int i = 0; i < n; i++)
		{
			if (indeg[nodes[i].index()] == 0)
			{
				queue[tail++] = nodes[i];
			}
		}
		int next = 0;
		while (head < tail)
		{
			Node2 v = queue[head++];
			done[v.index()] = true;
			order[v.index()] = next++;
			for (Edge e = v.firstOut; e != null; e = e.nextOut)
			{
				if (--indeg[e.target.index()] == 0)
				{
					queue[tail++] = e.target;
				}
			}
		}
		// Example: with edges a -> b and b -> a plus an isolated c, only c is queued and it gets
		// 0; a and b follow as 1 and 2 in node order, and false is returned.
		boolean acyclic = next == n;
		for (int i = 0; i < n; i++)
		{
			if (!done[nodes[i].index()])
			{
				order[nodes[i].index()] = next++;
			}
		}
		return acyclic;
	}

	public static boolean assignOrder(final Graph g, final int[] order)
	{
		return topologicalSort(g, order);
	}

	public static boolean computeOrder(final Graph g, final int[] order)
	{
		return topologicalSort(g, order);
	}

	public static boolean isAcyclic(final Graph g, final int[] order)
	{
		return topologicalSort(g, order);
	}

	public static boolean check(final Graph g, final int[] order)
	{
		return topologicalSort(g, order);
	}

	// The nodes sorted by their numbers in order.
	public static NodeList sortedNodes(final Graph g, final int[] order)
	{
		Node2[] nodes = g.nodeArray();
		Node2[] sorted = new Node2[nodes.length];
		for (int i = 0; i < nodes.length; i++)
		{
			// Every number in order must lie in 0..n-1; empty slots are skipped when the list is
			// built.
			sorted[order[nodes[i].index()]] = nodes[i];
		}
		NodeList result = new NodeList();
		for (int i = 0; i < sorted.length; i++)
		{
			if (sorted[i] != null)
			{
				result.add(sorted[i]);
			}
		}
		return result;
	}

	// The nodes in topological order (see topologicalSort).
	public static NodeList order(final Graph g)
	{
		int[] order = new int[g.nodeCount()];
		// The acyclic flag is dropped, so on a cycle the list still holds every node, with the
		// unordered ones last.
		topologicalSort(g, order);
		return sortedNodes(g, order);
	}

	/**
	 * depth[v] = length of the longest path from a node without incoming edges to v. Edges that
	 * close a cycle (see BiconnectedUtil.collectBackArcs) are left out.
	 */
	public static void fillOrder(final Graph g, final int[] depth)
	{
		longestPaths(g, depth, false);
	}

	/**
	 * height[v] = length of the longest path from v to a node without outgoing edges, so every
	 * edge runs from a higher to a lower level. Edges that close a cycle are left out.
	 */
	public static void computeLevels(final Graph g, final int[] height)
	{
		longestPaths(g, height, true);
	}

	private static void longestPaths(final Graph g, final int[] value, final boolean toSinks)
	{
		// The back arcs go into a HashSet so that each edge test below takes constant time.
		java.util.HashSet back = new java.util.HashSet(BiconnectedUtil.collectBackArcs(g));
		Node2[] nodes = g.nodeArray();
		int n = nodes.length;
		int[] indeg = new int[n];
		Edge[] edges = g.edgeArray();
		for (int i = 0; i < edges.length; i++)
		{
			if (!back.contains(edges[i]))
			{
				indeg[edges[i].target.index()]++;
			}
		}
		Node2[] queue = new Node2[n];
		int head = 0;
		int tail = 0;
		for (int i = 0; i < n; i++)
		{
			// Every value starts at 0, so the array's old contents never count.
			value[nodes[i].index()] = 0;
			if (indeg[nodes[i].index()] == 0)
			{
				queue[tail++] = nodes[i];
			}
		}
		while (head < tail)
		{
			Node2 v = queue[head++];
			for (Edge e = v.firstOut; e != null; e = e.nextOut)
			{
				if (back.contains(e))
				{
					continue;
				}
				if (!toSinks)
				{
					// Depth is relaxed forward as each node leaves the queue. All of a node's
					// predecessors leave before it enters, so its depth is final by the time it is
					// taken.
					value[e.target.index()] = Math.max(value[e.target.index()], value[v.index()] + 1);
				}
				if (--indeg[e.target.index()] == 0)
				{
					queue[tail++] = e.target;
				}
			}
		}
		if (toSinks)
		{
			// Heights are filled in reverse queue order, so every successor already has its final
			// height. Example: for a -> b -> c and a -> c, the depths are 0, 1, 2 and the heights
			// 2, 1, 0.
			for (int i = tail - 1; i >= 0; i--)
			{
				Node2 v = queue[i];
				for (Edge e = v.firstOut; e != null; e = e.nextOut)
				{
					if (!back.contains(e))
					{
						value[v.index()] = Math.max(value[v.index()], value[e.target.index()] + 1);
					}
				}
			}
		}
	}
}
