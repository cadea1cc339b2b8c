/*
 * Computes edge betweenness: for each source node, a breadth-first search over the target nodes
 * counts shortest paths, and a reverse pass adds each edge's share of the path dependencies into
 * the weight store. The mode field selects the sources. Mode 0 uses all targets and mode 1 a
 * fixed-seed sample of them. Mode 2 stops expanding past maxLength, and mode 3 skips path counting
 * and gives edges between targets random weights. computeRestricted sets the allowed map for one
 * compute call, so isAllowed filters nodes only during that call.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Random;

final class BetweennessCalculator {
  /**
   * The fixed seed makes sampled sources and random weights repeat identically on every call.
   */
  private static final long SEED = 1234L;


  /**
   * Only read in mode 2; setMaxLength keeps it above 1, and the constructor starts it at 10.
   */
  int maxLength;
  private NodeMap allowed;
  int mode = 0;
  boolean weighted;

  BetweennessCalculator() { setMaxLength(10); weighted = false; }

  /**
   * Marks the targets in a flag map, then gives each edge whose two ends are both targets a random
   * weight in [0, 1); such an edge is reached from both endpoints and keeps the later draw.
   */
  private static void randomizeWeights(Graph graph, NodeList nodes, PropertyStore weights) {
    Random rand = new Random(SEED);
    NodeMap targets = Containers.fromBooleans(new boolean[graph.nodes.count]);
    {for (NodeIterator iter = nodes.iterator(); iter.hasNext(); iter.advance())
      targets.setFlag(iter.current(), true);
    }
    for (NodeIterator iter = nodes.iterator(); iter.hasNext(); iter.advance()) {
      Node2 node = iter.current();
      for (Edge edge = node.firstIn; edge != null; edge = edge.nextIn)
        if (targets.isFlagged(edge.source))
          weights.setWeight(edge, rand.nextDouble());
      for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut)
        if (targets.isFlagged(edge.target))
          weights.setWeight(edge, rand.nextDouble());
    }
  }

  /** @param graph
   *  the graph in which to compute the betweennesses
   *  @param targets
   *  the nodes between which the paths are counted
   *  @param weights
   *  a property to which channel the edge weights are assigned
   */
  private void accumulatePaths(Graph graph, NodeList targets, PropertyStore weights) {
    // Indexed by node index; entries stay null for non-targets, so the search below skips every
    // node outside targets.
    NodeState [] states = new NodeState[graph.nodes.count];

    // Zeroes only edges whose two ends are both allowed; other edges keep whatever weight they
    // had.
    for (NodeIterator iter = targets.iterator(); iter.hasNext(); iter.advance()) {
      Node2 node = iter.current();
      if (isAllowed(node)) {
        for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
          if (isAllowed(edge.opposite(node))) weights.setWeight(edge, 0);
        }
        for (Edge edge = node.firstIn; edge != null; edge = edge.nextIn) {
          if (isAllowed(edge.opposite(node))) weights.setWeight(edge, 0);

        }
      }
    }

    NodeList  sources;
    if (mode == 1) {
      Random rand = new Random(SEED);
      sources = new NodeList();


      ArrayList ts = new ArrayList(targets);
      // Sample size is min(n, round(10·log2 n)): n = 100 gives round(66.4) = 66 sources, n = 8
      // gives 30 capped to 8, and n = 1 gives 0.
      int numRandomSamples = Math.min(targets.size(), (int)Math.round(Math.log(targets.size()) / Math.log(2.0) * 10.0));
      for (int i = 0; i < numRandomSamples; i++) {
        // Draws without replacement: the chosen slot is overwritten by the last element and the
        // list shrinks by one, so no node is picked twice.
        int idx = rand.nextInt(ts.size());
        sources.add(ts.get(idx));
        if (idx == ts.size()-1)
          ts.remove(ts.size()-1);
        else
          ts.set(idx,ts.remove(ts.size()-1));
      }
    } else {
      sources = targets;
    }

    {for (NodeIterator iter = sources.iterator(); iter.hasNext(); iter.advance()) {
      Node2 source = iter.current();
      if (!isAllowed(source)) continue;
      NodeList backtrack = new NodeList();

      // Initialize states
      for (NodeIterator initialize = targets.iterator(); initialize.hasNext(); initialize.advance()) {
        Node2 node = initialize.current();
        states[node.index()] = new NodeState(node);
      }

      NodeList q = new NodeList();
      q.add(source);
      NodeState ss = states[source.index()];
      ss.pathCount = 1;
      ss.distance = 0;

      while (!q.isEmpty()) {
        Node2 prev = q.pollFirst();
        // Prepending each polled node leaves backtrack in non-increasing distance order, so every
        // node's dependency is complete before its predecessors read it.
        backtrack.addFirst(prev);
        NodeState prevState = states[prev.index()];

        for (EdgeCursor iter2 = prev.outEdges(); iter2.hasNext(); iter2.advance()) {
          Edge out = iter2.current();
          Node2 node = out.opposite(prev);
          if (!isAllowed(node)) continue;
          NodeState state = states[node.index()];
          if (state == null) continue;

          // An unreached node has distance Integer.MIN_VALUE; on first reach it gets its BFS
          // level.
          if (state.distance < 0) {
            state.distance = prevState.distance + 1;
            // In mode 2 a node beyond maxLength gets a distance but is never queued, so it is
            // never expanded or backtracked and adds nothing to edge weights.
            if (mode == 2 && state.distance > maxLength)
              ;
            else
              q.add(state.node);
          }

          // Every edge from the previous level counts: a node reached by two level-d parents with
          // one path each ends with pathCount 2 and two predecessor edges.
          if (state.distance == prevState.distance + 1) {
            state.pathCount += prevState.pathCount;
            state.predecessors.add(out);
          }
        }
      }

      while (!backtrack.isEmpty()) {
        Node2 node = backtrack.pollFirst();
        NodeState ns = states[node.index()];
        // walk the edges to the predecessors of the node
        for (EdgeCursor iter2 = ns.predecessors.cursor(); iter2.hasNext(); iter2.advance()) {
          Edge edge = iter2.current();
          NodeState ps = states[edge.opposite(node).index()];
          // pass the dependency on to the predecessor and its edge
          if (weighted) {
            // Weighted variant: each predecessor receives the node's dependency plus one, and the
            // edge gets that amount times the predecessor's path count.
            double delta = (ns.dependency + 1);
            ps.dependency += delta;
            double oldweight = weights.getWeight(edge);
            weights.setWeight(edge, oldweight + delta * ps.pathCount);
          } else {
            // Unweighted variant: delta = (dependency + 1) · σ(pred) / σ(node); a node with two
            // paths and dependency 0, reached from two predecessors with one path each, gives 0.5
            // to each edge and to each predecessor.
            double delta = ns.pathCount > 0 ? (ns.dependency + 1) * ps.pathCount / ns.pathCount : 0; 
            ps.dependency +=  delta;
            double oldweight = weights.getWeight(edge);
            weights.setWeight(edge, oldweight + delta);
          }
        }
      }
    }}
  }

  private boolean isAllowed(Node2 node) {
    // With no allowed map every node passes; otherwise only nodes whose map value is positive.
    return allowed == null || allowed.getIndex(node) > 0;
  }

  /**
   * Same fixed-seed sampling as in accumulatePaths; outside mode 1 the targets themselves are
   * returned.
   */
  private  NodeList sampleNodes(NodeList targets) {
    NodeList sampled;
    if (mode == 1) {
      Random rand = new Random(SEED);
      sampled = new NodeList();
      ArrayList ts = new ArrayList(targets);
      int numRandomSamples = Math.min(targets.size(), (int)Math.round(Math.log(targets.size()) / Math.log(2.0) * 10.0));
      for (int i = 0; i < numRandomSamples; i++) {
        int idx = rand.nextInt(ts.size());
        sampled.add(ts.get(idx));
        if (idx == ts.size()-1)
          ts.remove(ts.size()-1);
        else
          ts.set(idx,ts.remove(ts.size()-1));
      }
    } else
      sampled = targets;
    return sampled;

  }

  private void computeAll(Graph graph, PropertyStore weights) {
    NodeList targets = new NodeList(graph.nodes.nodeIterator());
    compute(graph, targets, weights);
  }


  final void compute(Graph graph, NodeList targets, PropertyStore weights) {
    // Nothing is written when the graph has no edges or no targets.
    if (graph.edges.count == 0 || targets.isEmpty()) return;
    if (mode == 3) {
      NodeMap targetsMap = Containers.fromBooleans(new boolean[graph.nodes.count]);
      {for (NodeIterator iter = targets.iterator(); iter.hasNext(); iter.advance())
        targetsMap.setFlag(iter.current(), true);
      }

      Random rand = new Random(SEED);

      for (NodeIterator iter = targets.iterator(); iter.hasNext(); iter.advance()) {
        Node2 node = iter.current();
        for (Edge edge = node.firstIn; edge != null; edge = edge.nextIn)
          if (targetsMap.isFlagged(edge.source))
            weights.setWeight(edge, rand.nextDouble());
        for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut)
          if (targetsMap.isFlagged(edge.target))
            weights.setWeight(edge, rand.nextDouble());
      }
    } else {
      accumulatePaths(graph, targets, weights);
    }
  }

  final void computeRestricted(Graph graph, NodeList targets, NodeMap allowed, PropertyStore weights) {
    if (graph.edges.count == 0 || targets.isEmpty()) return;
    // allowed is set only for the duration of this call and cleared afterwards.
    this.allowed =  allowed;
    compute(graph, targets, weights);
    this.allowed =  null;
  }

  /**
   *   Value	        0	         1	              2	                   3
   *		          default	sampled sources	restricted path length	random weights
   */	
  private void setMode(int mode) {
    // 0 default, 1 sampled sources, 2 restricted path length, 3 random weights; any other value
    // runs accumulatePaths like 0.
    this.mode = mode;
  }

  private int getMode() {
    return mode;
  }

  private int getMaxLength() {
    return maxLength;
  }

  /**
   * calculate betweenness up to the given length
   */
  final void setMaxLength(int maxLength) {
    // For example, 2 is accepted, while 1 or less throws IllegalArgumentException and keeps the
    // old value.
    if (maxLength > 1)
      this.maxLength = maxLength;
    else
      throw new IllegalArgumentException ("Maximum path length must be greater than 1.");
  }

  /**
   * is the weighted variant of the accumulation used, or not
   */
  private boolean isWeighted() {
    return weighted;
  }

  /**
   * use the weighted variant of the accumulation
   * @param weighted
   */
  private void setWeighted(boolean weighted) {
    this.weighted = weighted;
  }

  /**
   * Same zeroing as the first loop of accumulatePaths, limited to edges with both ends allowed.
   */
  private void clearEdgeWeights(NodeList targets, PropertyStore weights) {
    for (NodeIterator iter = targets.iterator(); iter.hasNext(); iter.advance()) {
      Node2 node = iter.current();
      if (isAllowed(node)) {
        for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
          if (isAllowed(edge.opposite(node))) weights.setWeight(edge, 0);
        }
        for (Edge edge = node.firstIn; edge != null; edge = edge.nextIn) {
          if (isAllowed(edge.opposite(node))) weights.setWeight(edge, 0);
        }
      }
    }
  }
}
