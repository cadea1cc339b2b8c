/*
 * Splits the nodes reachable from a start list into breadth-first layers and returns them as an
 * array indexed by layer number. A per-node int array, indexed by node index, records each node's
 * layer and doubles as the visited mark. Each round scans the current layer's edges to collect the
 * next layer, and the loop ends when a round finds no new node. An empty start list gives an empty
 * array.
 */
package fentaro;

/**
 * Breadth first layering: the start nodes form layer 0, the nodes first reached from layer i form
 * layer i + 1. Directed layering follows outgoing edges only, else edges in both directions.
 * Nodes that are not reached belong to no layer.
 */
public final class NodeRanker
{
	private NodeRanker()
	{
	}

	// The layers; ranks (if given) receives each reached node's layer number.
	public static NodeList[] rank(final Graph g, final NodeList start, final boolean directed, final NodeMap ranks)
	{
		// -1 means not yet reached. Node indices must lie below nodeCount, or the array access
		// fails.
		int[] layer = new int[g.nodeCount()];
		java.util.Arrays.fill(layer, -1);
		java.util.ArrayList layers = new java.util.ArrayList();
		NodeList current = new NodeList();
		for (ListNode2 c = start.head; c != null; c = c.next)
		{
			Node2 v = (Node2) c.value;
			// A node listed twice in start, or reached a second time, keeps its first layer, so
			// each node appears in exactly one list.
			if (layer[v.index()] < 0)
			{
				layer[v.index()] = 0;
				current.add(v);
			}
		}
		while (!current.isEmpty())
		{
			layers.add(current);
			NodeList next = new NodeList();
			// Read after current was added, so it equals the next layer's number. While the first
			// layer is being expanded the size is 1, and the nodes it reaches get layer 1.
			int number = layers.size();
			for (ListNode2 c = current.head; c != null; c = c.next)
			{
				Node2 v = (Node2) c.value;
				for (Edge e = v.firstOut; e != null; e = e.nextOut)
				{
					if (layer[e.target.index()] < 0)
					{
						layer[e.target.index()] = number;
						next.add(e.target);
					}
				}
				if (!directed)
				{
					for (Edge e = v.firstIn; e != null; e = e.nextIn)
					{
						if (layer[e.source.index()] < 0)
						{
							layer[e.source.index()] = number;
							next.add(e.source);
						}
					}
				}
			}
			current = next;
		}
		NodeList[] result = (NodeList[]) layers.toArray(new NodeList[layers.size()]);
		// ranks is filled only after all layers are known, and only for reached nodes. Entries for
		// unreached nodes are left untouched.
		if (ranks != null)
		{
			for (int i = 0; i < result.length; i++)
			{
				for (ListNode2 c = result[i].head; c != null; c = c.next)
				{
					ranks.setInt(c.value, i);
				}
			}
		}
		return result;
	}

	// Undirected layering.
	public static NodeList[] rank(final Graph g, final NodeList start)
	{
		return rank(g, start, false, null);
	}

	public static NodeList[] assignLayers(final Graph g, final NodeList start, final boolean directed, final NodeMap ranks)
	{
		return rank(g, start, directed, ranks);
	}
}
