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

	/** A new sequence constraint store, registered on the graph. */
	public static SequenceConstraintStore createSequenceConstraints(final Graph graph)
	{
		return new SequenceConstraintBuilder(graph);
	}
}
