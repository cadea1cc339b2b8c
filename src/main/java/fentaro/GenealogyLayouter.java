package fentaro;

import java.util.ArrayList;

/**
 * Layouter that arranges genealogy graphs consisting of person nodes and
 * family nodes.
 * <p>
 * The type of each node is read from the data provider registered under
 * {@link #FAMILY_TYPE_KEY}. A family node has at most two parent person nodes
 * as predecessors, and person nodes are only connected to family nodes.
 */
public final class GenealogyLayouter extends AbstractLayouter {
  /**
   * Data provider key for storing the type information of the nodes.
   * This data provider must map all nodes to instances of the strings
   * {@link #FAMILY_VALUE}, {@link #MALE_VALUE} or {@link #FEMALE_VALUE}
   * respectively when invoking doLayout().
   */
  public static final String FAMILY_TYPE_KEY = "y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE";
  
  /**
   * String constants that indicate the type of node. The constants will have
   * to be associated with the nodes in an instance of a data provider.
   *
   * @see #FAMILY_TYPE_KEY
   */
  public static final String FAMILY_VALUE = "FAMILY";
  
  public static final String MALE_VALUE = "MALE";
  
  public static final String FEMALE_VALUE = "FEMALE";
  
  /**
   * Alignment that sets the label spacing of the tree layouter to 0.0.
   * @see #setAlignment(int)
  */
  public static final int ALIGN_LEFT = -1;
  
  /**
   * Alignment that sets the label spacing of the tree layouter to 0.5.
   * @see #setAlignment(int)
  */
  public static final int ALIGN_CENTER = 0;
  
  /**
   * Alignment that sets the label spacing of the tree layouter to 1.0.
   * @see #setAlignment(int)
   */
  public static final int ALIGN_RIGHT = 1;
  
  /** Stores the source group ids of the family edges. */
  private PropertyStore familyLabelsA;
  /** Stores the target group ids of the family edges. */
  private PropertyStore familyLabelsB;
  /** Stores the constraints of the source end point of edges. */
  private PropertyStore sourcePortStyles;
  /** Stores the constraints of the target end point of edges. */
  PropertyStore targetPortStyles;
  /** Stores the NodeLayouters of the nodes. */
  private NodeMap layouterMap;
  /** Stores the ids of all nodes, including the group nodes. */
  private NodeMap nodeLabels;
  /** Stores the group id of each member of a family group. */
  private NodeMap groupLabels;
  /** True for group nodes. */
  private NodeMap groupRootFlags;
  /** Insets for group nodes and their members. */
  NodeMap nodeInsets;
  /** Maps each family node to the number of its parents. */
  NodeMap parentMap;
  private Filter coreLayouter;
  private boolean treeLayoutAllowed = true;
  double nodeSpacing = 30.0d;
  double levelSpacing = 10.0d;
  boolean balanced = true;
  boolean flipped = false;
  int alignment = ALIGN_CENTER;
  /** Constant that indicates the default layout mode. */
  public static final int MODE_DEFAULT = 0;
  public static final int MODE_LEFT_FIRST = 1;
  public static final int MODE_RIGHT_FIRST = 2;
  public static final int MODE_MALE_LEFT = 3;
  public static final int MODE_FEMALE_LEFT = 4;
  int layoutMode = MODE_DEFAULT;
  private SequenceConstraintStore childOrder = null;
  private boolean[] visited;
  private ArrayList familyGroups;
  NodeList dummyNodes;
  
  public GenealogyLayouter() {
    stageEnabled = false;
    // Throws ClassCastException if orientationLayouter is not a PartitionOrientationLayouter.
    PartitionOrientationLayouter _layouter = (PartitionOrientationLayouter) orientationLayouter;
    _layouter.flags = 12;
    coreLayouter = null;
}
  
  /**
   * Created lazily. The current alignment is applied once at creation, and later changes go
   * through setAlignment.
   */
  private Filter getCoreLayouter() {
    if(coreLayouter == null) {
      HierarchyLayouter treeLayouter = new HierarchyLayouter();
      LayoutOptions opt = treeLayouter.getLayoutOptions();
      opt.compact = true;
      opt.nodeSpacing = 60.0;
      opt.layerSpacing = 20.0;
      LabelSettings ls = treeLayouter.getLabelSettings();
      switch(this.alignment) {
      case ALIGN_LEFT: ls.setSpacing(0.0); break;
      case ALIGN_CENTER: ls.setSpacing(0.5); break;
      case ALIGN_RIGHT: ls.setSpacing(1.0); break;
      }
      coreLayouter = treeLayouter;
    }
    return coreLayouter;
  }

  /**
   * Tree layout is used only when allowed, in MODE_DEFAULT, and when the core layouter (unwrapped
   * once if it is a stage around another layouter) is a HierarchyLayouter. This call creates the
   * core layouter if it does not exist yet.
   */
  final boolean canUseTreeLayout() {
    if((treeLayoutAllowed) && (layoutMode == MODE_DEFAULT)) {
      Filter _tmp = getCoreLayouter();
      if(_tmp instanceof AbstractDelegatingFilter) _tmp = _tmp.getFilter();
      return _tmp instanceof HierarchyLayouter;
    }
    return false;
  }
  
  /**
   * Sets the layouter that arranges the members of the family groups.
   */
  private void setCoreLayouter(Filter _layouter) {
    coreLayouter = _layouter;
  }

  /**
   * Sets the node spacing.
   */
  private void setNodeSpacing(double distance) {
    nodeSpacing = distance;
  }
  /**
   * Gets the node spacing.
   */
  private double getNodeSpacing() {
    return nodeSpacing;
  }
  
  /**
   * Sets the level spacing.
   */
  private void setLevelSpacing(double distance) {
    this.levelSpacing = distance;
  }
  /**
   * Gets the level spacing.
   * @see #setLevelSpacing(double)
   */
  private double getLevelSpacing() {
    return this.levelSpacing;
  }
  /**
   * Sets whether or not family nodes should be balanced.
   */
  private void setBalanced(boolean newValue) {
    this.balanced = newValue;
  }
  /**
   * Gets whether or not family nodes should be balanced.
   */
  private boolean isBalanced() {
    return balanced;
  }
  /**
   * Sets whether or not the related parent nodes should be flipped
   * within a family subtree.
   */
  private void setFlipped(boolean newValue) {
    flipped = newValue;
  }
  /**
   * Gets whether or not the related parent nodes should be flipped
   * within a family subtree.
   */
  private boolean isFlipped() {
    return flipped;
  }
  
  /**
   * Gets the value defining the alignment strategy for node labels.
   * @see #setAlignment(int)
   */
  private int getAlignment() {
    return alignment;
  }
  /**
   * Sets the value defining the alignment strategy for node labels.
   * 
   * @param newValue One of the <code>ALIGN</code> constants
   * @see #ALIGN_CENTER
   * @see #ALIGN_LEFT
   * @see #ALIGN_RIGHT
   * @see LabelSettings
   */
  private void setAlignment(int newValue) {
    // Unknown values are rejected before anything is stored, so alignment set through this method
    // always holds one of the three constants.
    double spacing;
    switch(newValue) {
    case ALIGN_LEFT: spacing = 0.0; break;
    case ALIGN_CENTER: spacing = 0.5; break;
    case ALIGN_RIGHT: spacing = 1.0; break;
    default:
      throw new IllegalArgumentException("Unknown alignment.");
    }
    // Applied only when the core layouter already exists and is a HierarchyLayouter itself. A layouter
    // created later picks up the stored alignment in getCoreLayouter.
    if(coreLayouter != null) {
      if(coreLayouter instanceof HierarchyLayouter) {
        ((HierarchyLayouter)coreLayouter).getLabelSettings().setSpacing(spacing);
      }
    }
    alignment = newValue;
  }
  
  /**
   * Determines if the genealogy structure can be drawn by this layout algorithm.
   * <ul>
   * <li>The {@link #FAMILY_TYPE_KEY} data provider must be registered.</li>
   * <li>Family nodes have at most two predecessors, none of which is a family node.</li>
   * <li>All predecessors of person nodes are family nodes.</li>
   * </ul>
   *
   * @return <code>true</code> if there are no model conflicts for this layout algorithm.
   */
  @Override
  public final boolean canLayout(LayoutGraph graph) {
    // Without the type provider nothing can be checked, so the graph is rejected. Only
    // predecessors are inspected; successors are checked through the predecessors of other nodes.
    PropertyReader dpkey = graph.getDataProvider(FAMILY_TYPE_KEY);
    if(dpkey == null) return false;
    NodeIterator nc = graph.nodes.cursor();
    while(nc.ok()) {
      Node2 n = nc.node();
      NodeIterator predNodes = n.predecessors();
      if(FAMILY_VALUE.equals(dpkey.get(n))) {
        // A family node with more than two predecessors is rejected before any of them is looked
        // at.
        if(predNodes.size() > 2)
          return false;
        else {
          while(predNodes.ok()) {
            if(FAMILY_VALUE.equals(dpkey.get(predNodes.node())))
              return false;
            predNodes.next();
          }
        }
      } else { // person node
        while(predNodes.ok()) {
          if(!FAMILY_VALUE.equals(dpkey.get(predNodes.node())))
            return false;
          predNodes.next();
        }
      }
      nc.next();
    }
    return true;
  }
  
  /**
   * Gets the layout mode that this layout should use for laying out
   * the genealogy graph.
   *
   * @see #MODE_DEFAULT
   * @see #MODE_LEFT_FIRST
   * @see #MODE_RIGHT_FIRST
   * @see #MODE_FEMALE_LEFT
   * @see #MODE_MALE_LEFT
   */
  private int getLayoutMode() {
    return layoutMode;
  }
  
  /**
   @see #getLayoutMode()
   */
  private void setLayoutMode(int _layoutMode) {
    layoutMode = _layoutMode;
  }
  
  /**
   * Records the number of parents of each family node in a fresh map on every call. If the type
   * provider is missing, the map stays empty.
   */
  private void recordFamilyParents(LayoutGraph _graph) {
    parentMap = Containers.createNodeMap();
    PropertyReader dpkey = _graph.getDataProvider(FAMILY_TYPE_KEY);
    if(dpkey != null) {
      NodeIterator nc = _graph.nodes.cursor();
      while(nc.ok()) {
        Node2 n = nc.node();
        if(FAMILY_VALUE.equals(dpkey.get(n))) {
          parentMap.set(n,n.inDegree);
        }
        nc.next();
      }
    }
  }
  
  /**
   * Does the actual layout work.
   */
  @Override
  public final void doLayout(final LayoutGraph graph) {
    // No data present how to deal with different families and
    // persons which is crucial to the algorithms correctness.
    if(graph.getDataProvider(FAMILY_TYPE_KEY) == null)
      throw new IllegalStateException("DataProvider "+FAMILY_TYPE_KEY+" is not registered to the graph.");
    
    final GraphRemover nodeRemover = new GraphRemover(graph);
    
    PropertyReader groupIDs = graph.getDataProvider(GroupingKeys.GROUP_KEY);
    PropertyReader parentNodeIDs = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_KEY);
    PropertyReader nodeIDs = graph.getDataProvider(GroupingKeys.NODE_ID_KEY);
    PropertyReader insetsDP = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_KEY);
    
    final GraphRemover edgeRemover = new GraphRemover(graph);
    PropertyStore crossingEdgeFlags = null;
    NodeMap groupRootFlags = Containers.createNodeMap();
    NodeMap parentNodeIDMap = Containers.createNodeMap();
    NodeMap nodeIDMap = Containers.createNodeMap();
    NodeMap nodeInsets = Containers.createNodeMap();
    PropertyMap groupIDNodeMap = Containers.createHashMap();
    NodeList groups = null;
    
    recordFamilyParents(graph);
    
    // If we have groups then
    if(groupIDs != null) {
      // We get rid of crossing group edges.
      crossingEdgeFlags = graph.createEdgeMap();
      boolean crossingEdgesPresent = false;
      EdgeCursor ec = graph.edges.cursor();
      while(ec.ok()) {
        Edge e = ec.edge();
        // An edge whose endpoints differ in their group flag crosses a group border. It is hidden
        // for the main layout and flagged, so it can be routed separately afterwards.
        if(groupIDs.getBool(e.source) != groupIDs.getBool(e.target)) {
          crossingEdgeFlags.set(e, true);
          edgeRemover.removeEdge(e);
          crossingEdgesPresent = true;
        } else {
          crossingEdgeFlags.set(e, false);
        }
        ec.next();
      }
      // do we really have crossing edges?
      if(!crossingEdgesPresent) {
        // no, remove property storage again
        graph.disposeEdgeMap(crossingEdgeFlags);
        crossingEdgeFlags = null;
      }
      
      // Process all group nodes.
      NodeIterator gnc = graph.nodes.cursor();
      while(gnc.ok()) {
        Node2 gn = gnc.node();
        if(groupIDs.getBool(gn)) {
          // remember node ID -> node mapping
          groupIDNodeMap.put(nodeIDs.get(gn), gn);
          // hide nodes
          nodeRemover.removeNode(gn);
          // add node to group roots list (for group graph)
          groupRootFlags.set(gn, true);
          // parent node ID of the group node
          parentNodeIDMap.set(gn, parentNodeIDs.get(gn));
          // node ID of the group node
          nodeIDMap.set(gn, nodeIDs.get(gn));
          // its insets
          nodeInsets.set(gn, insetsDP.get(gn));
        }
        gnc.next();
      }
      // the original grouping info is restored after the layout
      if(groupIDs != null)
        graph.removeDataProvider(groupIDs);
      if(parentNodeIDs != null)
        graph.removeDataProvider(parentNodeIDs);
      if(nodeIDs != null)
        graph.removeDataProvider(nodeIDs);
      if(insetsDP != null)
        graph.removeDataProvider(insetsDP);
    }
    
    // we use a hierarchical tree layouter for arranging family trees
    TreeNodePlacer ftPlacer = new TreeNodePlacer(this, (byte) 0);
    prepareFamilyGraph(graph, ftPlacer);
    if(groupIDs != null) {
      // Tag family groups that should be replaced by group nodes.
      // (i.e. at least two groups are connected)
      AdjacencyIndex adjacencyIndices = new AdjacencyIndex(graph);
      NodeIterator nc = graph.nodes.cursor();
      while(nc.ok()) {
        Node2 n = nc.node();
        if(adjacencyIndices.hasNeighbors(n)) {
          // get all neighbor groups and put them in a list
          ArrayList tmp = new ArrayList();
          groupRootFlags.set(n, false);
          for(Node2 neighbor : (Iterable<Node2>) adjacencyIndices.neighbors(n)) {
            Object tmp2 = parentNodeIDs.get(neighbor);
            if(tmp2 != null) {
              for(int i = 0; i < tmp.size(); i++)
                if(tmp2 == parentNodeIDs.get(tmp.get(i))) {
                  tmp2 = null; i = tmp.size(); }
              if(tmp2 != null)
                tmp.add(neighbor);
            }
          }
          // No neighbor carries a parent id, so the family takes its ids from its first neighbor.
          if(tmp.size() == 0) {
            Node2 tmp2 = adjacencyIndices.neighbors(n).first();
            parentNodeIDMap.set(n, parentNodeIDs.get(tmp2));
            nodeIDMap.set(n, nodeIDs.get(tmp2));
          } else {
            // remember first group to be connected to this family..
            parentNodeIDMap.set(n, parentNodeIDs.get(tmp.get(0)));
            // .. and its node ID
            nodeIDMap.set(n, nodeIDs.get(tmp.get(0)));
            if(tmp.size() > 1) {
              for(int i = 0; i < tmp.size(); i++) {
                Node2 tmp2 = (Node2) groupIDNodeMap.get(parentNodeIDs.get(tmp.get(i)));
                for(int j = 0; j < tmp.size(); j++)
                  if(nodeIDs.get((Node2) groupIDNodeMap.get(
                                               parentNodeIDs.get(tmp.get(j)))).equals(parentNodeIDs.get(tmp2)))
                    tmp.remove(j);
              }
              // remember first group to be connected to this family..
              parentNodeIDMap.set(n, parentNodeIDs.get(tmp.get(0)));
              // .. and its node ID
              nodeIDMap.set(n, nodeIDs.get(tmp.get(0)));

              // More than one distinct group is still linked to this family. A new group node with
              // id "ngi" plus its index (for example "ngi42") is created to enclose them.
              if(tmp.size() != 1) { // do the merge
                if(groups == null)
                  groups = new NodeList();
                Node2 tmp2 = graph.createNode();
                String pnid = "ngi"+tmp2.index();
                groups.add(tmp2);
                groupRootFlags.set(tmp2, true);
                nodeIDMap.set(tmp2, pnid);

                // For each further entry, this climbs the group hierarchy from entry 0 and from
                // entry i until both have the same parent group. It then replaces the entries with
                // the ancestors found at that level, so all entries end up as siblings under one
                // common parent group.
                for(int i = 1; i < tmp.size(); i++) {
                  Node2 pnlevel = (Node2) tmp.get(0);
                  boolean done = false;
                  while((pnlevel != null) && (!done)) {
                    Node2 nd = (Node2) groupIDNodeMap.get(parentNodeIDs.get(pnlevel));
                    Node2 sib = (Node2) tmp.get(i);
                    while((sib != null) && (!done)) {
                      Node2 sibParent = (Node2) groupIDNodeMap.get(parentNodeIDs.get(sib));
                      if(sibParent == nd) {
                        done = true;
                        if(tmp.get(0) != pnlevel) {
                          for(int j = 0; j < i; j++)
                            tmp.set(j, pnlevel);
                        }
                        tmp.set(i, sib);
                      } else {
                        sib = sibParent;
                      }
                    }
                    if(!done) {
                      for(int j = 0; j < i; j++)
                        tmp.set(j, pnlevel);
                    }
                    pnlevel = nd;
                  }
                }
                // take care of parentID
                for(int i = 0; i < tmp.size(); i++) {
                  // The sibling groups found above are placed inside the merged node, and the
                  // merged node takes their common parent as its own parent.
                  parentNodeIDMap.set(tmp.get(i), pnid);
                }
                parentNodeIDMap.set(tmp2, parentNodeIDs.get(tmp.get(0)));
                // The merged node is hidden through nodeRemover. After restore() it is removed
                // from the graph in the finally block.
                nodeRemover.removeNode(tmp2);
              }
            }
          }
        } else {
          groupRootFlags.set(n, false);
          parentNodeIDMap.set(n, parentNodeIDs.get(n));
          nodeIDMap.set(n, nodeIDs.get(n));
        }
        nc.next();
      }
      adjacencyIndices.dispose();
    }
    
    EdgeBendRecorder balloInterface = new EdgeBendRecorder(this, getCoreLayouter());
    FamilyPortAssigner pam = new FamilyPortAssigner(this, balloInterface, nodeRemover,
        groupIDs, groupRootFlags, parentNodeIDMap, nodeIDMap, nodeInsets);
    PortContext constraintManager = new PortContext();
    constraintManager.setPortAssigner(pam);
    RecursiveGroupLayouter treeRootLayouter =
      new RecursiveGroupLayouter(constraintManager);
    treeRootLayouter.compact = canUseTreeLayout();
    
    // finally we call our actual algorithm implementation
    try {
      new FamilyTreeAligner(this, treeRootLayouter, ftPlacer, balloInterface).applyLayout(graph);
    } finally {
      // Hidden nodes are restored first, because the merged group nodes were hidden through
      // nodeRemover and must be back in the graph before they are removed. After that, the
      // temporary grouping providers are dropped and the caller's providers re-added.
      nodeRemover.restore();
      // we no longer need the grouping info
      graph.removeDataProvider(GroupingKeys.GROUP_KEY);
      graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_KEY);
      graph.removeDataProvider(GroupingKeys.NODE_ID_KEY);
      graph.removeDataProvider(GroupingKeys.GROUP_NODE_INSETS_KEY);
      // remove the merged group nodes again
      if(groups != null)
        for(int i = 0; i < groups.size(); i++)
          graph.removeNode(groups.get(i));
      edgeRemover.restore();
      // Also removes the dummy group roots created in prepareFamilyGraph and disposes all
      // temporary maps, even when the layout threw.
      releaseGraphData(graph);
      if(groupIDs != null)
        graph.addDataProvider(GroupingKeys.GROUP_KEY, groupIDs);
      if(parentNodeIDs != null)
        graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_KEY, parentNodeIDs);
      if(nodeIDs != null)
        graph.addDataProvider(GroupingKeys.NODE_ID_KEY, nodeIDs);
      if(insetsDP != null)
        graph.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_KEY, insetsDP);
    }
    
    // Edges hidden as group-crossing are routed only after all other nodes and edges are back in
    // place.
    if(crossingEdgeFlags != null) {
      graph.addDataProvider(BendKeys.BEND_KEY, crossingEdgeFlags);
      OrthogonalEdgeRouter bendOrienter = new OrthogonalEdgeRouter();
      bendOrienter.scope = 2;
      bendOrienter.selectionKey = BendKeys.BEND_KEY;
      try {
        bendOrienter.applyLayout(graph);
      } finally {
        graph.removeDataProvider(BendKeys.BEND_KEY);
        graph.disposeEdgeMap(crossingEdgeFlags);
      }
    }
  }
  
  /**
   * @param   graph the graph that should be layouted.
   */
  private void prepareFamilyGraph(
      LayoutGraph graph,
      Filter _layouter) {
    final PropertyReader dpkey = graph.getDataProvider(FAMILY_TYPE_KEY);

    familyLabelsA = graph.createEdgeMap();
    familyLabelsB = graph.createEdgeMap();
    sourcePortStyles = graph.createEdgeMap();
    targetPortStyles = graph.createEdgeMap();
    
    if((getCoreLayouter() instanceof HierarchyLayouter) &&
        (getLayoutMode() != MODE_DEFAULT)) {
      ((HierarchyLayouter)getCoreLayouter()).prepareState();
      childOrder = LayoutKeys.createSequenceConstraints((Graph) graph);
    }
    
    {
      LayoutGraph g = graph;
      GenealogyLayouter mainLayouter = this;
    // Sized before any dummy root is created below, so it is indexed only by nodes that existed
    // when collection started.
    visited = new boolean[g.nodes.count];
    
    mainLayouter.familyGroups = new ArrayList();
    ArrayList groupRootNodeIDs = new ArrayList();
    mainLayouter.dummyNodes = new NodeList();
    // node ids
    mainLayouter.nodeLabels = g.createNodeMap();
    // create new group node labels
    mainLayouter.groupLabels = g.createNodeMap();
    // information about which node is a group root
    mainLayouter.groupRootFlags = g.createNodeMap();
    // layouter for each group member
    mainLayouter.layouterMap = g.createNodeMap();
    // information about group insets per node
    mainLayouter.nodeInsets = g.createNodeMap();
    NodeIterator nc = g.nodes.cursor();
    while(nc.ok()) {
        NodeList treeRoots = new NodeList();
        Node2 node = nc.node();

      mainLayouter.nodeLabels.set(node, "n"+node.index());
        if(FAMILY_VALUE.equals(g.getDataProvider(FAMILY_TYPE_KEY).get(node)))
          mainLayouter.collectFamilyComponent(node, treeRoots);
        else
          mainLayouter.collectPersonComponent(node, treeRoots);
        ArrayList orgList = new ArrayList();
        orgList.add(treeRoots);
        mainLayouter.extractSubtree(treeRoots, orgList);
        for(int i = 0; i < orgList.size(); i++) {
          NodeList list;
        // Single-node lists get no group, so their members keep a null group label. This is relied
        // on when family edges are labelled below.
        if((list = (NodeList)orgList.get(i)).size() > 1) {
          // The group id lists member indices, each followed by '/'. For example, members 3, 7 and
          // 9 give "GN3/7/9/".
          StringBuffer groupLabel = new StringBuffer("GN");
          for(int j = 0; j < list.size(); j++) {
            groupLabel.append((String.valueOf(list.get(j).index())));
            groupLabel.append('/');
          }
          groupRootNodeIDs.add(groupLabel.toString());
          mainLayouter.familyGroups.add(list);
        }
        }
        nc.next();
      }
    // One dummy root per family group. Its node id equals the parent id given to every member,
    // which makes it the group node.
    for(int i = 0; i < mainLayouter.familyGroups.size(); i++) {
      // One zero insets instance is shared by the dummy root and all of its members.
      Insets2 insets = new Insets2(0.0, 0.0, 0.0, 0.0);
      Node2 dummyRoot = g.createNode();
      NodeList group = (NodeList) mainLayouter.familyGroups.get(i);
      mainLayouter.dummyNodes.add(dummyRoot);
      for(int j = 0; j < group.size(); j++) {
        Node2 groupMember = group.get(j);
        mainLayouter.groupLabels.set(groupMember, groupRootNodeIDs.get(i));
        mainLayouter.layouterMap.set(groupMember, _layouter);
        mainLayouter.nodeInsets.set(groupMember, insets);
      }

      mainLayouter.nodeInsets.set(dummyRoot, insets);
      mainLayouter.groupRootFlags.set(dummyRoot, true);
      mainLayouter.nodeLabels.set(dummyRoot, groupRootNodeIDs.get(i));
    }

    
    // These providers replace the caller's grouping data for the duration of the layout.
    // releaseGraphData removes them again.
    g.addDataProvider(GroupingKeys.NODE_ID_KEY, mainLayouter.nodeLabels);
    g.addDataProvider(GroupingKeys.PARENT_NODE_ID_KEY, mainLayouter.groupLabels);
    g.addDataProvider(GroupingKeys.GROUP_KEY, mainLayouter.groupRootFlags);
    g.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_KEY, mainLayouter.nodeInsets);
    g.addDataProvider(PortContext.LAYOUTER_KEY, mainLayouter.layouterMap);
    }

    NodeIterator nc = graph.nodes.cursor();
    while(nc.ok()) {
      Node2 node = nc.node();

      if(FAMILY_VALUE.equals(graph.getDataProvider(FAMILY_TYPE_KEY).get(node))) {
        Node2 cparent = null;

        EdgeCursor ec = node.outEdges();
        while(ec.ok()) {
          Node2 parent = ec.edge().target;
          if(cparent == null) {
            cparent = parent;
          }
          // Edges from a family leave at the bottom center of the family node and enter at the top
          // center of the target. For example, a source 40 high gives (0, 20).
          graph.setSourcePointRel(ec.edge(), new Point(0.0, graph.getLayout(ec.edge().source).getHeight() / 2.0));
          graph.setTargetPointRel(ec.edge(), new Point(0.0, -graph.getLayout(ec.edge().target).getHeight() / 2.0));
          sourcePortStyles.set(ec.edge(), Constraint.create((byte) 2, true));
          targetPortStyles.set(ec.edge(), Constraint.create((byte) 1, true));
          // childOrder exists only when the core layouter is a HierarchyLayouter and the mode is not
          // MODE_DEFAULT. Every later target is ordered relative to the first target of the same
          // family.
          if(childOrder != null) {
            if(cparent != parent) {
              // order the nodes connected to this family depending on mode and gender
              if((layoutMode == MODE_MALE_LEFT) != MALE_VALUE.equals(
                      dpkey.get(parent)))
                childOrder.placeAfter(cparent, parent);
              else
                childOrder.placeBefore(cparent, parent);
            }
          }
          ec.next();
        }
        ArrayList tmpAr = new ArrayList();
        StringBuffer fLabel = new StringBuffer("CG");
        fLabel.append(node.index());
        ec = node.outEdges();
        while(ec.ok()) {
          Edge out = ec.edge();
          // All edges out of one family share the source group id "CG" plus its index (for example
          // "CG5"), so they share one source port.
          this.familyLabelsA.set(out, fLabel.toString());
          Object nextGLabel = this.groupLabels.get(out.target);
          // A target group id is set only on the first edge into each group, plus every edge to a
          // node in no group.
          if((nextGLabel == null) || (tmpAr.indexOf(nextGLabel) == -1)){
            this.familyLabelsB.set(out, fLabel.toString());
            if(nextGLabel != null)
              tmpAr.add(nextGLabel);
          }
          ec.next();
        }
      }
      nc.next();
    }

    graph.addDataProvider(PortConstraintKeys.sourceGroupIdKey, familyLabelsA);
    graph.addDataProvider(PortConstraintKeys.targetGroupIdKey, familyLabelsB);
    graph.addDataProvider(PortConstraintKeys.sourcePortConstraintKey, sourcePortStyles);
    graph.addDataProvider(PortConstraintKeys.targetPortConstraintKey, targetPortStyles);
  }
  
  /**
   * Builds the same family groups and grouping providers as prepareFamilyGraph, but sets no edge
   * points, port constraints or child order.
   */
  private void prepareGenericGraph(
      LayoutGraph g,
      Filter _layouter) {
    visited = new boolean[g.nodes.count];
  
    familyGroups = new ArrayList();
    ArrayList groupRootNodeIDs = new ArrayList();
    dummyNodes = new NodeList();
    // node ids
    nodeLabels = g.createNodeMap();
    // create new group node labels
    groupLabels = g.createNodeMap();
    // information about which node is a group root
    groupRootFlags = g.createNodeMap();
    // layouter for each group member
    layouterMap = g.createNodeMap();
    // information about group insets per node
    nodeInsets = g.createNodeMap();
    NodeIterator nc = g.nodes.cursor();
    while(nc.ok()) {
        NodeList treeRoots = new NodeList();
        Node2 node = nc.node();

        nodeLabels.set(node, "n"+node.index());
        if(FAMILY_VALUE.equals(g.getDataProvider(FAMILY_TYPE_KEY).get(node)))
          collectFamilyComponent(node, treeRoots);
        else
          collectPersonComponent(node, treeRoots);
        ArrayList orgList = new ArrayList();
        orgList.add(treeRoots);
        extractSubtree(treeRoots, orgList);
        for(int i = 0; i < orgList.size(); i++) {
          NodeList list;
        if((list = (NodeList)orgList.get(i)).size() > 1) {
          StringBuffer groupLabel = new StringBuffer("GN");
          for(int j = 0; j < list.size(); j++) {
            groupLabel.append((String.valueOf(list.get(j).index())));
            groupLabel.append('/');
          }
          groupRootNodeIDs.add(groupLabel.toString());
          familyGroups.add(list);
        }
        }
        nc.next();
      }
    for(int i = 0; i < familyGroups.size(); i++) {
      Insets2 insets = new Insets2(0.0, 0.0, 0.0, 0.0);
      Node2 dummyRoot = g.createNode();
      NodeList group = (NodeList) familyGroups.get(i);
      dummyNodes.add(dummyRoot);
      for(int j = 0; j < group.size(); j++) {
        Node2 groupMember = group.get(j);
        groupLabels.set(groupMember, groupRootNodeIDs.get(i));
        layouterMap.set(groupMember, _layouter);
        nodeInsets.set(groupMember, insets);
      }

      nodeInsets.set(dummyRoot, insets);
      groupRootFlags.set(dummyRoot, true);
      nodeLabels.set(dummyRoot, groupRootNodeIDs.get(i));
    }

    
    g.addDataProvider(GroupingKeys.NODE_ID_KEY, nodeLabels);
    g.addDataProvider(GroupingKeys.PARENT_NODE_ID_KEY, groupLabels);
    g.addDataProvider(GroupingKeys.GROUP_KEY, groupRootFlags);
    g.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_KEY, nodeInsets);
    g.addDataProvider(PortContext.LAYOUTER_KEY, layouterMap);
  }
  
  /**
   * Depth-first walk from a family node to its predecessors. visited keeps every node in at most
   * one component. A third predecessor is visited before the exception is thrown.
   */
  private void collectFamilyComponent(Node2 root, NodeList treeRoots) {
    PropertyReader dpkey = root.graph.getDataProvider(FAMILY_TYPE_KEY);

    if(FAMILY_VALUE.equals(dpkey.get(root))) {
      if(!this.visited[root.index()]) {
        treeRoots.add(root);
        this.visited[root.index()] = true;
        int numOfParentNodes = 0;
        NodeIterator parents = root.predecessors();
        while(parents.ok()) {
          this.collectPersonComponent(parents.node(), treeRoots);
          numOfParentNodes++;
          if(numOfParentNodes > 2)
            throw new CubeArgumentException("Family node has more than two parent nodes");
          parents.next();
        }
      }
    } else
      throw new CubeArgumentException("Direct link between two individuals");
  }
  
  /**
   * Depth-first walk from a person node to its successors, which must all be family nodes.
   */
  private void collectPersonComponent(Node2 root, NodeList treeRoots) {
    PropertyReader dpkey = root.graph.getDataProvider(FAMILY_TYPE_KEY);

    if(!FAMILY_VALUE.equals(dpkey.get(root))) {
      if(!this.visited[root.index()]) {
        treeRoots.add(root);
        this.visited[root.index()] = true;
        NodeIterator children = root.successors();
        while(children.ok()) {
          this.collectFamilyComponent(children.node(), treeRoots);
          children.next();
        }
      }
    } else
      throw new CubeArgumentException("Direct link between two family nodes");
  }
  
  /**
   * Splits one collected component in place. It looks for a family node in orgList that has a
   * child also in orgList, moves that child and the nodes hanging on it into a new list, and
   * recurses on both parts. It returns without change once no family node in the list has a child
   * in the same list. orgList is already an element of treeRoots (added by the caller), so
   * removing nodes from it updates that entry directly.
   */
  private void extractSubtree(NodeList orgList, ArrayList treeRoots) {
    int oindex = 0, iindex = -1;
    PropertyReader dpkey;

    while(oindex < orgList.size()) {
      Node2 root = orgList.get(oindex);
      dpkey = root.graph.getDataProvider(FAMILY_TYPE_KEY);
      if(FAMILY_VALUE.equals(dpkey.get(root))) {
        NodeIterator children = root.successors();
        while(children.ok()) {
          iindex = orgList.indexOf(children.node());
          if(iindex >= 0) break;
          children.next();
        }
        if(iindex >= 0) break;
      }
      oindex++;
    }
    // no family sibling connection without family parent
    if(iindex == -1) return;
    // else family sibling connection found
    NodeList newList = new NodeList();
    Node2 parent = orgList.get(oindex);
    Node2 node = orgList.get(iindex);
    Node2 edgeAnchor = null;
    // The child leaves orgList before it joins newList, so the family node and its child end up in
    // different lists.
    orgList.remove(node);
    newList.add(node);
    NodeIterator children = node.successors();
    while(children.ok()) {
      Node2 actChild = children.node();
      orgList.remove(actChild);
      newList.add(actChild);
      NodeIterator parents = actChild.predecessors();
      while(parents.ok()) {
        Node2 actParent = parents.node();
        if(actParent != node) {
          // An edge from another parent can be bypassed when, walking over that parent's other
          // children and their other parents, endAnchor is reached before startAnchor. In that
          // case the nodes on that side follow the child into newList. Otherwise the child becomes
          // the anchor whose other incoming edges are reset below.
          if(this.isBypassable(actChild, actParent, parent, node)) {
            this.moveDescendants(actChild, orgList, newList);
          } else {
            edgeAnchor = actChild;
          }
        }
        parents.next();
      }
      children.next();
    }
    if(edgeAnchor != null) {
    EdgeCursor incomingEdges = edgeAnchor.inEdges();
    while(incomingEdges.ok()) {
      // Only edges from parents other than the split-off node are changed. They get relative
      // points (0, 0) and a different constraint than the family edges set in prepareFamilyGraph.
      if(incomingEdges.edge().source != node) {
        LayoutGraph g = (LayoutGraph) node.graph;
        g.setSourcePointRel(incomingEdges.edge(), new Point(0.0, 0.0));
        g.setTargetPointRel(incomingEdges.edge(), new Point(0.0, 0.0));
        this.sourcePortStyles.set(incomingEdges.edge(), Constraint.create((byte) 0, true));
        this.targetPortStyles.set(incomingEdges.edge(), Constraint.create((byte) 0, true));
      }
      incomingEdges.next();
    }
    }
    // Both parts are split again. newList is appended only after its own nested splits have been
    // added to treeRoots.
    this.extractSubtree(orgList, treeRoots);
    this.extractSubtree(newList, treeRoots);
    treeRoots.add(newList);
  }
  
  /**
   * Returns false when the walk reaches startAnchor through a child of parent other than child.
   * Returns true when it reaches endAnchor as another parent of such a child. The walk recurses
   * through each further parent it meets.
   */
  private boolean isBypassable(Node2 child, Node2 parent, Node2 startAnchor, Node2 endAnchor) {
    NodeIterator children = parent.successors();
    while(children.ok()) {
      Node2 actChild = children.node();
      if(actChild == child) {
        children.next();
        continue;
      }
      if(actChild == startAnchor) {
        return false;
      }
      NodeIterator parents = actChild.predecessors();
      while(parents.ok()) {
        Node2 actParent = parents.node();
        if(actParent == parent) {
          parents.next();
          continue;
        }
        if(actParent == endAnchor)
          return true;
        if(!this.isBypassable(actChild, actParent, startAnchor, endAnchor))
          return false;
        parents.next();
      }
      children.next();
    }
    return true;
  }
  
  /**
   * Moves every predecessor of child that is still in orgList into bypassList, together with those
   * predecessors' successors that are still in orgList, recursively. A node is moved only while it
   * is in orgList, so each node moves at most once.
   */
  private void moveDescendants(Node2 child, NodeList orgList, NodeList bypassList) {
    NodeIterator parents = child.predecessors();
    while(parents.ok()) {
      Node2 parent = parents.node();
      if(orgList.indexOf(parent) >= 0) {
        orgList.remove(parent);
        bypassList.add(parent);
        NodeIterator children = parent.successors();
        while(children.ok()) {
          Node2 node = children.node();
          if(orgList.indexOf(node) >= 0) {
            orgList.remove(node);
            bypassList.add(node);
            this.moveDescendants(node, orgList, bypassList);
          }
          children.next();
        }
      }
      parents.next();
    }
  }
  
  /**
   * Each provider is removed before its map is disposed, and the field is cleared so the next
   * layout creates fresh maps.
   */
  private void releaseGraphData(LayoutGraph graph) {
    if(familyLabelsA != null) {
      graph.removeDataProvider(PortConstraintKeys.sourceGroupIdKey);
      graph.disposeEdgeMap(familyLabelsA);
      familyLabelsA = null;
    }
    if(familyLabelsB != null) {
      graph.removeDataProvider(PortConstraintKeys.targetGroupIdKey);
      graph.disposeEdgeMap(familyLabelsB);
      familyLabelsB = null;
    }
    if(sourcePortStyles != null) {
      graph.removeDataProvider(PortConstraintKeys.sourcePortConstraintKey);
      graph.disposeEdgeMap(sourcePortStyles);
      sourcePortStyles = null;
    }
    if(targetPortStyles != null) {
      graph.removeDataProvider(PortConstraintKeys.targetPortConstraintKey);
      graph.disposeEdgeMap(targetPortStyles);
      targetPortStyles = null;
    }
    if(nodeInsets != null) {
      graph.removeDataProvider(GroupingKeys.GROUP_NODE_INSETS_KEY);
      graph.disposeNodeMap(nodeInsets);
      nodeInsets = null;
    }
    if(layouterMap != null) {
      graph.removeDataProvider(PortContext.LAYOUTER_KEY);
      graph.disposeNodeMap(layouterMap);
      layouterMap = null;
    }
    if(nodeLabels != null) {
      graph.removeDataProvider(GroupingKeys.NODE_ID_KEY);
      graph.disposeNodeMap(nodeLabels);
      nodeLabels = null;
    }
    if(groupLabels != null) {
      graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_KEY);
      graph.disposeNodeMap(groupLabels);
      groupLabels = null;
    }
    if(groupRootFlags != null) {
      graph.removeDataProvider(GroupingKeys.GROUP_KEY);
      graph.disposeNodeMap(groupRootFlags);
      groupRootFlags = null;
    }
    // One dummy root was created per family group, so the group count bounds the index into
    // dummyNodes.
    if(familyGroups != null) {
      for(int i = 0; i < familyGroups.size(); i++) {
        graph.removeNode(dummyNodes.get(i));
      }
    }
    // Cleared so a later run in MODE_DEFAULT does not reuse an order from an earlier run.
    if(childOrder != null) {
      childOrder.dispose();
      childOrder = null;
    }
  }
  
  // STATIC PROPERTY ACCESSOR METHODS
  private static boolean isTreeLayoutEnabled(final GenealogyLayouter s) {return s.canUseTreeLayout();}
  private static NodeList getDummyNodesOf(final GenealogyLayouter s) {return s.dummyNodes;}
  private static PropertyStore getTargetPortStylesOf(final GenealogyLayouter s) {return s.targetPortStyles;}
  private static NodeMap getNodeInsetsOf(final GenealogyLayouter s) {return s.nodeInsets;}
  private static NodeMap getParentMapOf(final GenealogyLayouter s) {return s.parentMap;}
  private static boolean isBalancedOf(final GenealogyLayouter s) {return s.balanced;}
  private static double getLevelSpacingOf(final GenealogyLayouter s) {return s.levelSpacing;}
  private static double getNodeSpacingOf(final GenealogyLayouter s) {return s.nodeSpacing;}
  private static int getAlignmentOf(final GenealogyLayouter s) {return s.alignment;}
  private static boolean isFamilyFlagSet(final GenealogyLayouter s) {return s.flipped;}
  private static int getLayoutModeOf(final GenealogyLayouter s) {return s.layoutMode;}
}
