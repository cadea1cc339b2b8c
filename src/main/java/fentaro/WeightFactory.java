/*
 * Builds a skip flag per edge for path searches. It first marks the nodes reachable from the
 * source and, for directed graphs, the nodes that reach the target. It then flags every edge that
 * cannot link the two sets. The private constructor leaves only the static methods.
 */
package fentaro;

/**
 * Edge filters for path searches: marks the edges that lie on no path from a source to a target,
 * so a search may skip them.
 */
final class WeightFactory
{
	private WeightFactory()
	{
	}

	/**
	 * True (skip) for an edge that no path from source to target can use: directed, an edge whose
	 * source is not reachable from source or whose target cannot reach target; undirected, an edge
	 * outside the component of source and target. With source and target in different components
	 * every edge is skipped.
	 */
	static PropertyReader create(final Graph g, final Node2 source, final Node2 target, final boolean directed)
	{
		final boolean[] none = new boolean[g.edgeCount()];
		final boolean[] fromSource = new boolean[g.nodeCount()];
		// none is a fresh all-false edge array; fromSource is filled here and read below as
		// reachable from source.
		BiconnectedUtil.markReachable(source, directed, none, fromSource);
		final boolean[] toTarget = new boolean[g.nodeCount()];
		if (directed)
		{
			markReaching(target, toTarget);
		}
		else
		{
			// Undirected, being reached from source and reaching target mean the same component,
			// so one marking serves both.
			System.arraycopy(fromSource, 0, toTarget, 0, fromSource.length);
		}
		final boolean[] skip = new boolean[g.edgeCount()];
		for (EdgeCursor ec = g.edges(); ec.hasCurrent(); ec.advance())
		{
			Edge e = ec.current();
			// Example: directed s->a->t plus a->b, where b cannot reach t, so a->b is skipped
			// while s->a and a->t are kept. The first term only matters undirected, because
			// markReaching always marks target itself.
			skip[e.index()] = !toTarget[target.index()] || !fromSource[e.source.index()] || !toTarget[e.target.index()];
		}
		return Containers.flagsFromBooleans(skip);
	}

	// Marks the nodes from which root can be reached along the edge directions.
	private static void markReaching(final Node2 root, final boolean[] reached)
	{
		NodeList stack = new NodeList();
		// Nodes are marked when pushed, so each is pushed at most once and cycles end.
		reached[root.index()] = true;
		stack.push(root);
		while (!stack.isEmpty())
		{
			Node2 v = stack.pop();
			for (Edge e = v.firstIn; e != null; e = e.nextIn)
			{
				if (!reached[e.source.index()])
				{
					reached[e.source.index()] = true;
					stack.push(e.source);
				}
			}
		}
	}
}
