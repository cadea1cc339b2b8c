/*
 * Abstract base that pairs query and hook methods for the layouter with a few concrete helpers
 * built on getParent and on the node's layout graph. Options and Settings are plain flag holders
 * read by the phases. The hooks come in brackets: beginGrouping before endGrouping, prepare before
 * restore, and open before close.
 */
package fentaro;

/**
 * Group-aware view of a layered layout for the sequencing (in-layer ordering) phases: the group
 * hierarchy of the nodes, the grouping switches, and the ordering of the nodes of a layer that
 * keeps the members of a group together. The layouter that runs the phases provides it; the
 * phases call it.
 */
public abstract class SequenceGraph
{
	/**
	 * Switches of the sequencing: groupMode (groups are kept together), groupConstraints
	 * (sequence constraints apply to groups), enabled (group compaction is on).
	 */
	public static class Options
	{
		/**
		 * All flags default to false until they are set.
		 */
		public boolean groupMode;
		public boolean groupConstraints;
		public boolean enabled;
	}

	// What the layouter supports: grouping at all, and nested (hierarchical) groups.
	public static class Settings
	{
		public boolean groupingSupported;
		public boolean hierarchical;
	}

	/**
	 * The nodes the sequencing works on and their edges: which nodes are in it (getEdgeAt), adding
	 * a node, the incoming and outgoing edge lists of a node, and moving edges.
	 */
	public interface Layering
	{
		boolean getEdgeAt(Node2 node);

		void insert(Node2 node);

		// Gives the node the edges of the list.
		void findEdge(Node2 node, EdgeList edges);

		EdgeList incomingOf(Node2 node);

		EdgeList outgoingOf(Node2 node);

		// Lets the edge run from source to target.
		void reconnect(Edge edge, Node2 source, Node2 target);
	}

	public final Options options = new Options();
	public final Settings settings = new Settings();
	/**
	 * Public and mutable, and null until assigned.
	 */
	public Layering layering;
	// Lookups of the chain items of the current chain layout (ChainItem).
	ChainBounds chains;

	public abstract boolean isGroupNode(Node2 node);

	// The group node holding the node, null for a top level node.
	public abstract Node2 getParent(Node2 node);

	// The direct members of the group node.
	public abstract NodeList getChildren(Node2 group);

	// All nodes inside the group node, at any depth.
	public abstract NodeList getInnerNodes(Node2 group);

	/**
	 * Final alias of getParent, so subclasses change the lookup only through getParent.
	 */
	public final Node2 parentOf(final Node2 node)
	{
		return getParent(node);
	}

	// Whether node lies inside group, at any depth.
	public final boolean isDescendant(final Node2 node, final Node2 group)
	{
		// Walks upward from the node's parent until a top-level node's null parent, so a node is
		// not its own descendant. Example: with a inside g1 inside g2, isDescendant(a, g2) is true
		// and isDescendant(g2, a) is false.
		for (Node2 p = getParent(node); p != null; p = getParent(p))
		{
			if (p == group)
			{
				return true;
			}
		}
		return false;
	}

	// Whether the node takes part in the sequencing.
	public abstract boolean accepts(Node2 node);

	// Grouping is set up (beginGrouping) before the layering phases and removed after them.
	public abstract void beginGrouping();

	public abstract void endGrouping();

	// prepare / restore bracket a phase that changes the graph; open / close one that reads it.
	public abstract void prepare();

	public abstract void restore();

	public abstract void open();

	public abstract void close();

	public abstract void setStartLayer(int layer);

	/**
	 * Orders the nodes of the layer by their weights (positions index into weights), keeping the
	 * members of each group together; down tells the sweep direction.
	 */
	public abstract void orderLayer(LinkedNodeList layer, int index, float[] weights, int[] positions, boolean down);

	// Renumbers positions to follow the order of the layers' lists.
	public abstract void normalize(LinkedNodeList[] layers, int[] positions);

	public abstract void prepareGroups(LinkedNodeList[] layers, int[] nodeGroups, int[] groupLimits);

	// Writes the final order back to the layers.
	public abstract void finish(LayerList layers);

	public abstract void updateLayers(LayerList layers);

	/**
	 * The definition of the node the key stands for (for group border vertices the group node):
	 * its bounds in its layout graph. Null when the key is no node of a layout graph.
	 */
	public NodeDefinition getNodeDefinition(final Object key)
	{
		// Anything other than a node of a LayoutGraph, including null, gets null.
		if (!(key instanceof Node2) || !(((Node2) key).graph instanceof LayoutGraph))
		{
			return null;
		}
		final Node2 node = (Node2) key;
		final LayoutGraph graph = (LayoutGraph) node.graph;
		// Every call builds a fresh Rectangle3 from the graph's current x, y, width and height, so
		// it holds the bounds as they were at call time.
		return new NodeDefinition(node, new Rectangle3(graph.getX(node), graph.getY(node), graph.getWidth(node), graph.getHeight(node)));
	}
}
