/*
 * Static edge-set utilities over a Graph: a greedy capacity-based cut, an order-based edge
 * marking, a traversal that collects a cycle's edges, and component-label filters that return edge
 * lists. computeCut repeatedly takes the node with the smallest min(remaining out, remaining in)
 * capacity from a priority queue. It flags the cheaper side of that node's unassigned edges and
 * lowers its neighbours' remaining capacities and priorities. The label filters use
 * BiconnectedUtil to label nodes or edges by component before comparing or counting the labels.
 */
package fentaro;

public final class GraphCuts {
  /**
   * Every edge gets capacity 1, so the cut compares edge counts.
   */
  private static void cutUnit(Graph graph, PropertyStore cut) { computeCut(graph, cut, CutSetUtils.constantReader(new Double(1.0))); }

  public static void computeCut(Graph graph, PropertyStore cut, PropertyReader capacities) {
    EdgeCursor    cursor = graph.edges.cursor();
    // Clears every flag first, since only the edges chosen below are set to true.
    for (; cursor.hasNext(); cursor.advance())
      cut.setFlag(cursor.current(), false);

    // assigned marks edges already charged to one endpoint, so each edge changes the capacities
    // and the cut only once.
    boolean []assigned = new boolean[graph.edges.count];
    double [] sources = new double[graph.nodes.count];
    double [] sinks = new double[graph.nodes.count];

    DoubleIndexedQueue queue = new DoubleIndexedQueue(graph);
    for (NodeIterator nodes = graph.nodes.nodeIterator(); nodes.hasNext(); nodes.advance()) {
      Node2 node = nodes.current();
      double out = 0;
      double in = 0;
      for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut)
        out += capacities.getDouble(edge);
      for (Edge edge = node.firstIn; edge != null; edge = edge.nextIn)
        in += capacities.getDouble(edge);
      // Priority is the smaller of total out and in capacity; out 3 and in 1 gives priority 1.
      queue.insert(node, Math.min(out,in));
      sources[node.index()] = out;
      sinks[node.index()] = in;
    }

    while (!queue.heap.isEmpty()) {
      Node2 node = queue.removeMin();
      int i = node.index();
      // When remaining in capacity is at least the out capacity, outgoing edges are flagged and
      // incoming edges kept, otherwise the reverse; with out 3 and in 1 the single incoming edge
      // is cut, and a tie cuts the outgoing edges.
      if (sinks[i] >= sources[i]) {
        for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
          int j = edge.index();
          if (!assigned[j]) {
            Node2 other = edge.target;
            int k = other.index();
            // The neighbour loses this edge from its remaining in capacity, and its priority is
            // recomputed from the reduced sums.
            sinks[k] -= capacities.getDouble(edge);
            cut.setFlag(edge, true);
            queue.setPriority(other, Math.min(sinks[k],sources[k]));
            assigned[j] = true;
          }
        }
        for (Edge edge = node.firstIn; edge != null; edge = edge.nextIn) {
          int j = edge.index();
          if (!assigned[j]) {
            Node2 other = edge.source;
            int k = other.index();
            sources[k] -= capacities.getDouble(edge);
            queue.setPriority(other, Math.min(sinks[k],sources[k]));
            assigned[j] = true;
          }
        }
      } else {
        for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
          int j = edge.index();
          if (!assigned[j]) {
            Node2 other = edge.target;
            int k = other.index();
            sinks[k] -= capacities.getDouble(edge);
            queue.setPriority(other, Math.min(sinks[k],sources[k]));
            assigned[j] = true;
          }
        }
        for (Edge edge = node.firstIn; edge != null; edge = edge.nextIn) {
          int j = edge.index();
          if (!assigned[j]) {
            Node2 other = edge.source;
            int k = other.index();
            sources[k] -= capacities.getDouble(edge);
            cut.setFlag(edge, true);
            queue.setPriority(other, Math.min(sinks[k],sources[k]));
            assigned[j] = true;
          }
        }
      }
    }
  }

  private static void markDownwardEdges(Graph graph, PropertyStore cut) {
    int []order = new int[graph.nodes.count];
    // CycleChecker fills one order value per node; an edge is flagged only when its source's order
    // is below its target's.
    CycleChecker.assignOrder(graph, order);
    EdgeCursor    cursor = graph.edges.cursor();
    for (; cursor.hasNext(); cursor.advance()) {
      Edge edge = cursor.current();
      cut.setFlag(edge, false);
      if (order[edge.source.index()] < order[edge.target.index()])
        cut.setFlag(edge, true);
    }
  }

  /**
   * Returns what TreeEdgeCollector gathers: the edges of the first cycle the traversal closes, or
   * an empty list when none closes.
   */
  public static EdgeList collectTreeEdges(Graph graph, boolean directed) {
    EdgeList list = new EdgeList();
    TreeEdgeCollector listController = new TreeEdgeCollector(list);
    listController.directed = directed;
    listController.traverse(graph);
    return list;
  }

  private static EdgeList findEssentialEdges(Graph graph, boolean tree) {
    // With tree set this behaves as findInternalEdges; otherwise it behaves as findUniqueEdges.
    if (tree) {
      EdgeList essentialEdges = new EdgeList();
      NodeMap labels = Containers.fromInts(new int[graph.nodes.count]);
      BiconnectedUtil.labelNodeComponents(graph, labels);
      EdgeCursor edges = graph.edges.cursor();
      for (; edges.hasNext(); edges.advance()) {
        Edge edge = edges.current();
        // Kept when both ends carry the same node component label.
        if (labels.getIndex(edge.source) == labels.getIndex(edge.target))
          essentialEdges.add(edge);
      }
      return essentialEdges;
    }

    Graph graph1 = graph;
    PropertyStore   labels = Containers.flagsFromInts(new int[graph1.edges.count]);
    // labelEdgeComponents returns the label count, which sizes the per-label edge counter.
    int []counts = new int[BiconnectedUtil.labelEdgeComponents(graph1,labels)];

    for (EdgeCursor edges = graph1.edges.cursor(); edges.hasNext(); edges.advance()) {
      Edge edge = edges.current();
      // Self-loops are not counted, so each count covers only a component's non-loop edges.
      if (!edge.isLoop()) counts[labels.getInt(edge)]++;
    }

    EdgeList essentialEdges = new EdgeList();
    for (EdgeCursor edges = graph1.edges.cursor(); edges.hasNext(); edges.advance()) {
      Edge edge = edges.current();
      // Keeps every self-loop and every edge whose component has more than one non-loop edge; a
      // component with a single non-loop edge drops that edge.
      if (edge.isLoop() || counts[labels.getInt(edge)] > 1)
        essentialEdges.add(edge);
    }
    return essentialEdges;
  }

  private static EdgeList findInternalEdges(Graph graph) {
    EdgeList essentialEdges = new EdgeList();
    NodeMap labels = Containers.fromInts(new int[graph.nodes.count]);
    BiconnectedUtil.labelNodeComponents(graph, labels);
    EdgeCursor edges = graph.edges.cursor();
    for (; edges.hasNext(); edges.advance()) {
      Edge edge = edges.current();
      if (labels.getIndex(edge.source) == labels.getIndex(edge.target))
        essentialEdges.add(edge);
    }
    return essentialEdges;
  }

  private static EdgeList findUniqueEdges(Graph graph) {
    PropertyStore   labels = Containers.flagsFromInts(new int[graph.edges.count]);
    int []counts = new int[BiconnectedUtil.labelEdgeComponents(graph,labels)];

    for (EdgeCursor edges = graph.edges.cursor(); edges.hasNext(); edges.advance()) {
      Edge edge = edges.current();
      if (!edge.isLoop()) counts[labels.getInt(edge)]++;
    }

    EdgeList essentialEdges = new EdgeList();
    for (EdgeCursor edges = graph.edges.cursor(); edges.hasNext(); edges.advance()) {
      Edge edge = edges.current();
      if (edge.isLoop() || counts[labels.getInt(edge)] > 1)
        essentialEdges.add(edge);
    }
    return essentialEdges;
  }
}
