/*
 * Static helpers that keep per-node and per-edge arrays sized by nodeCount and edgeCount, so every
 * index must lie below those counts. findPath is a breadth-first search that records parent edges.
 * select sorts the edges of the first cycle findCycle meets. sequence walks unused edges greedily.
 * Every result is a new EdgeList.
 */
package fentaro;

import java.util.ArrayList;

/**
 * Edge sequences of a graph (edge directions ignored unless said otherwise): paths, cycles and
 * the edges of a path-shaped graph in their order.
 */
public final class EdgeQueue
{
	private EdgeQueue()
	{
	}

	/**
	 * The edges of a shortest path (fewest edges) from source to target, in order; empty if
	 * target cannot be reached. directed follows outgoing edges only.
	 */
	public static EdgeList findPath(final Graph g, final Node2 source, final Node2 target, final boolean directed)
	{
		Edge[] reachedBy = new Edge[g.nodeCount()];
		boolean[] seen = new boolean[g.nodeCount()];
		ArrayList queue = new ArrayList();
		queue.add(source);
		seen[source.index()] = true;
		// The loop stops as soon as target is seen, because breadth-first search first reaches a
		// node by a path of fewest edges. When source is target, the loop never runs and the path
		// is empty.
		for (int q = 0; q < queue.size() && !seen[target.index()]; q++)
		{
			Node2 v = (Node2) queue.get(q);
			for (EdgeCursor ec = directed ? v.outEdges() : v.edges(); ec.hasCurrent(); ec.advance())
			{
				Edge e = ec.current();
				// In directed mode only out-edges are followed, so w is always the edge's target.
				Node2 w = e.opposite(v);
				if (!seen[w.index()])
				{
					seen[w.index()] = true;
					// Each node keeps the first edge it was reached by, which fixes the tree the
					// path is read back from.
					reachedBy[w.index()] = e;
					queue.add(w);
				}
			}
		}
		EdgeList path = new EdgeList();
		if (!seen[target.index()])
		{
			return path;
		}
		// Walks back from target through reachedBy, prepending each edge, so the list runs from
		// source to target. With a from s to x and b from x to t, b is added first, then a goes in
		// front of it, giving [a, b].
		for (Node2 v = target; v != source;)
		{
			Edge e = reachedBy[v.index()];
			path.addFirst(e);
			v = e.opposite(v);
		}
		return path;
	}

	/**
	 * The edges of some cycle, sorted by ascending capacity (ties in cycle order); empty if the
	 * graph has no cycle.
	 */
	public static EdgeList select(final Graph g, final PropertyReader capacities)
	{
		// A graph without a cycle gives an empty array, and so an empty list.
		EdgeList cycle = findCycle(g);
		Edge[] edges = (Edge[]) cycle.toArray(new Edge[cycle.size()]);
		// Arrays.sort on objects is stable, so equal capacities keep their cycle order. Capacities
		// 3, 1, 1 in cycle order give the two edges of 1 first, in that order, then the edge of 3.
		java.util.Arrays.sort(edges, new java.util.Comparator()
		{
			public int compare(final Object a, final Object b)
			{
				return Comparisons.compare(capacities.getDouble(a), capacities.getDouble(b));
			}
		});
		return new EdgeList(edges);
	}

	// A list holding the first edge of the given list, the one to remove next.
	public static EdgeList dequeue(final EdgeList list)
	{
		// The input list is only read, never changed. An empty input gives an empty result.
		EdgeList result = new EdgeList();
		if (!list.isEmpty())
		{
			result.add(list.head.value);
		}
		return result;
	}

	/**
	 * The edges of the graph as one walk: from a node with one edge (else the first node), each
	 * step takes an unused edge of the current node. For a path this gives its edges in order.
	 */
	public static EdgeList sequence(final Graph g)
	{
		EdgeList result = new EdgeList();
		Node2[] nodes = g.nodeArray();
		if (nodes.length == 0)
		{
			return result;
		}
		Node2 v = nodes[0];
		// Starts from the first node of degree one, so a path is walked from end to end. Any other
		// graph starts at nodes[0].
		for (int i = 0; i < nodes.length; i++)
		{
			if (nodes[i].degree() == 1)
			{
				v = nodes[i];
				break;
			}
		}
		boolean[] used = new boolean[g.edgeCount()];
		// Ends when the current node has no unused edge. Each edge taken is marked used, so none
		// appears twice. On a branching graph, edges off the walk are left out. For the path u-v-w
		// the walk takes uv and then vw.
		while (v != null)
		{
			Node2 next = null;
			for (EdgeCursor ec = v.edges(); ec.hasCurrent(); ec.advance())
			{
				Edge e = ec.current();
				if (!used[e.index()])
				{
					used[e.index()] = true;
					result.add(e);
					next = e.opposite(v);
					break;
				}
			}
			v = next;
		}
		return result;
	}

	// The edges of a cycle found by depth first search, empty if there is none.
	private static EdgeList findCycle(final Graph g)
	{
		int n = g.nodeCount();
		Edge[] parentEdge = new Edge[n];
		boolean[] seen = new boolean[n];
		Node2[] nodes = g.nodeArray();
		// Starts a new search from every node not yet seen, so every connected component is
		// searched.
		for (int r = 0; r < nodes.length; r++)
		{
			if (seen[nodes[r].index()])
			{
				continue;
			}
			ArrayList stack = new ArrayList();
			stack.add(nodes[r]);
			seen[nodes[r].index()] = true;
			while (!stack.isEmpty())
			{
				// Depth-first search with an explicit stack. A node is marked seen when it is
				// pushed, not when it is popped.
				Node2 v = (Node2) stack.remove(stack.size() - 1);
				for (EdgeCursor ec = v.edges(); ec.hasCurrent(); ec.advance())
				{
					Edge e = ec.current();
					// Only the tree edge to the parent is skipped, so a second edge between the
					// same two nodes closes a cycle of two edges.
					if (e == parentEdge[v.index()])
					{
						continue;
					}
					Node2 w = e.opposite(v);
					if (!seen[w.index()])
					{
						seen[w.index()] = true;
						parentEdge[w.index()] = e;
						stack.add(w);
					}
					else
					{
						// Any other edge to a seen node closes a cycle. Every seen node lies in
						// the current search tree, so the parent chains of v and w meet. A
						// self-loop gives v equal to w and returns the cycle [e].
						return closeCycle(e, v, w, parentEdge);
					}
				}
			}
		}
		return new EdgeList();
	}

	// The cycle closed by e between v and w: the tree paths from both up to their common ancestor.
	private static EdgeList closeCycle(final Edge e, final Node2 v, final Node2 w, final Edge[] parentEdge)
	{
		java.util.HashSet ancestors = new java.util.HashSet();
		// Collects v and all its ancestors up to the root, whose parentEdge is null.
		for (Node2 a = v; a != null; a = parentEdge[a.index()] == null ? null : parentEdge[a.index()].opposite(a))
		{
			ancestors.add(a);
		}
		Node2 common = w;
		// Climbs from w until it meets that set. The first node met is the nearest common
		// ancestor.
		while (!ancestors.contains(common))
		{
			common = parentEdge[common.index()].opposite(common);
		}
		EdgeList cycle = new EdgeList();
		cycle.add(e);
		// w's side is appended after e and v's side is prepended before it, so the list runs from
		// the ancestor down to v, across e, and back up. With root r, a = r-v, b = r-w and e =
		// v-w, the result is [a, e, b].
		for (Node2 a = w; a != common; a = parentEdge[a.index()].opposite(a))
		{
			cycle.add(parentEdge[a.index()]);
		}
		for (Node2 a = v; a != common; a = parentEdge[a.index()].opposite(a))
		{
			cycle.addFirst(parentEdge[a.index()]);
		}
		return cycle;
	}
}
