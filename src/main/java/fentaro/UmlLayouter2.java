package fentaro;

/**
 * Runs a LayerLayouter with UcLayerOrdering as its layering step, with label placement before and
 * after it.
 */
public final class UmlLayouter2 implements LayoutAlgorithm {

	//Keys for the node type data, the edge type data and the node id pool
	public static final String NODE_TYPE_KEY = "com.yworks.yfiles.uml.layout.UCLayouter.UC_NODE_TYPE_DPKEY";
	public static final String EDGE_TYPE_KEY = "com.yworks.yfiles.uml.layout.UCLayouter.UC_EDGE_TYPE_DPKEY";
	public static final String NODE_ID_POOL_KEY = "com.yworks.yfiles.uml.layout.UCLayouter.UC_NODE_ID_POOL";

	public static final double EPSILON = 0.01;
	public static final double DEFAULT_EDGE_WEIGHT = 5.0;
	public static final byte DEFAULT_MODE = 1;
	public static final byte NONE_MODE = 0;

	public double horizontalSpacing_ = 30.0;

	public double verticalSpacing_ = 20.0;

	public byte mode;

	// Accessors for property 'HorizontalSpacing'.
	// Retrieve set horiSpacing.
	private double getHorizontalSpacing() {
		return this.horizontalSpacing_;
	}

	// Set the horizontal spacing to 40.
	private void widenHorizontalSpacing() {
		this.horizontalSpacing_ = 40;
	}

	// Accessors for property 'VerticalSpacing'.
	// Retrieve set vertSpacing.
	private double getVerticalSpacing() {
		return this.verticalSpacing_;
	}

	// Set the vertical spacing to 40.
	private void widenVerticalSpacing() {
		this.verticalSpacing_ = 40;
	}


	@Override
	public final boolean canLayout(final LayoutGraph graph) {
		return true;
	}

	@Override
	public final void doLayout(final LayoutGraph graph) {
		// not apply the layout algorithm to an empty graph
		if (graph.nodes.isEmpty()) {
			return;
		}

		final HierarchyLayouter hl = new HierarchyLayouter();

		//-- HIGH-LEVEL-TUNING
		hl.setLayoutMode(this.mode);

		hl.setEnabled(false);

		hl.reversed = false;

		hl.compacted = true;

		// set node-to-node spacing
		hl.nodeSpacing = this.horizontalSpacing_;
		// The horizontal spacing serves as both minimum distance and spacing. The vertical spacing
		// is not passed on here.
		hl.setNodeSpacing(this.horizontalSpacing_);

		hl.setInterleaved(false);
		hl.prepare();

		//-- LOW-LEVEL-TUNING
		//This controls how much time the optimizer spends trying to optimize the layering.
		hl.timeLimit = 1000;

		((ChainLayoutOptimizer)hl.optimizer).iterationLimit = 20;
		((ChainLayoutOptimizer)hl.optimizer).polish = false;

		((SimplexNodePlacer)hl.getSettings().getPlacer()).finished = true;

		// set the orientation
		hl.setLayoutDirection((byte) 2);

		// use our own layering
		final UcLayerOrdering uclr = new UcLayerOrdering();
		hl.core = uclr;

		hl.dummyFirst = false;

		((SimplexNodePlacer)hl.getSettings().getPlacer()).fixedPlacement =  true;

		//replace old labeler by the new one
		hl.setLabeler(new LabelPlacer());

		// label placement runs before and after the layout
		configureLabelLayout(graph);

		// each system boundary (a group node) is laid out around its use cases first
		new RecursiveGroupLayouter(hl).doLayout(graph);

		configureLabelLayout(graph);
	}

	private void configureLabelLayout(final LayoutGraph graph)
	{
		final PropertyReader nodeTypeDP = graph.getProperty(UmlLayouter2.NODE_TYPE_KEY);
		final PropertyReader edgeTypeDP = graph.getProperty(UmlLayouter2.EDGE_TYPE_KEY);

		//----------------------------------------------
		//Configure and apply the PriorityOrderSolver
		//----------------------------------------------

		//Define which labels should be considered
		final String configurationId = "com.yworks.yfiles.bpmn.layout.UCLayouter.LABELS_TO_CONSIDER";
		// The type properties are read at each call, so the filter sees the graph as it is at that
		// moment.
		graph.setValue(configurationId, new LabelFilter(this, graph, nodeTypeDP, edgeTypeDP));

		final PriorityOrderSolver pos = new PriorityOrderSolver();
		pos.useCompaction = true;
		pos.allowSwap = true;
		pos.labelKey = configurationId;
		pos.setCost(new UmlEdgeCost(graph));
		pos.weightFactor =0.25;

		//Apply the layout
		pos.apply(graph);

		//remove the data provider again
		graph.removeValue(configurationId);
	}


	//returns pre-configured LayerLayouter
	public static FiveSlotHolder createDefaultConfiguration() {
		// Builds from a new LayerLayouter, independent of this instance's spacing and mode.
		return new HierarchyLayouter().getValueHolder();
	}

	// Accessors for property 'Mode'.
	// Write the layoutMode.
	private void setMode(byte mode) {
		this.mode = mode;
	}
}	// end of UmlLayouter2
