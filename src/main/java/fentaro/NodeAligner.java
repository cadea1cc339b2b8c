/*
 * Decides row alignment and port constraints for the nodes of a layered graph. doLayout first
 * computes a preferred direction for each node. It then flags edges whose ends are compatible and
 * weights edges by their position at a node. Unflagged edges are removed, and within each
 * biconnected component the edge sets that EdgeQueue selects from those weights get priority 100
 * and are removed too. With alignToNode set, assignAlignments solves a min-cost problem on an
 * auxiliary graph and fills a node map, registered on the graph under a fixed key, telling which
 * node each node aligns with. Finally each regular node of degree two or more has its edges sorted
 * and labelled with constraint code 8 or 4 through the layering graph, and the alignment map
 * decides which edges are kept free.
 */
package fentaro;

import java.util.Arrays;
import java.util.HashMap;

/**
 *  Assigns port constraints to the edges of a layered graph and aligns
 *  nodes of consecutive layers.
 */
public final class NodeAligner extends AbstractLayouter2
{
  /**
   * Direction codes. computeDirection only returns the 0 and 1 codes, and assignAlignments reads
   * them as balances: code 1 raises the node's arc to the sink, code 0 its arc from the source.
   */
  public static final char DIRECTION_LEFT_CODE = 2;
  public static final char DIRECTION_NONE_CODE = 0;
  public static final char DIRECTION_RIGHT_CODE = 1;
  /**
   * These values equal literals used in the methods, such as 100 for the priority of removed
   * edges, 3 and 1 as base edge weights and 1 as the capacity of opposite edges. The methods write
   * the literals directly, so editing a constant does not change how this class behaves.
   */
  public static final char ROW_CAPACITY = 0;
  public static final char OPPOSITE_CAPACITY = 1;
  public static final char STRAIGHTNESS_PRIORITY = 3;
  public static final char PLAIN_EDGE_WEIGHT = 3;
  public static final char REMOVED_EDGE_PRIORITY = 100;
  public static final char DEFAULT_EDGE_WEIGHT = 1;
  public static final char SOURCE_SINK_PRIORITY = 1;
  public static final char ROW_PRIORITY = 0;

  /**
   * Gates the whole alignment step in doLayout. While false, assignAlignments never runs and
   * lastInRows gets no entries from it.
   */
  private boolean alignToNode = false;
  /**
   * Graph of the current doLayout call. The node-type and edge-type lookups read graph values from
   * it, so those helpers depend on doLayout having set it first.
   */
  private LayoutGraph layoutGraph;
  /**
   * Breaks ties in computeDirection: true yields code 1, false yields code 0.
   */
  private boolean defaultDirection = true;

  /**
   * Every constructor ends in the empty char constructor, so all fields keep their initial values:
   * alignToNode false and defaultDirection true.
   */
  public NodeAligner()
  {
    this('\0');
  }

  private NodeAligner(byte ignored)
  {
    this('\0');
  }

  private NodeAligner(char ignored)
  {
  }

  private boolean getDefaultDirection()
  {
    return defaultDirection;
  }

  private void setDefaultDirection(boolean defaultDirection)
  {
    this.defaultDirection = defaultDirection;
  }

  /**
   *  Returns the preferred direction of the given node, depending on whether
   *  more of its neighbours lie in later or in earlier layers.
   */
  private char computeDirection(Node2 node, EdgeVertexMapper info)
  {
    // Counts only edges from the node's view edge list whose opposite node has a lower or higher
    // view index; edges to equal indices are not collected. leftcount counts neighbours in an
    // earlier layer (isLayerAfter) and rightcount those in a later one. A neighbour with no layer
    // label, or with the same label object, counts toward neither.
    int leftcount = 0;
    int rightcount = 0;
    EdgeList edgelist = new EdgeList(node.getGraph());
    edgelist.addAll(getLowerNeighbors(node, info));
    edgelist.addAll(getHigherNeighbors(node, info));
    for(EdgeCursor oec = edgelist.cursor(); oec.ok(); oec.next())
    {
      Edge e = oec.edge();
      Node2 o = e.opposite(node);
      if(isLayerAfter(node, o, info))
      {
        leftcount++;
      }
      else if(isLayerBefore(node, o, info))
      {
        rightcount++;
      }
    }
    // More earlier neighbours yields code 0 and more later neighbours yields code 1. A tie,
    // including a node with no counted neighbours, falls back to defaultDirection. Example: two
    // earlier neighbours and one later neighbour give 0.
    if(leftcount > rightcount)
    {
      return DIRECTION_NONE_CODE;
    }
    else if(leftcount < rightcount)
    {
      return DIRECTION_RIGHT_CODE;
    }
    return getDefaultDirection() ? DIRECTION_RIGHT_CODE : DIRECTION_NONE_CODE;
  }

  /**
   * Aligns the nodes of the graph by solving a min cost problem on an
   * auxiliary graph. Each node that ends up with the same coordinate as the
   * previous node of the sorted order is mapped to that node in
   * <code>lastInRows</code>.
   */
  private void assignAlignments(LayoutGraph graph, PropertyReader priorities, NodeMap lastInRows, PropertyReader directions, EdgeVertexMapper info)
  {
    // xCapacity and xPriority hold the two integers per auxiliary edge that are handed to
    // MinCostSolver. coloring maps each node of the current graph to its node in alignmentGraph.
    // alignmentGraph is disposed at the end, so only the lastInRows entries carry results out.
    final PropertyStore xCapacity = Containers.newFlagMap();
    final PropertyStore xPriority = Containers.newFlagMap();
    final NodeMap coloring = Containers.newObjectMap();
    final HashMap groups1 = new HashMap();
    final HashMap groups2 = new HashMap();
    final Graph alignmentGraph = new Graph();

    //map each node to a node of the alignment graph, boundary nodes of the same group share one
    for(NodeCursor nodes = graph.nodes.cursor(); nodes.ok(); nodes.next())
    {
      Node2 n = nodes.node();
      NodeView nv = info.getVertexInfo(n);
      Node2 node2;
      // Views of type 12 and type 13 are keyed by their getNode value in separate maps. Two
      // type-12 nodes with the same owner share one alignment node, while a type-12 and a type-13
      // node of the same owner get two. A node with no view, or with any other type, gets its own
      // alignment node.
      if(nv != null && nv.getType() == 12)
      {
        node2 = (Node2)groups1.get(nv.getNode());
        if(node2 == null)
        {
          node2 = alignmentGraph.createNode();
          groups1.put(nv.getNode(), (Object)node2);
        }
      }
      else if(nv != null && nv.getType() == 13)
      {
        node2 = (Node2)groups2.get(nv.getNode());
        if(node2 == null)
        {
          node2 = alignmentGraph.createNode();
          groups2.put(nv.getNode(), (Object)node2);
        }
      }
      else
      {
        node2 = alignmentGraph.createNode();
      }
      coloring.put(n, (Object)node2);
    }

    //build graph with edges for nodes in rows
    for(EdgeCursor ec = graph.edges.cursor(); ec.ok(); ec.next())
    {
      Edge e = ec.edge();
      // Loops and edges joining two boundary nodes add nothing. Every other edge gets a fresh
      // intermediate node, joined from both endpoints' alignment nodes by arcs with capacity 0 and
      // the edge's priority. doLayout sets that priority to 3, or to 100 for edges it selected for
      // removal.
      if(e.isLoop() || (isBoundaryNode(e.source, info) && isBoundaryNode(e.target, info)))
      {
        continue;
      }
      Node2 intermediate = alignmentGraph.createNode();
      int prio = priorities.getInt(e);
      Edge ae;
      Node2 n1 = (Node2)coloring.get(e.source);
      Node2 n2 = (Node2)coloring.get(e.target);

      ae = alignmentGraph.createEdge(n1, intermediate);
      xCapacity.put(ae, 0);
      xPriority.put(ae, prio);

      ae = alignmentGraph.createEdge(n2, intermediate);
      xCapacity.put(ae, 0);
      xPriority.put(ae, prio);
    }

    {
      //edges stored in the layer information of the nodes
      EdgeList realEdges = collectOppositeEdges(graph, info);
      // collectOppositeEdges yields each view edge whose opposite end lies in the current graph
      // exactly once. Each becomes one arc from the endpoint with the smaller view index to the
      // larger, with capacity 1 and priority 3. When the indices are equal, the arc runs from
      // target to source.
      for(EdgeCursor ec = realEdges.cursor(); ec.ok(); ec.next())
      {
        Edge e = ec.edge();
        if(e.isLoop() || (isBoundaryNode(e.source, info) && isBoundaryNode(e.target, info)))
        {
          continue;
        }
        // insert these edges into x direction network for alignment
        Node2 n1 = (Node2)coloring.get(e.source);
        Node2 n2 = (Node2)coloring.get(e.target);
        Edge ae;
        if(info.getVertexInfo(e.source).getIndex() < info.getVertexInfo(e.target).getIndex())
        {
          ae = alignmentGraph.createEdge(n1, n2);
          xCapacity.put(ae, 1);
        }
        else
        {
          ae = alignmentGraph.createEdge(n2, n1);
          xCapacity.put(ae, 1);
        }
        xPriority.put(ae, 3);
      }
    }

    // sorted is used twice: first ordered by position to find row neighbours, later re-sorted by
    // layer, order and assigned coordinate.
    final Node2[] sorted = graph.toNodeArray();
    //build graph with edges to align consecutive nodes in a row
    {
      Arrays.sort(sorted, new NodePositionComparator2(this, info));

      Node2 nprev = null;
      for(int i = 0; i < sorted.length; ++i)
      {
        Node2 n = sorted[i];
        // Consecutive nodes in position order whose views report the same getDegree are linked by
        // an arc from the earlier alignment node to the later one. The arc has capacity
        // conflictCost (0 or 1) and priority 0. hasEdge keeps shared boundary nodes from getting
        // duplicate arcs.
        if(nprev != null && sameLayer(nprev, n, info))
        {
          Node2 n1 = (Node2)coloring.get(n);
          Node2 n2 = (Node2)coloring.get(nprev);
          if(!alignmentGraph.hasEdge(n2, n1))
          {
            Edge ae = alignmentGraph.createEdge(n2, n1);
            int w = conflictCost(nprev, n, info);
            xCapacity.put(ae, w);
            xPriority.put(ae, 0);
          }
        }
        nprev = n;
      }
    }

    //add source and sink with corresponding arcs for graph building
    {
      // Each alignment node gets one arc to the sink and one from the source, both with capacity
      // 0. Direction code 1 gives the sink arc priority 1, code 0 gives the source arc priority 1,
      // and the other arc keeps 0. Because of hasEdge, a shared boundary node takes the direction
      // of the first graph node that reaches it.
      Node2 source = alignmentGraph.createNode();
      Node2 sink = alignmentGraph.createNode();

      for(NodeCursor nodes = graph.nodes.cursor(); nodes.ok(); nodes.next())
      {
        Node2 n = nodes.node();
        final Node2 n1 = (Node2)coloring.get(n);
        final int balance = directions.getInt(n);

        if(!alignmentGraph.hasEdge(n1, sink))
        {
          Edge ae = alignmentGraph.createEdge(n1, sink);
          xPriority.put(ae, balance == 1 ? 1 : 0);
          xCapacity.put(ae, 0);
        }
        if(!alignmentGraph.hasEdge(source, n1))
        {
          Edge ae = alignmentGraph.createEdge(source, n1);
          xPriority.put(ae, balance == 0 ? 1 : 0);
          xCapacity.put(ae, 0);
        }
      }
    }

    NodeMap shiftableEdges = Containers.newObjectMap();
    // minCost fills shiftableEdges with an integer for each alignment node. Each graph node takes
    // its alignment node's value as a double coordinate, so nodes sharing an alignment node start
    // with the same coordinate.
    MinCostSolver.minCost(alignmentGraph, shiftableEdges, xPriority, xCapacity);

    NodeMap assignments = Containers.newObjectMap();
    for(NodeCursor nodes = graph.nodes.cursor(); nodes.ok(); nodes.next())
    {
      Node2 n = nodes.node();
      assignments.put((Object)n, (double)shiftableEdges.getInt((Node2)coloring.get(n)));
    }

    {
      //mark chains of plain nodes
      NodeMap edgeChainStartNodes = Containers.newObjectMap();
      // Each plain node (view type 1) that is not yet in a processed chain starts propagateBlock,
      // which may shift the whole chain by half a unit. Marking the chain members keeps later
      // iterations from shifting them again.
      for(NodeCursor nodes = graph.nodes.cursor(); nodes.ok(); nodes.next())
      {
        Node2 n = nodes.node();
        if(isPlainNode(n, info) && !edgeChainStartNodes.getBool(n))
        {
          propagateBlock(n, assignments, edgeChainStartNodes, info);
        }
      }
    }

    {
      // After re-sorting, each node that is neither a boundary nor a label node is mapped to the
      // previous such node when their coordinates are equal; skipped nodes do not break the
      // comparison. Example: coordinates A=2, B=2, label L, C=2, D=3 map B to A and C to B, and
      // give D no entry.
      Arrays.sort(sorted, new LayerThenOrderComparator(this, info, assignments));
      Node2 lastNode = null;
      for(int i = 0; i < sorted.length; ++i)
      {
        Node2 node = sorted[i];
        if(!isBoundaryNode(node, info) && !isLabelNode(node, info))
        {
          if(lastNode != null && assignments.getDouble(lastNode) == assignments.getDouble(node))
          {
            // same assigned coordinate: align with the previous node
            lastInRows.put(node, (Object)lastNode);
          }
          lastNode = node;
        }
      }
    }

    alignmentGraph.dispose();
  }

  /**
   * Returns 0 if the two neighbouring nodes belong together and 1 otherwise.
   */
  private static int conflictCost(Node2 n1, Node2 n2, EdgeVertexMapper info)
  {
    // Two boundary nodes cost 0 when they share an owner (getNode), or when either owner's own
    // view node is the other owner; otherwise they cost 1. Two non-boundary nodes always cost 1. A
    // mixed pair costs 0 only when both views report the same getNode. Example: boundary nodes
    // owned by G and H, where H's view node is G, cost 0.
    boolean b1 = isBoundaryNode(n1, info);
    boolean b2 = isBoundaryNode(n2, info);
    int c = 0;
    if(b1 && b2)
    {
      Node2 n1node = info.getVertexInfo(n1).getNode();
      Node2 n2node = info.getVertexInfo(n2).getNode();
      Node2 n1comp = n1node == null ? null : info.getVertexInfo(n1node).getNode();
      Node2 n2comp = n2node == null ? null : info.getVertexInfo(n2node).getNode();
      c = n1node != n2node && n1comp != n2node && n2comp != n1node ? 1 : 0;
    }
    else
    {
      if(!b1 && !b2)
      {
        c = 1;
      }
      else
      {
        c = info.getVertexInfo(n1).getNode() == info.getVertexInfo(n2).getNode() ? 0 : 1;
      }
    }
    return c;
  }

  /**
   * A node without a view is never plain.
   */
  private static boolean isPlainNode(Node2 n, EdgeVertexMapper info)
  {
    NodeView ni = info.getVertexInfo(n);
    return ni != null && ni.getType() == 1;
  }

  /**
   * Walks from n along first outgoing edges, then along first incoming edges, collecting plain
   * nodes whose coordinate equals x; at each node only firstOut or firstIn is followed. chainEnd
   * becomes true when a walk stops at a non-plain node sharing x; the backward end is tested only
   * if the forward end did not match. All collected nodes are marked, and unless chainEnd is true
   * they move to x - 0.5, so they no longer equal neighbours at x. Example: a plain chain at 4
   * between non-plain nodes at 6 and 2 moves to 3.5.
   */
  private static void propagateBlock(Node2 n, NodeMap assignments, NodeMap edgeChainStartNodes, EdgeVertexMapper info)
  {
    double x = assignments.getDouble(n);
    NodeList chain = new NodeList(n);
    boolean chainEnd = false;
    Edge e = n.firstOut;
    while(e != null && isPlainNode(e.target, info) && x == assignments.getDouble(e.target))
    {
      chain.add(e.target);
      e = e.target.firstOut;
    }
    if(e != null && !isPlainNode(e.target, info))
    {
      chainEnd = x == assignments.getDouble(e.target);
    }
    e = n.firstIn;
    while(e != null && isPlainNode(e.source, info) && x == assignments.getDouble(e.source))
    {
      chain.add(e.source);
      e = e.source.firstIn;
    }
    if(!chainEnd && e != null && !isPlainNode(e.source, info))
    {
      chainEnd = x == assignments.getDouble(e.source);
    }
    NodeCursor nc = chain.cursor();
    for(; nc.ok(); nc.next())
    {
      edgeChainStartNodes.put(nc.node(), true);
      if(!chainEnd)
      {
        assignments.put(nc.node(), x - 0.5);
      }
    }
  }

  /**
   * Boundary nodes (view type 12 or 13) are merged per owner in assignAlignments and excluded from
   * its final row mapping.
   */
  private static boolean isBoundaryNode(Node2 n, EdgeVertexMapper info) {
    NodeView v = info.getVertexInfo(n);
    return v != null && (v.getType() == 12 || v.getType() == 13);
  }

/**
 * Label nodes (view type 15) are skipped, like boundary nodes, when assignAlignments maps nodes to
 * row predecessors.
 */
private static boolean isLabelNode(Node2 n, EdgeVertexMapper info)
{
  NodeView v = info.getVertexInfo(n);
  return v != null && v.getType() == 15;
}

/**
 * Compares only the two views' getDegree values, and both views must be non-null.
 */
private static boolean sameLayer(Node2 n1, Node2 n2, EdgeVertexMapper info)
{
  NodeView n1View = info.getVertexInfo(n1);
  NodeView n2View = info.getVertexInfo(n2);
  return n1View.getDegree() == n2View.getDegree();
}

  /**
   * Sets layoutGraph before calling the superclass, because the type helpers used below read graph
   * values from it. The phases run in a fixed order: directions, flags, weights, edge removal per
   * component, alignment, then port labelling. The alignment map is registered on the graph while
   * still empty and filled afterwards through the same reference.
   */
  @Override
  public final void doLayout(LayoutGraph graph, LayerList layers, EdgeVertexMapper info, LayeringGraph lg)
  {
    layoutGraph = graph;
    super.doLayout(graph, layers, info, lg);

    NodeMap dp = Containers.newObjectMap();
    NodeCursor ncs = graph.nodes.cursor();
    for(; ncs.ok(); ncs.next())
    {
      Node2 n = ncs.node();
      // Directions are computed for every node before any edge is removed.
      char c = computeDirection(n, info);
      dp.put(n, c);
    }

    PropertyStore flags = Containers.newFlagMap();
    PropertyStore priorities = Containers.newFlagMap();
    PropertyStore capacities = Containers.newFlagMap();
    for(EdgeCursor ec = graph.edges.cursor(); ec.ok(); ec.next())
    {
      Edge e = ec.edge();
      // Every edge starts with priority 3, and the removal loop later raises selected edges to
      // 100. An edge is flagged only when isCompatible holds for its ends and its type is not 5.
      // The type is read from the edge-type graph value for the edge resolveEdge picks, and
      // defaults to 0 when that value is absent.
      priorities.put(e, 3);
      boolean isIntraCompartment = isCompatible(e.source, e.target, info);
      final boolean ret;
      if(isIntraCompartment)
      {
        PropertyReader btpReader = layoutGraph.getValue("com.yworks.yfiles.uml.layout.UCLayouter.UC_EDGE_TYPE_DPKEY");
        int btp = btpReader == null ? 0 : btpReader.getInt(resolveEdge(e, info));
        ret = btp != 5;
      }
      else
      {
        ret = false;
      }
      final boolean flag = ret;
      //only flagged edges are kept while the components are computed
      flags.put(e, flag);
    }

    {
      // maxEdges is the node count n, so lowPrioStart is n + 3 and full is (n + 3) * n; for
      // example, 10 nodes give 13 and 130. The base weight is 3 when both ends have view type 0,
      // and 1 otherwise.
      final int maxEdges = graph.nodes.count;
      {
        //prepare priorities for edge relaxation with simplex
        int lowPrioStart = maxEdges + 3;
        int full = lowPrioStart * maxEdges;

        for(EdgeCursor ec = graph.edges.cursor(); ec.ok(); ec.next())
        {
          Edge e = ec.edge();
          NodeView sv = info.getVertexInfo(e.source);
          NodeView tv = info.getVertexInfo(e.target);
          capacities.put(e, (sv.getType() == 0 && tv.getType() == 0) ? 3 : 1);
        }

        NodeList specials = new NodeList();

        ncs = graph.nodes.cursor();
        for(; ncs.ok(); ncs.next())
        {
          Node2 n = ncs.node();
          // On the larger side, the loop adds lowPrioStart to each edge except the first and then
          // subtracts it from the last, so only the inner edges end up raised. Example with 10
          // nodes and three incoming edges of weight 1: the weights become 1, 14, 1; with two
          // edges both stay at base. Equal degrees use the outgoing side. Since the degree is at
          // least three, the larger side has at least two edges and last is never null.
          if(isRegularNode(n, info) && n.degree() >= 3)
          {
            // Nodes with two edges on each side are handled below; otherwise
            // all but the last edge of the larger side get a higher weight.
            if(n.inDegree == 2 && n.outDegree == 2)
            {
              specials.add(n);
            }
            else if(n.inDegree > n.outDegree)
            {
              Edge last = null;
              for(EdgeCursor in = n.inEdges(); in.ok(); in.next())
              {
                Edge current = in.edge();
                if(last != null)
                {
                  capacities.put(current, capacities.getInt(current) + lowPrioStart);
                }
                last = current;
              }
              capacities.put(last, capacities.getInt(last) - lowPrioStart);
            }
            else
            {
              Edge last = null;
              for(EdgeCursor out = n.outEdges(); out.ok(); out.next())
              {
                Edge current = out.edge();
                if(last != null)
                {
                  capacities.put(current, capacities.getInt(current) + lowPrioStart);
                }
                last = current;
              }
              capacities.put(last, capacities.getInt(last) - lowPrioStart);
            }
          }
        }

        // For each two-in, two-out node, firstOut is paired with lastIn and firstIn with lastOut.
        // A pair containing an unflagged edge drops to 0, then the pair with the larger sum gains
        // full; ties go to lastOut and firstIn. Example: weights 1 and 3 against 1 and 1 add full
        // to firstOut and lastIn.
        NodeCursor nc = specials.cursor();
        for(; nc.ok(); nc.next()) 
        {
          Node2 n = nc.node();
          Edge firstOut = n.firstOut;
          Edge lastIn = n.lastIn;
          Edge lastOut = n.lastOut;
          Edge firstIn = n.firstIn;
          if(!flags.getBool(firstOut) || !flags.getBool(lastIn))
          {
            capacities.put(firstOut, 0);
            capacities.put(lastIn, 0);
          }
          if(!flags.getBool(firstIn) || !flags.getBool(lastOut))
          {
            capacities.put(firstIn, 0);
            capacities.put(lastOut, 0);
          }
          if((capacities.getInt(firstOut) + capacities.getInt(lastIn) > capacities.getInt(lastOut) + capacities.getInt(firstIn)))
          {
            capacities.put(firstOut, capacities.getInt(firstOut) + full);
            capacities.put(lastIn, capacities.getInt(lastIn) + full);
          }
          else
          {
            capacities.put(lastOut, capacities.getInt(lastOut) + full);
            capacities.put(firstIn, capacities.getInt(firstIn) + full);
          }
        }
      }
    }

    // Unflagged edges are removed before components are computed, so each component only spans
    // flagged edges. Each component is isolated by repartition. Edge sets chosen by
    // EdgeQueue.select from the weights are marked with priority 100 and removed until select
    // returns an empty list. mgswr is pruned per component before the next repartition, and the
    // phase closes with flushBuffers and then gbwr's prune.
    GraphRemover gbwr = new GraphRemover(graph);
    for(EdgeCursor ec = graph.edges.cursor(); ec.ok(); ec.next())
    {
      Edge e = ec.edge();
      if(!flags.getBool(e))
      {
        gbwr.removeEdge(e);
      }
    }
    NodeMap components = Containers.newObjectMap();
    int numcomp = BiconnectedUtil.assignComponents(graph, components);
    PartitionedGraphRemover pr = new PartitionedGraphRemover(graph, components);
    pr.bufferAllNodes();
    for(int j = 0; j < numcomp; ++j)
    {
      pr.repartition(j);

      final GraphRemover mgswr = new GraphRemover(graph);
      EdgeList eg = EdgeQueue.select(graph, capacities);
      while(!eg.isEmpty())
      {
        //mark removed edges
        for(EdgeCursor ec = eg.cursor(); ec.ok(); ec.next())
        {
          Edge e = ec.edge();
          priorities.put(e, 100);
        }

        mgswr.removeEdgeList(EdgeQueue.dequeue(eg));
        eg = EdgeQueue.select(graph, capacities);
      }
      mgswr.pruneNodesAndEdges();
    }
    pr.flushBuffers();
    gbwr.pruneNodesAndEdges();

    // lastInRows receives entries only when alignToNode is set, but the port labelling below reads
    // it in either case.
    final NodeMap lastInRows = Containers.newObjectMap();
    graph.setValue("y.layout.hierarchic.incremental.SimlexNodePlacer.NODE_TO_ALIGN_WITH", lastInRows);
    if(alignToNode)
    {
      // With alignment info present, nodes are partitioned by LayerIndexMapper. assignAlignments
      // runs on each partition j below alignment.entries.size() that holds more than one node.
      // Without alignment info, it runs once on the whole graph.
      AlignmentInfo alignment = AlignmentInfo.get(graph);
      if(alignment != null)
      {
        LayerIndexMapper cmap = new LayerIndexMapper(this, info);
        PartitionedGraphRemover layerRemover = new PartitionedGraphRemover(graph, cmap);
        layerRemover.bufferAllNodes();
        for(int j = 0; j < alignment.entries.size(); j++)
        {
          layerRemover.repartition(j);
          if(graph.nodes.count > 1)
          {
            assignAlignments(graph, priorities, lastInRows, dp, info);
          }
        }
        layerRemover.flushBuffers();
      }
      else
      {
        assignAlignments(graph, priorities, lastInRows, dp, info);
      }
    }

    for(NodeCursor nc = graph.nodes.cursor(); nc.ok(); nc.next())
    {
      Node2 n = nc.node();
      // attachBends sorts the incoming and outgoing edges first, because the rules below pick
      // edges by position, first or last.
      if(isRegularNode(n, info) && n.degree() >= 2)
      {
        attachBends(n, info);

        // Slot 0 holds an outgoing edge whose target is aligned with n, and slot 1 an incoming
        // edge from the node n is aligned with. The result is null when neither exists.
        Edge[] complements = findNeighbors(n, lastInRows);

        // assign top and bottom ports, taking the aligned neighbours into account
        if(complements != null)
        {
          // Two incoming edges and no aligned predecessor. The top edge gets code 8 when its
          // source lies in a later layer, or when it is reversed and its source is not in an
          // earlier layer; then the bottom edge gets code 4 under the mirrored test. Otherwise
          // only the bottom edge gets code 4.
          if(n.degree() == 3 && n.inDegree == 2 && complements[1] == null)
          {
            Edge inTop = n.firstIn;
            Edge inBot = n.lastIn;
            if((!isLayerBefore(inTop.source, inTop.target, info) && isReversed(inTop, info)) || isLayerAfter(inTop.source, inTop.target, info))
            {
              lg.labelEdge(inTop, true, Constraint.create((byte) 8));
              if((!isLayerAfter(inBot.source, inBot.target, info) && isReversed(inBot, info)) || isLayerBefore(inBot.source, inBot.target, info))
              {
                lg.labelEdge(inBot, true, Constraint.create((byte) 4));
              }
            }
            else
            {
              lg.labelEdge(inBot, true, Constraint.create((byte) 4));
            }
          }
          else if(n.degree() == 3 && n.outDegree == 2 && complements[0] == null)
          {
            // The outgoing counterpart, testing layers from the target's side. The bottom edge
            // here is checked with the same form of test as the top edge.
            Edge outTop = n.firstOut;
            Edge outBot = n.lastOut;
            if((!isLayerBefore(outTop.target, outTop.source, info) && isReversed(outTop, info)) || isLayerAfter(outTop.target, outTop.source, info))
            {
              lg.labelEdge(outTop, false, Constraint.create((byte) 8));
              if((!isLayerBefore(outBot.target, outBot.source, info) && isReversed(outBot, info)) || isLayerAfter(outBot.target, outBot.source, info))
              {
                lg.labelEdge(outBot, true, Constraint.create((byte) 4));
              }
            }
            else
            {
              lg.labelEdge(outBot, true, Constraint.create((byte) 4));
            }
          }
          else if(complements[0] != null && (n.inDegree <= n.outDegree || complements[1] == null))
          {
            Edge upperComplement = complements[0];
            Edge lowerComplement = complements[1];

            if(!hasLowerNeighbors(n, info))
            {
              Edge next = n.firstOut;
              if(next != upperComplement)
              {
                lg.labelEdge(next, false, Constraint.create((byte) 8));
              }
              else if(n.firstIn != null && n.firstIn != lowerComplement && n.inDegree > 1)
              {
                lg.labelEdge(n.firstIn, true, Constraint.create((byte) 8));
              }
            }
            if(!hasHigherNeighbors(n, info))
            {
              Edge next = n.lastOut;
              if(next != upperComplement)
              {
                lg.labelEdge(next, false, Constraint.create((byte) 4));
              }
              else if(n.lastIn != null && n.lastIn != lowerComplement && n.inDegree > 1)
              {
                lg.labelEdge(n.lastIn, true, Constraint.create((byte) 4));
              }
            }
          }
          else
          {
            // Otherwise the roles swap: incoming edges are primary, complements[1] is the edge
            // kept free, and outgoing edges are the fallback under the same rules.
            Edge upperComplement = complements[1];
            Edge lowerComplement = complements[0];

            if(!hasLowerNeighbors(n, info))
            {
              Edge next = n.firstIn;
              if(next != upperComplement)
              {
                lg.labelEdge(next, true, Constraint.create((byte) 8));
              }
              else if(n.firstOut != null && n.firstOut != lowerComplement && n.outDegree > 1)
              {
                lg.labelEdge(n.firstOut, false, Constraint.create((byte) 8));
              }
            }
            if(!hasHigherNeighbors(n, info))
            {
              Edge next = n.lastIn;
              if(next != upperComplement)
              {
                lg.labelEdge(next, true, Constraint.create((byte) 4));
              }
              else if(n.lastOut != null && n.lastOut != lowerComplement && n.outDegree > 1)
              {
                lg.labelEdge(n.lastOut, false, Constraint.create((byte) 4));
              }
            }
          }
        }
        else
        {
          // No aligned neighbours found
          if(n.degree() > 2)
          {
            // With no aligned neighbours, the first and last edges of the larger side (outgoing on
            // ties) can get codes 8 and 4. Code 8 needs no lower neighbours, and code 4 needs no
            // higher neighbours. The first edge is skipped when exactly two incoming edges exist,
            // its source is in an earlier layer and there are no higher neighbours. The last edge
            // is skipped when the first was labelled, two incoming edges exist and its source lies
            // in a later layer. The outgoing branch tests degree three instead and looks from the
            // target's side.
            if(n.inDegree > n.outDegree)
            {
              Edge inPreferred = n.firstIn;
              Edge inSecondary = n.lastIn;
              boolean specialTriangle = false;
              if(!hasLowerNeighbors(n, info) && (n.inDegree != 2 || !isLayerBefore(inPreferred.source, inPreferred.target, info) || hasHigherNeighbors(n, info)))
              {
                lg.labelEdge(inPreferred, true, Constraint.create((byte) 8));
                specialTriangle = true;
              }
              if(!hasHigherNeighbors(n, info) && (!specialTriangle || n.inDegree != 2 || !isLayerAfter(inSecondary.source, inSecondary.target, info)))
              {
                lg.labelEdge(inSecondary, true, Constraint.create((byte) 4));
              }
            }
            else
            {
              Edge outPreferred = n.firstOut;
              Edge outSecondary = n.lastOut;
              boolean specialTriangle = false;
              if(!hasLowerNeighbors(n, info) && (n.degree() != 3 || !isLayerBefore(outPreferred.target, outPreferred.source, info) || hasHigherNeighbors(n, info)))
              {
                lg.labelEdge(outPreferred, false, Constraint.create((byte) 8));
                specialTriangle = true;
              }
              if(!hasHigherNeighbors(n, info) && (!specialTriangle || n.degree() != 3 || !isLayerAfter(outSecondary.target, outSecondary.source, info)))
              {
                lg.labelEdge(outSecondary, false, Constraint.create((byte) 4));
              }
            }
          }
        }

        // Edges are bucketed by the code in their profile. list[3] holds code 8: incoming edges
        // prepended, outgoing edges appended. list[1] holds code 4: incoming edges, then outgoing
        // edges in reversed order. list[2] holds the other incoming edges and list[0] the other
        // outgoing edges. Incoming edges are read through getProfile and outgoing edges through
        // getAltProfile.
        EdgeList list[] = new EdgeList[4];
        for(int j = 0; j < 4; j++)
        {
          list[j] = new EdgeList();
        }
        for(EdgeCursor ec = n.inEdges(); ec.ok(); ec.next())
        {
          Edge e = ec.edge();
          TileContext ti = info.getEdgeInfo(e);
          if(ti.getProfile() == null)
          {
            list[1 + 1].add(e);
          }
          else if(ti.getProfile().code == 8)
          {
            list[2 + 1].addFirst(e);
          }
          else if(ti.getProfile().code == 4)
          {
            list[0 + 1].add(e);
          }
          else
          {
            list[1 + 1].add(e);
          }
        }
        EdgeList right = new EdgeList();
        for(EdgeCursor ec = n.outEdges(); ec.ok(); ec.next())
        {
          Edge e = ec.edge();
          TileContext ti = info.getEdgeInfo(e);
          if(ti.getAltProfile() == null)
          {
            list[-1 + 1].add(e);
          }
          else if(ti.getAltProfile().code == 8)
          {
            list[2 + 1].add(e);
          }
          else if(ti.getAltProfile().code == 4)
          {
            right.add(e);
          }
          else
          {
            list[-1 + 1].add(e);
          }
        }
        right.reverse();
        list[0 + 1].addAll(right);
        // empty records whether any bucket has no edge, and maxSize the size of the largest
        // bucket. Nodes above degree four rebalance only when a bucket is empty; smaller nodes
        // rebalance when some bucket holds two or more edges.
        boolean empty = false;
        int maxSize = 0;
        for(int j = 0; j < 4; j++)
        {
          maxSize = Math.max(maxSize, list[j].size());
          if(list[j].isEmpty())
          {
            empty = true;
          }
        }
        boolean hln = hasLowerNeighbors(n, info);
        boolean hhn = hasHigherNeighbors(n, info);
        if(n.degree() > 4)
        {
          if(empty)
          {
            // When the code-8 bucket is empty and there are no lower neighbours, one edge moves
            // into it. It comes from the unconstrained outgoing bucket if that bucket is larger
            // than the incoming one and holds two or more edges. Otherwise it comes from the
            // unconstrained incoming bucket if that holds two or more. The code-4 bucket is filled
            // the same way when there are no higher neighbours.
            if(list[2 + 1].isEmpty() && !hln)
            {
              if(list[-1 + 1].size() > list[1 + 1].size() && list[-1 + 1].size() > 1)
              {
                Edge ec = (Edge)list[-1 + 1].pollFirst();
                // A moved edge gives up its alignment: if lastInRows maps its target to its
                // source, that entry is set to null before the new code is applied.
                if(lastInRows.get(ec.target) == ec.source)
                {
                  lastInRows.put(ec.target, null);
                }
                lg.labelEdge(ec, ec.source == n, Constraint.create((byte) 8));
                list[2 + 1].add(ec);
              }
              else if(list[1 + 1].size() > 1)
              {
                Edge ec = (Edge)list[1 + 1].pollFirst();
                if(lastInRows.get(ec.target) == ec.source)
                {
                  lastInRows.put(ec.target, null);
                }
                lg.labelEdge(ec, ec.source == n, Constraint.create((byte) 8));
                list[2 + 1].addFirst(ec);
              }
            }
            if(list[0 + 1].isEmpty() && !hhn)
            {
              if(list[-1 + 1].size() > list[1 + 1].size() && list[-1 + 1].size() > 1)
              {
                Edge ec = (Edge)list[-1 + 1].pollLast();
                if(lastInRows.get(ec.target) == ec.source)
                {
                  lastInRows.put(ec.target, null);
                }
                lg.labelEdge(ec, ec.source == n, Constraint.create((byte) 4));
                list[0 + 1].addFirst(ec);
              }
              else if(list[1 + 1].size() > 1)
              {
                Edge ec = (Edge)list[1 + 1].pollFirst();
                if(lastInRows.get(ec.target) == ec.source)
                {
                  lastInRows.put(ec.target, null);
                }
                lg.labelEdge(ec, ec.source == n, Constraint.create((byte) 4));
                list[0 + 1].add(ec);
              }
            }
          }
        }
        else if(maxSize > 1)
        {
          // For degree four or less, up to four moves run in sequence, each seeing the buckets as
          // the previous move left them. Outgoing edges move first, to code 8 and then to code 4,
          // and incoming edges follow. Each move needs two or more edges in its source bucket and
          // an empty target bucket. Example: three unconstrained outgoing edges and no neighbours
          // on either side leave the first edge with code 8, the last with code 4, and one edge
          // unconstrained.
          if(list[-1 + 1].size() > 1 && list[2 + 1].isEmpty() && !hln)
          {
            Edge ec = (Edge)list[-1 + 1].pollFirst();
            if(lastInRows.get(ec.target) == ec.source)
            {
              lastInRows.put(ec.target, null);
            }
            lg.labelEdge(ec, ec.source == n, Constraint.create((byte) 8));
            list[2 + 1].add(ec);
          }
          if(list[-1 + 1].size() > 1 && list[0 + 1].isEmpty() && !hhn)
          {
            Edge ec = (Edge)list[-1 + 1].pollLast();
            if(lastInRows.get(ec.target) == ec.source)
            {
              lastInRows.put(ec.target, null);
            }
            lg.labelEdge(ec, ec.source == n, Constraint.create((byte) 4));
            list[0 + 1].add(ec);
          }
          if(list[1 + 1].size() > 1 && list[2 + 1].isEmpty() && !hln)
          {
            Edge ec = (Edge)list[1 + 1].pollFirst();
            if(lastInRows.get(ec.target) == ec.source)
            {
              lastInRows.put(ec.target, null);
            }
            lg.labelEdge(ec, ec.source == n, Constraint.create((byte) 8));
            list[2 + 1].addFirst(ec);
          }
          if(list[1 + 1].size() > 1 && list[0 + 1].isEmpty() && !hhn)
          {
            Edge ec = (Edge)list[1 + 1].pollLast();
            if(lastInRows.get(ec.target) == ec.source)
            {
              lastInRows.put(ec.target, null);
            }
            lg.labelEdge(ec, ec.source == n, Constraint.create((byte) 4));
            list[0 + 1].addFirst(ec);
          }
        }
      }
    }
  }

  /**
   * Performs, for one node, the bucketing and rebalancing that doLayout applies after labelling.
   * Edges are split into code 8, code 4 and unconstrained buckets. Any edge moved into an empty
   * constraint bucket is labelled through lg and loses its lastInRows entry.
   */
  private static void assignPorts(Node2 n, EdgeVertexMapper info, NodeMap lastInRows, LayeringGraph lg)
  {
    EdgeList list[] = new EdgeList[4];
    for(int j = 0; j < 4; j++)
    {
      list[j] = new EdgeList();
    }
    for(EdgeCursor ec = n.inEdges(); ec.ok(); ec.next())
    {
      Edge e = ec.edge();
      TileContext ti = info.getEdgeInfo(e);
      if(ti.getProfile() == null)
      {
        list[1 + 1].add(e);
      }
      else if(ti.getProfile().code == 8)
      {
        list[2 + 1].addFirst(e);
      }
      else if(ti.getProfile().code == 4)
      {
        list[0 + 1].add(e);
      }
      else
      {
        list[1 + 1].add(e);
      }
    }
    EdgeList right = new EdgeList();
    for(EdgeCursor ec = n.outEdges(); ec.ok(); ec.next())
    {
      Edge e = ec.edge();
      TileContext ti = info.getEdgeInfo(e);
      if(ti.getAltProfile() == null)
      {
        list[-1 + 1].add(e);
      }
      else if(ti.getAltProfile().code == 8)
      {
        list[2 + 1].add(e);
      }
      else if(ti.getAltProfile().code == 4)
      {
        right.add(e);
      }
      else
      {
        list[-1 + 1].add(e);
      }
    }
    right.reverse();
    list[0 + 1].addAll(right);
    boolean empty = false;
    int maxSize = 0;
    for(int j = 0; j < 4; j++)
    {
      maxSize = Math.max(maxSize, list[j].size());
      if(list[j].isEmpty())
      {
        empty = true;
      }
    }
    boolean hln = hasLowerNeighbors(n, info);
    boolean hhn = hasHigherNeighbors(n, info);
    // Above degree four a move needs an empty bucket; at four or less, a bucket holding two or
    // more edges is enough.
    if(n.degree() > 4)
    {
      if(empty)
      {
        if(list[2 + 1].isEmpty() && !hln)
        {
          if(list[-1 + 1].size() > list[1 + 1].size() && list[-1 + 1].size() > 1)
          {
            Edge ec = (Edge)list[-1 + 1].pollFirst();
            if(lastInRows.get(ec.target) == ec.source)
            {
              lastInRows.put(ec.target, null);
            }
            lg.labelEdge(ec, ec.source == n, Constraint.create((byte) 8));
            list[2 + 1].add(ec);
          }
          else if(list[1 + 1].size() > 1)
          {
            Edge ec = (Edge)list[1 + 1].pollFirst();
            if(lastInRows.get(ec.target) == ec.source)
            {
              lastInRows.put(ec.target, null);
            }
            lg.labelEdge(ec, ec.source == n, Constraint.create((byte) 8));
            list[2 + 1].addFirst(ec);
          }
        }
        if(list[0 + 1].isEmpty() && !hhn)
        {
          if(list[-1 + 1].size() > list[1 + 1].size() && list[-1 + 1].size() > 1)
          {
            Edge ec = (Edge)list[-1 + 1].pollLast();
            if(lastInRows.get(ec.target) == ec.source)
            {
              lastInRows.put(ec.target, null);
            }
            lg.labelEdge(ec, ec.source == n, Constraint.create((byte) 4));
            list[0 + 1].addFirst(ec);
          }
          else if(list[1 + 1].size() > 1)
          {
            Edge ec = (Edge)list[1 + 1].pollFirst();
            if(lastInRows.get(ec.target) == ec.source)
            {
              lastInRows.put(ec.target, null);
            }
            lg.labelEdge(ec, ec.source == n, Constraint.create((byte) 4));
            list[0 + 1].add(ec);
          }
        }
      }
    }
    else if(maxSize > 1)
    {
      if(list[-1 + 1].size() > 1 && list[2 + 1].isEmpty() && !hln)
      {
        Edge ec = (Edge)list[-1 + 1].pollFirst();
        if(lastInRows.get(ec.target) == ec.source)
        {
          lastInRows.put(ec.target, null);
        }
        lg.labelEdge(ec, ec.source == n, Constraint.create((byte) 8));
        list[2 + 1].add(ec);
      }
      if(list[-1 + 1].size() > 1 && list[0 + 1].isEmpty() && !hhn)
      {
        Edge ec = (Edge)list[-1 + 1].pollLast();
        if(lastInRows.get(ec.target) == ec.source)
        {
          lastInRows.put(ec.target, null);
        }
        lg.labelEdge(ec, ec.source == n, Constraint.create((byte) 4));
        list[0 + 1].add(ec);
      }
      if(list[1 + 1].size() > 1 && list[2 + 1].isEmpty() && !hln)
      {
        Edge ec = (Edge)list[1 + 1].pollFirst();
        if(lastInRows.get(ec.target) == ec.source)
        {
          lastInRows.put(ec.target, null);
        }
        lg.labelEdge(ec, ec.source == n, Constraint.create((byte) 8));
        list[2 + 1].addFirst(ec);
      }
      if(list[1 + 1].size() > 1 && list[0 + 1].isEmpty() && !hhn)
      {
        Edge ec = (Edge)list[1 + 1].pollLast();
        if(lastInRows.get(ec.target) == ec.source)
        {
          lastInRows.put(ec.target, null);
        }
        lg.labelEdge(ec, ec.source == n, Constraint.create((byte) 4));
        list[0 + 1].addFirst(ec);
      }
    }
  }

  private static boolean isReversed(Edge e, EdgeVertexMapper info)
  {
    // An edge counts as reversed exactly when its edge view reports isActive.
    return info.getEdgeInfo(e).isActive();
  }

  private static EdgeList collectOppositeEdges(LayoutGraph graph, EdgeVertexMapper info)
  {
    // Walks every node's view edge list rather than graph.edges. The processed flag keeps each
    // edge once, and only edges whose opposite node belongs to the current graph are kept, which
    // on a partitioned graph means inside the partition.
    final EdgeList result = new EdgeList();

    final PropertyStore processed = Containers.newFlagMap();
    for(NodeCursor nc = graph.nodes.cursor(); nc.ok(); nc.next())
    {
      Node2 n = nc.node();
      for(ListNode2 cursor = info.getVertexInfo(n).getFirstEdge(); cursor != null; cursor = cursor.next)
      {
        Edge e = (Edge)cursor.value;
        Node2 o = e.opposite(n);
        if(!processed.getBool(e) && graph.containsNode(o))
        {
          result.add(e);
          processed.put(e, true);
        }
      }
    }
    return result;
  }

  private static EdgeList getLowerNeighbors(Node2 n, EdgeVertexMapper info)
  {
    // Keeps the view-list edges whose opposite node has a smaller view index. Equal indices are
    // excluded here and in getHigherNeighbors, so such an edge counts as neither lower nor higher.
    NodeView ndata = info.getVertexInfo(n);
    int index = ndata.getIndex();
    EdgeList result = new EdgeList();
    for(ListNode2 cursor = ndata.getFirstEdge(); cursor != null; cursor = cursor.next)
    {
      Edge e = (Edge)cursor.value;
      Node2 o = e.opposite(n);
      NodeView odata = info.getVertexInfo(o);
      if(odata.getIndex() < index)
      {
        result.add(e);
      }
    }
    return result;
  }

  private static EdgeList getHigherNeighbors(Node2 n, EdgeVertexMapper info)
  {
    NodeView ndata = info.getVertexInfo(n);
    int index = ndata.getIndex();
    EdgeList result = new EdgeList();
    for(ListNode2 cursor = ndata.getFirstEdge(); cursor != null; cursor = cursor.next)
    {
      Edge e = (Edge)cursor.value;
      Node2 o = e.opposite(n);
      NodeView odata = info.getVertexInfo(o);
      if(odata.getIndex() > index)
      {
        result.add(e);
      }
    }
    return result;
  }

  private static boolean hasLowerNeighbors(Node2 n, EdgeVertexMapper info)
  {
    // Builds the whole neighbour list just to test it for emptiness.
    return !getLowerNeighbors(n, info).isEmpty();
  }

  private static boolean hasHigherNeighbors(Node2 n, EdgeVertexMapper info)
  {
    return !getHigherNeighbors(n, info).isEmpty();
  }

  private void attachBends(Node2 n, EdgeVertexMapper info)
  {
    // Incoming edges are sorted with HeightComparator given false, outgoing edges with it given
    // true; a side with a single edge keeps its order. The port rules depend on this order when
    // they take the first and last edges.
    if(n.inDegree > 1)
    {
      n.sortInEdges(new HeightComparator(this, false, info));
    }
    if(n.outDegree > 1)
    {
      n.sortOutEdges(new HeightComparator(this, true, info));
    }
  }

  /**
   * Builds the same weights that doLayout computes inline. The base is 3 when both ends have view
   * type 0, and 1 otherwise. Inner edges of the larger side gain nodes + 3, and the heavier pair
   * of a two-in, two-out node gains (nodes + 3) * nodes. A pair containing an edge unflagged in
   * flags is zeroed before the comparison.
   */
  private void assignEdgeWeights(LayoutGraph graph, PropertyStore capacities, EdgeVertexMapper info, PropertyReader flags)
  {
    int lowPrioStart;
    // The inner assignment sets lowPrioStart to nodes + 3 before the multiplication, so 7 nodes
    // give lowPrioStart 10 and full 70.
    int full = (lowPrioStart = 3 + graph.nodes.count) * graph.nodes.count;
    for(EdgeCursor ec = graph.edges.cursor(); ec.ok(); ec.next())
    {
      Edge e = ec.edge();
      capacities.put(e, isBothEndsPlain(e, info) ? 3 : 1);
    }
    NodeList specials = new NodeList();
    for(NodeCursor nc = graph.nodes.cursor(); nc.ok(); nc.next())
    {
      Node2 n = nc.node();
      if(isRegularNode(n, info) && n.degree() >= 3)
      {
        if(n.inDegree == 2 && n.outDegree == 2)
        {
          specials.add(n);
        }
        else if(n.inDegree > n.outDegree)
        {
          Edge last = null;
          for(EdgeCursor in = n.inEdges(); in.ok(); in.next())
          {
            Edge current = in.edge();
            if(last != null)
            {
              capacities.put(current, capacities.getInt(current) + lowPrioStart);
            }
            last = current;
          }
          capacities.put(last, capacities.getInt(last) - lowPrioStart);
        }
        else
        {
          Edge last = null;
          for(EdgeCursor out = n.outEdges(); out.ok(); out.next())
          {
            Edge current = out.edge();
            if(last != null)
            {
              capacities.put(current, capacities.getInt(current) + lowPrioStart);
            }
            last = current;
          }
          capacities.put(last, capacities.getInt(last) - lowPrioStart);
        }
      }
    }
    for(NodeCursor nc = specials.cursor(); nc.ok(); nc.next())
    {
      Node2 n = nc.node();
      Edge firstOut = n.firstOut;
      Edge lastIn = n.lastIn;
      Edge lastOut = n.lastOut;
      Edge firstIn = n.firstIn;
      if(!flags.getBool(firstOut) || !flags.getBool(lastIn))
      {
        capacities.put(firstOut, 0);
        capacities.put(lastIn, 0);
      }
      if(!flags.getBool(firstIn) || !flags.getBool(lastOut))
      {
        capacities.put(firstIn, 0);
        capacities.put(lastOut, 0);
      }
      if(capacities.getInt(firstOut) + capacities.getInt(lastIn) > capacities.getInt(lastOut) + capacities.getInt(firstIn))
      {
        capacities.put(firstOut, capacities.getInt(firstOut) + full);
        capacities.put(lastIn, capacities.getInt(lastIn) + full);
      }
      else
      {
        capacities.put(lastOut, capacities.getInt(lastOut) + full);
        capacities.put(firstIn, capacities.getInt(firstIn) + full);
      }
    }
  }

  /**
   * Returns the edges of the node whose other end is aligned with the node,
   * or <code>null</code> if there are none.
   */
  private static Edge[] findNeighbors(Node2 n, PropertyReader lastInRows)
  {
    // topEdge is the first incoming edge whose source is the node that lastInRows maps n to.
    // bottomEdge is the first outgoing edge whose target is mapped to n. The pair is returned as
    // bottom then top, so index 0 is the outgoing edge; one slot may be null, but never both.
    Edge topEdge = null;
    for(EdgeCursor ec = n.inEdges(); ec.ok(); ec.next())
    {
      if(lastInRows.get(n) == ec.edge().source)
      {
        topEdge = ec.edge();
        break;
      }
    }

    Edge bottomEdge = null;
    for(EdgeCursor ec = n.outEdges(); ec.ok(); ec.next())
    {
      Edge e = ec.edge();
      if(lastInRows.get(e.target) == n)
      {
        bottomEdge = ec.edge();
        break;
      }
    }

    if(!(bottomEdge == null && topEdge == null))
    {
      final Edge[] edgepair = new Edge[2];
      edgepair[0] = bottomEdge;
      edgepair[1] = topEdge;
      return edgepair;
    }
    return null;
  }

  private static boolean isBothEndsPlain(Edge e, EdgeVertexMapper info)
  {
    return info.getVertexInfo(e.source).getType() == 0 && info.getVertexInfo(e.target).getType() == 0;
  }

  private void removeAlignKey()
  {
    // Does nothing until doLayout has set layoutGraph, and removes the alignment-map value only
    // when it is present.
    if(layoutGraph != null)
    {
      if(layoutGraph.getValue("y.layout.hierarchic.incremental.SimlexNodePlacer.NODE_TO_ALIGN_WITH") != null)
      {
        layoutGraph.removeValue("y.layout.hierarchic.incremental.SimlexNodePlacer.NODE_TO_ALIGN_WITH");
      }
    }
  }

  private boolean isNotSpecialEdge(Edge e, EdgeVertexMapper info)
  {
    // Applies the same test as the flag step in doLayout. The type is read for the edge
    // resolveEdge picks and defaults to 0 when no edge-type value is set; only type 5 yields
    // false.
    PropertyReader typeReader = layoutGraph.getValue("com.yworks.yfiles.uml.layout.UCLayouter.UC_EDGE_TYPE_DPKEY");
    int type = typeReader == null ? 0 : typeReader.getInt(resolveEdge(e, info));
    return type != 5;
  }

  private int getEdgeType(Edge e, EdgeVertexMapper info)
  {
    // Returns 0 when layoutGraph has no edge-type value, and depends on layoutGraph being set.
    PropertyReader typeReader = layoutGraph.getValue("com.yworks.yfiles.uml.layout.UCLayouter.UC_EDGE_TYPE_DPKEY");
    return typeReader == null ? 0 : typeReader.getInt(resolveEdge(e, info));
  }

  private static Edge resolveEdge(Edge e, EdgeVertexMapper info)
  {
    // Prefers the port edge of a type-1 source view, then that of a type-1 target view, and falls
    // back to e itself.
    NodeView sv = info.getVertexInfo(e.source);
    if(sv.getType() == 1 && sv.getPort() != null)
    {
      return sv.getPort();
    }
    NodeView tv = info.getVertexInfo(e.target);
    if(tv.getType() == 1 && tv.getPort() != null)
    {
      return tv.getPort();
    }
    return e;
  }

  public static int getLayerIndex(Node2 n, EdgeVertexMapper info)
  {
    // -1 stands for a node whose view has no layer label; otherwise the label's index is returned.
    if(info.getVertexInfo(n).getLabel() == null)
    {
      return -1;
    }
    else
    {
      final LayoutNode lnode = info.getVertexInfo(n).getLabel();
      return lnode.index;
    }
  }

  private static boolean isCompatible(Node2 node1, Node2 node2, EdgeVertexMapper info)
  {
    // Returns true when node1 has no layer label (-1) or both indices match, and node1's view node
    // is null or the same as node2's. Only node1's side is tested for the -1 and null cases.
    // Example: indices 2 and 2 with the same view node give true; indices 2 and 3 give false
    // whatever the view nodes.
    int label1 = getLayerIndex(node1, info);
    int label2 = getLayerIndex(node2, info);
    boolean differentLabel = label1 == -1 || label1 == label2;
    if(!differentLabel)
    {
      return false;
    }
    else
    {
      Node2 node1node = info.getVertexInfo(node1).getNode();
      Node2 node2node = info.getVertexInfo(node2).getNode();
      boolean differentSourceNode = (node1node == null ? true : (node1node == node2node));
      if(!differentSourceNode)
      {
        return false;
      }
    }
    return true;
  }

  private static boolean isLayerAfter(Node2 n1, Node2 n2, EdgeVertexMapper info)
  {
    // True only when both labels exist, are distinct objects, and n1's index is larger. Missing or
    // shared labels give false, so isLayerAfter and isLayerBefore can both be false for the same
    // pair.
    LayoutNode l1 = info.getVertexInfo(n1).getLabel();
    LayoutNode l2 = info.getVertexInfo(n2).getLabel();
    boolean isLayerAfter = false;
    if(l1 == l2 || l1 == null || l2 == null)
    {
      isLayerAfter = false;
    }
    else
    {
      if(l1.index > l2.index)
      {
        isLayerAfter = true;
      }
    }
    return isLayerAfter;
  }

  private static boolean isLayerBefore(Node2 n1, Node2 n2, EdgeVertexMapper info)
  {
    // Same guards as isLayerAfter with the index comparison reversed.
    LayoutNode l1 = info.getVertexInfo(n1).getLabel();
    LayoutNode l2 = info.getVertexInfo(n2).getLabel();
    boolean isLayerAfter = false;
    if(l1 == l2 || l1 == null || l2 == null)
    {
      isLayerAfter = false;
    }
    else
    {
      if(l1.index < l2.index)
      {
        isLayerAfter = true;
      }
    }
    return isLayerAfter;
  }

  /**
   * Gets the node type of the specified node, or 0 if no node types are set.
   * @param node the node
   */
  private int getNodeType(Node2 node)
  {
    // The node-type value is read from layoutGraph on every call, so this depends on doLayout
    // having set it.
    PropertyReader typeReader = layoutGraph.getValue("com.yworks.yfiles.uml.layout.UCLayouter.UC_NODE_TYPE_DPKEY");
    return typeReader == null ? 0 : typeReader.getInt(node);
  }

  private boolean isRegularNode(Node2 n, EdgeVertexMapper info)
  {
    // A node is regular when its view has type 0 and its node type is 2 or accepted by
    // NodeTypes.isValid. The node type comes from the node-type graph value, or 0 when that value
    // is absent.
    PropertyReader typeReader = layoutGraph.getValue("com.yworks.yfiles.uml.layout.UCLayouter.UC_NODE_TYPE_DPKEY");
    int nodeType = typeReader == null ? 0 : typeReader.getInt(n);
    NodeView nodeInfo = info.getVertexInfo(n);
    return nodeInfo.getType() == 0 && (nodeType == 2 || NodeTypes.isValid(nodeType));
  }
}
