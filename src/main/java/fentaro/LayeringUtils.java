/*
 * Static utility class with a private constructor; sameLayerEdges reads layer numbers from the map
 * and changes neither graph nor map.
 */
package fentaro;

/**
 * Helpers of the layering stages.
 */
public final class LayeringUtils
{
	private LayeringUtils()
	{
	}

	// The edges whose two ends have the same layer number (self loops included).
	public static EdgeList sameLayerEdges(final Graph g, final NodeMap layers)
	{
		EdgeList result = new EdgeList();
		Edge[] edges = g.edgeArray();
		for (int i = 0; i < edges.length; i++)
		{
			// Each edge is tested once, so the result keeps edgeArray order.
			if (layers.getInt(edges[i].source) == layers.getInt(edges[i].target))
			{
				result.add(edges[i]);
			}
		}
		return result;
	}
}
