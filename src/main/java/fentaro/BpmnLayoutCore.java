/*
 * Assigns every node of a layout graph to a layer by solving a weighted minimum-cost ranking,
 * where BPMN edge and node types decide how strongly each connection ties its two ends together.
 * apply first reverses a cut of the type-4 edges chosen with NodeRanker and GraphCuts, then
 * replaces some edges with dummy nodes, links each node without predecessors to a temporary hub,
 * and hands per-edge weights and minCosts values to MinCostSolver. Afterwards it deletes the added
 * nodes, reverses the cut edges back, moves alignable nodes onto a neighbour's rank, compresses
 * ranks into consecutive levels and fills the LayerList. Several private helpers hold the same
 * steps as separate methods.
 */
package fentaro;

import java.util.Arrays;

public final class BpmnLayoutCore implements LayeringStrategy {

  /**
   * Cut weight for an edge whose source has a larger NodeRanker rank than its target; every other
   * edge gets reverseEdgeWeight, 5.0, so it costs five times as much for the cut to select.
   */
  private static double forwardEdgeWeight = 1.0;

  private static double reverseEdgeWeight = 5.0;

  /**
   * minCosts value for both dummy edges of a type-6 edge and for the extra sibling links; equal to
   * noPenalty.
   */
  private static int minimumCost = 0;

  /**
   * minCosts value for the two dummy edges that replace a type-5 edge.
   */
  private static int noPenalty = 0;

  /**
   * minCosts value for every edge handled by the general branch of apply, whether it is replaced
   * by a dummy pair or kept.
   */
  private static int unitCost = 1;

  /**
   * Weight of each dummy edge built for a type-6 edge, including the extra sibling links.
   */
  private static int doubleCost = 2;

  /**
   * Weight of each of the two dummy edges built for a type-5 edge.
   */
  private static int tripleCost = 3;

  /**
   * Weight of an edge that stays in the network when its ends do not map to one shared associated
   * node.
   */
  private static int bendCost = 3;

  /**
   * Weight of the dummy pair for a simple edge between different parents, and of a kept edge whose
   * ends map to the same associated node.
   */
  private static int crossCost = 5;

  /**
   * Only while true does apply give the hub edge of an event node without predecessors weight 100
   * instead of 0.
   */
  private boolean reverseMode = false;

  private boolean getReverseMode() {
    return reverseMode;
  }

  private void setReverseMode(final boolean reverseMode) {
    this.reverseMode = reverseMode;
  }

  /**
   * Reverses a cut of the type-4 edges and records each reversed edge in edges, which is cleared
   * first so it lists only this run's reversals. Edges of every other type are handed to the
   * remover before ranking, and the remover's prune call is the last step.
   */
  private static void prepareLayout(final LayoutGraph graph, final EdgeList edges) {
    edges.clear();
    final GraphRemover remover = new GraphRemover(graph);
    {
      final EdgeCursor cursor = graph.edges.cursor();
      while (cursor.hasCurrent()) {
        final Edge edge;
        // getEdgeType returns 4 for an untyped edge whose endpoints are not of type 10, as well as
        // for edges stored as type 4.
        if (getEdgeType((edge = cursor.current()), graph) != 4) {
          remover.removeEdge(edge);
        }
        cursor.advance();
      }
    }
    final PropertyStore store = graph.createStore();
    {
      final NodeList sources = new NodeList();
      {
        final NodeIterator nodes = graph.nodes.cursor();
        while (nodes.hasNext()) {
          final Node2 node;
          // Nodes with no incoming edges seed the ranking.
          if ((node = nodes.current()).inDegree == 0) {
            sources.add(node);
          }
          nodes.advance();
        }
      }
      final NodeMap rank = graph.createNodeMap();
      NodeRanker.rank(graph, sources, true, rank);
      {
        final EdgeCursor cursor = graph.edges.cursor();
        while (cursor.hasCurrent()) {
          final Edge edge = cursor.current();
          // Example: source rank 3 and target rank 1 give weight 1.0; ranks 2 and 2, or source 1
          // and target 3, give 5.0.
          if (rank.getInt(edge.source) > rank.getInt(edge.target)) {
            store.put(edge, forwardEdgeWeight);
          } else {
            store.put(edge, reverseEdgeWeight);
          }
          cursor.advance();
        }
      }
      graph.releaseNodeMap(rank);
    }
    final PropertyStore store2 = graph.createStore();
    GraphCuts.computeCut(graph, store2, store);
    {
      final EdgeCursor cursor = graph.edges.cursor();
      while (cursor.hasCurrent()) {
        final Edge edge = cursor.current();
        // store2 holds the cut result; each flagged edge is reversed in place and remembered so
        // the reversal can be undone later, as apply does with its own list.
        if (store2.getBoolean(edge)) {
          graph.reverseEdge(edge);
          edges.add(edge);
        }
        cursor.advance();
      }
    }
    graph.releaseStore(store2);
    graph.releaseStore(store);
    remover.pruneNodesAndEdges();
  }

  /**
   * Checks if the specified node is an event node without incoming edges.
   *
   * @param node  the node
   * @param graph the graph
   * @return {@code true} if the specified node is of type event and has no incoming edges,
   * {@code false} otherwise
   */
  private static boolean isEventNode(final Node2 node, final LayoutGraph graph) {
    if ((getNodeType(node, graph) == 7) && (node.inDegree == 0)) {
      return true;
    }
    return false;
  }

  /**
   * Reads the BPMN node-type integer stored for the node; when the graph has no such property at
   * all, every node gets 3.
   */
  private static int getNodeType(final Node2 node, final LayoutGraph graph) {
    final PropertyReader reader;
    if ((reader = graph.getProperty(
        "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY")) != null) {
      return reader.getInt(node);
    }
    return 3;
  }

  /**
   * Resolves an edge's BPMN type from the edge's own property, then from the original edge that
   * ORIG_EDGES maps it to, then by default; a stored 0 counts as absent at each step. Example: an
   * untyped edge from a type-3 node to a type-10 node returns 6, while one between two type-3
   * nodes returns 4.
   */
  private static int getEdgeType(final Edge edge, final LayoutGraph graph) {
    int ty = 0;
    {
      final PropertyReader reader;
      // The conditional reduces to ty != 0, so a zero entry falls through to the ORIG_EDGES lookup
      // with ty still 0, and the value is read a second time on success.
      if (((reader = graph.getProperty(
          "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY")) != null) &&
          (((ty = reader.getInt(edge)) != 0) ? true : (ty != 0))) {
        ty = reader.getInt(edge);
      } else {
        final PropertyReader reader2;
        if (((reader2 = graph.getProperty(
            "y.layout.hierarchic.incremental.ConstraintIncrementalLayerer.ORIG_EDGES")) != null) &&
            reader2.get(edge) != null) {
          final Edge origEdge;
          {
            final PropertyReader reader3;
            // The type property is looked up on the original edge's own graph rather than on
            // graph, since the original edge belongs there.
            if (((reader3 = (origEdge = (Edge) reader2.get(
                edge)).graph
                .getProperty(
                    "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY")) !=
                null) &&
                (((ty = reader3.getInt(origEdge)) != 0) ? true : (ty != 0))) {
              ty = reader3.getInt(origEdge);
            }
          }
        }
      }
    }
    // No lookup gave a nonzero type, so the default depends on whether either endpoint is of node
    // type 10.
    if (ty == 0) {
      if ((getNodeType(edge.source, graph) != 10) &&
          (getNodeType(edge.target, graph) != 10)) {
        return 4;
      } else {
        return 6;
      }
    }
    return ty;
  }

  /**
   * Returns the first node in graph order that shares the given node's PARENT_DPKEY entry, whose
   * LayerKey value is not MARKER and that the group property does not flag, or null if none. The
   * three properties are dereferenced without null checks, so each must be registered on graph
   * before calling.
   */
  private static Node2 findSiblingNode(final Node2 node,
      final LayoutGraph graph) {
    final PropertyReader groupKeys = graph.getProperty(GroupingKeys.GROUP_DPKEY);
    final NodeMap layerMap = (NodeMap) graph.getProperty(
        LayerKey.DPKEY);
    final NodeMap parentMap;
    // A null parent entry matches every other node whose entry is also null.
    final Node2 parent = (Node2) (parentMap = (NodeMap) graph
        .getProperty(EdgeEndpointAligner.PARENT_DPKEY))
        .get(node);
    final NodeIterator nodes = graph.nodes.cursor();
    while (nodes.hasNext()) {
      final Node2 other = nodes.current();
      if ((node != other) && (parentMap.get(other) == parent) &&
          (layerMap.getInt(other) != LayerKey.MARKER) &&
          !groupKeys.getBoolean(other)) {
        return other;
      }
      nodes.advance();
    }
    return null;
  }

  /**
   * Computes ranks on graph, then records them in layers: one layer per distinct final rank,
   * holding the nodes of that rank. graph is modified during the run, but added nodes are deleted
   * and cut edges reversed back before layers are filled. mapper supplies edge kinds for
   * straightening and associated nodes for weighting kept edges.
   */
  @Override
  public final void apply(final LayoutGraph graph,
      final LayerList layers, final EdgeVertexMapper mapper) {
    // Checked once; when node types exist, a kept edge gets the higher weight only if its shared
    // associated node is of type 8.
    final boolean hasNodeType = graph
        .getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY") != null;
    final EdgeList reversed = new EdgeList();
    final EdgeList reversedAlias = reversed;
    final LayoutGraph graphAlias = graph;
    // This block repeats prepareLayout step for step, collecting its reversals in reversed.
    reversedAlias.clear();
    final GraphRemover remover = new GraphRemover(graphAlias);
    {
      final EdgeCursor cursor = graphAlias.edges.cursor();
      while (cursor.hasCurrent()) {
        final Edge edge;
        if (getEdgeType((edge = cursor.current()), graphAlias) != 4) {
          remover.removeEdge(edge);
        }
        cursor.advance();
      }
    }
    final PropertyStore store = graphAlias.createStore();
    {
      final NodeList sources = new NodeList();
      {
        final NodeIterator nodes = graphAlias.nodes.cursor();
        while (nodes.hasNext()) {
          final Node2 node;
          if ((node = nodes.current()).inDegree == 0) {
            sources.add(node);
          }
          nodes.advance();
        }
      }
      final NodeMap rank = graphAlias.createNodeMap();
      NodeRanker.rank(graphAlias, sources, true, rank);
      {
        final EdgeCursor cursor = graphAlias.edges.cursor();
        while (cursor.hasCurrent()) {
          final Edge edge = cursor.current();
          if (rank.getInt(edge.source) > rank.getInt(edge.target)) {
            store.put(edge, forwardEdgeWeight);
          } else {
            store.put(edge, reverseEdgeWeight);
          }
          cursor.advance();
        }
      }
      graphAlias.releaseNodeMap(rank);
    }
    final PropertyStore store2 = graphAlias.createStore();
    GraphCuts.computeCut(graphAlias, store2, store);
    {
      final EdgeCursor cursor = graphAlias.edges.cursor();
      while (cursor.hasCurrent()) {
        final Edge edge = cursor.current();
        if (store2.getBoolean(edge)) {
          graphAlias.reverseEdge(edge);
          reversedAlias.add(edge);
        }
        cursor.advance();
      }
    }
    graphAlias.releaseStore(store2);
    graphAlias.releaseStore(store);
    remover.pruneNodesAndEdges();
    // Second stage builds the cost network: weights and minCosts hold per-edge values for
    // MinCostSolver, remover2 collects original edges replaced by dummies, and added collects
    // every node to delete afterwards.
    final PropertyStore weights = graph.createStore();
    final PropertyStore minCosts = graph.createStore();
    final GraphRemover remover2 = new GraphRemover(graph);
    // The array is taken before any dummy exists, so edges created in this loop are never visited
    // by it.
    final Edge[] allEdges = graph.getEdgeArray();
    final NodeList added = new NodeList();
    for (int index = 0; index < allEdges.length; ++index) {
      final Edge edge;
      final int kind;
      // Type 5: the edge is removed and both of its ends point to a new dummy node instead, each
      // link with weight 3 and minCosts value 0.
      if ((kind = getEdgeType((edge = allEdges[index]), graph)) == 5) {
        final Node2 dummy = graph.createNode();
        added.add(dummy);
        final Edge d1 = graph.createEdge(edge.source, dummy);
        weights.put(d1, tripleCost);
        minCosts.put(d1, noPenalty);
        final Edge d2 = graph.createEdge(edge.target, dummy);
        weights.put(d2, tripleCost);
        minCosts.put(d2, noPenalty);
        remover2.removeEdge(edge);
      } else {
        // Type 6 is handled like type 5 but with weight 2; in addition, an endpoint whose LayerKey
        // value is MARKER is tied through another dummy to a sibling from findSiblingNode.
        if (kind == 6) {
          final Node2 dummy = graph.createNode();
          added.add(dummy);
          final Edge d1 = graph.createEdge(edge.source, dummy);
          weights.put(d1, doubleCost);
          minCosts.put(d1, minimumCost);
          final Edge d2 = graph.createEdge(edge.target, dummy);
          weights.put(d2, doubleCost);
          minCosts.put(d2, minimumCost);
          remover2.removeEdge(edge);
          final NodeMap layerMap;
          // The layer map is fetched inside this condition, which always runs, so it is also set
          // for the source check below.
          if ((layerMap = (NodeMap) graph
              .getProperty(LayerKey.DPKEY)).getInt(edge.target) == LayerKey.MARKER) {
            final Node2 other;
            // For a MARKER target the extra dummy joins the edge's source with the target's
            // sibling.
            if ((other = findSiblingNode(edge.target, graph)) != null) {
              final Node2 dummy2 = graph.createNode();
              added.add(dummy2);
              final Edge d3 = graph.createEdge(edge.source, dummy2);
              weights.put(d3, doubleCost);
              minCosts.put(d3, minimumCost);
              final Edge d4 = graph.createEdge(other, dummy2);
              weights.put(d4, doubleCost);
              minCosts.put(d4, minimumCost);
            }
          }
          final Node2 other2;
          // For a MARKER source the extra dummy joins the source with the source's own sibling.
          if ((layerMap.getInt(edge.source) == LayerKey.MARKER) &&
              ((other2 = findSiblingNode(edge.source, graph)) != null)) {
            final Node2 dummy3 = graph.createNode();
            added.add(dummy3);
            final Edge d3 = graph.createEdge(edge.source, dummy3);
            weights.put(d3, doubleCost);
            minCosts.put(d3, minimumCost);
            final Edge d4 = graph.createEdge(other2, dummy3);
            weights.put(d4, doubleCost);
            minCosts.put(d4, minimumCost);
          }
        } else {
          // Every other type, including the default 4: the edge counts as simple only if all
          // checks below pass, comparing endpoints by their PARENT_DPKEY entries.
          boolean simple = true;
          final NodeMap endMap;
          final Node2 sourceMapped = (Node2) (endMap = (NodeMap) graph
              .getProperty(
                  EdgeEndpointAligner.PARENT_DPKEY)).get(
              edge.source);
          final Node2 targetMapped = (Node2) endMap.get(edge.target);
          {
            // Not simple if a successor of the target has the same parent as the source.
            final EdgeCursor inCursor = edge.target.outEdges();
            while (simple && inCursor.hasCurrent()) {
              if (sourceMapped == endMap.get(inCursor.current().target)) {
                simple = false;
              }
              inCursor.advance();
            }
          }
          {
            // Not simple if a predecessor of the source has the same parent as the target.
            final EdgeCursor outCursor = edge.source.inEdges();
            while (simple && outCursor.hasCurrent()) {
              if (targetMapped == endMap.get(outCursor.current().source)) {
                simple = false;
              }
              outCursor.advance();
            }
          }
          {
            // Not simple if another outgoing edge of the source reaches a node with the target's
            // parent.
            final EdgeCursor siblingCursor = edge.source.outEdges();
            while (simple && siblingCursor.hasCurrent()) {
              if ((siblingCursor.current() != edge) &&
                  (targetMapped ==
                   endMap.get(siblingCursor.current().target))) {
                simple = false;
              }
              siblingCursor.advance();
            }
          }
          // Branching at either end rules it out, since the source must have one outgoing and the
          // target one incoming edge.
          if ((edge.source.outDegree > 1) || (edge.target.inDegree > 1)) {
            simple = false;
          }
          // An alignable node type at either end also rules it out.
          if (NodeTypes.isAlignable(getNodeType(
              edge.source, graph)) ||
              NodeTypes.isAlignable(getNodeType(
                  edge.target, graph))) {
            simple = false;
          }
          // A simple edge whose ends have different parents is replaced by a dummy pair of weight
          // 5 and minCosts value 1; otherwise the edge stays and is weighted below.
          if (simple && (targetMapped != sourceMapped)) {
            final Node2 dummy = graph.createNode();
            added.add(dummy);
            final Edge d1 = graph.createEdge(edge.source, dummy);
            weights.put(d1, crossCost);
            minCosts.put(d1, unitCost);
            final Edge d2 = graph.createEdge(edge.target, dummy);
            weights.put(d2, crossCost);
            minCosts.put(d2, unitCost);
            remover2.removeEdge(edge);
          } else {
            // Same test as connectsSameNode: weight 5 when both ends map through mapper to one
            // non-null associated node, which must be type 8 if node types exist, and weight 3
            // otherwise; both keep minCosts value 1.
            final boolean checkType = hasNodeType;
            final EdgeVertexMapper mapperAlias = mapper;
            final LayoutGraph graphAlias2 = graph;
            final Edge edgeAlias = edge;
            final Node2 srcNode = mapperAlias.getNodeInfo(edgeAlias.source).getAssociatedNode();
            final Node2 tgtNode = mapperAlias.getNodeInfo(edgeAlias.target).getAssociatedNode();
            if ((srcNode != null) && (tgtNode != null) &&
                (srcNode == tgtNode) &&
                (!checkType || (getNodeType(srcNode, graphAlias2) == 8))) {
              weights.put(edge, crossCost);
              minCosts.put(edge, unitCost);
            } else {
              weights.put(edge, bendCost);
              minCosts.put(edge, unitCost);
            }
          }
        }
      }
    }
    {
      // a common root connected to all nodes without incoming edges
      final Node2 hub = graph.createNode();
      // The hub joins the added list so it is deleted together with the dummies after solving.
      added.add(hub);
      final NodeIterator nodes = graph.nodes.cursor();
      while (nodes.hasNext()) {
        final Node2 other;
        // Dummy nodes already have two incoming edges, so only original nodes without predecessors
        // get a hub link, always with minCosts value 0.
        if (((other = nodes.current()) != hub) && (other.inDegree == 0)) {
          final int weight;
          // Example: with reverseMode true, a type-7 node without predecessors gets a hub edge of
          // weight 100; every other source, and every source when reverseMode is false, gets
          // weight 0.
          if ((weight = (reverseMode && isEventNode(other, graph)) ? 100 : 0) !=
              0) {
            final Edge spoke = graph.createEdge(hub, other);
            weights.put(spoke, weight);
            minCosts.put(spoke, 0);
          } else {
            final Edge spoke = graph.createEdge(hub, other);
            weights.put(spoke, 0);
            minCosts.put(spoke, 0);
          }
        }
        nodes.advance();
      }
    }
    final NodeMap rankMap = graph.createNodeMap();
    // MinCostSolver fills rankMap with one integer per node, using the added nodes and their edges
    // only during this call.
    MinCostSolver.minCost(graph, rankMap, weights, minCosts);
    {
      // Deleting each added node drops the hub and all dummies before remover2's prune call.
      final NodeIterator addedCursor = added.cursor();
      while (addedCursor.hasNext()) {
        graph.deleteNode(addedCursor.current());
        addedCursor.advance();
      }
    }
    remover2.pruneNodesAndEdges();
    {
      // Reversing each recorded cut edge a second time restores the directions it had before the
      // cut.
      final EdgeCursor reversedCursor = reversed.cursor();
      while (reversedCursor.hasCurrent()) {
        graph.reverseEdge(reversedCursor.current());
        reversedCursor.advance();
      }
    }
    {
      // Straightening pass with the same effect as straightenChains: each alignable node that is
      // not an event node takes the first incident edge whose mapper info has kind 0, and the
      // opposite node's other kind-0 edges are classified by rank. Nodes are visited in graph
      // order, so later nodes see earlier moves.
      final NodeIterator nodes = graph.nodes.cursor();
      while (nodes.hasNext()) {
        final Node2 node = nodes.current();
        final Node2 nodeAlias = node;
        final NodeMap rankAlias = rankMap;
        final EdgeVertexMapper mapperAlias2 = mapper;
        final LayoutGraph graphAlias3 = graph;
        if (NodeTypes.isAlignable(getNodeType(node, graphAlias3)) &&
            !isEventNode(
                nodeAlias, graphAlias3)) {
          {
            Edge chosen = null;
            {
              final EdgeCursor chooseCursor = nodeAlias.edges();
              while (chooseCursor.hasCurrent()) {
                final Edge candidate;
                if (isSelectedEdge((candidate = chooseCursor.current()),
                    mapperAlias2)) {
                  chosen = candidate;
                  break;
                }
                chooseCursor.advance();
              }
            }
            if (chosen != null) {
              final Node2 opposite = chosen.opposite(nodeAlias);
              // Here ups counts the opposite node's other kind-0 edges whose far end has the same
              // rank, downs those whose far end is higher, and flats those whose far end is lower.
              int ups = 0;
              int downs = 0;
              int flats = 0;
              {
                final EdgeCursor oc = opposite.outEdges();
                while (oc.hasCurrent()) {
                  final Edge other;
                  if (((other = oc.current()) != chosen) &&
                      isSelectedEdge(other, mapperAlias2)) {
                    final int diff;
                    if ((diff =
                             rankAlias.getInt(other.source) - rankAlias.getInt(other.target)) >
                        0) {
                      ++flats;
                    } else {
                      if (diff == 0) {
                        ++ups;
                      } else {
                        ++downs;
                      }
                    }
                  }
                  oc.advance();
                }
              }
              {
                final EdgeCursor ic = opposite.inEdges();
                while (ic.hasCurrent()) {
                  final Edge other;
                  if (((other = ic.current()) != chosen) &&
                      isSelectedEdge(other, mapperAlias2)) {
                    final int diff;
                    if ((diff =
                             rankAlias.getInt(other.source) - rankAlias.getInt(other.target)) >
                        0) {
                      ++downs;
                    } else {
                      if (diff == 0) {
                        ++ups;
                      } else {
                        ++flats;
                      }
                    }
                  }
                  ic.advance();
                }
              }
              // As target of the chosen edge the node needs fewer than two same-rank edges, at
              // least one higher and at most two lower; as source, higher and lower swap. Example:
              // opposite at rank 2 with one other kind-0 out-edge to rank 4 gives downs 1, so a
              // target node moves to rank 2.
              if ((((chosen.target == nodeAlias) && (ups < 2) && (downs > 0) &&
                  (flats <= 2)) ||
                  ((chosen.source == nodeAlias) && (ups < 2) &&
                      (flats > 0) &&
                      (downs <= 2)))) {
                rankAlias.setInt(nodeAlias, rankAlias.getInt(opposite));
              }
            }
          }
        }
        nodes.advance();
      }
    }
    // Compresses ranks as normalizeRanks does: nodes are sorted by rank and each distinct value
    // becomes the next level. Example: ranks 0, 3, 3, 7 become 0, 1, 1, 2 and levels is 3; an
    // empty graph gives 0 levels.
    final NodeMap rank2 = rankMap;
    final int levels;
    if (graph.nodes.isEmpty()) {
      levels = 0;
    } else {
      final Node2[] ordered;
      Arrays.sort((ordered = graph.nodeArray()), Comparisons.byIntValue(rank2));
      int previous = rank2.getInt(ordered[0]);
      int level = 0;
      for (int index = 0; index < ordered.length; ++index) {
        final int current;
        if ((current = rank2.getInt(ordered[index])) != previous) {
          ++level;
          previous = current;
        }
        rank2.setInt(ordered[index], level);
      }
      levels = level + 1;
    }
    final int count = levels;
    // One layer per level is inserted at indices 0 to levels-1 before any node is added, so
    // getNode finds a layer for every normalized rank.
    for (int index = 0; index < count; ++index) {
      layers.insertNode((byte) 0, index);
    }
    {
      final NodeIterator nodes = graph.nodes.cursor();
      while (nodes.hasNext()) {
        final Node2 node = nodes.current();
        // rankMap now holds normalized levels, so each value indexes an inserted layer.
        layers.getNode(rankMap.getInt(node)).add(node);
        nodes.advance();
      }
    }
    graph.releaseStore(weights);
    graph.releaseStore(minCosts);
    graph.releaseNodeMap(rankMap);
  }

  /**
   * True only when exactly one incident edge has kind-0 mapper info; the scan stops as soon as a
   * second appears, and a node with none gives false.
   */
  private static boolean hasSingleSelectedEdge(final Node2 node,
      final EdgeVertexMapper mapper) {
    int count = 0;
    {
      final EdgeCursor cursor = node.edges();
      while (cursor.hasCurrent()) {
        if (isSelectedEdge(cursor.current(), mapper)) {
          ++count;
          if (count > 1) {
            return false;
          }
        }
        cursor.advance();
      }
    }
    if (count == 1) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * An edge counts when mapper has info for it and that info's kind is 0; missing info gives
   * false.
   */
  private static boolean isSelectedEdge(final Edge edge,
      final EdgeVertexMapper mapper) {
    final TileContext info;
    if (((info = mapper.getEdgeInfo(edge)) != null) &&
        (info.getKind() == 0)) {
      return true;
    }
    return false;
  }

  /**
   * Moves each alignable, non-event node onto the rank of the far end of its first kind-0 edge
   * when that opposite node's other kind-0 edges allow it; rank is updated in place in graph
   * order, so later nodes see earlier moves.
   */
  private static void straightenChains(final LayoutGraph graph,
      final NodeMap rank, final EdgeVertexMapper mapper) {
    final NodeIterator nodes = graph.nodes.cursor();
    while (nodes.hasNext()) {
      final Node2 node = nodes.current();
      final EdgeVertexMapper mapperAlias = mapper;
      final NodeMap rankAlias = rank;
      final LayoutGraph graphAlias = graph;
      final Node2 nodeAlias = node;
      if (NodeTypes.isAlignable(getNodeType(node, graphAlias)) &&
          !isEventNode(
              nodeAlias, graphAlias)) {
        {
          Edge chosen = null;
          {
            final EdgeCursor chooseCursor = nodeAlias.edges();
            while (chooseCursor.hasCurrent()) {
              final Edge candidate;
              if (isSelectedEdge((candidate = chooseCursor.current()),
                  mapperAlias)) {
                chosen = candidate;
                break;
              }
              chooseCursor.advance();
            }
          }
          if (chosen != null) {
            final Node2 opposite = chosen.opposite(nodeAlias);
            // downs counts the opposite node's other kind-0 edges whose far end has a lower rank,
            // ups those whose far end is higher, and flats those at the same rank.
            int ups = 0;
            int downs = 0;
            int flats = 0;
            {
              final EdgeCursor oc = opposite.outEdges();
              while (oc.hasCurrent()) {
                final Edge other;
                if (((other = oc.current()) != chosen) &&
                    isSelectedEdge(other, mapperAlias)) {
                  final int diff;
                  if ((diff =
                           rankAlias.getInt(other.source) - rankAlias.getInt(other.target)) >
                      0) {
                    ++downs;
                  } else {
                    if (diff == 0) {
                      ++flats;
                    } else {
                      ++ups;
                    }
                  }
                }
                oc.advance();
              }
            }
            {
              final EdgeCursor ic = opposite.inEdges();
              while (ic.hasCurrent()) {
                final Edge other;
                if (((other = ic.current()) != chosen) &&
                    isSelectedEdge(other, mapperAlias)) {
                  final int diff;
                  if ((diff =
                           rankAlias.getInt(other.source) - rankAlias.getInt(other.target)) >
                      0) {
                    ++ups;
                  } else {
                    if (diff == 0) {
                      ++flats;
                    } else {
                      ++downs;
                    }
                  }
                }
                ic.advance();
              }
            }
            // As target of the chosen edge the node needs fewer than two same-rank edges, at least
            // one higher and at most two lower; as source, higher and lower swap. Example:
            // opposite at rank 2 with one other kind-0 out-edge to rank 4 gives ups 1, so a target
            // node takes rank 2.
            if ((((chosen.target == nodeAlias) && (flats < 2) && (ups > 0) &&
                (downs <= 2)) ||
                ((chosen.source == nodeAlias) && (flats < 2) &&
                    (downs > 0) &&
                    (ups <= 2)))) {
              rankAlias.setInt(nodeAlias, rankAlias.getInt(opposite));
            }
          }
        }
      }
      nodes.advance();
    }
  }

  /**
   * Applies the straightenChains rule to this node alone and returns right after moving it; a node
   * that is not alignable, is an event node or has no kind-0 edge keeps its rank.
   */
  private static void straightenNode(final Node2 node,
      final LayoutGraph graph, final NodeMap rank,
      final EdgeVertexMapper mapper) {
    if (NodeTypes.isAlignable(
        getNodeType(
            node, graph)) &&
        !isEventNode(node, graph)) {
      {
        Edge chosen = null;
        {
          final EdgeCursor chooseCursor = node.edges();
          while (chooseCursor.hasCurrent()) {
            final Edge candidate;
            if (isSelectedEdge((candidate = chooseCursor.current()), mapper)) {
              chosen = candidate;
              break;
            }
            chooseCursor.advance();
          }
        }
        if (chosen != null) {
          final Node2 opposite = chosen.opposite(node);
          int ups = 0;
          int downs = 0;
          int flats = 0;
          {
            final EdgeCursor oc = opposite.outEdges();
            while (oc.hasCurrent()) {
              final Edge other;
              if (((other = oc.current()) != chosen) &&
                  isSelectedEdge(other, mapper)) {
                final int diff;
                if ((diff = rank.getInt(other.source) - rank.getInt(other.target)) >
                    0) {
                  ++downs;
                } else {
                  if (diff == 0) {
                    ++flats;
                  } else {
                    ++ups;
                  }
                }
              }
              oc.advance();
            }
          }
          {
            final EdgeCursor ic = opposite.inEdges();
            while (ic.hasCurrent()) {
              final Edge other;
              if (((other = ic.current()) != chosen) &&
                  isSelectedEdge(other, mapper)) {
                final int diff;
                if ((diff = rank.getInt(other.source) - rank.getInt(other.target)) >
                    0) {
                  ++ups;
                } else {
                  if (diff == 0) {
                    ++flats;
                  } else {
                    ++downs;
                  }
                }
              }
              ic.advance();
            }
          }
          if ((((chosen.target == node) && (flats < 2) && (ups > 0) &&
              (downs <= 2)) ||
              ((chosen.source == node) && (flats < 2) && (downs > 0) &&
                  (ups <= 2)))) {
            rank.setInt(node, rank.getInt(opposite));
            return;
          }
        }
      }
    }
  }

  /**
   * Renumbers ranks to consecutive levels from 0, keeping their order, and returns the level
   * count. Example: ranks 5, 2, 5 become 1, 0, 1 and 2 is returned; an empty graph returns 0 and
   * leaves rank untouched.
   */
  private static int normalizeRanks(final Graph graph, final NodeMap rank) {
    if (graph.nodes.isEmpty()) {
      return 0;
    }
    final Node2[] ordered;
    Arrays.sort((ordered = graph.nodeArray()), Comparisons.byIntValue(rank));
    int previous = rank.getInt(ordered[0]);
    int level = 0;
    for (int index = 0; index < ordered.length; ++index) {
      final int current;
      if ((current = rank.getInt(ordered[index])) != previous) {
        ++level;
        previous = current;
      }
      rank.setInt(ordered[index], level);
    }
    return level + 1;
  }

  /**
   * True when both endpoints map through mapper to the same non-null associated node and, if
   * checkType is set, that node is of type 8.
   */
  private static boolean connectsSameNode(final Edge edge,
      final LayoutGraph graph, final EdgeVertexMapper mapper,
      final boolean checkType) {
    final Node2 srcNode = mapper.getNodeInfo(edge.source).getAssociatedNode();
    final Node2 tgtNode = mapper.getNodeInfo(edge.target).getAssociatedNode();
    if ((srcNode != null) && (tgtNode != null) && (srcNode == tgtNode) &&
        ((checkType) ? (getNodeType(srcNode, graph) == 8) : true)) {
      return true;
    } else {
      return false;
    }
  }
}
