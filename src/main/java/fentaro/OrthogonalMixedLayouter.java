package fentaro;

/**
 * Layouter that groups edges and then runs an orthogonal layout pipeline on
 * the graph.
 */
public final class OrthogonalMixedLayouter implements GraphLayouter, LayoutModes
{
 /**
  * Data of the source groups of the current graph.
  */
 private PropertyReader sourceGroupData;

 /**
  * Data of the target groups of the current graph.
  */
 private PropertyReader targetGroupData;

 /**
  * Minimal distance of the layout objects.
  */
 public int spacing = 25;

 /**
  * Simple draw mode indicator.
  */
 public boolean simpleMode = false;

 /**
  * Whether the embedder may reroute edges.
  */
 public boolean compact = true;

 /**
  * Iteration limit of the embedder.
  */
 private int threshold = 50;

 /**
  * Mode of choosing ports on the source side of edges.
  */
 protected short sourcePortMode = PORT_LEFT;

 /**
  * Mode of choosing ports on the target side of edges.
  */
 protected short targetPortMode = PORT_NONE;

 /**
  * Mode for the computation of edge bends.
  */
 protected short bendMode = BEND_FIRST;

 /**
  * Mode for the computation of the label layout.
  */
 protected short layoutMode = LAYOUT_NONE;

 /**
  * Routing mode handed to the label layouter.
  */
 public short routeMode = ROUTE_SECOND;

 /**
  * The router used by the knot shape stage.
  */
 protected RouteSolver router = new MinCostFlowSolver();

 /**
  * Whether the label layouter reserves extra space.
  */
 private boolean extraSpace = false;

 /**
  * Whether grouped edges are restored after the layout.
  */
 private boolean postProcess = true;

 /**
  * Flag handed to the knot shape stage.
  */
 private boolean strictPorts = false;

 /**
  * Whether nodes are laid out compactly.
  */
 public boolean compactNodes = false;

 /**
  * Flag to use hierarchical node information as input.
  */
 public boolean useHierarchy = false;

 /**
  * Manual restriction for the used label placement space.
  */
 public LabelOffsets bounds;

 /**
  * Returns the manual layout restriction.
  */
 private LabelOffsets getBounds()
 {
  return bounds;
 }

 /**
  * Sets the new manual layout restriction.
  */
 private void setBounds(LabelOffsets bounds)
 {
  this.bounds = bounds;
 }

 private boolean isUseHierarchy()
 {
  return useHierarchy;
 }

 private void setUseHierarchy(boolean newValue)
 {
  useHierarchy = newValue;
 }
 
 private boolean isCompactNodes()
 {
  return compactNodes;
 }

 private void setCompactNodes(boolean newValue)
 {
  compactNodes = newValue;
 }

 /**
  * Returns the used minimal distance.
  */
 private int getSpacing()
 {
  return spacing;
 }

 /**
  * Sets the new value for the minimal distance.
  */
 private void setSpacing(int spacing)
 {
  this.spacing = spacing;
 }

 /**
  * Returns the simple draw mode.
  */
 private boolean isSimpleMode()
 {
  return simpleMode;
 }

 /**
  * Sets the new value for the simple mode.
  */
 private void setSimpleMode(boolean simpleMode)
 {
  this.simpleMode = simpleMode;
 }

 private void setSourcePortMode(short mode)
 {
  sourcePortMode = mode;
 }

 private short getSourcePortMode()
 {
  return sourcePortMode;
 }

 private short getTargetPortMode()
 {
  return targetPortMode;
 }

 private void setTargetPortMode(short mode)
 {
  targetPortMode = mode;
 }

 private short getBendMode()
 {
  return bendMode;
 }

 /**
  * Sets the new edge bend mode.
  */
 private void setBendMode(short mode)
 {
  bendMode = mode;
 }

 /**
  * Sets the layout mode to <code>LAYOUT_NONE</code>.
  */
 public final void resetLayoutMode()
 {
  layoutMode = LAYOUT_NONE;
 }

 private short getLayoutMode()
 {
  return layoutMode;
 }

 private void setRouteMode(short mode)
 {
  routeMode = mode;
 }

 private short getRouteMode()
 {
  return routeMode;
 }

 private boolean isCompact()
 {
  return compact;
 }

 private void enableCompact()
 {
  compact = true;
 }

 private int getThreshold()
 {
  return threshold;
 }

 private void setThreshold(int threshold)
 {
  this.threshold = threshold;
 }

 /**
  * Returns the router of the knot shape stage.
  */
 private RouteSolver getRouter()
 {
  return router;
 }

 /**
  * Sets the new router of the knot shape stage.
  */
 private void setRouter(RouteSolver router)
 {
  this.router = router;
 }

 /**
  * Sets the new value for the flag that indicates whether extra space shall be
  * reserved.
  */
 private void setExtraSpace(boolean extraSpace)
 {
  this.extraSpace = extraSpace;
 }

 /**
  * Sets the new value for the post processing flag.
  */
 private void setPostProcess(boolean postProcess)
 {
  this.postProcess = postProcess;
 }

 /**
  * Sets the new value for the port mode flag.
  */
 private void setStrictPorts(boolean strictPorts)
 {
  this.strictPorts = strictPorts;
 }

 /**
  * @inheritDoc
  */
 @Override
 public final boolean canLayout(LayoutGraph graph)
 {
  // Accepts every graph; there are no preconditions on the input.
  return true;
 }

 /**
  * @inheritDoc
  */
 @Override
 public final void doLayout(LayoutGraph graph)
 {
  Stopwatch watch = new Stopwatch();
  NodeMap nodeCoreFlags = graph.createNodeMap();
  // The map is registered before it is filled and is removed and disposed only at the end of
  // doLayout.
  graph.addDataProvider(LabelLayouter.INCLUSION_FLAG_KEY, nodeCoreFlags);
  NodeCursor nc = graph.nodeList.cursor();
  while (nc.ok())
  {
   // Every node gets the same value 5.
   nodeCoreFlags.setInt(nc.node(), 5);
   nc.next();
  }

  GroupingLayouter groupLayouter = new GroupingLayouter();
  PropertyStore edgeLayoutMap = (PropertyStore)graph.getDataProvider(
    DirectedEdgeLabelLayouter.edgeLayoutKey);
  // Registered as a listener so that label offsets of edges the grouping layouter replaces are
  // carried over to the edges they stand for.
  BoundsPropagator boundsProp = new BoundsPropagator(this, graph, edgeLayoutMap);
  groupLayouter.listeners.add(boundsProp);
  groupLayouter.mixed = simpleMode;

  // Read before grouping and kept in fields; either may be null if the graph has no such provider.
  sourceGroupData = graph.getDataProvider(OrthogonalGroup.SOURCE_GROUP_KEY);
  targetGroupData = graph.getDataProvider(OrthogonalGroup.TARGET_GROUP_KEY);

  NodeMap additionalNodeFlags = graph.createNodeMap();
  // Grouping must run before the pipeline. Nodes flagged in additionalNodeFlags are treated as
  // proxies below and are removed again in post-processing.
  groupLayouter.doLayout(graph, additionalNodeFlags, sourceGroupData, targetGroupData, nodeCoreFlags);

  LayoutPipeline layouter = new LayoutPipeline();
  layouter.setSpacing(spacing);
  layouter.bounds = bounds;
  PropertyStore forbiddenEdgeFlags = graph.createEdgeMap();
  PropertyStore directedEdgeFlags = null;
  EdgeRotation dirMap = null;
  PropertyStore tertiaryPortFlags = null;
  PropertyStore secondaryPortFlags = null;
  LayoutAlgorithm pe;
  LabelLayoutStage pa;
  if (simpleMode)
  {
   // Simple mode shares one edge map between the path layouter and the biased edge stage.
   directedEdgeFlags = graph.createEdgeMap();
   PathLayouter pl;
   (pl = new PathLayouter()).useFlags = true;
   pl.edgeFlags = directedEdgeFlags;
   pe = pl;

   BiasedEdgeStage pdgmT = new BiasedEdgeStage();
   pdgmT.setEdgeFlags(directedEdgeFlags);
   pdgmT.weight = 100;
   pdgmT.offset = 20;
   pa = pdgmT;
  }
  else
  {
   dirMap = new EdgeRotation(graph);
   tertiaryPortFlags = graph.createEdgeMap();
   secondaryPortFlags = graph.createEdgeMap();

   // edges with a fixed group get cost 0, all others cost 5
   PropertyStore edgeCosts = graph.createEdgeMap();
   for (EdgeCursor ec = graph.edgeList.cursor(); ec.ok(); ec.next())
   {
    Edge edge = ec.edge();
    // Direction 1 and cost 0 if either end group is fixed, otherwise direction 0 and cost 5.
    edgeCosts.setDouble(edge, 5.0);
    OrthogonalGroup sourceGroup = (OrthogonalGroup)groupLayouter.sourceGroupMap.get(edge);
    OrthogonalGroup targetGroup = (OrthogonalGroup)groupLayouter.targetGroupMap.get(edge);
    boolean sourceFixed = sourceGroup != null ? sourceGroup.isFixed() : false;
    boolean targetFixed = targetGroup != null ? targetGroup.isFixed() : false;
    if (!sourceFixed && !targetFixed)
    {
     dirMap.setInt(edge, 0);
    }
    else
    {
     dirMap.setInt(edge, 1);
     edgeCosts.setDouble(edge, 0.0);
    }
    // A pinned edge is one whose target group exists and is flagged.
    if (targetGroup != null && targetGroup.flagged)
    {
     tertiaryPortFlags.setBool(edge, true);
    }
    else
    {
     tertiaryPortFlags.setBool(edge, false);
    }
   }
   EdgeList selectedEdges = PathFinder.shortestPaths(graph, edgeCosts);
   // The costs are needed only for the selection, so the map is disposed right away.
   graph.disposeEdgeMap(edgeCosts);
   // Indexed by edge.index(), so every index must be below the edge count.
   boolean[] selected = new boolean[graph.edgeList.count];
   for (EdgeCursor ec = selectedEdges.edges(); ec.ok(); ec.next())
   {
    selected[ec.edge().index()] = true;
   }
   boolean[] reached = new boolean[graph.edgeList.count];
   if (selectedEdges.size() > 0)
   {
    // Marking starts only from edges that were already directed. Directions are set in a separate
    // pass so that edges directed here cannot seed further marks in the same pass.
    for (EdgeCursor ec = selectedEdges.edges(); ec.ok(); ec.next())
    {
     Edge edge = ec.edge();
     if (!reached[edge.index()] && dirMap.getInt(edge) != 0)
     {
      groupLayouter.markReachable(edge.target, selected, reached, dirMap);
     }
    }
    for (EdgeCursor ec = selectedEdges.edges(); ec.ok(); ec.next())
    {
     Edge edge = ec.edge();
     if (reached[edge.index()] && selected[edge.index()] && dirMap.getInt(edge) == 0)
     {
      dirMap.setInt(edge, 1);
     }
    }
   }
   for (NodeCursor groupNodes = graph.nodeList.cursor(); groupNodes.ok(); groupNodes.next())
   {
    Node2 node = groupNodes.node();
    if (additionalNodeFlags.getBool(node))
    {
     EdgeCursor ec = node.edges();
     ec.edge();
     // Every flagged node must have an entry in groupInfos; a missing entry throws here.
     if (((EdgeGroup)groupLayouter.groupInfos.get(node)).groupNode.isFixed())
     {
      for (; ec.ok(); ec.next())
      {
       Edge edge = ec.edge();
       if (dirMap.getInt(edge) == 0)
       {
        // Undirected edges at a proxy of a fixed group are directed and flagged so the embedder
        // and knot shape stage keep them fixed.
        dirMap.setInt(edge, 1);
        secondaryPortFlags.setBool(edge, true);
       }
      }
     }
    }
   }

   PlanarEmbedder pei;
   (pei = new PlanarEmbedder()).orientation = dirMap;
   pei.pinnedEdges = tertiaryPortFlags;
   pei.randomized = true;
   pei.faceSet = additionalNodeFlags;
   // forbiddenEdgeFlags is created empty and only shared with the embedder and the knot shape
   // stage.
   pei.excludedEdges = forbiddenEdgeFlags;
   pei.fixedEdges = secondaryPortFlags;
   pei.edgeRerouting = compact;
   pei.forbiddenEdges = groupLayouter.dummyEdgeFlags;
   pei.maxIterations = threshold;
   pe = pei;
   KnotShapeLayout pqr;
   (pqr = new KnotShapeLayout()).setFlag(strictPorts);
   pqr.kinds = dirMap;
   pqr.primaryFlags = tertiaryPortFlags;
   pqr.setPrimaryFlags(forbiddenEdgeFlags);
   pqr.verticalNodes = additionalNodeFlags;
   pqr.secondaryFlags = secondaryPortFlags;
   pqr.tertiaryFlags = groupLayouter.dummyEdgeFlags;
   pqr.setStrategy(router);
   pa = pqr;
  }
  LabelLayouter ppl;
  (ppl = new LabelLayouter()).extraSpace = extraSpace;
  ppl.spacing = spacing;
  ppl.portMode = targetPortMode;
  ppl.setLayoutMode(layoutMode);
  ppl.setRouteMode(routeMode);
  ppl.active=true;

  layouter.setEmbedder(pe);
  layouter.setStage(pa);
  layouter.setLabelLayouter(ppl);
  layouter.setPortAssignment(new PortAssignmentBase());
  // Edge labeling is enabled only if a provider is registered under exactly this string key.
  layouter.setEdgeLabeling(graph.getDataProvider("LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY") != null);
  layouter.setCompactNodes(compactNodes);
  // prepare must be called before doLayout.
  layouter.prepare();
  layouter.doLayout(graph);

  if (postProcess)
  {
   NodeMap additionalNodes = additionalNodeFlags;
   LayoutGraph layoutGraph = graph;
   GroupingLayouter groupingLayouter = groupLayouter;
   if (groupingLayouter.groupedEdges != null)
   {
    // All grouped edges are reinserted and reported to the listeners before any bends are copied.
    for (EdgeCursor ce = groupingLayouter.groupedEdges.edges(); ce.ok(); ce.next())
    {
     Edge edge = ce.edge();
     layoutGraph.reinsertEdge(edge);
     Edge[] newEdges = ((EdgeTraces)groupingLayouter.edgeTraceMap.get(edge)).getTraces();
     for (int i = 0; i < groupingLayouter.listeners.size(); i++)
     {
      ArrayVisitor avisitor = (ArrayVisitor)groupingLayouter.listeners.get(i);
      avisitor.appendNode(newEdges,edge);
     }
    }

	 for (EdgeCursor ce = groupingLayouter.groupedEdges.edges();ce.ok();ce.next())
   	 { // align traces
      Edge edge = ce.edge();
      // Points are cleared first so the copied bends replace the old route instead of extending
      // it. The traces are copied source, original, target, which gives the order of bends along
      // the edge.
      layoutGraph.getLayout((Object)edge).clearPoints();
      EdgeTraces et = (EdgeTraces)groupingLayouter.edgeTraceMap.get(edge);
      GroupingLayouter.copyEdgeBends(layoutGraph, edge, et.sourceTrace);
      GroupingLayouter.copyEdgeBends(layoutGraph, edge, et.originalTrace);
      GroupingLayouter.copyEdgeBends(layoutGraph, edge, et.targetTrace);
     }

    // Proxy nodes are removed only after the bends have been copied from the traces.
    for (NodeCursor removeNodes = layoutGraph.nodeList.cursor(); removeNodes.ok(); removeNodes.next())
    { // remove proxies
     Node2 m = removeNodes.node();
     if (additionalNodes.getBool(m))
     {
      layoutGraph.removeNode(m);
     }
    }
    layoutGraph.removeDataProvider(GroupingLayouter.DUMMY_GROUP_KEY);
    layoutGraph.disposeNodeMap(groupingLayouter.groupInfos);
   }
  }

  // Only the maps created in the branch that ran are disposed; the others are still null here.
  if (simpleMode)
  {
   graph.disposeEdgeMap(directedEdgeFlags);
  }
  else
  {
   dirMap.dispose();
   graph.disposeEdgeMap(forbiddenEdgeFlags);
   graph.disposeEdgeMap(tertiaryPortFlags);
   graph.disposeEdgeMap(secondaryPortFlags);
  }
  graph.disposeNodeMap(additionalNodeFlags);
  Graph sg = graph;
  GroupingLayouter sgl = groupLayouter;
  // The grouping layouter's maps are disposed whether or not post-processing ran.
  sg.disposeEdgeMap(sgl.edgeTraceMap);
  sg.disposeEdgeMap(sgl.dummyEdgeFlags);
  sg.disposeEdgeMap(sgl.sourceGroupMap);
  sg.disposeEdgeMap(sgl.targetGroupMap);

  // clean up again.
  graph.removeDataProvider(LabelLayouter.INCLUSION_FLAG_KEY);
  graph.disposeNodeMap(nodeCoreFlags);
 }

 private static void printMapCounts(Graph g)
 {
  DebugLog.log("Node Map Count: " + g.getNodeMaps().length);
  DebugLog.log("Edge Map Count: " + g.getEdgeMaps().length);
 }

 private static void ignore()
 {
 }

 private static void skip()
 {
 }

 private static int zero()
 {
  return 0;
 }
}
