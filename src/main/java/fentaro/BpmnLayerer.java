/*
 * Assigns each node of a BPMN layout graph to a layer. apply first calls removeCycles, which takes
 * cut edges out of the graph and keeps them in a list. It then turns type 5 edges into pairs of
 * edges into a dummy node, joins every source node to one added root, and lets MinCostSolver
 * compute ranks from the spacing and weight stores. After the dummies are removed and the cut
 * edges reinserted, type 28, 24 and 21 nodes have their ranks moved. normalizeLayers then
 * compresses the ranks into the range 0 to L-1, and apply fills the layer list from them.
 */
package fentaro;

import java.util.Arrays;

///  Layer assignment algorithm for BPMN diagrams.
///
/// Cycles are broken first: edges are weighted by an initial partitioning of the graph and a
/// cut on these weights determines the edges that are reversed. Edges of type 5 are routed
/// through dummy nodes, and a min-cost computation on the spacing and weight values assigns
/// the layers. Afterwards the layers of some special node types are adjusted and all layers
/// are compressed into consecutive ones.
public final class BpmnLayerer extends Object implements LayeringStrategy {
  /**
   * Weight for edges whose source partition number is greater than their target's; removeCycles
   * gives all other edges reverseEdgeWeight, 5.0.
   */
  private static double forwardEdgeWeight = 1.0;
  private static double reverseEdgeWeight = 5.0;
  /**
   * Weight for the two edges that replace a type 5 edge; minLength is the weight for every other
   * edge.
   */
  private static int zeroWeight = 0;
  private static int minLength = 1;
  /**
   * Spacing for type 5 replacement edges unless an end node has type 3 and neither has type 24;
   * longSpacing is used for all ordinary edges.
   */
  private static int shortSpacing = 1;
  private static int longSpacing = 5;
  
  ///  Remove cycles from the given graph and store the reversed edges for later restoration.
  final private static void removeCycles(LayoutGraph graph, EdgeList removed) {
    // Clearing first means the list ends up holding only the edges cut in this call, which apply
    // later reinserts.
    removed.clear();
    GraphRemover remover = new GraphRemover(graph);
    EdgeCursor cursor = graph.edges.cursor();
    // Only type 4 edges stay in the graph, so only they can be weighted and cut.
    for (; cursor.hasCurrent(); cursor.advance()) {
      Edge edge = cursor.current();
      if (edgeType(edge, graph) != 4) {
        remover.removeEdge(edge);
      }
    }
    
    PropertyStore weights = graph.createPropertyStore();
    NodeList sources = new NodeList();
    NodeIterator nodes = graph.nodes.cursor();
    // Nodes without incoming type 4 edges seed the partition.
    for (; nodes.hasCurrent(); nodes.advance()) {
      Node2 node = nodes.current();
      if (node.inDegree == 0) {
        sources.add(node);
      }
    }
    
    NodeMap layers = graph.createNodeMap();
    Partitioner.partition(graph, sources, true, layers);
    EdgeCursor cursor2 = graph.edges.cursor();
    for (; cursor2.hasCurrent(); cursor2.advance()) {
      Edge edge = cursor2.current();
      // Weights come from the partition numbers: an edge from partition 3 to partition 1 gets 1.0,
      // and an edge from 1 to 3 gets 5.0.
      if (layers.getInt(edge.source) > layers.getInt(edge.target)) {
        weights.put(edge, forwardEdgeWeight);
      }
      else {
        weights.put(edge, reverseEdgeWeight);
      }
    }
    
    // Disposed once the weights are written, since the cut reads only the weight store.
    graph.disposeNodeMap(layers);
    PropertyStore reversed = graph.createPropertyStore();
    GraphCuts.computeCut(graph, reversed, weights);
    EdgeCursor cursor3 = graph.edges.cursor();
    for (; cursor3.hasCurrent(); cursor3.advance()) {
      Edge edge = cursor3.current();
      // Each edge the cut marks is taken out of the graph but kept in the list, so apply can put
      // it back with reinsertEdge after ranking.
      if (reversed.getBoolean(edge)) {
        graph.removeEdge(edge);
        removed.add(edge);
      }
    }
    
    graph.disposePropertyStore(reversed);
    graph.disposePropertyStore(weights);
    // Runs only after the cut edges are taken out, so the non-type-4 edges are kept out of the
    // partition and the cut.
    remover.pruneNodesAndEdges();
  }
  
  /**
   * The edge's own type is tried first; if it is missing or 0, the type of the edge it maps to
   * through ORIG_EDGES is read from that edge's graph. If both give 0, the result is 4, so an edge
   * with no types at all counts as type 4.
   */
  final private static int edgeType(Edge edge, LayoutGraph graph) {
    int etype = 0;
    PropertyReader helper;
    if ((helper = graph.getPropertyReader("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_EDGE_TYPE_DPKEY")) != null && helper.getInt(edge) != 0) {
      etype = helper.getInt(edge);
    }
    else {
      PropertyReader helper2;
      Edge origEdge;
      PropertyReader helper3;
      if ((helper2 = graph.getPropertyReader("y.layout.hierarchic.incremental.ConstraintIncrementalLayerer.ORIG_EDGES")) != null && helper2.getValue(edge) != null && (helper3 = (origEdge = (Edge) helper2.getValue(edge)).graph.getPropertyReader("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_EDGE_TYPE_DPKEY")) != null && helper3.getInt(origEdge) != 0) {
        etype = helper3.getInt(origEdge);
      }
    }
    
    if (etype == 0) // no type found for the edge or its original edge: use the default type
      {
        etype = 4;
      }
    
    return etype;
  }
  
  /**
   * Unlike edgeType, 0 is returned as it is when the key exists but the node has no value; 3 is
   * used only when the key is missing.
   */
  final private static int nodeType(Node2 node, LayoutGraph graph) {
    PropertyReader helper;
    if ((helper = graph.getPropertyReader("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY")) != null) {
      return helper.getInt(node);
    }
    else // no node types specified: use the default type
    {
      return 3;
    }
  }
  
  @Override
  public final void apply(LayoutGraph graph, LayerList layers, EdgeVertexMapper mapper) {
    EdgeList removed = new EdgeList();
    removeCycles(graph, removed);
    PropertyStore spacing = graph.createPropertyStore();
    PropertyStore edgeWeights = graph.createPropertyStore();
    GraphRemover remover = new GraphRemover(graph);
    // The array is taken before the loop, so edges created for dummies are not visited again.
    Edge[] edges = graph.getEdgeArray();
    NodeList dummies = new NodeList();
    for (int i = 0; i < edges.length; i++) {
      Edge edge = edges[i];
      // Both new edges point into the dummy, so the two end nodes are tied together through it
      // without a direct edge between them.
      if (edgeType(edge, graph) == 5) {
        // replace the edge by two edges leading from its end nodes to a dummy node
        Node2 dummy = graph.createNode();
        dummies.add(dummy);
        Edge edgeIn = graph.createEdge(edge.source, dummy);
        edgeWeights.put(edgeIn, zeroWeight);
        Edge edgeOut = graph.createEdge(edge.target, dummy);
        edgeWeights.put(edgeOut, zeroWeight);
        remover.removeEdge(edge);
        PropertyReader helper;
        if ((helper = graph.getPropertyReader("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY")) != null) {
          // The type 24 test comes first, so an edge between a type 24 and a type 3 node gets
          // short spacing.
          if (helper.getInt(edge.source) == 24 || helper.getInt(edge.target) == 24) {
            spacing.put(edgeIn, shortSpacing);
            spacing.put(edgeOut, shortSpacing);
          }
          else if (helper.getInt(edge.source) == 3 || helper.getInt(edge.target) == 3) {
            spacing.put(edgeIn, longSpacing);
            spacing.put(edgeOut, longSpacing);
          }
          else {
            spacing.put(edgeIn, shortSpacing);
            spacing.put(edgeOut, shortSpacing);
          }
        }
        else {
          spacing.put(edgeIn, shortSpacing);
          spacing.put(edgeOut, shortSpacing);
        }
      }
      else {
        spacing.put(edge, longSpacing);
        edgeWeights.put(edge, minLength);
      }
    }
    
    // An added root with zero spacing and weight edges to every node without incoming edges gives
    // the solver one start node. It is put in the dummy list so it is removed with the dummies.
    Node2 root = graph.createNode();
    dummies.add(root);
    NodeIterator nodes2 = graph.nodes.cursor();
    for (; nodes2.hasCurrent(); nodes2.advance()) {
      Node2 node = nodes2.current();
      if (node != root && node.inDegree == 0) {
        Edge e = graph.createEdge(root, node);
        spacing.put(e, 0);
        edgeWeights.put(e, 0);
      }
    }
    
    NodeMap ranks = graph.createNodeMap();
    MinCostSolver.minCost(graph, ranks, spacing, edgeWeights);
    NodeIterator dummyCursor = dummies.cursor();
    for (; dummyCursor.hasCurrent(); dummyCursor.advance()) {
      // Dummy nodes are removed before their ranks could be read into layers.
      graph.removeNode(dummyCursor.current());
    }
    
    remover.pruneNodesAndEdges();
    EdgeCursor removedCursor = removed.cursor();
    for (; removedCursor.hasCurrent(); removedCursor.advance()) {
      // Cut edges come back only after ranking, so they had no part in the min-cost computation.
      graph.reinsertEdge(removedCursor.current());
    }
    
    // adjust the layers of special node types
    alignNodesToPorts(graph, ranks, mapper);
    // Runs after alignNodesToPorts, so a type 28 node copies its neighbour's rank from before any
    // type 24 or 21 node is moved down.
    assignPortLayers(graph, ranks);
    int L = normalizeLayers(graph, ranks);
    // One empty layer is inserted per normalized rank; this works because every rank lies between
    // 0 and L-1.
    for (int i = 0; i < L; i++) {
      layers.insertNode((byte) 0, i);
    }
    
    NodeIterator nodes = graph.nodes.cursor();
    for (; nodes.hasCurrent(); nodes.advance()) {
      Node2 node = nodes.current();
      layers.getNode(ranks.getInt(node)).add(node);
    }
    
    graph.disposePropertyStore(spacing);
    graph.disposePropertyStore(edgeWeights);
    graph.disposeNodeMap(ranks);
  }
  
  /**
   * True only if the mapper has info for the edge and its kind is 0; edges without info count as
   * not unplaced.
   */
  final private static boolean isUnplaced(Edge edge, EdgeVertexMapper mapper) {
    TileContext info;
    if (((info = mapper.getEdgeInfo(edge)) != null) && info.getKind() == 0) {
      return true;
    }
    
    return false;
  }
  
  ///  Moves type 24 nodes below all type 22 nodes and type 21 nodes below all type 24 nodes.
  final private static void assignPortLayers(LayoutGraph graph, NodeMap ranks) {
    // Starts at 0, so without type 22 nodes every type 24 node is still pushed to at least rank 1.
    int maxLayerStart = 0;
    NodeIterator nodes1 = graph.nodes.cursor();
    for (; nodes1.hasCurrent(); nodes1.advance()) {
      int l;
      if (nodeType(nodes1.current(), graph) == 22) {
        l = ranks.getInt(nodes1.current());
        if (maxLayerStart < l) {
          maxLayerStart = l;
        }
      }
    }
    
    int maxLayerEnd = 0;
    NodeIterator nodes2 = graph.nodes.cursor();
    for (; nodes2.hasCurrent(); nodes2.advance()) {
      int l;
      if (nodeType(nodes2.current(), graph) == 24) {
        l = ranks.getInt(nodes2.current());
        // Example: if the deepest type 22 node has rank 3, type 24 nodes at ranks 2 and 6 end at 4
        // and 6, so maxLayerEnd is 6 and type 21 nodes below rank 7 move to 7.
        if (l < maxLayerStart + 1) {
          l = maxLayerStart + 1;
          ranks.setInt(nodes2.current(), l);
        }
        
        if (maxLayerEnd < l) {
          maxLayerEnd = l;
        }
      }
    }
    
    NodeIterator nodes3 = graph.nodes.cursor();
    for (; nodes3.hasCurrent(); nodes3.advance()) {
      if (nodeType(nodes3.current(), graph) == 21 && ranks.getInt(nodes3.current()) < maxLayerEnd + 1) {
        ranks.setInt(nodes3.current(), maxLayerEnd + 1);
      }
    }
    
  }
  
  final private static void alignNodesToPorts(LayoutGraph graph, NodeMap ranks, EdgeVertexMapper mapper) {
    NodeIterator nodes = graph.nodes.cursor();
    for (; nodes.hasCurrent(); nodes.advance()) {
      alignNode(nodes.current(), graph, ranks, mapper);
    }
    
  }
  
  ///  Puts a type 28 node into the layer of the opposite node of its first edge with kind 0.
  final private static void alignNode(Node2 node, LayoutGraph graph, NodeMap ranks, EdgeVertexMapper mapper) {
    // A type 28 node without any kind 0 edge keeps the rank the solver gave it.
    if (nodeType(node, graph) == 28) {
      Edge edge = null;
      EdgeCursor edges = node.edges();
      for (; edges.hasCurrent(); edges.advance()) {
        if (isUnplaced(edges.current(), mapper)) {
          edge = edges.current();
          break;
        }
      }
      
      if (edge != null) {
        ranks.setInt(node, ranks.getInt(edge.opposite(node)));
      }
    }
    
  }
  
  ///  Compress layers into consecutive layers removing empty layers.
  private static int normalizeLayers(Graph graph, NodeMap ranks) {
    // An empty graph yields 0 layers, so apply inserts none.
    if (graph.nodes.isEmpty()) {
      return 0;
    }
    else {
      Node2[] nodes = graph.getNodeArray();
      Arrays.sort(nodes, Comparisons.byLayer(ranks));
      int intermed = ranks.getInt(nodes[0]);
      int next = 0;
      int v;
      int i = 0;
      while (i < nodes.length) {
        v = ranks.getInt(nodes[i]);
        // Ranks are walked in sorted order and each new value gets the next index: ranks 2, 2, 5,
        // 9 become 0, 0, 1, 2, and 3 is returned.
        if (v != intermed) {
          ++(next);
          intermed = v;
        }
        
        ranks.setInt(nodes[i], next);
        ++(i);
      }
      
      return next + 1;
    }
    
  }
  
  public BpmnLayerer() {
    super();
  }
  
}
