package fentaro;

import java.util.ArrayList;

/**
 * Connectivity of graphs: connected components (edge directions ignored), biconnected components
 * (blocks), articulation points, bridges, directed reachability and the back arcs of a depth
 * first search. Node and edge indices must be dense, as they are in a graph.
 */
public final class BiconnectedUtil
{
	private BiconnectedUtil()
	{
	}

	// ---- connected components

	/**
	 * Numbers the connected components 0, 1, ... in node order and stores each node's number in
	 * comp (by node index). Returns the number of components.
	 */
	static int connected(final Graph g, final int[] comp)
	{
		Node2[] nodes = g.nodeArray();
		java.util.Arrays.fill(comp, -1);
		int[] queue = new int[nodes.length];
		Node2[] byIndex = new Node2[nodes.length];
		for (int i = 0; i < nodes.length; i++)
		{
			byIndex[nodes[i].index()] = nodes[i];
		}
		int count = 0;
		for (int i = 0; i < nodes.length; i++)
		{
			Node2 r = nodes[i];
			if (comp[r.index()] >= 0)
			{
				continue;
			}
			int head = 0;
			int tail = 0;
			queue[tail++] = r.index();
			comp[r.index()] = count;
			while (head < tail)
			{
				Node2 v = byIndex[queue[head++]];
				for (Edge e = v.firstOut; e != null; e = e.nextOut)
				{
					if (comp[e.target.index()] < 0)
					{
						comp[e.target.index()] = count;
						queue[tail++] = e.target.index();
					}
				}
				for (Edge e = v.firstIn; e != null; e = e.nextIn)
				{
					if (comp[e.source.index()] < 0)
					{
						comp[e.source.index()] = count;
						queue[tail++] = e.source.index();
					}
				}
			}
			count++;
		}
		return count;
	}

	private static int label(final Graph g, final PropertyWriter map)
	{
		int[] comp = new int[g.nodeCount()];
		int count = connected(g, comp);
		Node2[] nodes = g.nodeArray();
		for (int i = 0; i < nodes.length; i++)
		{
			map.put(nodes[i], comp[nodes[i].index()]);
		}
		return count;
	}

	public static boolean isConnected(final Graph g)
	{
		return connected(g, new int[g.nodeCount()]) <= 1;
	}

	// Stores each node's component number in the map; returns the number of components.
	public static int labelNodeComponents(final Graph g, final NodeMap map)
	{
		return label(g, map);
	}

	public static int countNodeComponents(final Graph g, final NodeMap map)
	{
		return label(g, map);
	}

	public static int countComponents(final Graph g, final NodeMap map)
	{
		return label(g, map);
	}

	public static int computeComponents(final Graph g, final NodeMap map)
	{
		return label(g, map);
	}

	public static int assignComponents(final Graph g, final NodeMap map)
	{
		return label(g, map);
	}

	// The nodes of each connected component.
	public static NodeList[] findComponents(final Graph g)
	{
		int[] comp = new int[g.nodeCount()];
		int count = connected(g, comp);
		NodeList[] result = new NodeList[count];
		for (int i = 0; i < count; i++)
		{
			result[i] = new NodeList();
		}
		Node2[] nodes = g.nodeArray();
		for (int i = 0; i < nodes.length; i++)
		{
			result[comp[nodes[i].index()]].add(nodes[i]);
		}
		return result;
	}

	public static NodeList[] partition(final Graph g)
	{
		return findComponents(g);
	}

	// ---- biconnected components

	/**
	 * Numbers the biconnected components 0, 1, ... and stores each edge's number in edgeComp (by
	 * edge index); a self loop is a component of its own. articulation (by node index, may be null)
	 * is set for the nodes whose removal disconnects their component. Returns the number of
	 * components.
	 */
	static int blocks(final Graph g, final int[] edgeComp, final boolean[] articulation)
	{
		Node2[] nodes = g.nodeArray();
		int n = nodes.length;
		Edge[][] adj = new Edge[n][];
		for (int i = 0; i < n; i++)
		{
			Node2 v = nodes[i];
			ArrayList list = new ArrayList();
			for (Edge e = v.firstOut; e != null; e = e.nextOut)
			{
				list.add(e);
			}
			for (Edge e = v.firstIn; e != null; e = e.nextIn)
			{
				if (!e.isLoop())
				{
					list.add(e);
				}
			}
			adj[v.index()] = (Edge[]) list.toArray(new Edge[list.size()]);
		}
		java.util.Arrays.fill(edgeComp, -1);
		int[] disc = new int[n];
		int[] low = new int[n];
		java.util.Arrays.fill(disc, -1);
		int[] pos = new int[n];
		Edge[] parentEdge = new Edge[n];
		int[] frames = new int[n];
		Edge[] edgeStack = new Edge[g.edgeCount() + 1];
		int time = 0;
		int comp = 0;
		for (int r = 0; r < n; r++)
		{
			int root = nodes[r].index();
			if (disc[root] >= 0)
			{
				continue;
			}
			int top = 0;
			int es = 0;
			int rootChildren = 0;
			frames[top++] = root;
			disc[root] = low[root] = time++;
			while (top > 0)
			{
				int v = frames[top - 1];
				if (pos[v] < adj[v].length)
				{
					Edge e = adj[v][pos[v]++];
					if (e == parentEdge[v])
					{
						continue;
					}
					if (e.isLoop())
					{
						edgeComp[e.index()] = comp++;
						continue;
					}
					int w = (e.source.index() == v ? e.target : e.source).index();
					if (disc[w] < 0)
					{
						edgeStack[es++] = e;
						parentEdge[w] = e;
						disc[w] = low[w] = time++;
						frames[top++] = w;
						if (v == root)
						{
							rootChildren++;
						}
					}
					else if (disc[w] < disc[v])
					{
						edgeStack[es++] = e;
						low[v] = Math.min(low[v], disc[w]);
					}
				}
				else
				{
					top--;
					if (top > 0)
					{
						int u = frames[top - 1];
						low[u] = Math.min(low[u], low[v]);
						if (low[v] >= disc[u])
						{
							if (articulation != null && u != root)
							{
								articulation[u] = true;
							}
							Edge e;
							do
							{
								e = edgeStack[--es];
								edgeComp[e.index()] = comp;
							}
							while (e != parentEdge[v]);
							comp++;
						}
					}
				}
			}
			if (articulation != null && rootChildren > 1)
			{
				articulation[root] = true;
			}
		}
		return comp;
	}

	private static EdgeList[] group(final Graph g, final int[] edgeComp, final int count)
	{
		EdgeList[] result = new EdgeList[count];
		for (int i = 0; i < count; i++)
		{
			result[i] = new EdgeList();
		}
		Edge[] edges = g.edgeArray();
		for (int i = 0; i < edges.length; i++)
		{
			int c = edgeComp[edges[i].index()];
			if (c >= 0)
			{
				result[c].add(edges[i]);
			}
		}
		return result;
	}

	// The edges of each biconnected component.
	public static EdgeList[] biconnectedComponents(final Graph g)
	{
		int[] edgeComp = new int[g.edgeCount()];
		int count = blocks(g, edgeComp, null);
		return group(g, edgeComp, count);
	}

	public static EdgeList[] componentEdges(final Graph g)
	{
		return biconnectedComponents(g);
	}

	public static EdgeList[] components(final Graph g)
	{
		return biconnectedComponents(g);
	}

	// Stores each edge's biconnected component number in the map; returns the number of them.
	public static int labelEdgeComponents(final Graph g, final PropertyStore map)
	{
		return labelBlocks(g, map, null);
	}

	public static int countEdgeComponents(final Graph g, final PropertyStore map)
	{
		return labelBlocks(g, map, null);
	}

	/**
	 * Stores each edge's biconnected component number in edgeMap and marks the articulation points
	 * true in nodeMap (if given). Returns the number of components.
	 */
	public static int labelBlocks(final Graph g, final PropertyStore edgeMap, final NodeMap nodeMap)
	{
		int[] edgeComp = new int[g.edgeCount()];
		boolean[] art = new boolean[g.nodeCount()];
		int count = blocks(g, edgeComp, art);
		Edge[] edges = g.edgeArray();
		for (int i = 0; i < edges.length; i++)
		{
			edgeMap.put(edges[i], edgeComp[edges[i].index()]);
		}
		if (nodeMap != null)
		{
			Node2[] nodes = g.nodeArray();
			for (int i = 0; i < nodes.length; i++)
			{
				if (art[nodes[i].index()])
				{
					nodeMap.setBoolean(nodes[i], true);
				}
			}
		}
		return count;
	}

	// The edges grouped by the component numbers stored in labels (as by labelBlocks).
	public static EdgeList[] groupBlocks(final Graph g, final PropertyReader labels, final int count)
	{
		EdgeList[] result = new EdgeList[count];
		for (int i = 0; i < count; i++)
		{
			result[i] = new EdgeList();
		}
		Edge[] edges = g.edgeArray();
		for (int i = 0; i < edges.length; i++)
		{
			int c = labels.getInt(edges[i]);
			if (c >= 0 && c < count)
			{
				result[c].add(edges[i]);
			}
		}
		return result;
	}

	// Connected, and no node whose removal would disconnect it.
	public static boolean isBiconnected(final Graph g)
	{
		if (!isConnected(g))
		{
			return false;
		}
		boolean[] art = new boolean[g.nodeCount()];
		blocks(g, new int[g.edgeCount()], art);
		for (int i = 0; i < art.length; i++)
		{
			if (art[i])
			{
				return false;
			}
		}
		return true;
	}

	public static boolean check(final Graph g)
	{
		return isBiconnected(g);
	}

	// ---- spanning forest

	/**
	 * The edges outside a spanning forest (edge directions ignored), found breadth first from the
	 * nodes in node order: removing them leaves every component connected and free of cycles.
	 */
	public static EdgeList cycleEdges(final Graph g)
	{
		boolean[] seen = new boolean[g.nodeCount()];
		boolean[] tree = new boolean[g.edgeCount()];
		Node2[] nodes = g.nodeArray();
		ArrayList queue = new ArrayList();
		for (int i = 0; i < nodes.length; i++)
		{
			if (seen[nodes[i].index()])
			{
				continue;
			}
			seen[nodes[i].index()] = true;
			queue.clear();
			queue.add(nodes[i]);
			for (int q = 0; q < queue.size(); q++)
			{
				Node2 v = (Node2) queue.get(q);
				for (EdgeCursor ec = v.edges(); ec.hasCurrent(); ec.advance())
				{
					Edge e = ec.current();
					Node2 w = e.opposite(v);
					if (!seen[w.index()])
					{
						seen[w.index()] = true;
						tree[e.index()] = true;
						queue.add(w);
					}
				}
			}
		}
		EdgeList result = new EdgeList();
		Edge[] edges = g.edgeArray();
		for (int i = 0; i < edges.length; i++)
		{
			if (!tree[edges[i].index()])
			{
				result.add(edges[i]);
			}
		}
		return result;
	}

	public static EdgeList spanningEdges(final Graph g)
	{
		return cycleEdges(g);
	}

	// ---- directed search

	/**
	 * The edges that close a directed cycle in a depth first search over the outgoing edges,
	 * started from the nodes in node order: removing them makes the graph acyclic.
	 */
	public static EdgeList collectBackArcs(final Graph g)
	{
		Node2[] nodes = g.nodeArray();
		int n = nodes.length;
		// 0 = new, 1 = on the stack, 2 = done
		int[] state = new int[n];
		Edge[] next = new Edge[n];
		Node2[] stack = new Node2[n];
		EdgeList result = new EdgeList();
		for (int r = 0; r < n; r++)
		{
			if (state[nodes[r].index()] != 0)
			{
				continue;
			}
			int top = 0;
			stack[top++] = nodes[r];
			state[nodes[r].index()] = 1;
			next[nodes[r].index()] = nodes[r].firstOut;
			while (top > 0)
			{
				Node2 v = stack[top - 1];
				Edge e = next[v.index()];
				if (e == null)
				{
					state[v.index()] = 2;
					top--;
					continue;
				}
				next[v.index()] = e.nextOut;
				Node2 w = e.target;
				if (state[w.index()] == 1)
				{
					result.add(e);
				}
				else if (state[w.index()] == 0)
				{
					state[w.index()] = 1;
					next[w.index()] = w.firstOut;
					stack[top++] = w;
				}
			}
		}
		return result;
	}

	public static EdgeList backwardEdges(final Graph g)
	{
		return collectBackArcs(g);
	}

	// Makes the graph connected: a new edge joins the first node of the first component to the
	// first node of each other component. Returns the new edges.
	public static EdgeList forwardEdges(final Graph g)
	{
		NodeList[] parts = findComponents(g);
		EdgeList result = new EdgeList();
		for (int i = 1; i < parts.length; i++)
		{
			result.add(g.createEdge(parts[0].first(), parts[i].first()));
		}
		return result;
	}

	/**
	 * The nodes reachable from the start nodes within maxDist steps, the start nodes first, in
	 * breadth first order. direction 1 follows outgoing edges, 2 incoming edges, any other value
	 * both.
	 */
	public static NodeList reachable(final Graph g, final NodeList start, final int maxDist, final int direction)
	{
		boolean[] seen = new boolean[g.nodeCount()];
		ArrayList queue = new ArrayList();
		ArrayList dist = new ArrayList();
		for (ListNode2 c = start.head; c != null; c = c.next)
		{
			Node2 s = (Node2) c.value;
			if (!seen[s.index()])
			{
				seen[s.index()] = true;
				queue.add(s);
				dist.add(new Integer(0));
			}
		}
		for (int q = 0; q < queue.size(); q++)
		{
			Node2 v = (Node2) queue.get(q);
			int d = ((Integer) dist.get(q)).intValue();
			if (d >= maxDist)
			{
				continue;
			}
			if (direction != 2)
			{
				for (Edge e = v.firstOut; e != null; e = e.nextOut)
				{
					if (!seen[e.target.index()])
					{
						seen[e.target.index()] = true;
						queue.add(e.target);
						dist.add(new Integer(d + 1));
					}
				}
			}
			if (direction != 1)
			{
				for (Edge e = v.firstIn; e != null; e = e.nextIn)
				{
					if (!seen[e.source.index()])
					{
						seen[e.source.index()] = true;
						queue.add(e.source);
						dist.add(new Integer(d + 1));
					}
				}
			}
		}
		NodeList result = new NodeList();
		for (int q = 0; q < queue.size(); q++)
		{
			result.add(queue.get(q));
		}
		return result;
	}

	/**
	 * Sets reached (by node index) for every node reachable from root over the edges not flagged
	 * in skipped (by edge index); directed follows outgoing edges only, else both directions.
	 */
	public static void markReachable(final Node2 root, final boolean directed, final boolean[] skipped, final boolean[] reached)
	{
		ArrayList stack = new ArrayList();
		reached[root.index()] = true;
		stack.add(root);
		while (!stack.isEmpty())
		{
			Node2 v = (Node2) stack.remove(stack.size() - 1);
			for (Edge e = v.firstOut; e != null; e = e.nextOut)
			{
				if (!skipped[e.index()] && !reached[e.target.index()])
				{
					reached[e.target.index()] = true;
					stack.add(e.target);
				}
			}
			if (!directed)
			{
				for (Edge e = v.firstIn; e != null; e = e.nextIn)
				{
					if (!skipped[e.index()] && !reached[e.source.index()])
					{
						reached[e.source.index()] = true;
						stack.add(e.source);
					}
				}
			}
		}
	}

	// Number of different values the reader gives for the nodes (e.g. layers).
	public static int layerCount(final Graph g, final PropertyReader values)
	{
		java.util.HashSet set = new java.util.HashSet();
		Node2[] nodes = g.nodeArray();
		for (int i = 0; i < nodes.length; i++)
		{
			set.add(new Integer(values.getInt(nodes[i])));
		}
		return set.size();
	}
}
