/*
 * Lays out a grouped graph through a staged pipeline and then undoes its temporary changes.
 * doLayout snapshots the nodes and edges, swaps in a per-edge copy of the label offsets, sorts
 * each edge's label layouts, builds the group tree and widens leaf group nodes to their minimum
 * bounds. Any edge whose one end's group contains the other end is replaced by two pieces through
 * a zero-size node, and the router adds edges before the pipeline runs. Afterwards the router's
 * edges are removed, split edges are rebuilt from their pieces, temporary maps are released and
 * the caller's offsets are restored.
 */
package fentaro;

import java.util.ArrayList;

public final class OrthogonalLayouter extends AbstractLayouter
{
  public boolean primaryMode;
  /**
   * Group tree; built in doLayout when null and set back to null at its end, so each call builds a
   * fresh one.
   */
  private SpanningTree nodeInfo = null;
  private MeshAttributes graphContext;
  private LayoutGraph graph;
  public int spacing;
  /**
   * Handed to LayoutRunner as subgraphMode, as straighten is as sortEdges and reduceBends as
   * arrangeFlag.
   */
  private int gridMode = 1;
  public boolean reduceBends = true;
  public boolean straighten = true;
  /**
   * Every original edge, taken at the start of doLayout; joinSplitEdges walks it to find the split
   * ones.
   */
  private EdgeList edgeChain;
  private NodeList nodeSet;
  /**
   * Offsets used for any edge without its own under the offsets key; also handed to the pipeline.
   */
  public LabelOffsets defaultNodeInfo;

  private boolean getPrimaryMode()
  {
    return primaryMode;
  }

  private void setPrimaryMode(boolean primaryMode)
  {
    this.primaryMode = primaryMode;
  }

  private void setNodeInfo(SpanningTree i)
  {
    nodeInfo = i;
  }

  private LabelOffsets getDefaultNodeInfo()
  {
    return defaultNodeInfo;
  }

  private void setDefaultNodeInfo(LabelOffsets nodeInfo)
  {
    defaultNodeInfo = nodeInfo;
  }

  private void setSpacing(int spacing)
  {
    this.spacing = spacing;
  }

  private int getSpacing()
  {
    return spacing;
  }

  private void setGridMode(int gridMode)
  {
    this.gridMode = gridMode;
  }

  private int getGridMode()
  {
    return gridMode;
  }

  private void setReduceBends(boolean reduceBends)
  {
    this.reduceBends = reduceBends;
  }

  private boolean getReduceBends()
  {
    return reduceBends;
  }

  private void setStraighten(boolean straighten)
  {
    this.straighten = straighten;
  }

  private boolean getStraighten()
  {
    return straighten;
  }

  public OrthogonalLayouter()
  {
    primaryMode = true;
    checkConnectivity = false;
    keepEmptyGroups = false;
    setComponentLayout(new ComponentLayout());
    autoRelayout = true;
    defaultNodeInfo = new LabelOffsets();
    spacing = 25;
  }

  @Override public final boolean canLayout(LayoutGraph layoutGraph)
  {
    return true;
  }

  @Override public final void doLayout(LayoutGraph layoutGraph)
  {
    graph = layoutGraph;
    nodeSet = new NodeList();
    edgeChain = new EdgeList();
    nodeSet.addAll(graph.nodes.cursor());
    edgeChain.addAll(graph.edges.cursor());
    // The caller's offsets map is kept here and put back at the end; meanwhile the graph holds
    // offsetsCopy, with a copy() of each edge's own or default offsets.
    PropertyReader map = graph.getValue(DirectedEdgeLabelAdapter.offsetsKey);
    PropertyStore offsetsCopy = Containers.newFlagMap();
    for (EdgeCursor edgeCursor = graph.edges.cursor(); edgeCursor.hasCurrent(); edgeCursor.advance())
    {
      Edge current = edgeCursor.current();
      LabelOffsets nodeInfo = getEdgeInfo(current);
      if (nodeInfo != null)
        offsetsCopy.put(current, nodeInfo.copy());
    }
    graph.setValue(DirectedEdgeLabelAdapter.offsetsKey, offsetsCopy);
    PropertyStore edgeMap = Containers.newFlagMap();
    PropertyReader value;
    // Each labeled edge keeps its label layouts as a list sorted by EdgeTypeComparator, kind 1
    // first and kind 2 last; splitEdges later divides this list between an edge's pieces.
    if ((value = layoutGraph.getValue("LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY")) != null)
      for (EdgeCursor edgeCursor = layoutGraph.edges.cursor(); edgeCursor.hasCurrent(); edgeCursor.advance())
      {
        Edge edge = edgeCursor.current();
        EdgeLabelLayout[] edgeLabelLayouts;
        if ((edgeLabelLayouts = (EdgeLabelLayout[])value.getValue(edge)) != null)
        {
          ArrayList arrayList = toArrayList(edgeLabelLayouts);
          Comparisons.sort(arrayList, new EdgeTypeComparator());
          edgeMap.put(edge, arrayList);
        }
      }
    if (nodeInfo == null)
      nodeInfo = TreeBuilder.buildTree(graph);
    PropertyReader minimumBounds;
    if ((minimumBounds = graph.getValue(GroupingKeys.MINIMUM_BOUNDS_KEY)) != null)
    {
      AdjacencyIndex adjacencyIndex = new AdjacencyIndex(graph);
      NodeIterator nodeIterator = graph.nodes.cursor();
      while (nodeIterator.hasCurrent())
      {
        Node2 current = nodeIterator.current();
        LabeledTreeNode hierarchyNode;
        // Only leaf tree nodes that the adjacency index reports as group nodes are widened; each
        // side grows to at least its minimum, e.g. 30 by 10 with a minimum of 20 by 40 becomes 30
        // by 40.
        if ((hierarchyNode = nodeInfo.nodeFor(current)) != null && hierarchyNode.isLeaf() && adjacencyIndex.isGroupNode(current))
        {
          Size size = (Size)minimumBounds.getValue(current);
          Size currentSize = graph.getSize(current);
          if (size != null)
          {
            double width = Math.max(currentSize.width, size.width);
            double height = Math.max(currentSize.height, size.height);
            graph.setSize(current, width, height);
          }
        }
        nodeIterator.advance();
      }
      adjacencyIndex.close();
    }
    graphContext = new MeshAttributes(graph, nodeInfo);
    EdgeCursor enableCursor = graphContext.graph.edges.cursor();
    while (enableCursor.hasCurrent())
    {
      // Only edges present now are enabled; the pieces made by splitEdges come after this loop.
      graphContext.getData(enableCursor.current()).enabled = true;
      enableCursor.advance();
    }
    // Splitting comes before routing so the router and the pipeline see the pieces, since each
    // split edge is removed from the graph.
    this.splitEdges(edgeMap, offsetsCopy);
    EdgeRouter2 edgeRouter = new EdgeRouter2(graphContext.graph, graphContext.borders);
    edgeRouter.mode = 0;
    edgeRouter.route();
    edgeRouter.helper.reset();
    EdgeCursor routerCursor;
    // Edges the router added are marked as tagged in the context.
    for (routerCursor = edgeRouter.edgeList.cursor(); routerCursor.hasCurrent(); routerCursor.advance())
      graphContext.getData(routerCursor.current()).tagged = true;
    EdgeRebuilder.rebuildEdges(graphContext, edgeMap, offsetsCopy);
    // Steps are added in this order: LayoutRunner, Subdivision, TreeLabelStep, ModeStep,
    // PortAssigner.
    LayoutPipeline layoutPipeline = new LayoutPipeline();
    layoutPipeline.setSpacing(this.spacing);
    layoutPipeline.defaultOffsets = this.defaultNodeInfo;
    layoutPipeline.autoRelayout = false;
    layoutPipeline.meshAttributes = graphContext;
    LayoutRunner layoutRunner = new LayoutRunner(graphContext, edgeChain);
    layoutRunner.subgraphMode = gridMode;
    layoutRunner.sortEdges = straighten;
    layoutRunner.arrangeFlag = reduceBends;
    layoutPipeline.addStep(layoutRunner);
    layoutPipeline.checkConnectivity = false;
    layoutPipeline.addStep(new Subdivision(graphContext, edgeChain));
    TreeLabelStep treeLabelStep = new TreeLabelStep();
    treeLabelStep.nodeInfo = nodeInfo;
    treeLabelStep.graphContext = graphContext;
    layoutPipeline.addStep(treeLabelStep);
    ModeStep step = new ModeStep();
    step.setMode(primaryMode ? 1 : 3);
    graph.setValue(LayoutKeys.weightKey, CutSetUtils.createWeights(new Integer(5)));
    layoutPipeline.addStep(step);
    // Label handling is switched on only for the label kinds whose layout key the graph carries.
    layoutPipeline.setNodeLabelsEnabled(graph.getValue("LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY") != null);
    layoutPipeline.setEdgeLabelsEnabled(graph.getValue("LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY") != null);
    layoutPipeline.addStep(new PortAssigner(edgeMap));
    layoutPipeline.setLabelPlacement(false);
    layoutPipeline.run();
    // The simplified pipeline builds no mesh: the edges the router added to connect the content of
    // each group are taken out before it runs, and the split edges are joined again after it.
    for (routerCursor = edgeRouter.edgeList.cursor(); routerCursor.hasCurrent(); routerCursor.advance())
      graph.removeEdge(routerCursor.current());
    layoutPipeline.execute(graph);
    // Joining must come before updateLabelPositions, which removes the split nodes and with them
    // the pieces whose points joinSplitEdges reads.
    joinSplitEdges();
    updateLabelPositions();
    // The context's maps are released only after both calls above have read its edge lists.
    graphContext.graph.disposeMap(graphContext.nodeMap);
    graphContext.graph.disposeMap(graphContext.edgeStore);
    new EdgeBendRemover().removeCollinearBends(graph);
    // Put the caller's offsets map back, or remove the key if the graph had none before.
    if (map != null)
    {
      graph.setValue(DirectedEdgeLabelAdapter.offsetsKey, map);
    }
    else
    {
      graph.removeValue(DirectedEdgeLabelAdapter.offsetsKey);
    }
    // Clearing per-call state means the next doLayout builds a new tree and new lists.
    nodeInfo = null;
    graphContext = null;
    graph = null;
    edgeChain = null;
    nodeSet = null;
  }

  private static ArrayList toArrayList(Object[] array)
  {
    ArrayList list = new ArrayList(array.length);
    for (int i = 0; i < array.length; i++)
      list.add(array[i]);
    return list;
  }

  /**
   * Puts each split edge back into the graph with the route of its two pieces: the first runs from
   * the source to the split node, the second from there to the target.
   */
  private void joinSplitEdges()
  {
    for (EdgeCursor edgeCursor = edgeChain.cursor(); edgeCursor.hasCurrent(); edgeCursor.advance())
    {
      Edge edge = edgeCursor.current();
      EdgeList edgeList;
      if ((edgeList = graphContext.getEdgeList(edge)) == null)
        continue;
      graph.reinsertEdge(edge);
      // The route is the first piece's bends, its target point at the split node, the second
      // piece's source point, then its bends; lastValue() is the first piece and lastNode() the
      // second, as splitEdges adds them.
      LinkedNodeList points = graph.getPointList(edgeList.lastValue());
      points.add(graph.getTargetPointAbs(edgeList.lastValue()));
      points.add(graph.getSourcePointAbs(edgeList.lastNode()));
      points.addAll(graph.getPointList(edgeList.lastNode()));
      graph.setPoints(edge, points);
      // The ends come from the outer ends of the two pieces.
      graph.setSourcePointAbs(edge, graph.getSourcePointAbs(edgeList.lastValue()));
      graph.setTargetPointAbs(edge, graph.getTargetPointAbs(edgeList.lastNode()));
    }
  }

  /**
   * Removes the split node of each split edge, and with it the edge's two pieces.
   */
  private void updateLabelPositions()
  {
    for (EdgeCursor edgeCursor = graph.edges.cursor(); edgeCursor.hasCurrent(); edgeCursor.advance())
    {
      Edge current = edgeCursor.current();
      EdgeList edgeList;
      // Only the reinserted split edges have an edge list; the target of the first piece is the
      // split node.
      if ((edgeList = graphContext.getEdgeList(current)) != null)
        graph.removeNode(edgeList.lastValue().target);
    }
  }

  // Splits every edge whose one end's tree node contains the other end into two edges through a new empty node.
  private void splitEdges(PropertyStore edgeMap, PropertyStore dataMap)
  {
    EdgeCursor edgeCursor = graph.edges.cursor();
    edgeCursor.moveToLast();
    while (edgeCursor.hasCurrent())
    {
      Edge edge = edgeCursor.current();
      // Self-loops are never split.
      int n = edge.source == edge.target ? 1 : 0;
      if (n == 0)
      {
        LabeledTreeNode labeledTreeNode = nodeInfo.nodeFor(edge.source);
        LabeledTreeNode targetTreeNode = nodeInfo.nodeFor(edge.target);
        TreeNode targetAncestor = targetTreeNode;
        TreeNode treeNode = labeledTreeNode;
        // Both ends must lie below the tree's root; an end at the root aborts the layout.
        if (treeNode.isRoot() || targetAncestor.isRoot())
          throw new RuntimeException("Node is Root Node !!");
        // Both nodes are brought to the same depth; they meet only if one is an ancestor of the other.
        while (treeNode.getDepth() > targetAncestor.getDepth())
          treeNode = treeNode.getParent();
        while (treeNode.getDepth() < targetAncestor.getDepth())
          targetAncestor = targetAncestor.getParent();
        if (treeNode != targetAncestor)
          treeNode = null;
        LabeledTreeNode commonAncestor;
        // When the source's tree node contains the target, the split node becomes a child of the
        // source's parent, beside the source group; e.g. a source group at depth 1 with the target
        // inside it at depth 2 meet at the source, so the split node joins the root's children.
        if ((commonAncestor = (LabeledTreeNode)treeNode) == labeledTreeNode)
        {
          LabeledTreeNode parent = (LabeledTreeNode)labeledTreeNode.getParent();
          Node2 splitNode = graph.newNode();
          graph.setSize(splitNode, 0.0, 0.0);
          parent.addChild(nodeInfo.addNode(parent, splitNode));
          Edge firstPiece = graph.createEdge(edge.source, splitNode);
          Edge secondPiece = graph.createEdge(splitNode, edge.target);
          EdgeList edgeList = new EdgeList();
          edgeList.add(firstPiece);
          edgeList.add(secondPiece);
          distributeEdges(edge, edgeList, edgeMap);
          propagateNodeInfo(edge, edgeList, dataMap);
          // The pieces are stored for the original edge before it is removed; joinSplitEdges and
          // updateLabelPositions find them through getEdgeList.
          graphContext.setEdgeListOwned(edge, edgeList);
          graph.removeEdge(edge);
        }
        else if (commonAncestor == targetTreeNode)
        {
          // Mirror case: the target contains the source, and the split node goes under the
          // target's parent.
          LabeledTreeNode parent = (LabeledTreeNode)targetTreeNode.getParent();
          Node2 splitNode = graph.newNode();
          graph.setSize(splitNode, 0.0, 0.0);
          parent.addChild(nodeInfo.addNode(parent, splitNode));
          Edge firstPiece = graph.createEdge(edge.source, splitNode);
          Edge secondPiece = graph.createEdge(splitNode, edge.target);
          EdgeList edgeList = new EdgeList();
          edgeList.add(firstPiece);
          edgeList.add(secondPiece);
          distributeEdges(edge, edgeList, edgeMap);
          propagateNodeInfo(edge, edgeList, dataMap);
          graphContext.setEdgeListOwned(edge, edgeList);
          graph.removeEdge(edge);
        }
      }
      // Walking from the last edge backwards; the loop ends when the cursor runs off the front.
      edgeCursor.retreat();
    }
  }

  private static void distributeEdges(Edge e, EdgeList result, PropertyStore edgeMap)
  {
    ArrayList list;
    ArrayList otherLabels;
    ArrayList kindTwoLabels;
    // Edges without labels, or with an empty list, leave the pieces without entries.
    if ((list = (ArrayList)edgeMap.get(e)) == null || list.isEmpty())
      return;
    otherLabels = new ArrayList();
    kindTwoLabels = new ArrayList();
    ArrayList listAlias = list;
    for (int i = 0; i < listAlias.size(); i++)
    {
      EdgeLabelLayout edgeLabelLayout = (EdgeLabelLayout)listAlias.get(i);
      if ((edgeLabelLayout.kind & 0x7) == 2)
        kindTwoLabels.add(edgeLabelLayout);
      else
        otherLabels.add(edgeLabelLayout);
    }
    EdgeList edgeList = result;
    // Kind 2 labels go to the second piece and all others to the first, each keeping its sorted
    // order.
    edgeMap.put(edgeList.lastValue(), otherLabels);
    edgeMap.put(edgeList.lastNode(), kindTwoLabels);
  }

  private LabelOffsets getEdgeInfo(Edge edge)
  {
    PropertyReader map;
    // Falls back to defaultNodeInfo when the graph has no offsets map or no entry for this edge.
    if ((map = graph.getValue(DirectedEdgeLabelAdapter.offsetsKey)) != null && map.getValue(edge) != null)
    {
      return (LabelOffsets)map.getValue(edge);
    }
    return defaultNodeInfo;
  }

  private static void propagateNodeInfo(Edge edge, EdgeList split, PropertyStore map)
  {
    LabelOffsets nodeInfo;
    if ((nodeInfo = (LabelOffsets)map.get(edge)) == null)
      return;
    int i = 0;
    EdgeCursor edgeCursor = split.firstValue();
    while (edgeCursor.hasCurrent())
    {
      Edge current = edgeCursor.current();
      LabelOffsets pieceInfo;
      // A piece that already has offsets keeps the larger of each value: z on every piece, x on
      // the first only, y on the last only.
      if ((pieceInfo = (LabelOffsets)map.get(current)) != null)
      {
        pieceInfo.z = Math.max(pieceInfo.z, nodeInfo.z);
        if (i == 0)
          pieceInfo.x = Math.max(pieceInfo.x, nodeInfo.x);
        if (i == split.size() - 1)
          pieceInfo.y = Math.max(pieceInfo.y, nodeInfo.y);
      }
      else
      {
        // Otherwise the piece gets a copy with x kept only on the first piece and y only on the
        // last; with two pieces the first gets y = 0 and the second x = 0.
        pieceInfo = nodeInfo.copy();
        if (i > 0)
          pieceInfo.x = 0.0;
        if (i < split.size() - 1)
          pieceInfo.y = 0.0;
        map.put(current, pieceInfo);
      }
      edgeCursor.advance();
      ++i;
    }
  }

  /**
   * Writes each node of the given object's layout graph, with its out-edges, to standard output.
   */
  private static void printNodes(Flags2 layoutGraph)
  {
    NodeIterator nodeCursor = layoutGraph.getLayoutGraph().nodes.cursor();
    while (nodeCursor.hasCurrent())
    {
      Node2 current = nodeCursor.current();
      System.out.println(new StringBuilder("\nNode [").append(current).append("]: ").toString());
      System.out.println("Outedges: ");
      EdgeCursor edgeCursor = current.outEdges();
      while (edgeCursor.hasCurrent())
      {
        System.out.println(new StringBuilder("\t").append(edgeCursor.current()).toString());
        edgeCursor.advance();
      }
      nodeCursor.advance();
    }
  }

  /**
   * Writes every face of the given object to standard output, one per line.
   */
  private static void printFaces(Flags2 layoutGraph)
  {
    System.out.println("\nFaces: \n------");
    FaceIterator faceIterator = layoutGraph.faces();
    while (faceIterator.hasCurrent())
    {
      Face current = faceIterator.current();
      System.out.println(current);
      faceIterator.advance();
    }
  }
}
