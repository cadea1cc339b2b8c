/*
 * Numbers layers by the sorted distinct ranks in two passes, since a rank's layer is known only
 * after all ranks have been collected.
 */
package fentaro;

import java.util.TreeMap;

/**
 * Turns ranks into compact layer numbers: the distinct ranks in order become the layers 0, 1, 2,
 * ..., so ranks that no node holds leave no empty layer.
 */
final class LayerCounter
{
	LayerCounter()
	{
	}

	// Writes each node's layer to levels and returns the layer count.
	static int count(final LayoutGraph graph, final NodeMap ranks, final NodeMap levels)
	{
		final TreeMap<Integer, Integer> layerOf = new TreeMap<Integer, Integer>();
		for (NodeCursor nc = graph.nodes.cursor(); nc.ok(); nc.next())
		{
			// The 0 is a placeholder that the next loop replaces.
			layerOf.put(ranks.getInt(nc.node()), 0);
		}
		int layer = 0;
		for (java.util.Map.Entry<Integer, Integer> e : layerOf.entrySet())
		{
			// Example: ranks 5, 2, 5, 9 give layers 1, 0, 1, 2 and a count of 3; a graph with no
			// nodes gives 0.
			e.setValue(layer++);
		}
		for (NodeCursor nc = graph.nodes.cursor(); nc.ok(); nc.next())
		{
			levels.putInt(nc.node(), layerOf.get(ranks.getInt(nc.node())));
		}
		return layer;
	}
}
