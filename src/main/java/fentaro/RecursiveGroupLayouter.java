/*
 * Lays out a grouped graph from the inside out. Each group node that has a layouter gets its
 * children placed by that layouter, then takes its size and position from the subgraph placer and
 * counts as one node in its parent's layout, ending with the top level. doLayout drives the whole
 * run and keeps its working state in instance fields, so every helper relies on the graph field
 * that doLayout sets first. Edges that cross a group border are reattached to the group node for
 * the outer layout, with candidate ports derived from the inner endpoint, and are moved back to
 * their real ends afterwards. Once the top level is placed, translateSubtree moves nested nodes
 * and bends by how far their group moved, swapped-out graph properties are put back, and crossing
 * edges whose ends miss their nodes are rerouted.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The delegate filter set through setFilter lays out the top level, and also every group when the
 * graph carries no per-group layouter map.
 */
public final class RecursiveGroupLayouter extends AbstractDelegatingFilter
     {

  
/**
 * Graph property key for an optional map from group node to its own Filter; doLayout takes the map
 * off the graph for the run and puts it back at the end.
 */
public static final Object groupNodeLayouterKey;
  
  
/**
 * Shared DefaultGroupLayouter instance built once in the static initializer with the argument 0.
 */
public static final Filter defaultLayouter;

  static {
    groupNodeLayouterKey = "y.layout.grouping.RecursiveGroupLayouter.GROUP_NODE_LAYOUTER_DPKEY";
    defaultLayouter = new DefaultGroupLayouter((byte) 0);
  }

  
private static final double PENALTY_SMALL = 1.0D;

  
private static final double PENALTY_LARGE = 10.0D;

  
/**
 * The graph of the current run, set at the start of doLayout; every helper reads it from here, so
 * helpers must not run before doLayout.
 */
private LayoutGraph graph;


  
/**
 * For each group laid out by its own layouter, the top-left corner of its box right after its
 * contents were placed; translateSubtree subtracts it from the later position to learn how far the
 * group moved, then clears the entry.
 */
private NodeMap nodeOffsets;

  
/**
 * Marks edges whose bends translateSubtree has already shifted, so an edge reachable from two
 * nodes is moved only once.
 */
private PropertyStore visitedEdges;

  
/**
 * Per node, an EdgeBuckets holding the points, relative to the node center, where finished edge
 * paths leave each side; the place*Ports methods read these as conflict lists.
 */
private NodeMap nodeSlots;

  
/**
 * When true, an edge end without port side data gets candidates on all four sides of its node;
 * when false it gets none.
 */
private boolean ignoreUnmatched = false;

  
/**
 * The per-group layouter map read from groupNodeLayouterKey, or null when the graph has none; it
 * also decides isGroupNode.
 */
private PropertyReader groupNodes;

  
/**
 * When true, node locations are saved before any layout, and placeNeighbours puts them back inside
 * each group right before that group's layouter runs.
 */
public boolean compact = false;

  
/**
 * When false, shouldProcess also requires hierarchy.isRoot for a node to count.
 */
public boolean considerAllNodes = true;


  
/**
 * Sizes and places each group node from its children's bounds; when null, group nodes are only
 * unhidden after their layout.
 */
public SubgraphLayouter nodePlacer;

  
private static final double TOUCH_TOLERANCE = 0.1D;
  
   /**
    * With a null filter and no per-group map, layouterFor returns null for every group and for the
    * top level, so no layouter runs and only the subgraph placer acts.
    */
   public RecursiveGroupLayouter() {
      setFilter((Filter) null);
      this.nodePlacer = new AlignedCellPadding();
   } 
 
 
public RecursiveGroupLayouter(Filter defaultLayouter) {
    setFilter(defaultLayouter);
    this.nodePlacer = new AlignedCellPadding();
  } 

/**
 * The placer is stored as given; a null placer makes doLayout skip the sizing step.
 */
public RecursiveGroupLayouter(Filter defaultLayouter, SubgraphLayouter subgraphPlacer) {
    setFilter(defaultLayouter);
    this.nodePlacer = subgraphPlacer;
  } 
@SuppressWarnings("unused")
private boolean isCompact() {
    return this.compact;
  } 

  @SuppressWarnings("unused")
private void setCompact(boolean compact) {
    this.compact = compact;
  } 

  @SuppressWarnings("unused")
private boolean isIgnoreUnmatched() {
    return this.ignoreUnmatched;
  } 

  @SuppressWarnings("unused")
private void setIgnoreUnmatched(boolean ignoreUnmatched) {
    this.ignoreUnmatched = ignoreUnmatched;
  } 
@SuppressWarnings("unused")
private boolean isConsiderAllNodes() {
    return this.considerAllNodes;
  } 
@SuppressWarnings("unused")
private void setConsiderAllNodes(boolean considerAllNodes) {
    this.considerAllNodes = considerAllNodes;
  } 

  /**
   * Any non-null graph is accepted; graphs the hierarchy index cannot handle are passed to the
   * delegate filter inside doLayout.
   */
  @Override
public final boolean canLayout(LayoutGraph graph) {
    return (graph != null);
  } 
  
  
/**
 * Without a per-group map every node qualifies. With one, only nodes mapped to a non-null value
 * do, so a group mapped to nothing is not laid out on its own; storeEdgeOffsets marks it for the
 * parent's layouter instead.
 */
boolean isGroupNode(Node2 v) {
    if (this.groupNodes != null)
      return (this.groupNodes.getValue(v) != null); 
    return true;
  } 

  
/**
 * Walks the subtree below the group breadth-first and puts each node back at its saved location.
 * It descends only through groups that have no layouter of their own, because groups with a
 * layouter were already placed as one node.
 */
private void placeNeighbours(Node2 group, AdjacencyIndex hierarchy) {
    NodeList pending = new NodeList(hierarchy.children(group));
    while (!pending.isEmpty()) {
      Node2 current = pending.poll();
      if (shouldProcess(current, hierarchy) && 
        !isGroupNode(current))
      {
        pending.addAll(hierarchy.children(current));
      }
      Point target = (Point)this.nodeCoordinates.get(current);
      if (target != null)
        this.graph.setNodeLocation(current, target); 
    } 
  } 

  
/**
 * A node counts as a hierarchy group only if the index says so and, unless considerAllNodes is
 * set, it is also a root in the index.
 */
final boolean shouldProcess(final Node2 v, final AdjacencyIndex hierarchy) {
    return (hierarchy.isGroupNode(v) && (this.considerAllNodes || hierarchy.isRoot(v)));
  } 

  /**
   * Tags every node below parentNode with the owner object of the nearest enclosing group that has
   * its own layouter. A group without one passes on the current owner, and children of nodes that
   * fail shouldProcess are not visited and keep no entry.
   */
  private void assignSubtree(final Node2 parentNode, Object owner, NodeMap subtreeMap, AdjacencyIndex adjacency) {
    final NodeIterator iter=adjacency.children(parentNode).nodeCursor();
    while(iter.hasCurrent()){
      final Node2 child=iter.current();
      subtreeMap.put(child, owner);
      if(shouldProcess(child, adjacency)){
        if(isGroupNode(child)){
          assignSubtree(child, child, subtreeMap, adjacency);
        }else{
          assignSubtree(child, owner, subtreeMap, adjacency);
        }
      }
      iter.advance();
    }
  }
  
  
  
/**
 * With a per-group map and a real node, the map value is returned even if null, which means the
 * group gets no layouter of its own. Otherwise, including the top level (null), the delegate
 * filter is used.
 */
private Filter layouterFor(Node2 groupNode) {
    if (this.groupNodes != null && groupNode != null)
      return (Filter)this.groupNodes.getValue(groupNode); 
    return getFilter();
  } 

  
/**
 * Per edge, a LinkedNodeList copy of its source port sides, read by portPositionsFor;
 * applyEdgeSlots releases it.
 */
private PropertyStore sourcePortSets;

  
/**
 * Per edge, a LinkedNodeList copy of its target port sides, the target counterpart of
 * sourcePortSets.
 */
private PropertyStore targetPortSets;

  
/**
 * Per edge source port collections published under SOURCE_PORTS_KEY during the run;
 * layoutChildNodes overwrites entries with candidate lists for reattached edges.
 */
private PropertyStore sourceEdgeSets;

  
private PropertyStore targetEdgeSets;

  
/**
 * Each node's degree at the start of the run, before any edge is reattached; it sets how many
 * candidate slots each side gets.
 */
private NodeMap edgeCounts;

  
/**
 * Per node, a SideBuckets holding the latest candidate list generated for each side.
 */
private NodeMap edgeSlots;

  
/**
 * Per group node, the NodeSetting built in layoutChildNodes; published under NodeSetting.KEY only
 * if the graph had no such property.
 */
private NodeMap nodePortSets;

  
/**
 * Original values of the three grouping properties, removed from the graph during the run so inner
 * layouters do not see the full hierarchy; restoreSavedState puts them back.
 */
PropertyReader savedSecondary;
  private PropertyReader savedTertiary;
  private PropertyReader savedPrimary;
  
  /**
   * Builds per-edge port side collections for both ends and publishes them under the port side
   * keys. Self-loops always get non-null lists so normalizeSides can work on both ends together.
   * The original port constraint properties are then removed; applyEdgeSlots reinstates them from
   * the fields captured in resetState.
   */
  private void prepareEdgeSlots() {
    this.sourcePortSets = this.graph.createPropertyStore();
    this.targetPortSets = this.graph.createPropertyStore();
    this.sourceEdgeSets = this.graph.createPropertyStore();
    this.targetEdgeSets = this.graph.createPropertyStore();
    
    final EdgeCursor iter=this.graph.edges.cursor();
    
    while(iter.hasCurrent()){
      Edge edge=iter.current();
      final Collection prevSourcePorts=PortSideUtil.copyCollection(this.graph, edge, true);
      Collection sourcePorts=PortSideUtil.addSide(this.graph, edge, prevSourcePorts, true);
      final Collection prevTargetPorts=PortSideUtil.copyCollection(this.graph, edge, false);
      Collection targetPorts=PortSideUtil.addSide(this.graph, edge, prevTargetPorts, false);
      
      if(edge.isLoop()){
        if(sourcePorts==null||sourcePorts.isEmpty()){
          sourcePorts=new ArrayList(1);
        }

        if(targetPorts==null||targetPorts.isEmpty()){
          targetPorts=new ArrayList(1);
        }
        PortSideUtil.normalizeSides(edge, sourcePorts, targetPorts);
      }
      // The raw collections go under the published keys, while separate LinkedNodeList copies keep
      // the port sides for candidate generation, because layoutChildNodes later replaces published
      // entries.
      this.sourceEdgeSets.put(edge, sourcePorts);
      this.targetEdgeSets.put(edge, targetPorts);
      if(sourcePorts!=null){
        this.sourcePortSets.put(edge, new LinkedNodeList(sourcePorts));
      }
      if(targetPorts!=null){
        this.targetPortSets.put(edge, new LinkedNodeList(targetPorts));
      }
      iter.advance();
    }
    
    this.graph.setProperty(PortSide.SOURCE_PORTS_KEY, this.sourceEdgeSets);
    this.graph.setProperty(PortSide.TARGET_PORTS_KEY, this.targetEdgeSets);
    
    if(this.edgeStartLabels!=null){
      this.graph.removeProperty(PortConstraintKeys.sourcePortConstraintKey);
    }
    if(this.edgeEndLabels!=null){
      this.graph.removeProperty(PortConstraintKeys.targetPortConstraintKey);
    }
  } 

  /**
   * Undoes prepareEdgeSlots. The port side keys get back the values captured in resetState, or are
   * removed if there were none. The working maps are released, and the port constraints are put
   * back if they existed.
   */
  private void applyEdgeSlots() {
    if(this.edgeStartPorts!=null){
      this.graph.setProperty(PortSide.SOURCE_PORTS_KEY, this.edgeStartPorts);
    }else{
      this.graph.removeProperty(PortSide.SOURCE_PORTS_KEY);
    }
    this.graph.restore(this.sourceEdgeSets);
    if(this.edgeEndPorts!=null){
      this.graph.setProperty(PortSide.TARGET_PORTS_KEY, this.edgeEndPorts);
    }else{
      this.graph.removeProperty(PortSide.TARGET_PORTS_KEY);
    }
    this.graph.restore(this.targetEdgeSets);
    if(this.edgeStartLabels!=null){
      this.graph.setProperty(PortConstraintKeys.sourcePortConstraintKey, this.edgeStartLabels);
    }
    if(this.edgeEndLabels!=null){
      this.graph.setProperty(PortConstraintKeys.targetPortConstraintKey, this.edgeEndLabels);
    }
    this.graph.restore(this.sourcePortSets);
    this.graph.restore(this.targetPortSets);
  } 

  /** Runs the recursive layout; the inherited apply would hand the graph straight to the filter. */
  @Override
public final void apply(LayoutGraph graph) {
    doLayout(graph);
  }

  /**
   * The order matters. State is captured first, the grouping and port properties are swapped out,
   * groups are laid out one by one, and the top level comes last; then everything is translated,
   * and the properties are restored in reverse before crossing edges are rerouted.
   */
  @Override
public final void doLayout(LayoutGraph graph) {
    this.graph = graph;
    // Graphs without hierarchy support get a single pass of the delegate filter and none of the
    // group handling.
    if(!AdjacencyIndex.supports(graph)){
    	Filter layouter=getFilter();
      if(layouter!=null){
       layouter.doLayout(graph);
      }
      return;
    }
    // The per-group map is taken off the graph so the layouters called below cannot read it; it is
    // set again near the end.
    this.groupNodes=graph.property(groupNodeLayouterKey);
    if(this.groupNodes!=null){
      graph.removeProperty(groupNodeLayouterKey);
    }
    this.nodeSlots=graph.createNodeMap();
    NodeIterator iter=graph.nodes.cursor();
 
    while(iter.hasCurrent()){
      this.nodeSlots.put(iter.current(), new EdgeBuckets());
      iter.advance();
    }
    final AdjacencyIndex hierarchy=new AdjacencyIndex(graph);
    
     // Must run before saveLabelPositions and prepareEdgeSlots, because it creates the label maps
     // they fill and captures the port properties they read.
     resetState();
    
    this.nodeOffsets=graph.createNodeMap();
     final NodeMap nodeAssignments = graph.createNodeMap();
    
    // A fresh Object stands for the top level, so nodes outside every group with a layouter share
    // one owner; collectCrossingEdges later compares these owners.
    assignSubtree(null, new Object(), nodeAssignments, hierarchy);
    
    final ReachabilityWalker walker=new ReachabilityWalker(this, graph, hierarchy);
    
    this.nodeCoordinates=graph.createNodeMap();
    
    // Coordinates are saved only in compact mode, because placeNeighbours, the only reader, runs
    // only then.
    if(this.compact){
        saveNodeCoordinates();
    }

    // Both saves must come before prepareEdgeSlots, which removes the port constraint properties
    // that saveLabelPositions reads through edgeStartLabels and edgeEndLabels.
    saveLabelState();
    saveLabelPositions();
    prepareEdgeSlots();
    // Degrees are taken here, before layoutChildNodes reattaches edges to group nodes, so slot
    // counts reflect each node's own edges.
    this.edgeCounts=graph.createNodeMap();
    this.edgeSlots=graph.createNodeMap();

    
    iter=graph.nodes.cursor();
    
    while(iter.hasCurrent()){
      Node2 node=iter.current();
      this.edgeCounts.setInt(node, node.degree());
      this.edgeSlots.put(node, new SideBuckets());
      iter.advance();
    }
    
    this.nodePortSets=graph.createNodeMap();
    // An existing NodeSetting property is left alone, and the group slot sets computed below are
    // then not published.
    PropertyReader savedNodeSetting=graph.property(NodeSetting.KEY);
    
    if(savedNodeSetting==null){
      graph.setProperty(NodeSetting.KEY, this.nodePortSets);
    }
    this.visitedEdges=graph.createPropertyStore();
    // group nodes are handled from the last root node back to the first
    for(ListNode2 current=hierarchy.getDescendants(null).tail;current!=null;current=current.prev){
      Node2 node=(Node2)current.value;
      // For each group with its own layout, the outer edges are redirected to inner-node-based
      // ports, its children are laid out, and the group is sized by the placer. Its corner is then
      // recorded and its edges are reattached to their real ends.
      if(shouldProcess(node, hierarchy)&&isGroupNode(node)){
        Filter layouter= layouterFor(node);
        walker.traverse(node);
        if(layouter!=null){
          layoutChildNodes(hierarchy);

          if(this.compact){
            placeNeighbours(node, hierarchy);
          }
          storeEdgeOffsets(hierarchy);
          layouter.doLayout(graph);
          clearSavedState();
        }
        if(this.nodePlacer!=null){
          final Bounds2 bounds=this.nodePlacer.layoutSubgraph(graph, node, hierarchy.children(node));
          graph.unhideNode(node);
          graph.setNodeSize(node, bounds.getWidth(), bounds.getHeight());
          graph.setNodePosition(node, bounds.getX(), bounds.getY());
        }else{
          graph.unhideNode(node);
        }
        // The corner recorded here is the reference that translateSubtree and nodeOffset compare
        // against after the group has been moved by its parent's layout.
        if(layouter!=null){
          final Bounds4 frame=graph.nodeBox(node);
          this.nodeOffsets.put(node, new PointResult(frame.getX(),frame.getY()));
          restoreEdgeBends(hierarchy);
        }
      }      
    }
    // The top level is handled like a group but with null as the node, so layouterFor returns the
    // delegate filter.
    Filter layouter=layouterFor(null);
    walker.traverse(null);
    if(layouter!=null){
      layoutChildNodes(hierarchy);
      if(this.compact){
        placeNeighbours(null, hierarchy);
      }
      storeEdgeOffsets(hierarchy);
      layouter.doLayout(graph);
      clearSavedState();
      restoreEdgeBends(hierarchy); 
    }
    walker.cursor.finish();
    // Starts from the top level with zero shift; each nested group then passes down its own
    // displacement.
    if(layouter!=null){
      translateSubtree(hierarchy, null, 0.0, 0.0);
    }
    // Working maps are released after translation, since translateSubtree still needed
    // visitedEdges and nodeOffsets.
    graph.restore(this.visitedEdges);
    visitedEdges = null;
    applyEdgeSlots();
    restoreLabelPositions();
    restoreSavedState();
    // Runs after port constraints and properties are back, so a rerouted edge is computed against
    // the restored state.
    rerouteConflicts(graph, collectCrossingEdges(nodeAssignments));
     if(savedNodeSetting==null) graph.removeProperty(NodeSetting.KEY);
    if(this.groupNodes!=null){
      graph.setProperty(groupNodeLayouterKey, this.groupNodes);
    }
    graph.restore(this.nodeCoordinates);
    graph.restore(this.edgeCounts);
    graph.restore(this.edgeSlots);
    graph.restore(this.nodePortSets);
    graph.restore(nodeAssignments);
    graph.restore(this.nodeSlots);
    graph.restore(this.nodeOffsets);
    this.nodeOffsets = null;
    hierarchy.release();
  } 
  /**
   * Picks edges whose two ends carry different owner objects from assignSubtree, that is, edges
   * that cross the border of a group laid out on its own. Two nodes without an entry both read
   * null and do not count.
   */
  private EdgeList collectCrossingEdges(final PropertyReader nodeGroups){
    final EdgeList result=new EdgeList();
    final EdgeCursor iter=this.graph.edges.cursor();
    while(iter.hasCurrent()){
      Edge edge=iter.current();
      if(nodeGroups.getValue(edge.source)!=nodeGroups.getValue(edge.target)){
        result.add(edge);
      }
      iter.advance();
    }
    return result;
  }

  
/**
 * For each crossing edge whose source or target point lies outside its node box (within a 0.1
 * tolerance), both ports are reset to the node center and the edge is rerouted.
 */
private static void rerouteConflicts(LayoutGraph graph, EdgeList crossing) {
    EdgeCursor iter = crossing.edgeCursor();
    while (iter.hasCurrent()) {
      Edge edge = iter.current();
      Bounds4 sourceBounds = graph.nodeBox(edge.source);
      Bounds4 targetBounds = graph.nodeBox(edge.target);
      if (!touchesBounds(sourceBounds, graph.sourcePointAbs(edge)) || !touchesBounds(targetBounds, graph.targetPointAbs(edge))) {
        graph.setSourcePoint(edge, new Point(0, 0));
        graph.setTargetPoint(edge, new Point(0, 0));
        GraphLayoutUtils.rerouteEdge(graph, edge);
      }
      iter.advance();
    } 
  } 

/**
 * The point must lie strictly inside the box grown by 0.1 on every side. For a box at x = 0 with
 * width 10, x = 10.05 touches and x = 10.2 does not.
 */
private static boolean touchesBounds(Bounds4 bounds, Point point) {
    if (bounds.getX() - 0.1D < point.x && bounds
      .getX() + bounds.getWidth() + 0.1D > point.x && bounds
      .getY() - 0.1D < point.y && bounds
      .getY() + bounds.getHeight() + 0.1D > point.y)
      return true; 
    return false;
  } 

  /**
   * Moves each child of node by (dx, dy). Incident edges that stay at this level are shifted with
   * it, as are the hierarchy edges of processed children that do not link to a sibling subtree. It
   * then recurses with the child's own displacement.
   */
  private void translateSubtree(AdjacencyIndex hierarchy, Node2 node, double dx, double dy) {
    for (ListNode2 current = hierarchy.children(node).head; current != null; current = current.next) {
      Node2 child = (Node2)current.value;
      Bounds4 bounds = graph.nodeBox(child);
      
      bounds.setLocation(bounds.getX() + dx, bounds.getY() + dy);
      EdgeCursor selfLoops = child.edges();
      
      while (selfLoops.hasCurrent()) {
        Edge loop = selfLoops.current();
        if (!this.visitedEdges.isVisited(loop)) {
          Node2 other = loop.opposite(child);
          // An edge moves with the child only when its other end is also a child of node, or lies
          // inside a node connected to the child's parent, so both ends were placed by the same
          // layout.
          if (hierarchy.parent(other) == node || hierarchy
            .connectingNode(other, hierarchy.parent(child)) != null) {
            translateBends(loop, dx, dy);
            this.visitedEdges.setVisited(loop, true);
          } 
        } 
        selfLoops.advance();
      } 
      // Edges crossing into a group through the hierarchy index are shifted only if neither end
      // lies in a subtree linked to the other end's parent.
      if (shouldProcess(child, hierarchy)) {
        final EdgeCursor incoming = hierarchy.inEdges(child).edgeCursor();
        while (incoming.hasCurrent()) {
          final Edge inEdge = incoming.current();
          if (!visitedEdges.isVisited(inEdge)) {
            final Node2 src = inEdge.source;
            final Node2 tgt = inEdge.target;
            if (hierarchy.connectingNode(src, hierarchy.parent(tgt)) == null &&
              hierarchy.connectingNode(tgt, hierarchy.parent(src)) == null) {
              translateBends(inEdge, dx, dy);
              visitedEdges.setVisited(inEdge, true);
            } 
          } 
          incoming.advance();
        } 
        final EdgeCursor outgoing = hierarchy.outEdges(child).edgeCursor();
        while (outgoing.hasCurrent()) {
          final Edge outEdge = outgoing.current();
          if (!this.visitedEdges.isVisited(outEdge)) {
            final Node2 src = outEdge.source;
            final Node2 tgt = outEdge.target;
            if (hierarchy.connectingNode(src, hierarchy.parent(tgt)) == null &&
              hierarchy.connectingNode(tgt, hierarchy.parent(src)) == null) {
              translateBends(outEdge, dx, dy);
              this.visitedEdges.setVisited(outEdge, true);
            } 
          } 
          outgoing.advance();
        } 
        // A group laid out on its own moved from its recorded corner. For example, recorded at
        // (100, 50) and now at (300, 80) after this shift, its children are moved by (200, 30).
        // Other nodes pass the incoming shift through unchanged.
        final PointResult correction = (PointResult)this.nodeOffsets.get(child);
        if (correction == null) {
          translateSubtree(hierarchy, child, dx, dy);
        } else {
          translateSubtree(hierarchy, child, bounds.getX() - correction.x, bounds.getY() - correction.y);
        } 
        
        // The offset is cleared once used, so nodeOffset no longer reports a displacement for this
        // group.
        this.nodeOffsets.put(child, null);
      } 
    } 
  } 

  
/**
 * Adds the same offset to every bend of the edge; end points are not touched here.
 */
private void translateBends(Edge edge, double dx, double dy) {
    BendList bends = this.graph.bendsOf(edge);
    
    for (int i = 0; i < bends.size(); i++) {
      Point bend = bends.pointAt(i);
      
      bends.setPoint(i, bend.x + dx, bend.y + dy);
    } 
  } 
@SuppressWarnings("unused")
private SubgraphLayouter getNodePlacer() {
    return this.nodePlacer;
  } 
@SuppressWarnings("unused")
private void setNodePlacer(SubgraphLayouter placer) {
    this.nodePlacer = placer;
  } 

  
private NodeMap nodeCoordinates;

  
/**
 * Stores each node's current location in nodeCoordinates for placeNeighbours.
 */
private void saveNodeCoordinates() {
    NodeIterator iter = this.graph.nodes.cursor();
    
    while (iter.hasCurrent()) {
      Node2 node = iter.current();
      
      this.nodeCoordinates.put(node, this.graph.location(node));
      iter.advance();
    } 
  } 
  
  /**
   * Saves the three grouping properties into fields and removes them from the graph, so the
   * layouters see no nesting except what storeEdgeOffsets sets up.
   */
  private void saveLabelState() {
    this.savedPrimary = this.graph.property(GroupingKeys.GROUP_KEY);
    this.savedSecondary = this.graph.property(GroupingKeys.NODE_ID_KEY);
    this.savedTertiary = this.graph.property(GroupingKeys.PARENT_NODE_ID_KEY);
    this.graph.removeProperty(GroupingKeys.GROUP_KEY);
    this.graph.removeProperty(GroupingKeys.NODE_ID_KEY);
    this.graph.removeProperty(GroupingKeys.PARENT_NODE_ID_KEY);
  } 

  /**
   * Removes the grouping properties that storeEdgeOffsets may have set for one layouter call;
   * GROUP_KEY being present is the sign they were set.
   */
  private void clearSavedState() {
    if (this.graph.property(GroupingKeys.GROUP_KEY) != null) {
      this.graph.removeProperty(GroupingKeys.GROUP_KEY);
      this.graph.removeProperty(GroupingKeys.NODE_ID_KEY);
      this.graph.removeProperty(GroupingKeys.PARENT_NODE_ID_KEY);
    }
  } 

  
/**
 * Groups that lack their own layouter are marked in a fresh GROUP_KEY map, so the current layouter
 * treats them as groups. Each child is mapped to that group's original node ID. The properties are
 * set only if at least one such group exists, so clearSavedState can test GROUP_KEY alone.
 */
private void storeEdgeOffsets(AdjacencyIndex hierarchy) {
    NodeMap groupFlag = Containers.newObjectMap();
    NodeMap parentIds = Containers.newObjectMap();
    boolean hasGroups = false;
    NodeIterator iter = this.graph.nodes.cursor();
    
    while (iter.hasCurrent()) {
      Node2 node = iter.current();
      
      if (shouldProcess(node, hierarchy) && !isGroupNode(node)) {
        hasGroups = true;
        groupFlag.setBool(node, true);
        NodeIterator nested = hierarchy.children(node).nodeCursor();
        
        while (nested.hasCurrent()) {
          parentIds.put(nested.current(), this.savedSecondary.getValue(node));
          nested.advance();
        } 
      } 
      iter.advance();
    } 
    if (hasGroups) {
      this.graph.setProperty(GroupingKeys.GROUP_KEY, groupFlag);
      this.graph.setProperty(GroupingKeys.PARENT_NODE_ID_KEY, parentIds);
      this.graph.setProperty(GroupingKeys.NODE_ID_KEY, new OuterDelegate(this));
    } 
  } 
  
  /**
   * Puts back the three original grouping properties saved by saveLabelState, even those that were
   * absent.
   */
  private void restoreSavedState() {
    this.graph.setProperty(GroupingKeys.GROUP_KEY, this.savedPrimary);
    this.graph.setProperty(GroupingKeys.NODE_ID_KEY, this.savedSecondary);
    this.graph.setProperty(GroupingKeys.PARENT_NODE_ID_KEY, this.savedTertiary);
  } 

  
/**
 * Per edge, the real source or target that layoutChildNodes replaced with a group node;
 * restoreEdgeBends reattaches to it.
 */
private Map mirroredSources;
  private Map mirroredTargets;
  /**
   * Records the current source and target points of edges whose port constraint is marked fixed,
   * so restoreLabelPositions can put them back after the layouts.
   */
  private void saveLabelPositions() {
    EdgeCursor iter = this.graph.edges.cursor();
    while (iter.hasCurrent()) {
      Edge edge = iter.current();
      if (this.edgeStartLabels != null && 
        isFixed(edge, this.edgeStartLabels))
        this.savedSourceLabels.put(edge, this.graph.currentSourcePoint(edge)); 
      if (this.edgeEndLabels != null && 
        isFixed(edge, this.edgeEndLabels))
        this.savedTargetLabels.put(edge, this.graph.currentTargetPoint(edge)); 
      iter.advance();
    } 
  } 

  
/**
 * Resets a recorded end point only when it differs from the point the edge has now.
 */
private void restoreLabelPositions() {
    EdgeCursor iter = this.graph.edges.cursor();
    while (iter.hasCurrent()) {
      Edge edge = iter.current();
      Point sourceNode = (Point)this.savedSourceLabels.get(edge);
      if (sourceNode != null && this.graph
        .currentSourcePoint(edge).compareTo(sourceNode) != 0)
        this.graph.setSourcePoint(edge, sourceNode);
      Point targetNode = (Point)this.savedTargetLabels.get(edge);
      if (targetNode != null && this.graph
        .currentTargetPoint(edge).compareTo(targetNode) != 0)
        this.graph.setTargetPoint(edge, targetNode);
      iter.advance();
    } 
  } 

  
/**
 * Fresh maps for each run and the port constraint and port side properties as they were before any
 * change; applyEdgeSlots restores from these.
 */
private void resetState() {
    this.mirroredSources = new HashMap();
    this.mirroredTargets = new HashMap();
    this.savedSourceLabels = new HashMap();
    this.savedTargetLabels = new HashMap();
    this.edgeStartLabels = this.graph.property(PortConstraintKeys.sourcePortConstraintKey);
    this.edgeEndLabels = this.graph.property(PortConstraintKeys.targetPortConstraintKey);
    this.edgeStartPorts = this.graph.property(PortSide.SOURCE_PORTS_KEY);
    this.edgeEndPorts = this.graph.property(PortSide.TARGET_PORTS_KEY);
  } 

  
/**
 * Fixed source points recorded by saveLabelPositions; savedTargetLabels holds the target ones.
 */
private Map savedSourceLabels;

  
private Map savedTargetLabels;

  
/**
 * A fixed port side yields one candidate at its offset plus center. Otherwise each allowed side (1
 * top, 2 bottom, 8 left, 4 right) yields an evenly spread candidate row, scored against where
 * earlier paths already leave that side.
 */
private LinkedNodeList buildPortPositions(PortSide side, Point center, Edge edge, boolean source) {
    LinkedNodeList result = new LinkedNodeList();
    if (side.fixed) {
      result.add(PortSide.create(side.offsetX + center.x, side.offsetY + center.y, side.side, side.distance));
    } else {
      Node2 endpoint = (source ? edge.source : edge.target);
      EdgeBuckets sides = (EdgeBuckets)this.nodeSlots.get(endpoint);
      if (side.hasSide(1)) {
        result.addAll(placeTopPorts(edge, source, center, side.distance, sides.first));
      }
      if (side.hasSide(2)) {
        result.addAll(placeBottomPorts(edge, source, center, side.distance, sides.second));
      }
      if (side.hasSide(8)) {
        result.addAll(placeLeftPorts(edge, source, center, side.distance, sides.third));
      }
      if (side.hasSide(4)) {
        result.addAll(placeRightPorts(edge, source, center, side.distance, sides.fourth));
      }
    } 
    return result;
  } 

  
/**
 * Builds candidates for the end of the edge at v, combining those for every stored port side of
 * that end. Without stored sides it returns null, or candidates on all four sides when
 * ignoreUnmatched is set; a v at neither end also gives null.
 */
private LinkedNodeList portPositionsFor(Node2 v, Edge edge, Point offset) {
    if (edge.target == v) {
      LinkedNodeList ports = (LinkedNodeList)this.targetPortSets.get(edge);
      if (ports == null || ports.isEmpty()) {
        if (this.ignoreUnmatched) {
          return computePortPositions(edge, false, offset);
        }
        return null;
      } 
      LinkedNodeList result = new LinkedNodeList();
      ListCursor iter=ports.cursor();
      while(iter.hasCurrent()){
        PortSide port=(PortSide) iter.current();
        result.splice(buildPortPositions(port,offset,edge,false));
        iter.advance();
      } 
      return result;
    } 
    if (edge.source == v) {
      LinkedNodeList ports = (LinkedNodeList)this.sourcePortSets.get(edge);
      if (ports == null || ports.isEmpty()) {
        if (this.ignoreUnmatched) {
          return computePortPositions(edge, true, offset);
        }
        return null;
      } 
      LinkedNodeList result = new LinkedNodeList();
      ListCursor iter=ports.cursor();
      while(iter.hasCurrent()){
        PortSide port=(PortSide) iter.current();
        result.splice(buildPortPositions(port,offset,edge,true));
        iter.advance();
      }
      return result;
    }
    return null;
  } 

  
/**
 * Component-wise difference a minus b; used to make points relative to a node center.
 */
private static Point subtract(Point a, Point b) {
    return new Point(a.x-b.x,a.y-b.y);
  } 

  
  // Records where the path leaves the node, relative to the node center, in the bucket of the side it crosses.
  private static void classifyPoint(Bounds3 bounds, PointPath path, EdgeBuckets sides) {
    Line3 line = path.segmentAt(0);
    // Skips leading segments that lie fully inside the box; the loop body is empty because the
    // condition advances the segment.
    for (int idx = 0; idx < path.points.size() - 1 && bounds.contains(line.start) && bounds.contains(line.end); idx++, line = path.segmentAt(idx))
    {
    }
    // The path never leaves the box, for example when every segment lies inside it, so there is no
    // exit point to record.
    if (line == null) {
      return;
    }
    Point start = line.start;
    Point pos = bounds.origin();
    Point center = new Point(pos.x+(bounds.width*0.5D),pos.y+(bounds.height*0.5D));
    // When the segment starts inside, its crossing with the top, bottom, left or right border is
    // recorded, tested in that order.
    if (bounds.contains(start)) {
      Point hit = Line3.intersection(line, new Line3(pos, new Point(pos.x+bounds.width,pos.y)));
      if (hit != null) {
        sides.first.add(subtract(hit, center));
        return;
      } 
      hit = Line3.intersection(line, new Line3(new Point(pos.x, pos.y + bounds.height), new Point(pos.x+bounds.width,pos.y+bounds.height)));
      if (hit != null) {
        sides.second.add(subtract(hit, center));
        return;
      } 
      hit = Line3.intersection(line, new Line3(new Point(pos.x, pos.y), new Point(pos.x, pos.y + bounds.height)));
      if (hit != null) {
        sides.third.add(subtract(hit, center));
        return;
      } 
      hit = Line3.intersection(line, new Line3(new Point(pos.x + bounds.width, pos.y), new Point(pos.x+bounds.width,pos.y+bounds.height)));
      if (hit != null) {
        sides.fourth.add(subtract(hit, center));
        return;
      } 
    } 
    // A start already outside is filed by where it lies, top and bottom first, so a point beyond a
    // corner counts for the top or bottom.
    if (start.y <= pos.y) {
      sides.first.add(subtract(start, center));
      return;
    } 
    if (start.y >= pos.y + bounds.height) {
      sides.second.add(subtract(start, center));
      return;
    } 
    if (start.x <= pos.x) {
      sides.third.add(subtract(start, center));
      return;
    } 
    if (start.x >= pos.x + bounds.width) sides.fourth.add(subtract(start, center));
  } 
  

  
  /**
   * Target ends reverse the path first so it always starts at the node whose exit point is being
   * classified.
   */
  private void classifyEdgeBends(Edge edge, boolean isSource, PointPath rawPath) {
    Node2 endpoint = isSource ? edge.source : edge.target;
    EdgeBuckets sides = (EdgeBuckets)this.nodeSlots.get(endpoint);
    Bounds3 bounds = this.graph.nodeRect(endpoint);

    PointPath path = rawPath;
    if (!isSource) {
      path = rawPath.reverse();
    }
    classifyPoint(bounds, path, sides);
  } 

  
  /**
   * True when the values differ by less than 2. For example 5 and 6.9 are near, 5 and 7 are not.
   */
  private static boolean isNear(double first, double second) {
    if (first + 2.0D > second && first - 2.0D < second) {
      return true;
    }
    return false;
  } 

  
/**
 * Spreads candidates evenly along the top side and scores them. With width 40 and degree 2, total
 * becomes 3 and the spacing 10, giving x = -10, 0 and 10. The middle one keeps the bias, the
 * others add 1, and any within 2 of a recorded exit point adds 10.
 */
private LinkedNodeList placeTopPorts(Edge edge, boolean source, Point offset, double bias, LinkedNodeList conflicts) {
    SideBuckets nodeIds = (SideBuckets)(source ? this.edgeSlots.get(edge.source) : this.edgeSlots.get(edge.target));

    LinkedNodeList result = new LinkedNodeList();
    
    int total = source ? this.edgeCounts.getInt(edge.source) : this.edgeCounts.getInt(edge.target);

    // Forcing an odd count keeps one candidate exactly in the middle of the side; degree 0 gives
    // one centered candidate.
    if (total % 2 == 0) {
      total++;
    }
    final Size size=source?this.graph.nodeSize(edge.source):this.graph.nodeSize(edge.target);
    final ListCursor cursor=conflicts.cursor();
    double lastPos;
    if(cursor.hasCurrent()){
      lastPos=((Point)cursor.current()).x;
    }else{
      lastPos=Double.MAX_VALUE;
    }
    
    final double halfHeight=size.height/2.0d;
    final double halfWidth=size.width/2.0d;
    final double frac=(size.width/(total+1));
    final int mid=(total-1)/2;
    for(int idx=0;idx<total;idx++){
      double pos=-halfWidth+(frac*(idx+1));
      // The conflict cursor only moves forward, past entries more than 2 left of the current
      // candidate, so each candidate is checked against the first remaining entry.
      while(pos>lastPos+2.0d){
        cursor.advance();
        if(cursor.hasCurrent()){
          lastPos=((Point)cursor.current()).x;
        }else{
          lastPos=Double.MAX_VALUE;
        }
      }
      double distance=bias;
      if(idx!=mid){
        distance+=1.0d;
      }
      if(isNear(pos, lastPos)){
        distance+=10.0d;
      }
      result.add(PortSide.create(pos+offset.x, -halfHeight+offset.y, 1,distance));
    }
    if(nodeIds!=null){
      nodeIds.first=result;
    }
    return result;
  } 
  
/**
 * The bottom counterpart of placeTopPorts: same spacing and scoring, at y = halfHeight, stored as
 * the second bucket.
 */
private LinkedNodeList placeBottomPorts(Edge edge, boolean source, Point offset, double bias, LinkedNodeList conflicts) {
    SideBuckets nodeIds = (SideBuckets)(source ? this.edgeSlots.get(edge.source) : this.edgeSlots.get(edge.target));

    LinkedNodeList result = new LinkedNodeList();
    
   int total = source ? this.edgeCounts.getInt(edge.source) : this.edgeCounts.getInt(edge.target);
    
    if (total % 2 == 0) {
      total++;
    }
    final Size size=source?this.graph.nodeSize(edge.source):this.graph.nodeSize(edge.target);
    final ListCursor cursor=conflicts.cursor();
    double lastPos;
    if(cursor.hasCurrent()){
      lastPos=((Point)cursor.current()).x;
    }else{
      lastPos=Double.MAX_VALUE;
    }
    
    final double halfHeight=size.height/2.0d;
    final double halfWidth=size.width/2.0d;
    final double frac=(size.width/(total+1));
    final int mid=(total-1)/2;
    for(int idx=0;idx<total;idx++){
      double pos=-halfWidth+(frac*(idx+1));
      while(pos>lastPos+2.0d){
        cursor.advance();
        if(cursor.hasCurrent()){
          lastPos=((Point)cursor.current()).x;
        }else{
          lastPos=Double.MAX_VALUE;
        }
      }
      double distance=bias;
      if(idx!=mid){
        distance+=1.0d;
      }
      if(isNear(pos, lastPos)){
        distance+=10.0d;
      }
      result.add(PortSide.create(pos+offset.x, halfHeight+offset.y, 2,distance));
    }
    if(nodeIds!=null){
      nodeIds.second=result;
    }
    return result;
  } 

  
/**
 * The left counterpart: candidates run down the height at x = -halfWidth and are compared by y
 * with the third bucket.
 */
private LinkedNodeList placeLeftPorts(Edge edge, boolean source, Point offset, double bias, LinkedNodeList conflicts) {
    SideBuckets nodeIds = (SideBuckets)(source ? this.edgeSlots.get(edge.source) : this.edgeSlots.get(edge.target));

    LinkedNodeList result = new LinkedNodeList();
    
    int total = source ? this.edgeCounts.getInt(edge.source) : this.edgeCounts.getInt(edge.target);
    if (total % 2 == 0) {
      total++;
    }
    final Size size=source?this.graph.nodeSize(edge.source):this.graph.nodeSize(edge.target);
    final ListCursor cursor=conflicts.cursor();
    double lastPos;
    if(cursor.hasCurrent()){
      lastPos=((Point)cursor.current()).y;
    }else{
      lastPos=Double.MAX_VALUE;
    }
    
    final double halfHeight=size.height/2.0d;
    final double halfWidth=size.width/2.0d;
    final double frac=(size.height/(total+1));
    final int mid=(total-1)/2;
    for(int idx=0;idx<total;idx++){
      double pos=-halfHeight+(frac*(idx+1));
      while(pos>lastPos+2.0d){
        cursor.advance();
        if(cursor.hasCurrent()){
          lastPos=((Point)cursor.current()).y;
        }else{
          lastPos=Double.MAX_VALUE;
        }
      }
      double distance=bias;
      if(idx!=mid){
        distance+=1.0d;
      }
      if(isNear(pos, lastPos)){
        distance+=10.0d;
      }
      result.add(PortSide.create(-halfWidth+offset.x, pos+offset.y, 8,distance));
    }
    if(nodeIds!=null){
      nodeIds.third=result;
    }
    return result;
  } 

  
/**
 * The right counterpart: candidates run down the height at x = halfWidth, compared by y with the
 * fourth bucket.
 */
private LinkedNodeList placeRightPorts(Edge edge, boolean source, Point offset, double bias, LinkedNodeList conflicts) {
    SideBuckets nodeIds = (SideBuckets)(source ? this.edgeSlots.get(edge.source) : this.edgeSlots.get(edge.target));

    LinkedNodeList result = new LinkedNodeList();
    
    int total = source ? this.edgeCounts.getInt(edge.source) : this.edgeCounts.getInt(edge.target);
    if (total % 2 == 0) {
      total++;
    }
    final Size size=source?this.graph.nodeSize(edge.source):this.graph.nodeSize(edge.target);
    final ListCursor cursor=conflicts.cursor();
    double lastPos;
    if(cursor.hasCurrent()){
      lastPos=((Point)cursor.current()).y;
    }else{
      lastPos=Double.MAX_VALUE;
    }
    
    final double halfHeight=size.height/2.0d;
    final double halfWidth=size.width/2.0d;
    final double frac=(size.height/(total+1));
    final int mid=(total-1)/2;
    for(int idx=0;idx<total;idx++){
      double pos=-halfHeight+(frac*(idx+1));
      while(pos>lastPos+2.0d){
        cursor.advance();
        if(cursor.hasCurrent()){
          lastPos=((Point)cursor.current()).y;
        }else{
          lastPos=Double.MAX_VALUE;
        }
      }
      double distance=bias;
      if(idx!=mid){
        distance+=1.0d;
      }
      if(isNear(pos, lastPos)){
        distance+=10.0d;
      }
      result.add(PortSide.create(halfWidth+offset.x, pos+offset.y, 4, distance));
    }
    if(nodeIds!=null){
      nodeIds.fourth=result;
    }
    return result;
  } 

  /**
   * Generates all four sides with bias 1, then reads the lists back from the endpoint's
   * SideBuckets that the place calls just filled. It returns null when the endpoint has no
   * SideBuckets.
   */
  private LinkedNodeList computePortPositions(Edge edge, boolean source, Point offset) {
    Node2 endpoint = source ? edge.source : edge.target;
    EdgeBuckets sides = (EdgeBuckets)this.nodeSlots.get(endpoint);
    placeTopPorts(edge, source, offset, 1.0d, sides.first);
    placeBottomPorts(edge, source, offset, 1.0d, sides.second);
    placeLeftPorts(edge, source, offset, 1.0d, sides.third);
    placeRightPorts(edge, source, offset, 1.0d, sides.fourth);
      SideBuckets nodeIds = (SideBuckets)(source ? this.edgeSlots.get(edge.source) : this.edgeSlots.get(edge.target));

    if(nodeIds!=null){
      LinkedNodeList result = new LinkedNodeList();
      if(nodeIds.first!=null){
        result.addAll(nodeIds.first);
      }
      if(nodeIds.second!=null){
        result.addAll(nodeIds.second);
      }
      if(nodeIds.third!=null){
        result.addAll(nodeIds.third);
      }
      if(nodeIds.fourth!=null){
        result.addAll(nodeIds.fourth);
      }
      return result;
    }
    return null;
  } 
  
  /**
   * Slots spread evenly on all four sides of the group node, each added with weight 1, using the
   * same odd count and spacing as the place methods.
   */
  private NodeSetting buildNodeSlotSet(Node2 v,int edgeCount){
    final NodeSetting slots=new NodeSetting();
    final Size size=this.graph.nodeSize(v);
    int total=edgeCount;
    if(total%2==0){
      total++;
    }
    final double halfHeight=size.height/2.0d;
    final double halfWidth=size.width/2.0d;
    final double frac=(size.width/(total+1));
    for(int idx=0;idx<total;idx++){
      double pos=-halfWidth+(frac*(idx+1));
      slots.add(PortSide.create(pos, -halfHeight, 1), 1);
      slots.add(PortSide.create(pos, halfHeight, 2), 1);
    }
    final double fracHeight=(size.height/(total+1));
    for(int idx=0;idx<total;idx++){
      double pos=-halfHeight+(fracHeight*(idx+1));
      slots.add(PortSide.create(-halfWidth, pos, 8), 1);
      slots.add(PortSide.create(halfWidth, pos, 4), 1);
    }
    return slots;
  }
  
  /**
   * For each group with its own layout, edges whose real end lies inside it are reattached to the
   * group node. Their target or source point is shifted by the nested offsets, and candidate ports
   * computed relative to the group are published; the collected candidates plus an even slot set
   * become the group's NodeSetting.
   */
  private void layoutChildNodes(AdjacencyIndex hierarchy) {
    Edge edge;
    NodeIterator iter = this.graph.nodes.cursor();
    while (iter.hasCurrent()) {
      Node2 child = iter.current();
      LinkedNodeList sides = new LinkedNodeList();
      if (shouldProcess(child, hierarchy) && isGroupNode(child)) {
        Point childPos = this.graph.location(child);
        int edgeCount = 0;
        EdgeCursor edges = hierarchy.inEdges(child).edgeCursor();
        while (edges.hasCurrent()) {
          edge = edges.current();
          edgeCount++;
          // Edges ending at the group node itself need no redirection but still count toward
          // edgeCount.
          if (edge.target != child) {
            Point targetPos = this.graph.location(edge.target);
            Point delta = new Point(targetPos.x - childPos.x, targetPos.y - childPos.y);
            // A visible outer end is redirected directly and the edge is unhidden if hidden. With
            // a hidden outer end, the edge is redirected only when that end's visible ancestor
            // under the group's parent exists.
            if (edge.source.graph != null) {
              this.mirroredTargets.put(edge, edge.target);
              Point target = this.graph.targetPoint(edge);
              Point offset = accumulateOffset(hierarchy, edge.target, child);
              LinkedNodeList ports = portPositionsFor(edge.target, edge, Point.add(offset, delta));
              if (ports != null) {
                this.targetEdgeSets.put(edge, ports);
                sides.addAll(ports);
              } 
              reattachEdge(edge, edge.source, child);
              this.graph.moveTarget(edge, new Point(target.x + offset.x, target.y + offset.y));
              if (edge.graph == null)
                this.graph.unhideEdge(edge); 
            } else {
              Node2 groupNode = hierarchy.connectingNode(edge.source, hierarchy.parent(child));
              if (groupNode != null && groupNode.graph != null) {
                this.mirroredTargets.put(edge, edge.target);
                Point target = this.graph.targetPoint(edge);
                Point offset = accumulateOffset(hierarchy, edge.target, child);
                LinkedNodeList ports = portPositionsFor(edge.target, edge, Point.add(offset, delta));
                if (ports != null) {
                  this.targetEdgeSets.put(edge, ports);
                  sides.addAll(ports);
                } 
                reattachEdge(edge, edge.source, child);
                this.graph.moveTarget(edge, new Point(target.x + offset.x, target.y + offset.y));
              } 
            } 
          } 
          edges.advance();
        } 
        edges = hierarchy.outEdges(child).edgeCursor();
        while (edges.hasCurrent()) {
          edge = edges.current();
          edgeCount++;
          if (edge.source != child) {
            Point targetPos = this.graph.location(edge.source);
            Point delta = new Point(targetPos.x - childPos.x, targetPos.y - childPos.y);
            if (edge.target.graph != null) {
              this.mirroredSources.put(edge, edge.source);
              Point source = this.graph.sourcePoint(edge);
              Point offset = accumulateOffset(hierarchy, edge.source, child);
              LinkedNodeList ports = portPositionsFor(edge.source, edge, Point.add(offset, delta));
              if (ports != null) {
                this.sourceEdgeSets.put(edge, ports);
                sides.addAll(ports);
              } 
              reattachEdge(edge, child, edge.target);
              this.graph.moveSource(edge, new Point(source.x + offset.x, source.y + offset.y));
              if (edge.graph == null)
                this.graph.unhideEdge(edge); 
            } else {
              Node2 groupNode = hierarchy.connectingNode(edge.target, hierarchy.parent(child));
              if (groupNode != null && groupNode.graph != null) {
                this.mirroredSources.put(edge, edge.source);
                Point source = this.graph.sourcePoint(edge);
                Point offset = accumulateOffset(hierarchy, edge.source, child);
                LinkedNodeList ports = portPositionsFor(edge.source, edge, Point.add(offset, delta));
                if (ports != null) {
                  this.sourceEdgeSets.put(edge, ports);
                  sides.addAll(ports);
                } 
                reattachEdge(edge, child, edge.target);
                this.graph.moveSource(edge, new Point(source.x + offset.x, source.y + offset.y));
              } 
            } 
          } 
          edges.advance();
        } 
        // Groups without any candidate keep no NodeSetting, so their layouter sees no port slots.
        if (!sides.isEmpty()) {
          NodeSetting nodeSetting = buildNodeSlotSet(child, edgeCount);
          ListCursor cursor = sides.cursor();
          while (cursor.hasCurrent()) {
            PortSide port = (PortSide)cursor.current();
            nodeSetting.add(port, 1);
            cursor.advance();
          } 
          this.nodePortSets.put(child, nodeSetting);
        } 
      } 
      iter.advance();
    } 
  } 

  
/**
 * Reconnect needs both old and new ends and the edge present, so hidden ones are shown for the
 * call. Afterwards a previously hidden edge is removed again and the shown nodes are hidden again.
 */
private void reattachEdge(Edge edge, Node2 newSource, Node2 newTarget) {
    boolean srcOutside = false;
    boolean tgtOutside = false;
    boolean removedEdge = false;
    Node2 src, tgt;
    if ((src = edge.source).graph == null) {
      this.graph.unhideNode(src);
      srcOutside = true;
    } 
    if ((tgt = edge.target).graph == null) {
      this.graph.unhideNode(tgt);
      tgtOutside = true;
    } 
    if (edge.graph == null) {
      this.graph.unhideEdge(edge);
      removedEdge = true;
    } 
    // a new end that is hidden (an original end put back) is taken in for the reconnect as well
    Node2 newSrc = null, newTgt = null;
    if (newSource.graph == null) {
      this.graph.unhideNode(newSrc = newSource);
    } 
    if (newTarget.graph == null && newTarget != newSource) {
      this.graph.unhideNode(newTgt = newTarget);
    } 
    this.graph.reconnect(edge, newSource, newTarget);
    if (removedEdge)
      this.graph.removeEdge(edge); 
    if (srcOutside)
      this.graph.hideNode(src); 
    if (tgtOutside)
      this.graph.hideNode(tgt); 
    if (newSrc != null && newSrc.graph != null)
      this.graph.hideNode(newSrc); 
    if (newTgt != null && newTgt.graph != null)
      this.graph.hideNode(newTgt); 
  } 

  
/**
 * Returns a new path with the offset subtracted from every point; a null offset yields a plain
 * copy.
 */
private static PointPath translatePath(PointPath path, Point offset) {
    if (offset == null) {
      offset = new Point(0.0, 0.0);
    }
    Point[] result = new Point[path.points.size()];
    int idx = 0;
    for (PointIterator iter = path.pointIterator(); iter.hasCurrent(); iter.advance()) {
      Point pos = iter.current();
      result[idx++] = new Point(pos.x-offset.x,pos.y-offset.y);
    } 
    return new PointPath(result);
  } 
  
  /**
   * Reverses layoutChildNodes once a group's layout is done. Redirected edges get their real ends
   * back, with end points and paths shifted back by the nested offsets. Every edge's exit points
   * are recorded at both ends for later candidates.
   */
  private void restoreEdgeBends(AdjacencyIndex hierarchy) {
    // A snapshot is iterated because reattaching and removing edges changes the graph's own edge
    // list.
    EdgeList incident = new EdgeList(this.graph.edges.cursor());
    EdgeCursor cur = incident.edgeCursor();
    while (cur.hasCurrent()) {
      Edge edge = cur.current();
      Node2 src;
      // The offset runs from the real source up to the group node now holding the edge, undoing
      // the shift added in layoutChildNodes.
      if ((src = (Node2)this.mirroredSources.get(edge)) != null) {
        Point source = this.graph.sourcePoint(edge);
        Point offset = accumulateOffset(hierarchy, src, hierarchy.parent(edge.source));
        PointPath shifted = translatePath(this.graph.edgePath(edge), offset);
        reattachEdge(edge, src, edge.target);
        this.graph.moveSource(edge, new Point(source.x - offset.x, source.y - offset
            .y));
        classifyEdgeBends(edge, true, shifted);
        if (edge.graph != null)
          this.graph.removeEdge(edge); 
      } else {
        // Edges that were not redirected are still classified, so later groups avoid their exit
        // points too.
        PointPath path = translatePath(this.graph.edgePath(edge), null);
        classifyEdgeBends(edge, true, path);
      } 
      cur.advance();
    } 
    cur = incident.edgeCursor();
    while (cur.hasCurrent()) {
      Edge edge = cur.current();
      Node2 tgt;
      if ((tgt = (Node2)this.mirroredTargets.get(edge)) != null) {
        Point target = this.graph.targetPoint(edge);
        Point offset = accumulateOffset(hierarchy, tgt, hierarchy.parent(edge.target));
        PointPath shifted = translatePath(this.graph.edgePath(edge), offset);
        reattachEdge(edge, edge.source, tgt);
        this.graph.moveTarget(edge, new Point(target.x - offset.x, target.y - offset
            .y));
        classifyEdgeBends(edge, false, shifted);
        if (edge.graph != null)
          this.graph.removeEdge(edge); 
      } else {
        PointPath path = translatePath(this.graph.edgePath(edge), null);
        classifyEdgeBends(edge, false, path);
      } 
      cur.advance();
    } 
  } 
  
  /**
   * True only when the edge has a constraint and it is marked fixed; a missing value counts as
   * free.
   */
  private static boolean isFixed(Edge edge, PropertyReader labels) {
    Constraint label;
    if ((label = (Constraint)labels.getValue(edge)) != null)
      return label.fixed; 
    return false;
  } 

  
  /**
   * Port constraint and port side properties captured by resetState before they are removed or
   * replaced.
   */
  private PropertyReader edgeStartLabels;
  private PropertyReader edgeEndLabels;
  private PropertyReader edgeStartPorts;
  private PropertyReader edgeEndPorts;
  
  /**
   * How far a group has moved since its corner was recorded; a zero point if no corner is stored.
   */
  private Point nodeOffset(Node2 node) {
    Point result = null;
    Bounds4 frame = this.graph.nodeBox(node);
    PointResult stored;
    if (this.nodeOffsets != null && (stored = (PointResult)this.nodeOffsets.get(node)) != null) {
      result = new Point(frame.getX() - stored.x, frame.getY() - stored.y);
    }
    return (result != null) ? result : new Point();
  } 

  /**
   * Sums the displacements of every ancestor from the parent of ancestor up to, but not including,
   * boundary. For a node inside group A within group B, with boundary B, only A's displacement is
   * added.
   */
  private Point accumulateOffset(AdjacencyIndex hierarchy, Node2 ancestor, Node2 boundary) {
    Point offset = new Point();
    if (this.nodeOffsets == null) {
      return offset;
    }
    for (Node2 current = hierarchy.parent(ancestor); current != null && current != boundary; current = hierarchy.parent(current)) {
      offset = Point.add(offset, nodeOffset(current));
    } 
    return offset;
  } 

  
  private static final double OVERLAP_MARGIN = 2.0D;




  
  /**
   * Static access to isGroupNode for other classes of the package.
   */
  static boolean access$3000(RecursiveGroupLayouter layouter, Node2 node) {
    return layouter.isGroupNode(node);
  } 
}
