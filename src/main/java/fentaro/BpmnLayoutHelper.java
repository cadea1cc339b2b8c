/*
 * Prepares a layout graph and runs a hierarchic layout on it, then places its edge labels.
 * layoutDiagram sets nodes of type 30 aside in a GraphRemover, adds type-4 edges that link type-23
 * nodes to peers found by findOutgoingTarget and findIncomingSource, and sets insets and minimum
 * sizes on the alignment cells and rows. It then configures a HierarchyLayouter and gives it
 * per-edge options built by computeNodeBox, runs it, and calls layoutLabels. Each temporary data
 * provider is set before the step that reads it and removed after that step.
 */
package fentaro;

/**
 * Hierarchic layout of diagrams with lanes, linked nodes and filtered labels.
 */
public final class BpmnLayoutHelper {

  // VSM_NODE_TYPE_DPKEY
  public static final String nodeTypeKey = "com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY";

  // VSM_EDGE_TYPE_DPKEY
  public static final String edgeTypeKey = "com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_EDGE_TYPE_DPKEY";

  // key for data provider to assign dummy nodes to the lane of their source
  private static final String ASSIGN_DUMMIES_TO_SOURCE_LANE = "com.yworks.yfiles.bpmn.layout.BpmnLayouter.ASSIGN_DUMMIES_TO_SOURCE_LANE";

  /**
   * Key under which layoutLabels registers a LabelFilter2 for the label solver; the provider
   * exists only while labels are placed.
   */
  private static final String LABELS_TO_CONSIDER = "com.yworks.yfiles.bpmn.layout.BpmnLayouter.LABELS_TO_CONSIDER";

  // distance added between two labels of the same edge
  public static double gap = 5.0;
  /**
   * Used as both layer distance and edge distance of the hierarchic layouter.
   */
  public double spacing;
  /**
   * Lower bound for each edge's edgeSpacing in computeNodeBox.
   */
  public double minNodeSize;
  public double offset;
  /**
   * Applied as leading and trailing inset of every alignment cell and row.
   */
  public double margin;

  /**
   * Defaults are 300 for spacing and minimum size, and 0 for offset and margin.
   */
  public BpmnLayoutHelper() {
    super();
    spacing = 300;
    minNodeSize = 300;
    offset = 0d;
    margin = 0d;
  }

  private void resetSpacing() {
    spacing = 70;
  }

  private void resetMinNodeSize() {
    minNodeSize = 0;
  }

  private void resetOffset() {
    offset = 0;
  }

  private static boolean isEnabled() {
   return true;
  }

  /*
   * Type codes as stored in the type data providers: edge types 4 and 5, node type 3.
   */
  public static Node2 findOutgoingTarget(Node2 node, PropertyReader edgeTypes, PropertyReader nodeTypes) {
    // Any outgoing edge of type 4 makes the result null, so a node that layoutDiagram already
    // linked through a created root-to-peer edge gets no second link.
    for (EdgeCursor ec = node.outEdges(); ec.hasCurrent(); ec.advance()) {
      if (edgeTypes.getInt(ec.current()) == 4) {
        return null;
      }
    }

    // Otherwise the source of the first incoming type-5 edge whose source has node type 3 is
    // returned, or null if there is none.
    for (EdgeCursor ec = node.inEdges(); ec.hasCurrent(); ec.advance()) {
      if (edgeTypes.getInt(ec.current()) == 5
        && nodeTypes.getInt(ec.current().source) == 3) {
        return ec.current().source;
      }
    }
    return null;
  }

  public static Node2 findIncomingSource(Node2 node, PropertyReader edgeTypes, PropertyReader nodeTypes) {
    // Mirrors findOutgoingTarget with directions swapped: an incoming type-4 edge yields null,
    // else the target of the first outgoing type-5 edge to a type-3 node.
    for (EdgeCursor ec = node.inEdges(); ec.hasCurrent(); ec.advance()) {
      if (edgeTypes.getInt(ec.current()) == 4) {
        return null;
      }
    }

    for (EdgeCursor ec = node.outEdges(); ec.hasCurrent(); ec.advance()) {
      if (edgeTypes.getInt(ec.current()) == 5
        && nodeTypes.getInt(ec.current().target) == 3) {
        return ec.current().target;
      }
    }
    return null;
  }


  private void layoutDiagram(LayoutGraph layout) {
    // An empty graph returns before any data provider is read.
    if (layout.nodes.isEmpty()) {
      return;
    }

    PropertyReader nodeTypes = layout.getDataProvider(nodeTypeKey);
    // Cast to a writable store because the edges created below must get type 4.
    PropertyStore edgeTypes = (PropertyStore)layout.getDataProvider(edgeTypeKey);

    // remove nodes of type 30, link nodes of type 23 with their peers
    GraphRemover remover = new GraphRemover(layout);
    // The cursor is advanced by hand at the end of each pass.
    NodeCursor nc = layout.nodes.nodeCursor();

    while (nc.hasCurrent()) {
      if (nodeTypes.getInt(nc.current()) == 30) {
        remover.removeNode(nc.current());
      } else if (nodeTypes.getInt(nc.current()) == 23) {
        // use edge peer nodes as substitute node
        Node2 root = nc.current();
        // The root is linked by a created type-4 edge from root to peer, and from an incoming peer
        // to root.
        Node2 aroot = findOutgoingTarget(root, edgeTypes, nodeTypes);
        if (aroot != null) {
          edgeTypes.setInt(layout.createEdge(root, aroot), 4);
        }
        Node2 agroot = findIncomingSource(root, edgeTypes, nodeTypes);
        if (agroot != null) {
          edgeTypes.setInt(layout.createEdge(agroot, root), 4);
        }
      }
      nc.advance();
    }
    AlignmentInfo aci;
    // Without alignment info the partition setup is skipped.
    if ((aci = AlignmentInfo.find(layout)) != null)
    {
      // rmax and smax start at 0 and become the highest cell and row index; with row indices 0, 1,
      // 2, smax is 2, so row 1 gets trailing inset 30 and row 2 minimum size 30.
      int	rmax = 0;
      for(ListCursor set = aci.cells.cursor(); set.hasCurrent(); set.advance()) {
        if (((PartitionCell)set.current()).index > rmax)	{
          rmax = ((PartitionCell)set.current()).index;
        }
      }
      int	smax = 0;
      for(ListCursor set = aci.rows.cursor(); set.hasCurrent(); set.advance()) {
        if (((PartitionRow)set.current()).index > smax)	{
          smax = ((PartitionRow)set.current()).index;
        }
      }
      for(ListCursor set = aci.cells.cursor(); set.hasCurrent(); set.advance()) {
        ((PartitionCell)set.current()).setLeadingInset(margin);
        ((PartitionCell)set.current()).setTrailingInset(margin);
        // Only the last cell gets a minimum size of 100.
        if (((PartitionCell)set.current()).index == rmax)	{
          ((PartitionCell)set.current()).setMinimumSize(100d);
        }
      }
      for(ListCursor set = aci.rows.cursor(); set.hasCurrent(); set.advance()) {
        ((PartitionRow)set.current()).setLeadingInset(margin);
        ((PartitionRow)set.current()).setTrailingInset(margin);
        // The margin insets are set first, so this override on the second-to-last row takes
        // effect.
        if (((PartitionRow)set.current()).index == smax-1)	{
          ((PartitionRow)set.current()).setTrailingInset(30d);
        }
        if (((PartitionRow)set.current()).index == smax)	{
          ((PartitionRow)set.current()).setMinimumSize(30d);
        }
      }
    }
      
    // set up and run the layouter
    HierarchyLayouter layouter = new HierarchyLayouter();

    layouter.setOrthogonalRouting(true);
    layouter.groupLayering = false;
    layouter.layerDistance = spacing;

    layouter.setEdgeDistance(spacing);
    layouter.setBackLoopRouting(false);

    layouter.applyDefaults();
    layouter.automaticGrouping = false;

    layouter.maximalDuration = 1000L;

    ((ChainLayoutOptimizer)layouter.sequencer).iterationLimit = 20;
    ((ChainLayoutOptimizer)layouter.sequencer).polish = false;

    layouter.getCore().portAssigner = new PortPlacement();

    layouter.setLayoutMode((byte) 1);
    // Kept in a local so that temporary data on its graph can be removed after the layout.
    final PlacementSettings nodePlacer = new PlacementSettings((byte) 0);
    layouter.getSettings().placementSettings = nodePlacer;
    layouter.layerer = new BpmnLayerer();
    layouter.compacted = false;

    PropertyStore edgeSpacings = Containers.newEdgeMap();

    // create map of dummies to assign to the swimlane of their source
    PropertyStore dummies = Containers.newEdgeMap();

    // Each edge gets options from its labels and a flag that is true only when the source is a
    // container type and the target is not.
    for (EdgeCursor ec = layout.edges.edgeCursor(); ec.hasCurrent(); ec.advance()) {
      final Edge edge = ec.current();
      final LayoutOptions box = computeNodeBox(edge, layout);
      edgeSpacings.set(ec.current(), box);

      final int sourceType = nodeType(ec.current().source, layout);
      final int targetType = nodeType(ec.current().target, layout);

      dummies.setBool(ec.current(), !VsmNodeTypes.isContainerType(targetType) && VsmNodeTypes.isContainerType(sourceType));
    }

    // Registered just for the layout run and removed after labeling.
    layout.setDataProvider(ASSIGN_DUMMIES_TO_SOURCE_LANE, dummies);
    layout.setDataProvider(LayoutKeys.EDGE_OPTIONS, edgeSpacings);

    layouter.setPortStage(new PortConstraintStage());

    // The layout moves and reroutes the edges, so the labels are placed afterwards, on the
    // final edge paths.
    layouter.doLayout(layout);
    layoutLabels(layout);

    layout.removeDataProvider(ASSIGN_DUMMIES_TO_SOURCE_LANE);

    {
      // remove temporary data left by the node placer
      if (nodePlacer.graph != null) {
        // Removed only when the placer's graph still holds it.
        final String nta = "y.layout.hierarchic.incremental.SimlexNodePlacer.NODE_TO_ALIGN_WITH";
        if(nodePlacer.graph.getDataProvider(nta) != null) {
          nodePlacer.graph.removeDataProvider(nta);
        }
      }
    }

    // Runs last, after layout and labeling are done.
    remover.pruneNodesAndEdges();
  }

  private void layoutLabels(LayoutGraph layout) {
    // Either provider may be null; LabelFilter2 then rejects every label of that kind.
    final PropertyReader nodeTypes = layout.getDataProvider(nodeTypeKey);
    final PropertyReader edgeTypes = layout.getDataProvider(edgeTypeKey);

    // add layout properties
    layout.setDataProvider(BpmnLayoutHelper.LABELS_TO_CONSIDER, new LabelFilter2(this, layout, nodeTypes, edgeTypes));

    PriorityOrderSolver plps = new PriorityOrderSolver();
    // Only edge labels are placed, and only those accepted by the filter under selectionKey.
    plps.placeEdgeLabels = true;
    plps.placeNodeLabels = false;
    plps.selectionKey = BpmnLayoutHelper.LABELS_TO_CONSIDER;
    plps.setCostCalculator(new VsmEdgeCostCalculator(layout));

    plps.maxLabelRatio = 0.25d;

    // do that
    plps.doLabel(layout);
    layout.removeDataProvider(BpmnLayoutHelper.LABELS_TO_CONSIDER);
  }

  /*
   * Computes the layout options of an edge from the sizes of its labels and its type.
   */
  private LayoutOptions computeNodeBox(Edge edge, LayoutGraph layout) {
    final LayoutOptions box = new LayoutOptions();
    {
      box.compact = true;

      final PropertyReader et = layout.getDataProvider(edgeTypeKey);
      // A missing edge-type provider counts as type 0.
      final int type = et == null ? 0 : et.getInt(edge);

      double depth = 0d;

      // Type-4 edges sum label widths, other edges label heights, plus gap between consecutive
      // labels; a type-5 edge with label heights 10 and 12 gives 10 + 12 + 5 = 27, then max(27,
      // 300) = 300 with the default minimum.
      final Arc[] cells = layout.getEdgeLabels((Object) edge);
      for (int i = 0; i < cells.length; ++i) {
        final Size d = cells[i].size();

        if (type == 4)
          depth += d.width;
        else
          depth += d.height;

        if (i > 0) {
          depth += gap;
        }
      }

      box.edgeSpacing = Math.max(depth, minNodeSize);

      // Node and layer spacing are 60 for type 4, 40 for type 5 and 0 for any other type.
      if (type == 4) {
        box.nodeSpacing = 60d;
        box.layerSpacing = 60d;

      } else if (type == 5) {
        box.nodeSpacing = 40d;
        box.layerSpacing = 40d;
      } else {
        box.nodeSpacing = 0d;
        box.layerSpacing = 0d;
      }
    }

    return box;
  }
  
  public static int nodeType(Node2 node, Graph graph) {
    final PropertyReader nt = graph.getDataProvider(nodeTypeKey);
    // Returns 0 when the graph has no node-type provider.
    return nt == null ? 0 : nt.getInt(node);
  }

  public static int edgeType(Edge edge, Graph graph) {
    final PropertyReader et = graph.getDataProvider(edgeTypeKey);
    // Returns 0 when the graph has no edge-type provider.
    return et == null ? 0 : et.getInt(edge);
 }
}
