/*
 * Holds string markers for node and layer kinds, finds or creates the node kind map of a graph,
 * and classifies a layer by counting its label and dummy nodes.
 */
package fentaro;

/**
 * Kinds of nodes and layers of a layered layout. The kind of each node is kept in one node map
 * per graph (nodeTypeMap): DUMMY_NODE for the dummy nodes of long edges.
 */
public final class GraphUtil
{
	public static final Object NODE_TYPE_KEY = "GraphUtil.NODE_TYPE_KEY";
	public static final Object DUMMY_NODE = "GraphUtil.DUMMY_NODE";
	// layer kinds: only real nodes, only dummy nodes, both, and label dummies
	public static final Object NODE_LAYER = "GraphUtil.NODE_LAYER";
	public static final Object DUMMY_LAYER = "GraphUtil.DUMMY_LAYER";
	public static final Object MIXED_LAYER = "GraphUtil.MIXED_LAYER";
	public static final Object LABEL_LAYER = "GraphUtil.LABEL_LAYER";

	private GraphUtil()
	{
	}

	public static NodeMap createNodeMap(final Graph g)
	{
		return g.createNodeMap();
	}

	// The node kind map of the graph, registered under NODE_TYPE_KEY when first asked for.
	public static NodeMap nodeTypeMap(final Graph g)
	{
		// A provider under the key that is not a NodeMap is not reused; a new map is registered
		// under the key instead.
		PropertyReader p = g.getDataProvider(NODE_TYPE_KEY);
		if (p instanceof NodeMap)
		{
			return (NodeMap) p;
		}
		NodeMap map = g.createNodeMap();
		g.addDataProvider(NODE_TYPE_KEY, map);
		return map;
	}

	/**
	 * The kind of a layer: LABEL_LAYER if all its nodes are marked so in flags, DUMMY_LAYER if all
	 * are dummy or label nodes, MIXED_LAYER if some are, NODE_LAYER otherwise (also when empty).
	 */
	public static Object classify(final NodeList layer, final NodeMap flags)
	{
		int labels = 0;
		int dummies = 0;
		int count = 0;
		for (ListNode2 c = layer.head; c != null; c = c.next)
		{
			Node2 v = (Node2) c.value;
			count++;
			// Flags are compared by identity with LABEL_LAYER; a label node also counts as a
			// dummy, and a node outside any graph counts as real.
			if (flags.getObject(v) == LABEL_LAYER)
			{
				labels++;
				dummies++;
			}
			else if (v.graph != null && nodeTypeMap(v.graph).getObject(v) == DUMMY_NODE)
			{
				dummies++;
			}
		}
		if (count > 0 && labels == count)
		{
			return LABEL_LAYER;
		}
		if (count > 0 && dummies == count)
		{
			return DUMMY_LAYER;
		}
		// Example: one label, one dummy and one real node give labels 1, dummies 2, count 3, so
		// MIXED_LAYER.
		return dummies > 0 ? MIXED_LAYER : NODE_LAYER;
	}
}
