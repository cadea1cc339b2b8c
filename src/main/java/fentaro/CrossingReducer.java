/*
 * Assigns every node of a LayoutGraph an integer layer in the caller's NodeMap and returns how
 * many layers are used. measure first sets group nodes aside through a GraphRemover and links each
 * source to a temporary root. It then ranks all nodes, either greedily in a topological order
 * scored by reachability or through BoundedLayerer. Next it shifts nodes up toward predecessors
 * and down toward successors while each layer they pass has a load of nodes and spanning edges
 * under threshold. Finally it drops the root and closes empty layers. With enabled false, measure
 * instead repeats layoutPass until the layer count stops falling.
 */
package fentaro;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Implements LayerMeasure through measure and LayeringStrategy through apply; the helpers share no
 * state beyond the three configuration fields.
 */
public final class CrossingReducer implements LayerMeasure, LayeringStrategy
{
  /**
   * When false, measure skips all of its own steps and returns the result of layoutIterated.
   */
  private boolean enabled = true;
  /**
   * Layer load at which a move stops, but only for a node that hasForcedParent or hasForcedChild
   * flags; below this load any node may keep moving.
   */
  int threshold = 5;
  /**
   * Selects BoundedLayerer for the initial ranking instead of the greedy order that puts one node
   * on each rank.
   */
  boolean exact = false;

  private boolean isEnabled()
  {
    return this.enabled;
  }

  private void setEnabled(boolean enabled) {
    this.enabled = enabled; }

  private int getThreshold() {
    return this.threshold;
  }

  private void setThreshold(int threshold) {
    this.threshold = threshold;
  }

  /**
   * Runs the same steps as measure with enabled treated as true, but returns one more than the
   * compacted layer count.
   */
  private int layoutNodes(LayoutGraph graph, NodeMap layers, EdgeList edgeList)
  {
    // Group nodes go to the remover before the root is added, so the root edges below are only
    // tied to nodes that are still in the graph.
    GraphRemover remover = new GraphRemover(graph);
    // The graph-level "groupingSupport" property must hold a SequenceGraph, or the cast throws
    // ClassCastException.
    SequenceGraph grouping = (SequenceGraph)graph.getProperty("groupingSupport").getValue(graph);
    NodeCursor nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 node = nodeCursor.node();
      if (grouping.isGroupNode(node)) {
        remover.removeNode(node);
      }
      nodeCursor.advance();
    }
    // The root gets an edge to every node without in-edges, isolated nodes included, so every
    // other node has at least one predecessor.
    Node2 root = graph.createNode();
    nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 node = nodeCursor.node();
      if ((node != root) && (node.inDegree == 0)) {
        graph.addEdge(root, node);
      }
      nodeCursor.advance();
    }
    int layerCount;
    if (!this.exact)
    {
      // remainingIn counts in-edges from unplaced nodes; a node joins ready only when its count
      // reaches zero, so ready holds just the nodes whose predecessors are all placed.
      int[] remainingIn = new int[graph.nodes.count];
      NodeList ready = new NodeList();
      boolean[] placed = new boolean[graph.nodes.count];
      // Each chosen node takes the next rank, so ranks run from 0 to n-1 with one node per rank,
      // and the root, the only node ready at the start, gets 0.
      int nextRank = 0;

      nodeCursor = graph.nodes.cursor();
      while (nodeCursor.hasNext()) {
        Node2 node = nodeCursor.node();
        remainingIn[node.index()] = node.inDegree;
        if (remainingIn[node.index()] == 0) {
          ready.add(node);
        }
        nodeCursor.advance();
      }
      while (!ready.isEmpty()) {
        ListNode2 best = null;
        int bestScore = Integer.MAX_VALUE;
        for (ListNode2 entry = ready.head; entry != null; entry = entry.next) {
          Node2 candidate = (Node2)entry.value;
          // The score adds the number of nodes newly reached forward from the candidate and its
          // group siblings, then one for each reached or placed node, plus each unplaced upstream
          // node found behind them; the lowest score wins.
          int score = 0;

          boolean[] reached = new boolean[graph.nodes.count];

          // Gathers siblings in the same way as collectCandidates: if the candidate has exactly
          // one in-edge, the unplaced targets of that source whose out-edge carries the identical
          // source-group object join it.
          NodeList group = new NodeList(candidate);
          PropertyReader sourceGroups = graph.getProperty(GroupingKeys.sourceGroupIdKey);
          if ((sourceGroups != null) && (candidate.inDegree == 1)) {
            Edge inEdge = candidate.firstIn;
            Object groupId = sourceGroups.getValue(inEdge);
            Edge sibling = inEdge.source.firstOut;
            while (sibling != null) {
              if (sibling != inEdge) {
                if (sourceGroups.getValue(sibling) == groupId) {
                  if (!placed[sibling.target.index()]) {
                    group.add(sibling.target);
                  }
                }
              }
              sibling = sibling.nextOut;
            }
          }
          NodeCursor groupCursor = group.cursor();
          while (groupCursor.hasNext()) {
            score += markReachable(groupCursor.node(), reached);

            groupCursor.advance();
          }

          // Placed nodes count as reached, so the backward walks below also start from them and
          // never step into them.
          NodeCursor cursor = graph.nodes.cursor();
          while (cursor.hasNext()) {
            Node2 node = cursor.node();
            if (placed[node.index()]) {
              reached[node.index()] = true;
            }
            cursor.advance();
          }
          boolean[] covered = new boolean[graph.nodes.count];
          for (int k = 0; k < reached.length; k++) {
            covered[k] = placed[k] || reached[k];
          }
          // Each backward walk starts at a reached node and stops at covered nodes; merging its
          // marks into covered after every walk keeps an upstream node from being counted twice.
          boolean[] backReached = new boolean[graph.nodes.count];
          cursor = graph.nodes.cursor();
          while (cursor.hasNext()) {
            Node2 node = cursor.node();
            if (reached[node.index()]) {
              score += markReachableBackward(node, covered, backReached);

              for (int k = 0; k < backReached.length; k++) {
                covered[k] = covered[k] || backReached[k];
              }
            }
            cursor.advance();
          }
          // Prefer candidates that lie above an edge leaving the already placed part
          EdgeCursor edgeCursor = graph.edges.cursor();
          while (edgeCursor.hasNext()) {
            Edge edge = edgeCursor.edge();
            // Edges out of the root are skipped; for each edge from a placed to an unplaced node,
            // the ancestors of its target, including the target itself, are gathered with placed
            // nodes acting as barriers.
            if ((edge.source != root) &&
              placed[edge.source.index()] && !placed[edge.target.index()]) {
              Node2 target = edge.target;
              boolean[] ancestors = new boolean[graph.nodes.count];
              markReachableBackward(target, placed, ancestors);
              if (ancestors[candidate.index()]) {
                // A bonus of n nodes is subtracted at most once, because the break ends the edge
                // scan after the first match.
                score -= graph.nodes.count;
                break;
              }
            }
            edgeCursor.advance();
          }

          // The strict comparison keeps the earliest entry in ready when several candidates have
          // the same score.
          if (score < bestScore) {
            bestScore = score;
            best = entry;
          }
        }
        Node2 chosen = (Node2)best.value;
        ready.unlink(best);
        chosen.index();
        // Each out-edge lowers its target's remaining count; nodes on a directed cycle never reach
        // zero, so this loop gives them no rank.
        for (Edge edge = chosen.firstOut; edge != null; edge = edge.nextOut) {
          if (--remainingIn[edge.target.index()] == 0)
            ready.add(edge.target);
        }
        placed[chosen.index()] = true;
        layers.put(chosen, nextRank++);
      }
      nodeCursor = graph.nodes.cursor();
      while (nodeCursor.hasNext()) {
        nodeCursor.node();
        nodeCursor.advance();
      }
      // Ranks only reach n-1, so n+1 slots cover every index that the load arrays below use.
      layerCount = graph.nodes.count + 1;
    } else {
      BoundedLayerer boundedLayerer = new BoundedLayerer();
      graph.setLocation(root, 0.0D, -1.7976931348623157E+308D);
      // In this branch the layer count is whatever BoundedLayerer.measure returns; every layer it
      // writes must be below that count, because the load arrays are sized by it.
      layerCount = boundedLayerer.measure(graph, layers, edgeList);
    }

    NodeMap heights = Containers.fromInts(new int[graph.nodes.count]);
    nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      computeHeight(heights, nodeCursor.node(), layers);
      nodeCursor.advance();
    }
    NodeMap reachCounts = Containers.fromInts(new int[graph.nodes.count]);
    nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 node = nodeCursor.node();
      // Stores, for each node, the size of the list that BiconnectedUtil.reachable returns when
      // started from that node alone; this count and the layers feed the comparator.
      reachCounts.put(node, BiconnectedUtil.reachable(graph, new NodeList(node), Integer.MAX_VALUE, 1).size());

      nodeCursor.advance();
    }
    // The comparator fixes the order in which nodes try to move up; the queue is sorted once,
    // before any move, so later moves do not reorder it.
    PrimaryThenSecondaryComparator comparator = new PrimaryThenSecondaryComparator(this, layers, reachCounts);
    NodeList queue = new NodeList(graph.toArray());
    queue.sort(comparator);
    PropertyReader sourceGroups = graph.getProperty(GroupingKeys.sourceGroupIdKey);
    PropertyReader targetGroups = graph.getProperty(GroupingKeys.targetGroupIdKey);
    while (!queue.isEmpty()) {
      Node2 node = queue.pollFirst();
      int rank = layers.getInt(node);

      // The load is rebuilt from scratch for each node, because earlier moves changed layers; it
      // is not updated while this node itself moves.
      int[] layerLoad = new int[layerCount];
      nodeCursor = graph.nodes.cursor();
      while (nodeCursor.hasNext()) {
        layerLoad[layers.getInt(nodeCursor.node())] += 1;
        nodeCursor.advance();
      }
      // Edges between different groups occupy every layer they span
      EdgeCursor edgeCursor = graph.edges.cursor();
      while (edgeCursor.hasNext())
      {
        Edge edge = edgeCursor.edge();
        // An edge is charged when either grouping key is missing or its ends carry different group
        // values; if both values are null it is not charged, and edges out of the root are never
        // charged.
        if ((edge.source != root) &&
          ((sourceGroups == null) || (targetGroups == null) ||
          ((sourceGroups.getValue(edge) != targetGroups.getValue(edge)) &&
          ((sourceGroups.getValue(edge) == null) ||
          !sourceGroups.getValue(edge).equals(targetGroups.getValue(edge)))))) {
          // Only the layers strictly between the ends are charged: an edge between layers 2 and 6
          // adds one to layers 3, 4 and 5, and an edge between adjacent layers adds nothing.
          int from = Math.min(layers.getInt(edge.source), layers.getInt(edge.target)) + 1;

          int to = Math.max(layers.getInt(edge.source), layers.getInt(edge.target)) - 1;
          for (int layer = from; layer <= to; layer++) {
            layerLoad[layer] += 1;
          }
        }
        edgeCursor.advance();
      }

      Map groupBounds = new HashMap<>();
      // Edges inside one group are charged once per group over the merged span from
      // collectEquivalenceBounds, not once per edge.
      collectEquivalenceBounds(graph, layers, groupBounds);
      for (Map.Entry entry : (Set<Map.Entry>) groupBounds.entrySet()) {
        int[] bounds = (int[])entry.getValue();

        int from = bounds[0];
        int to = bounds[1];
        for (int layer = from; layer <= to; layer++) {
          layerLoad[layer] += 1;
        }
      }

      int limit = this.threshold;

      // lowest ends as the largest layer among the node's predecessors, or -1 if there are none;
      // the node must stay strictly below it.
      int lowest = -1;
      for (Edge edge = node.firstIn; edge != null; edge = edge.nextIn) {
        lowest = Math.max(layers.getInt(edge.source), lowest);
      }
      int load;
      // The node climbs one layer at a time from rank-1 while the layer's load is under limit or
      // it has no forced parent. Example: limit 5, rank 7, predecessors on layers 2 and 4, load 3
      // on layer 6 and load 5 on layer 5, with a forced parent: it moves to 6, then stops.
      for (int layer = rank - 1; (layer > lowest) &&
        (((load = layerLoad[layer]) < limit) || ((load >= limit) &&
        (!hasForcedParent(node, layers, root)))); layer--)
      {
        layers.put(node, layer);
      }

    }

    // Runs the downward pass after all upward moves, with the same load rules and with the root
    // still in the graph.
    orderAllLayers(graph, layers, layerCount, root);
    // The root is removed before the shift and the compaction, so it takes no part in the final
    // numbering.
    graph.removeNode(root);
    nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 node = nodeCursor.node();
      // Subtracts one from every remaining layer, since in the greedy ordering the root holds rank
      // 0 above all of them.
      layers.put(node, layers.getInt(node) - 1);
      nodeCursor.advance();
    }
    nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      layers.getInt(nodeCursor.node());

      nodeCursor.advance();
    }
    // Reads and writes the same map: compactLayer sorts the nodes first and reads each node's
    // layer before replacing it.
    int compacted = compactLayer(graph, layers, layers);
    remover.pruneNodesAndEdges();
    // Unlike measure, this returns one more than the compacted count.
    return compacted + 1;
  }

  // Stores the highest layer of the node and its direct successors
  private static void computeHeight(NodeMap heights, Node2 node, PropertyReader layers) {
    int height = layers.getInt(node);
    Edge edge = node.firstOut;
    while (edge != null) {
      height = Math.max(height, layers.getInt(edge.target));
      edge = edge.nextOut;
    }
    heights.put(node, height);
  }

  /**
   * Returns true when the node's single in-edge comes from the root, or when that parent has at
   * least two out-edge targets, the node included, at a layer number at least the node's. A node
   * with zero or several in-edges is never forced. Example: with children on layers 3 and 5, the
   * node on 3 gives count 2 and true, while the node on 5 gives count 1 and false.
   */
  private static boolean hasForcedParent(Node2 node, NodeMap layers, Node2 root)
  {
    if (node.inDegree != 1) {
      return false;
    }
    Node2 parent = node.firstIn.source;
    if (parent == root) {
      return true;
    }
    // Read again on every step of the climbing loop, so the test uses the layer the node has just
    // moved to.
    int rank = layers.getInt(node);
    int count = 0;
    Edge edge = parent.firstOut;
    while (edge != null) {
      if (layers.getInt(edge.target) >= rank) {
        count++;
      }
      edge = edge.nextOut;
    }
    if (count > 1) {
      return true;
    }
    return false;
  }

  /**
   * Mirror of hasForcedParent for the downward pass: with a single out-edge, it returns true when
   * the child is the root, or when the child has at least two in-edge sources, the node included,
   * at a layer number no greater than the node's.
   */
  private static boolean hasForcedChild(Node2 node, NodeMap layers, Node2 root)
  {
    if (node.outDegree != 1) {
      return false;
    }
    Node2 child = node.firstOut.target;
    if (child == root) {
      return true;
    }
    int rank = layers.getInt(node);
    int count = 0;
    Edge edge = child.firstIn;
    while (edge != null) {
      if (layers.getInt(edge.source) <= rank) {
        count++;
      }
      edge = edge.nextIn;
    }
    if (count > 1) {
      return true;
    }
    return false;
  }

  private void setExact(boolean exact)
  {
    this.exact = exact;
  }

  /**
   * Keeps only the edges that lie on the paths PathFinder.shortestPaths returns: back arcs are
   * removed from the graph outright, and every other edge off those paths goes to the remover.
   * layoutPass performs the same steps inline.
   */
  private static void recordDummyEdges(LayoutGraph graph, GraphRemover remover)
  {
    PropertyReader sourceGroups = graph.getProperty(GroupingKeys.sourceGroupIdKey);

    EdgeList backArcs = BiconnectedUtil.collectBackArcs(graph);

    // Counts the nodes in each source group, using group values read from the nodes themselves
    // rather than from edges.
    Map groupSizes = new HashMap<>();
    NodeCursor nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 node = nodeCursor.node();
      Object groupId;
      if ((sourceGroups != null) &&
        ((groupId = sourceGroups.getValue(node)) != null)) {
        Integer size;
        if ((size = (Integer)groupSizes.get(groupId)) != null)
          groupSizes.put(groupId, new Integer(size.intValue() + 1));
        else {
          groupSizes.put(groupId, new Integer(1));
        }
      }
      nodeCursor.advance();
    }

    PropertyStore weights = Containers.newFlagMap();
    nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 node = nodeCursor.node();
      Object groupId;
      if ((sourceGroups != null) &&
        ((groupId = sourceGroups.getValue(node)) != null)) {
        Integer size = (Integer)groupSizes.get(groupId);
        EdgeCursor edgeCursor = node.outEdges();
        while (edgeCursor.hasNext()) {
          Edge edge = edgeCursor.edge();
          // Out-edges of a node in a group of size k weigh 1/k, for example 0.25 in a group of
          // four; out-edges of ungrouped nodes get no weight entry.
          if (size != null)
            weights.put(edge, 1.0D / size.doubleValue());
          else
            weights.put(edge, 1.0D);
          edgeCursor.advance();
        }
      }
      nodeCursor.advance();
    }
    // The shortest paths are computed before the back arcs are taken out, so the returned list can
    // still name edges that are no longer in the graph.
    EdgeList pathEdges = PathFinder.shortestPaths(graph, weights);
    while (!backArcs.isEmpty()) {
      graph.removeEdge((Edge)backArcs.pollFirst());
    }

    EdgeCursor pathCursor = pathEdges.cursor();
    while (pathCursor.hasNext()) {
      // Drops path edges whose graph field is null, so that removeAll below only deals with edges
      // the graph still lists.
      if (pathCursor.edge().graph == null)
        pathEdges.remove(pathCursor);
      pathCursor.advance();
    }

    EdgeList otherEdges = new EdgeList(graph.edges.cursor());
    otherEdges.removeAll(pathEdges);
    remover.removeEdgeList(otherEdges);
  }

  // For edges whose ends share a group, records per group the range of layers between the ends
  private static void collectEquivalenceBounds(Graph graph, PropertyReader layers, Map bounds) {
    // Two ends belong to the same group only when equals holds on the target's group value, so a
    // null target group never forms a range.
    PropertyReader sourceGroups = graph.getProperty(GroupingKeys.sourceGroupIdKey);

    PropertyReader targetGroups = graph.getProperty(GroupingKeys.targetGroupIdKey);

    EdgeCursor edgeCursor = graph.edges.cursor();
    while (edgeCursor.hasNext()) {
      Edge edge = edgeCursor.edge();

      if ((sourceGroups != null) &&
        (targetGroups != null) &&
        (targetGroups.getValue(edge) != null) &&
        (targetGroups.getValue(edge).equals(sourceGroups.getValue(edge)))) {
        Object groupId = targetGroups.getValue(edge);

        int[] range = (int[])bounds.get(groupId);
        if (range == null) {
          // Starting at MAX and MIN lets the first edge set both bounds. Edges 2-6 and 4-9 in one
          // group merge to [3,8]; an edge between layers 3 and 4 alone gives [4,3], an empty range
          // that adds no load.
          range = new int[] { Integer.MAX_VALUE, Integer.MIN_VALUE };
          bounds.put(groupId, range);
        }

        range[0] = Math.min(range[0], layers.getInt(edge.source) + 1);

        range[0] = Math.min(range[0], layers.getInt(edge.target) + 1);

        range[1] = Math.max(range[1], layers.getInt(edge.source) - 1);

        range[1] = Math.max(range[1], layers.getInt(edge.target) - 1);
      }

      edgeCursor.advance();
    }
  }

  /**
   * Fills ranks through countDescendants, starting from the node that GraphOrdering.findSingleRoot
   * returns; nodes not reachable from it get no new entry.
   */
  private static void assignRanks(Graph graph, NodeMap ranks) {
    Node2 root = GraphOrdering.findSingleRoot(graph);

    countDescendants(root, ranks);
  }

  /**
   * Counts the node plus, recursively, the count of each out-edge target. On a tree this is the
   * subtree size; a node reached along several paths is counted once per path. Example: a root
   * with children a and b, where b has child c, gives c=1, b=2, a=1 and root=4.
   */
  private static int countDescendants(Node2 node, NodeMap counts) {
    int count = 1;
    for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
      count += countDescendants(edge.target, counts);
    }
    counts.put(node, count);
    return count;
  }

  /**
   * Builds a copy with one node per original node and the same edges, so
   * GraphReducer.transitiveClosure changes only the copy.
   */
  private static void computeLayerIndices(Graph graph, NodeMap result) {
    Graph copy = new Graph();
    NodeMap originalToCopy = graph.createNodeMap();

    NodeMap copyNodes = copy.createNodeMap();

    NodeCursor nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 node = nodeCursor.node();
      Node2 copied = copy.createNode();
      originalToCopy.put(node, copied);
      copyNodes.put(node, copied);
      nodeCursor.advance();
    }
    EdgeCursor edgeCursor = graph.edges.cursor();
    while (edgeCursor.hasNext()) {
      Edge edge = edgeCursor.edge();
      copy.addEdge((Node2)originalToCopy.get(edge.source), (Node2)originalToCopy.get(edge.target));
      edgeCursor.advance();
    }
    GraphReducer.transitiveClosure(copy);

    NodeMap marks = copy.createNodeMap();
    nodeCursor = copy.nodes.cursor();
    while (nodeCursor.hasNext()) {
      marks.put(nodeCursor.node(), -1);
      nodeCursor.advance();
    }

    nodeCursor = copy.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 node = nodeCursor.node();
      int index = node.index();
      // count starts at the node's out-degree in the copy after the closure.
      int count = node.outDegree;
      for (Edge outgoing = node.firstOut; outgoing != null; outgoing = outgoing.nextOut) {
        marks.put(outgoing.target, node.index());
      }

      for (Edge outgoing = node.firstOut; outgoing != null; outgoing = outgoing.nextOut) {
        for (Edge incoming = node.firstIn; incoming != null; incoming = outgoing.nextIn) {
          Node2 source = incoming.source;
          if (marks.getInt(source) != index) {
            marks.put(source, index);
            count++;
          }
        }
      }

      result.put(copyNodes.get(node), count);
      nodeCursor.advance();
    }
  }

  /**
   * Computes the same reachability score as the greedy ordering loops, but without the bonus for
   * candidates upstream of an edge leaving the placed part.
   */
  private int countNewlyReachable(Graph graph, Node2 node, boolean[] placed)
  {
    int count = 0;

    boolean[] reached = new boolean[graph.nodes.count];

    NodeList group = new NodeList(node);
    PropertyReader sourceGroups = graph.getProperty(GroupingKeys.sourceGroupIdKey);
    if ((sourceGroups != null) &&
      (node.inDegree == 1)) {
      Edge inEdge = node.firstIn;
      Object groupId = sourceGroups.getValue(inEdge);
      Edge sibling = inEdge.source.firstOut;
      while (sibling != null) {
        if (sibling != inEdge) {
          if (sourceGroups.getValue(sibling) == groupId) {
            if (!placed[sibling.target.index()]) {
              group.add(sibling.target);
            }
          }
        }
        sibling = sibling.nextOut;
      }
    }
    NodeCursor groupCursor = group.cursor();
    while (groupCursor.hasNext()) {
      count += markReachable(groupCursor.node(), reached);

      groupCursor.advance();
    }

    NodeCursor nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 current = nodeCursor.node();
      if (placed[current.index()]) {
        reached[current.index()] = true;
      }
      nodeCursor.advance();
    }
    boolean[] covered = new boolean[graph.nodes.count];
    for (int j = 0; j < reached.length; j++) {
      covered[j] = placed[j] || reached[j];
    }
    boolean[] backReached = new boolean[graph.nodes.count];
    nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 current = nodeCursor.node();
      if (reached[current.index()]) {
        count += markReachableBackward(current, covered, backReached);

        for (int j = 0; j < backReached.length; j++) {
          covered[j] = covered[j] || backReached[j];
        }
      }
      nodeCursor.advance();
    }
    return count;
  }

  // The node plus its unplaced siblings that share the source group of its only in-edge
  private static NodeList collectCandidates(Graph graph, Node2 node, boolean[] placed) {
    NodeList group = new NodeList(node);
    PropertyReader sourceGroups = graph.getProperty(GroupingKeys.sourceGroupIdKey);
    if ((sourceGroups != null) &&
      (node.inDegree == 1)) {
      Edge inEdge = node.firstIn;
      Object groupId = sourceGroups.getValue(inEdge);
      Edge sibling = inEdge.source.firstOut;
      while (sibling != null) {
        if (sibling != inEdge) {
          // A sibling matches only when its edge holds the very same group object (==), not an
          // equal one; a null group on the in-edge matches other null groups.
          if (sourceGroups.getValue(sibling) == groupId) {
            if (!placed[sibling.target.index()]) {
              group.add(sibling.target);
            }
          }
        }
        sibling = sibling.nextOut;
      }
    }

    return group;
  }

  // Marks all nodes reachable along out-edges and returns how many were newly marked
  private int markReachable(Node2 node, boolean[] visited) {
    // Walks depth-first. A node counts only when it is first marked, so when several calls share
    // one visited array, as the group members do, their totals never overlap.
    int count = 0;
    if (!visited[node.index()]) {
      count++;
      visited[node.index()] = true;
    }
    for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
      Node2 target = edge.target;
      if (!visited[target.index()]) {
        count += markReachable(target, visited);
      }
    }
    return count;
  }

  // Marks all nodes reachable along in-edges without entering blocked nodes
  private int markReachableBackward(Node2 node, boolean[] blocked, boolean[] visited) {
    // The start node is marked and counted when not yet visited, even if it is blocked; only its
    // predecessors are checked against blocked.
    int count = 0;
    if (!visited[node.index()]) {
      count++;
      visited[node.index()] = true;
    }
    for (Edge edge = node.firstIn; edge != null; edge = edge.nextIn) {
      Node2 source = edge.source;
      if (!blocked[source.index()] &&
        !visited[source.index()]) {
        count += markReachableBackward(source, blocked, visited);
      }

    }

    return count;
  }

  // Assigns ranks in topological order, each time picking the candidate with the lowest score
  private void orderLayer(Graph graph, NodeMap layers, Node2 root)
  {
    // Uses the same scoring, bonus and tie rules as the greedy loop in measure, but every node
    // without in-edges starts ready; root only keeps its own out-edges out of the bonus test.
    int[] remainingIn = new int[graph.nodes.count];
    NodeList ready = new NodeList();
    boolean[] placed = new boolean[graph.nodes.count];
    int nextRank = 0;

    NodeCursor nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 node = nodeCursor.node();
      remainingIn[node.index()] = node.inDegree;
      if (remainingIn[node.index()] == 0) {
        ready.add(node);
      }
      nodeCursor.advance();
    }
    while (!ready.isEmpty()) {
      ListNode2 best = null;

      int bestScore = Integer.MAX_VALUE;
      for (ListNode2 entry = ready.head; entry != null; entry = entry.next) {
        Node2 candidate = (Node2)entry.value;

        int score = 0;

        boolean[] reached = new boolean[graph.nodes.count];

        NodeList group = collectCandidates(graph, candidate, placed);

        NodeCursor cursor = group.cursor();
        while (cursor.hasNext()) {
          score += markReachable(cursor.node(), reached);

          cursor.advance();
        }

        cursor = graph.nodes.cursor();
        while (cursor.hasNext()) {
          Node2 node = cursor.node();
          if (placed[node.index()]) {
            reached[node.index()] = true;
          }
          cursor.advance();
        }
        boolean[] covered = new boolean[graph.nodes.count];
        for (int m = 0; m < reached.length; m++) {
          covered[m] = placed[m] || reached[m];
        }
        boolean[] backReached = new boolean[graph.nodes.count];
        cursor = graph.nodes.cursor();
        while (cursor.hasNext()) {
          Node2 node = cursor.node();
          if (reached[node.index()]) {
            score += markReachableBackward(node, covered, backReached);

            for (int m = 0; m < backReached.length; m++) {
              covered[m] = covered[m] || backReached[m];
            }
          }
          cursor.advance();
        }
        EdgeCursor edgeCursor = graph.edges.cursor();
        while (edgeCursor.hasNext()) {
          Edge edge = edgeCursor.edge();
          if ((edge.source != root) &&
            placed[edge.source.index()] && !placed[edge.target.index()]) {
            Node2 target = edge.target;
            boolean[] ancestors = new boolean[graph.nodes.count];
            markReachableBackward(target, placed, ancestors);
            if (ancestors[candidate.index()]) {
              score -= graph.nodes.count;
              break;
            }
          }
          edgeCursor.advance();
        }

        if (score < bestScore) {
          bestScore = score;
          best = entry;
        }
      }
      Node2 chosen = (Node2)best.value;
      ready.unlink(best);
      chosen.index();

      Edge edge = chosen.firstOut;
      while (edge != null) {
        if (--remainingIn[edge.target.index()] == 0) {
          ready.add(edge.target);
        }
        edge = edge.nextOut;
      }
      placed[chosen.index()] = true;
      // Ranks are consecutive from 0, so each node ends up alone on its own layer.
      layers.put(chosen, nextRank++);
    }
  }

  /**
   * Performs the greedy ordering's bonus test on its own: returns true when the candidate is the
   * target, or an unplaced ancestor of the target, of some edge running from a placed node to an
   * unplaced one, edges from root excluded.
   */
  private boolean hasEnoughNodesAtLevel(Graph graph, Node2 candidate, boolean[] placed, Node2 root)
  {
    EdgeCursor edgeCursor = graph.edges.cursor();
    while (edgeCursor.hasNext()) {
      Edge edge = edgeCursor.edge();
      if ((edge.source != root) &&
        placed[edge.source.index()] && !placed[edge.target.index()]) {
        Node2 target = edge.target;
        boolean[] ancestors = new boolean[graph.nodes.count];
        markReachableBackward(target, placed, ancestors);
        if (ancestors[candidate.index()]) {
          return true;
        }
      }
      edgeCursor.advance();
    }

    return false;
  }

  // Moves nodes down towards their successors while the target layers have room
  private void orderAllLayers(Graph graph, NodeMap layers, int layerCount, Node2 root)
  {
    // ReverseKeyComparator over layers fixes the order in which nodes try to move down; the queue
    // is sorted once.
    ReverseKeyComparator comparator = new ReverseKeyComparator(this, layers);

    NodeList queue = new NodeList(graph.toArray());
    queue.sort(comparator);

    PropertyReader sourceGroups = graph.getProperty(GroupingKeys.sourceGroupIdKey);

    PropertyReader targetGroups = graph.getProperty(GroupingKeys.targetGroupIdKey);

    while (!queue.isEmpty()) {
      Node2 node = queue.pollFirst();
      int rank = layers.getInt(node);

      int[] layerLoad = new int[layerCount];
      NodeCursor nodeCursor = graph.nodes.cursor();
      while (nodeCursor.hasNext()) {
        layerLoad[layers.getInt(nodeCursor.node())] += 1;
        nodeCursor.advance();
      }
      EdgeCursor edgeCursor = graph.edges.cursor();
      while (edgeCursor.hasNext()) {
        Edge edge = edgeCursor.edge();
        if ((edge.source != root) &&
          ((sourceGroups == null) || (targetGroups == null) ||
          ((sourceGroups.getValue(edge) != targetGroups.getValue(edge)) &&
          ((sourceGroups.getValue(edge) == null) ||
          !sourceGroups.getValue(edge).equals(targetGroups.getValue(edge)))))) {
          int from = Math.min(layers.getInt(edge.source), layers.getInt(edge.target)) + 1;

          int to = Math.max(layers.getInt(edge.source), layers.getInt(edge.target)) - 1;
          for (int layer = from; layer <= to; layer++) {
            layerLoad[layer] += 1;
          }
        }
        edgeCursor.advance();
      }

      Map groupBounds = new HashMap<>();
      collectEquivalenceBounds(graph, layers, groupBounds);
      for (Map.Entry entry : (Set<Map.Entry>) groupBounds.entrySet()) {
        int[] bounds = (int[])entry.getValue();

        int from = bounds[0];
        int to = bounds[1];
        for (int layer = from; layer <= to; layer++) {
          layerLoad[layer] += 1;
        }

      }

      int limit = this.threshold;

      // highest ends as the smallest layer among the node's successors; a node without out-edges
      // keeps its layer.
      int highest = Integer.MAX_VALUE;
      for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
        highest = Math.min(layers.getInt(edge.target), highest);
      }
      if (highest < Integer.MAX_VALUE) {
        int load;
        // The node descends from rank+1 while it stays above every successor and the layer's load
        // is under limit or it has no forced child. Example: at rank 2 with successors on layers 5
        // and 7, it can reach layer 4 at most.
        for (int layer = rank + 1; (layer < highest) &&
          (((load = layerLoad[layer]) < limit) || ((load >= limit) &&
          (!hasForcedChild(node, layers, root)))); layer++) {
          layers.put(node, layer);
        }
      }
    }
  }

  // Closes gaps between used layers and returns the resulting number of layers
  private static int compactLayer(Graph graph, PropertyReader layers, PropertyWriter output) {
    // An empty graph gives 0 layers.
    if (graph.nodes.isEmpty()) {
      return 0;
    }
    Node2[] nodes = graph.toArray();
    Comparisons.sort(nodes, Comparisons.byProperty(layers));

    int gaps;
    // gaps starts at the smallest layer, so that layer becomes 0, and each jump larger than one
    // adds the missing layers. Example: layers 1, 1, 3, 6 become 0, 0, 1, 2, and the result is 3.
    int previous = gaps = layers.getInt(nodes[0]);
    for (int k = 0; k < nodes.length; k++) {
      int current = layers.getInt(nodes[k]);
      if (current - previous > 1) {
        gaps += current - previous - 1;
      }
      output.put(nodes[k], current - gaps);
      previous = current;
    }
    // previous holds the largest original layer, so this is its new value plus one.
    return previous - gaps + 1;
  }

  @Override
  public final int measure(LayoutGraph graph, NodeMap layers, EdgeList edgeList) {
    // With enabled false, none of the steps below run; layoutIterated does its own group and root
    // handling.
    if (!this.enabled) {
      return layoutIterated(graph, layers);
    }

    GraphRemover remover = new GraphRemover(graph);
    SequenceGraph grouping = (SequenceGraph)graph.getProperty("groupingSupport").getValue(graph);
    NodeCursor nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 node = nodeCursor.node();
      if (grouping.isGroupNode(node)) {
        remover.removeNode(node);
      }
      nodeCursor.advance();
    }
    Node2 root = graph.createNode();
    nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 node = nodeCursor.node();
      // The node != root test matters because the new root has no in-edges yet and would otherwise
      // get an edge to itself.
      if ((node != root) && (node.inDegree == 0)) {
        graph.addEdge(root, node);
      }
      nodeCursor.advance();
    }
    int layerCount;
    if (!this.exact)
    {
      int[] remainingIn = new int[graph.nodes.count];
      NodeList ready = new NodeList();
      boolean[] placed = new boolean[graph.nodes.count];
      int nextRank = 0;

      nodeCursor = graph.nodes.cursor();
      while (nodeCursor.hasNext()) {
        Node2 node = nodeCursor.node();
        remainingIn[node.index()] = node.inDegree;
        // Only the root starts ready, because every other node without in-edges has just received
        // an edge from it.
        if (remainingIn[node.index()] == 0) {
          ready.add(node);
        }
        nodeCursor.advance();
      }
      while (!ready.isEmpty()) {
        ListNode2 best = null;
        int bestScore = Integer.MAX_VALUE;
        for (ListNode2 entry = ready.head; entry != null; entry = entry.next) {
          Node2 candidate = (Node2)entry.value;
          int score = 0;

          boolean[] reached = new boolean[graph.nodes.count];

          // Here the sibling group comes from collectCandidates, which gathers the same nodes as
          // the inline code in layoutNodes.
          NodeList group = collectCandidates(graph, candidate, placed);

          NodeCursor cursor = group.cursor();
          while (cursor.hasNext()) {
            score += markReachable(cursor.node(), reached);

            cursor.advance();
          }

          cursor = graph.nodes.cursor();
          while (cursor.hasNext()) {
            Node2 node = cursor.node();
            if (placed[node.index()]) {
              reached[node.index()] = true;
            }
            cursor.advance();
          }
          boolean[] covered = new boolean[graph.nodes.count];
          for (int k = 0; k < reached.length; k++) {
            covered[k] = placed[k] || reached[k];
          }
          boolean[] backReached = new boolean[graph.nodes.count];
          cursor = graph.nodes.cursor();
          while (cursor.hasNext()) {
            Node2 node = cursor.node();
            if (reached[node.index()]) {
              score += markReachableBackward(node, covered, backReached);

              for (int k = 0; k < backReached.length; k++) {
                covered[k] = covered[k] || backReached[k];
              }
            }
            cursor.advance();
          }
          EdgeCursor edgeCursor = graph.edges.cursor();
          while (edgeCursor.hasNext()) {
            Edge edge = edgeCursor.edge();
            if ((edge.source != root) &&
              placed[edge.source.index()] && !placed[edge.target.index()]) {
              Node2 target = edge.target;
              boolean[] ancestors = new boolean[graph.nodes.count];
              markReachableBackward(target, placed, ancestors);
              if (ancestors[candidate.index()]) {
                // Example: with 10 nodes, a candidate upstream of such an edge that scores 14
                // drops to 4 and beats an unrelated candidate scoring 6.
                score -= graph.nodes.count;
                break;
              }
            }
            edgeCursor.advance();
          }

          if (score < bestScore) {
            bestScore = score;
            best = entry;
          }
        }
        // best is never null here, because ready is not empty and every score is below
        // Integer.MAX_VALUE.
        Node2 chosen = (Node2)best.value;
        ready.unlink(best);
        chosen.index();

        Edge edge = chosen.firstOut;
        while (edge != null) {
          if (--remainingIn[edge.target.index()] == 0) {
            ready.add(edge.target);
          }
          edge = edge.nextOut;
        }
        placed[chosen.index()] = true;
        layers.put(chosen, nextRank++);
      }
      nodeCursor = graph.nodes.cursor();
      while (nodeCursor.hasNext()) {
        nodeCursor.node();
        nodeCursor.advance();
      }
      layerCount = graph.nodes.count + 1;
    } else {
      BoundedLayerer boundedLayerer = new BoundedLayerer();
      graph.setLocation(root, 0.0D, -1.7976931348623157E+308D);
      layerCount = boundedLayerer.measure(graph, layers, edgeList);
    }

    NodeMap heights = Containers.fromInts(new int[graph.nodes.count]);
    nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      computeHeight(heights, nodeCursor.node(), layers);
      nodeCursor.advance();
    }
    NodeMap reachCounts = Containers.fromInts(new int[graph.nodes.count]);
    nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 node = nodeCursor.node();
      NodeList start = new NodeList(node);
      NodeList reachable = BiconnectedUtil.reachable(graph, start, Integer.MAX_VALUE, 1);

      reachCounts.put(node, reachable.size());

      nodeCursor.advance();
    }
    // The comparator reads layers and reachCounts during sorting, which ends before any move, so
    // the queue order reflects the ranks from the ordering step.
    PrimaryThenSecondaryComparator comparator = new PrimaryThenSecondaryComparator(this, layers, reachCounts);

    NodeList queue = new NodeList(graph.toArray());
    queue.sort(comparator);
    PropertyReader sourceGroups = graph.getProperty(GroupingKeys.sourceGroupIdKey);
    PropertyReader targetGroups = graph.getProperty(GroupingKeys.targetGroupIdKey);
    while (!queue.isEmpty()) {
      Node2 node = queue.pollFirst();
      int rank = layers.getInt(node);

      // The array has layerCount slots, so every layer a node or an edge span holds must be below
      // that count.
      int[] layerLoad = new int[layerCount];
      nodeCursor = graph.nodes.cursor();
      while (nodeCursor.hasNext()) {
        layerLoad[layers.getInt(nodeCursor.node())] += 1;
        nodeCursor.advance();
      }
      EdgeCursor edgeCursor = graph.edges.cursor();
      while (edgeCursor.hasNext())
      {
        Edge edge = edgeCursor.edge();
        if ((edge.source != root) &&
          ((sourceGroups == null) || (targetGroups == null) ||
          ((sourceGroups.getValue(edge) != targetGroups.getValue(edge)) &&
          ((sourceGroups.getValue(edge) == null) ||
          !sourceGroups.getValue(edge).equals(targetGroups.getValue(edge)))))) {
          int from = Math.min(layers.getInt(edge.source), layers.getInt(edge.target)) + 1;

          int to = Math.max(layers.getInt(edge.source), layers.getInt(edge.target)) - 1;
          for (int layer = from; layer <= to; layer++) {
            layerLoad[layer] += 1;
          }
        }
        edgeCursor.advance();
      }

      Map groupBounds = new HashMap<>();
      collectEquivalenceBounds(graph, layers, groupBounds);
      for (Map.Entry entry : (Set<Map.Entry>) groupBounds.entrySet()) {
        int[] bounds = (int[])entry.getValue();

        int from = bounds[0];
        int to = bounds[1];
        for (int layer = from; layer <= to; layer++) {
          layerLoad[layer] += 1;
        }

      }

      int limit = this.threshold;

      int lowest = -1;
      for (Edge edge = node.firstIn; edge != null; edge = edge.nextIn) {
        lowest = Math.max(layers.getInt(edge.source), lowest);
      }
      int load;
      // A node whose predecessors include one on layer rank-1 cannot move, because the loop starts
      // at rank-1 and requires layer > lowest.
      for (int layer = rank - 1; (layer > lowest) &&
        (((load = layerLoad[layer]) < limit) || ((load >= limit) &&
        (!hasForcedParent(node, layers, root)))); layer--)
      {
        layers.put(node, layer);
      }

    }

    // The downward pass reuses layerCount and still sees the root, whose out-edges stay out of the
    // spanning-edge load.
    orderAllLayers(graph, layers, layerCount, root);
    graph.removeNode(root);
    nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 node = nodeCursor.node();
      layers.put(node, layers.getInt(node) - 1);
      nodeCursor.advance();
    }
    nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      layers.getInt(nodeCursor.node());

      nodeCursor.advance();
    }
    int compacted = compactLayer(graph, layers, layers);
    remover.pruneNodesAndEdges();
    // Returns the compacted count itself; for layers 1, 1, 3, 6 after the shift, this is 3.
    return compacted;
  }

  // Repeats the incremental pass as long as it reduces the number of layers
  private int layoutIterated(LayoutGraph graph, NodeMap layers)
  {
    // The first pass builds layers from scratch; each later pass starts from the layers the
    // previous one wrote. Counts of 7, 5 and 5 stop after the third pass and return 5; the loop
    // must end because the count is a positive integer that falls every round.
    int previous = layoutPass(graph, layers, false);
    int current = layoutPass(graph, layers, true);
    while (previous > current) {
      previous = current;
      current = layoutPass(graph, layers, true);
    }
    return current;
  }

  /**
   * Keeps only shortest-path edges, ranks nodes by countDescendants, and gives each node its own
   * layer, either in CycleChecker order or by shifting the previous layers down one. It then runs
   * only the upward pass, with no downward pass and no compaction, and returns the largest layer
   * plus one.
   */
  private int layoutPass(LayoutGraph graph, NodeMap layers, boolean reuseLayers)
  {
    int layerCount = 0;

    GraphRemover remover = new GraphRemover(graph);
    SequenceGraph grouping = (SequenceGraph)graph.getProperty("groupingSupport").getValue(graph);
    NodeCursor nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 node = nodeCursor.node();
      if (grouping.isGroupNode(node)) {
        remover.removeNode(node);
      }
      nodeCursor.advance();
    }
    PropertyStore rootEdges = Containers.newFlagMap();
    Node2 root = graph.createNode();
    nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 node = nodeCursor.node();
      if ((node != root) && (node.inDegree == 0)) {
        rootEdges.put(graph.addEdge(root, node), true);
      }

      nodeCursor.advance();
    }

    PropertyReader sourceGroups = graph.getProperty(GroupingKeys.sourceGroupIdKey);
    // Back arcs are collected while the root edges are present, but are removed only after the
    // shortest paths are computed.
    EdgeList backArcs = BiconnectedUtil.collectBackArcs(graph);
    Map groupSizes = new HashMap<>();
    nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 node = nodeCursor.node();
      Object groupId;
      if ((sourceGroups != null) &&
        ((groupId = sourceGroups.getValue(node)) != null)) {
        Integer size;
        if ((size = (Integer)groupSizes.get(groupId)) != null)
          groupSizes.put(groupId, new Integer(size.intValue() + 1));
        else {
          groupSizes.put(groupId, new Integer(1));
        }
      }
      nodeCursor.advance();
    }

    // Edges of grouped nodes weigh less the larger their group
    PropertyStore weights = Containers.newFlagMap();
    nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 node = nodeCursor.node();
      Object groupId;
      if ((sourceGroups != null) &&
        ((groupId = sourceGroups.getValue(node)) != null)) {
        Integer size = (Integer)groupSizes.get(groupId);

        EdgeCursor edgeCursor = node.outEdges();
        while (edgeCursor.hasNext()) {
          Edge edge = edgeCursor.edge();
          if (size != null)
            weights.put(edge, 1.0D / size.doubleValue());
          else
            weights.put(edge, 1.0D);
          edgeCursor.advance();
        }
      }
      nodeCursor.advance();
    }
    EdgeList pathEdges = PathFinder.shortestPaths(graph, weights);
    while (!backArcs.isEmpty()) {
      graph.removeEdge((Edge)backArcs.pollFirst());
    }

    EdgeCursor pathCursor = pathEdges.cursor();
    while (pathCursor.hasNext()) {
      if (pathCursor.edge().graph == null)
        pathEdges.remove(pathCursor);
      pathCursor.advance();
    }

    // Every edge still in the graph that is not a kept path edge goes to the remover before
    // ranking, so assignRanks only follows path edges.
    EdgeList otherEdges = new EdgeList(graph.edges.cursor());
    otherEdges.removeAll(pathEdges);

    remover.removeEdgeList(otherEdges);

    NodeMap ranks = Containers.fromInts(new int[graph.nodes.count]);
    // Ranks are descendant counts over the reduced edge set; graph.reorder then sorts the node
    // sequence by them.
    assignRanks(graph, ranks);

    graph.reorder(null, Comparisons.sortedBy(ranks));

    remover.pruneEdges();
    if (!reuseLayers)
    {
      // A fresh pass reverses the CycleChecker order and hands out consecutive layers 0, 1, 2 and
      // so on, so each node starts alone and layerCount ends as the number of nodes in that order.
      NodeList order = CycleChecker.order(graph);
      order.reverse();
      NodeCursor orderCursor = order.cursor();
      while (orderCursor.hasNext()) {
        layers.put(orderCursor.node(), layerCount++);
        orderCursor.advance();
      }
    }
    else {
      // When layers are reused, the root is set to -1 and the loop adds one to every node, the
      // root included. The root lands on 0, earlier layers 0..4 become 1..5, and layerCount
      // becomes 6.
      layers.put(root, -1);
      layerCount = 0;
      nodeCursor = graph.nodes.cursor();
      while (nodeCursor.hasNext()) {
        layers.put(nodeCursor.node(), layers.getInt(nodeCursor.node()) + 1);

        layerCount = Math.max(layerCount, layers.getInt(nodeCursor.node()));

        nodeCursor.advance();
      }
      layerCount++;
    }
    NodeMap heights = Containers.fromInts(new int[graph.nodes.count]);

    nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      computeHeight(heights, nodeCursor.node(), layers);

      nodeCursor.advance();
    }

    // FallbackPairComparator orders the upward moves using layers and the descendant ranks.
    FallbackPairComparator comparator = new FallbackPairComparator(this, layers, ranks);

    NodeList queue = new NodeList(graph.toArray());
    queue.sort(comparator);
    PropertyReader edgeSourceGroups = graph.getProperty(GroupingKeys.sourceGroupIdKey);
    PropertyReader edgeTargetGroups = graph.getProperty(GroupingKeys.targetGroupIdKey);
    while (!queue.isEmpty()) {
      Node2 node = queue.pollFirst();
      int rank = layers.getInt(node);

      int[] layerLoad = new int[layerCount];
      nodeCursor = graph.nodes.cursor();
      while (nodeCursor.hasNext()) {
        layerLoad[layers.getInt(nodeCursor.node())] += 1;
        nodeCursor.advance();
      }
      EdgeCursor edgeCursor = graph.edges.cursor();
      while (edgeCursor.hasNext())
      {
        Edge edge = edgeCursor.edge();
        if ((edge.source != root) &&
          ((edgeSourceGroups == null) || (edgeTargetGroups == null) ||
          ((edgeSourceGroups.getValue(edge) != edgeTargetGroups.getValue(edge)) &&
          ((edgeSourceGroups.getValue(edge) == null) ||
          !edgeSourceGroups.getValue(edge).equals(edgeTargetGroups.getValue(edge)))))) {
          int from = Math.min(layers.getInt(edge.source), layers.getInt(edge.target)) + 1;

          int to = Math.max(layers.getInt(edge.source), layers.getInt(edge.target)) - 1;
          for (int layer = from; layer <= to; layer++) {
            layerLoad[layer] += 1;
          }
        }
        edgeCursor.advance();
      }
      Map groupBounds = new HashMap<>();
      collectEquivalenceBounds(graph, layers, groupBounds);
      for (Map.Entry entry : (Set<Map.Entry>) groupBounds.entrySet()) {
        int[] bounds = (int[])entry.getValue();

        int from = bounds[0];
        int to = bounds[1];
        for (int layer = from; layer <= to; layer++) {
          layerLoad[layer] += 1;
        }

      }

      int limit = this.threshold;

      int lowest = -1;
      for (Edge edge = node.firstIn; edge != null; edge = edge.nextIn) {
        lowest = Math.max(layers.getInt(edge.source), lowest);
      }
      int load;
      // Uses the same upward rule as measure; in this pass no downward move follows.
      for (int layer = rank - 1; (layer > lowest) &&
        (((load = layerLoad[layer]) < limit) || ((load >= limit) &&
        (!hasForcedParent(node, layers, root)))); layer--)
      {
        layers.put(node, layer);
      }
    }

    int maxLayer = 0;
    graph.removeNode(root);

    nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      Node2 node = nodeCursor.node();
      layers.put(node, layers.getInt(node) - 1);
      nodeCursor.advance();
    }
    remover.pruneNodesAndEdges();
    // maxLayer is computed only after pruneNodesAndEdges, over whatever nodes the graph then
    // holds.
    nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      maxLayer = Math.max(maxLayer, layers.getInt(nodeCursor.node()));
      nodeCursor.advance();
    }
    // Empty layers are not closed here, so nodes on layers 0 and 2 give a result of 3; an empty
    // graph gives 1.
    return maxLayer + 1;
  }

  /**
   * Returns true when at least capacity nodes sit on the given layer; a capacity of 0 or less
   * always counts as full.
   */
  private static boolean isLayerFull(Graph graph, PropertyReader layers, int layer, int capacity) {
    int count = 0;

    NodeCursor nodeCursor = graph.nodes.cursor();
    while (nodeCursor.hasNext()) {
      if (layers.getInt(nodeCursor.node()) == layer) {
        count++;
      }
      nodeCursor.advance();
    }

    if (count >= capacity) {
      return true;
    }

    return false;
  }

  @Override
  public final void apply(LayoutGraph graph, LayerList layerList, EdgeVertexMapper mapper)
  {
    // Takes no layering steps itself: each call builds a new LayeringPhase around this instance,
    // which does the work.
    new LayeringPhase(this).apply(graph, layerList, mapper);
  }
}
