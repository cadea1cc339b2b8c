/*
 * Gathers the data provider keys of the layered layouters, along with a helper that runs the
 * layering in a fixed order. Several constants are aliases of one object, so a provider stored
 * under any alias is found under all of them. runLayout prepares the optional sequence graph and
 * collects the fixed-layer nodes into scratch lists. It then runs the first strategy, drops empty
 * layers, runs the second strategy and finally moves the fixed nodes. layoutGroupNode does the
 * last two steps for the inner nodes of one group only.
 */
package fentaro;

/**
 * Data provider keys shared by the layouters and their stages. Keys that another keys class
 * already holds are the same objects here, so a provider set under either name is found under
 * both.
 */
public class LayoutKeys
{
	// layered forward / backward edge flags (UmlLayouter)
	public static final Object FIRST_KEY = LayererKeys.FORWARD;
	public static final Object SECOND_KEY = LayererKeys.BACKWARD;

	public static final Object GROUP_NODE_INSETS_KEY = GroupingKeys.GROUP_NODE_INSETS_KEY;

	// the sequence graph of the layered layout, under its three caller names
	public static final Object SEQUENCE_GRAPH = "LayoutKeys.SEQUENCE_GRAPH";
	/**
	 * Same object as SEQUENCE_GRAPH, so equality lookups under any of the three names match.
	 */
	public static final Object SEQUENCE_GRAPH_KEY = SEQUENCE_GRAPH;
	public static final Object sequenceGraphKey = SEQUENCE_GRAPH;

	public static final Object sequentialNodesKey = "LayoutKeys.SEQUENTIAL_NODES";
	public static final Object SEQUENCE = "LayoutKeys.SEQUENCE";
	public static final Object CONSTRAINTS = "LayoutKeys.CONSTRAINTS";

	// per edge layout options (spacings) of the layered layout; VsmLayouter sets them as edge descriptors
	public static final Object EDGE_OPTIONS = LayoutDataKeys.EDGE_DESCRIPTOR_KEY;
	public static final Object edgeOptionsKey = EDGE_OPTIONS;

	public static final Object EDGE_WEIGHT = "LayoutKeys.EDGE_WEIGHT";
	public static final Object weightKey = "LayoutKeys.WEIGHT";
	public static final Object SPACING = "LayoutKeys.SPACING";
	public static final Object PARTITION = "LayoutKeys.PARTITION";
	public static final Object NODE_FILTER = "LayoutKeys.NODE_FILTER";
	public static final Object NODE_PROPERTY_KEY_DYNAMIC = "LayoutKeys.NODE_PROPERTY_DYNAMIC";

	// Where the layers of a laid out group go among the layers beside it (AlignmentMoveListener).
	int alignment = AlignmentMoveListener.FIRST;

	/**
	 * Reads the package-private alignment of the given instance; a null argument throws
	 * NullPointerException.
	 */
	public static int getAlignment(final LayoutKeys keys)
	{
		return keys.alignment;
	}

	/**
	 * Layers the graph in one go: the first strategy builds the layers, empty ones are dropped and
	 * the second strategy and the fixed layers follow (layoutLeafNode). The sequence graph, when
	 * given, is prepared for the run and restored after it.
	 */
	final void runLayout(final LayoutGraph graph, final PropertyReader fixed, final LayeringStrategy first, final LayerList layers, final EdgeVertexMapper mapper, final LayeringStrategy second, final NodeMap fixedLayers, final SequenceGraph sequence)
	{
		if (sequence != null)
		{
			sequence.prepare();
		}
		try
		{
			// The fixed flags are read before any strategy runs, so the set of nodes that may move
			// stays the same for the whole run.
			final ScratchLists scratch = scratchFor(graph, fixed);
			first.apply(graph, layers, mapper);
			// Empty layers are dropped before the second strategy runs, and the layer indices in
			// fixedLayers are later checked against this shortened list.
			prepareLayers(graph, layers);
			layoutLeafNode(second, graph, layers, mapper, scratch, fixedLayers);
		}
		finally
		{
			// restore sits in finally, so the sequence graph is put back even when a strategy
			// throws.
			if (sequence != null)
			{
				sequence.restore();
			}
		}
	}

	// primary holds the nodes the reader flags as having a fixed layer; none without a reader.
	static ScratchLists scratchFor(final LayoutGraph graph, final PropertyReader fixed)
	{
		final ScratchLists scratch = new ScratchLists();
		if (fixed != null)
		{
			for (NodeCursor nc = graph.nodes.cursor(); nc.ok(); nc.next())
			{
				if (fixed.getBoolean(nc.node()))
				{
					scratch.primary.add(nc.node());
				}
			}
		}
		return scratch;
	}

	// Removes the layers that hold no node.
	static void prepareLayers(final LayoutGraph graph, final LayerList layers)
	{
		// Walks from the last index down, so removing a layer never shifts a layer that is still
		// to be checked.
		for (int i = layers.size() - 1; i >= 0; i--)
		{
			if (layers.getNode(i).getBorder().isEmpty())
			{
				layers.removeNode(i);
			}
		}
	}

	/**
	 * Runs the second strategy (if any) on the layers of the inner nodes of group, then moves each
	 * flagged inner node to the layer fixedLayers gives it, where that layer exists.
	 */
	static void layoutGroupNode(final LayeringStrategy second, final LayoutGraph graph, final LayerList layers, final EdgeVertexMapper mapper, final ScratchLists scratch, final NodeMap fixedLayers, final AdjacencyIndex index, final Node2 group)
	{
		if (second != null)
		{
			second.apply(graph, layers, mapper);
		}
		// secondary is reused across calls and cleared first; it then gets only the flagged nodes
		// that lie inside group, in primary's order.
		scratch.secondary.clear();
		for (Object v : scratch.primary)
		{
			if (index.isDescendant((Node2) v, group))
			{
				scratch.secondary.add(v);
			}
		}
		moveToFixedLayers(layers, scratch.secondary, fixedLayers);
	}

	// As layoutGroupNode, for the top level: every flagged node may move.
	static void layoutLeafNode(final LayeringStrategy second, final LayoutGraph graph, final LayerList layers, final EdgeVertexMapper mapper, final ScratchLists scratch, final NodeMap fixedLayers)
	{
		if (second != null)
		{
			second.apply(graph, layers, mapper);
		}
		moveToFixedLayers(layers, scratch.primary, fixedLayers);
	}

	private static void moveToFixedLayers(final LayerList layers, final java.util.List nodes, final NodeMap fixedLayers)
	{
		// Without a fixed layer map no node moves.
		if (fixedLayers == null)
		{
			return;
		}
		for (Object o : nodes)
		{
			final Node2 v = (Node2) o;
			// Nodes with no entry keep the layer the strategies gave them.
			if (fixedLayers.get(v) == null)
			{
				continue;
			}
			final int layer = fixedLayers.getInt(v);
			// A layer index outside 0 .. size-1 is ignored; for example, with 3 layers both 3 and
			// -1 leave the node where it is.
			if (layer < 0 || layer >= layers.size())
			{
				continue;
			}
			// Only the first other layer holding v is changed; a node that is already only in its
			// target layer is left as it is.
			for (int i = 0; i < layers.size(); i++)
			{
				if (i != layer && layers.getNode(i).getBorder().contains(v))
				{
					layers.getNode(i).setVertexRef(v);
					layers.getNode(layer).setVertex(v);
					break;
				}
			}
		}
	}

	/** A new sequence constraint store, registered on the graph. */
	public static SequenceConstraintStore createSequenceConstraints(final Graph graph)
	{
		return new SequenceConstraintBuilder(graph);
	}
}
