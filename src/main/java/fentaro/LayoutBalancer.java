/*
 * Computes x coordinates for nodes in layered rows. arrange first runs placeGroups, then builds an
 * auxiliary graph with one node per group. A group is either a chain of nodes that each have one
 * in-edge and one out-edge, or a single other node; group edges link neighbours within a row.
 * Groups are visited in the order CycleChecker.order returns, and each gets one shared center x
 * that clears the right border of every layer it touches. computeCoordinates then runs three
 * rounds of sweeps that pull non-chain nodes toward the median x of their neighbours, never moving
 * any node left.
 */
package fentaro;

import java.util.Comparator;

/**
 * Node placer that joins chains of dummy nodes into groups, places the groups
 * in topological order and then moves each node towards the median position of
 * its neighbours.
 */
public final class LayoutBalancer extends AbstractNodePlacer {

  @Override
  protected final void arrange(final NodeList[] rows, final PropertyReader layerIds) {
    placeGroups(graph, rows);
    final Graph nGraph = new Graph();
    final NodeMap nodeGroups = nGraph.newNodeMap();
    assignNodeGroups(graph, rows, nGraph, nodeGroups);

    final NodeList groupNodes = CycleChecker.order(nGraph);
    // right border reached so far in each layer
    final double[] lowerLimitsX = new double[rows.length];
    final NodeCursor cursor = groupNodes.cursor();
    for (; cursor.valid(); cursor.next()) {
      final Node2 gn = cursor.node();
      final NodeList currentRow = (NodeList) nodeGroups.get(gn);
      // maxUX ends as the smallest center x that keeps every member right of its layer's border.
      // For example, borders 0 and 30 with widths 20 and 10 give max(10, 35) = 35.
      double maxUX = 0;
      NodeCursor nCursor = currentRow.cursor();
      for (; nCursor.valid(); nCursor.next()) {
        final Node2 node = nCursor.node();
        maxUX = Math.max(maxUX, lowerLimitsX[layerIds.getInt(node)] + graph.getWidth(node) / 2.0);
      }

      nCursor = currentRow.cursor();
      for (; nCursor.valid(); nCursor.next()) {
        final Node2 node = nCursor.node();
        // All members of a group get the same center x, so a chain lines up vertically.
        graph.setPosition(node, maxUX, graph.getCenterY(node));
        // The new border is the node's right side plus edgeSpacing; for example, center 35, width
        // 10 and spacing 5 give 45.
        lowerLimitsX[layerIds.getInt(node)] = maxUX + graph.getWidth(node) / 2.0 + edgeSpacing;
      }
    }

    computeCoordinates(rows);
  }

  /**
   * Fills nodeGroups with the member list of each group node in nG. It then walks each row,
   * splitting chains whose order conflicts with the previous rows, and links left-to-right
   * neighbours in nG.
   */
  private static void assignNodeGroups(final Graph g, final NodeList[] rows, final Graph nG,
      final NodeMap nodeGroups) {
    final NodeMap groupNodeIds = g.newNodeMap();
    for (NodeCursor nCursor = g.nodes.cursor(); nCursor.valid(); nCursor.next()) {
      final Node2 node = nCursor.node();
      // For a chain node not yet grouped, the code follows first in-edges backward and first
      // out-edges forward while the nodes are chain nodes. The whole chain maps to one new group,
      // listed from source end to target end.
      if (isDummy(node)) {
        if (groupNodeIds.get(node) == null) {
          final NodeList newRow = new NodeList();
          newRow.add(node);

          final Node2 newNode = nG.newNode();

          groupNodeIds.put(node, newNode);
          for (Node2 ggNode = node.firstIn.source; isDummy(ggNode); ggNode = ggNode
              .firstIn.source) {
            groupNodeIds.put(ggNode, newNode);
            newRow.addFirst(ggNode);
          }

          for (Node2 ggNode = node.firstOut.target; isDummy(ggNode); ggNode = ggNode
              .firstOut.target) {
            groupNodeIds.put(ggNode, newNode);
            newRow.addLast(ggNode);
          }

          nodeGroups.put(newNode, newRow);
        }
      } else {
        final Node2 newNode = nG.newNode();
        final NodeList newRow = new NodeList();
        newRow.add(node);
        nodeGroups.put(newNode, newRow);
        groupNodeIds.put(node, newNode);
      }
    }

    // For each group, holds its 1-based position in the most recent row that contained it; 0 means
    // the group has not been seen yet.
    final int[] lowerLimits = new int[g.nodes.count];
    for (int i = 0; i < rows.length; i++) {
      final NodeList currentRow = rows[i];
      int lastNewIndex = 0;
      final NodeCursor rNCursor = currentRow.cursor();
      for (rNCursor.rewind(); rNCursor.valid(); rNCursor.next()) {
        Node2 node = rNCursor.node();
        final Node2 current = (Node2) groupNodeIds.get(node);
        final int newIndex = lowerLimits[current.index()];
        // A group whose stored position is smaller than that of a group already passed in this row
        // would cross it. For example, if the previous row gave A=1 and B=2 and this row meets B
        // before A, A's 1 is less than 2, so A's chain is split at this node.
        if (newIndex != 0) {
          if (newIndex < lastNewIndex) {

            final Node2 newNode = nG.newNode();
            final NodeList oldRow = (NodeList) nodeGroups.get(current);

            final NodeList newRow = new NodeList();
            nodeGroups.put(newNode, newRow);
            // Moves this node and its chain successors into the new group and drops as many
            // entries from the end of the old group, which hold these same nodes because the list
            // runs in chain order.
            for (; isDummy(node); node = node.firstOut.target) {
              groupNodeIds.put(node, newNode);
              newRow.addLast(node);
              oldRow.pollLast();
            }
          } else {
            lastNewIndex = newIndex;
          }
        }
      }

      // Numbers the groups of this row 1, 2, 3 in order and links each to its right neighbour; the
      // next row checks its order against these numbers.
      rNCursor.rewind();
      Node2 pred = (Node2) groupNodeIds.get(rNCursor.node());
      lowerLimits[pred.index()] = 1;
      int newId = 2;
      for (rNCursor.next(); rNCursor.valid(); rNCursor.next()) {
        final Node2 succ = (Node2) groupNodeIds.get(rNCursor.node());
        // findEdge keeps rows that repeat the same neighbouring groups from adding duplicate
        // edges.
        final Edge pE = pred.findEdge(succ);
        if (pE == null) {
          nG.connect(pred, succ);
        }
        lowerLimits[succ.index()] = newId++;
        pred = succ;
      }
    }

    g.disposeNodeMap(groupNodeIds);
  }

  /**
   * Any node with exactly one in-edge and one out-edge counts as a chain node, whether or not it
   * was created as a dummy.
   */
  private static boolean isDummy(final Node2 node) {
    if (node.inDegree == 1 && node.outDegree == 1) {
      return true;
    } else {
      return false;
    }
  }

  private void computeCoordinates(final NodeList[] rows) {

    DebugLog.log(this, "balanceLayout");
    final Comparator rCmp = new RightNodeComparator(this);
    final Comparator lCmp = new LeftNodeComparator(this);
    NodeCursor nCursor = graph.nodes.cursor();
    for (; nCursor.valid(); nCursor.next()) {
      final Node2 node = nCursor.node();
      node.sortInEdges(rCmp);
      node.sortOutEdges(lCmp);
    }
    // Each of the three rounds is a top-down sweep using predecessors, followed by a bottom-up
    // sweep using successors.
    for (int iter = 0; iter < 3; iter++) {
      for (int i = 0; i < rows.length; i++) {
        // The limit starts unbounded at the right end of each row.
        double upperLimitX = Double.MAX_VALUE;

        final NodeCursor rNCursor = rows[i].cursor();
        DebugLog.log(this, "ROW : " + i);
        // walk the row from right to left
        for (rNCursor.moveToLast(); rNCursor.valid(); rNCursor.prev()) {
          final Node2 node = rNCursor.node();
          DebugLog.log(this, "balancing node " + node + " old centerX = "
              + graph.getPosition(node).x);

          if (!isDummy(node)) {
            final double medianX = medianX(node, node.predecessors())
                - (graph.getWidth(node) / 2.0);
            DebugLog.log(this, "medianX = " + medianX + "  upperLimitX = "
                + upperLimitX);

            // The target is clamped to stay left of the right neighbour but never below the
            // current x. For example, current 10, median 40, limit 30 and width 10 give min(40,
            // 20) = 20, then max(10, 20) = 20.
            final double finalX = Math.max(graph.getX(node), Math.min(
                medianX,
                upperLimitX - graph.getWidth(node)));

            DebugLog.log(
                this,
                "node " + node + " previous posX = " + graph.getX(node) + " freshX = "
                    + finalX);
            graph.setLocation(node, new Point(finalX, graph.getY(node)));
          }

          // Chain nodes are not moved, but they still set the limit for the node to their left.
          upperLimitX = graph.getX(node) - getNodeSpacing();

        }
      }

      for (int i = rows.length - 1; i >= 0; i--) {
        double upperLimitX = Double.MAX_VALUE;

        final NodeCursor rNCursor = rows[i].cursor();
        for (rNCursor.moveToLast(); rNCursor.valid(); rNCursor.prev()) {
          final Node2 node = rNCursor.node();

          if (!isDummy(node)) {
            final double medianX = medianX(node, node.successors())
                - (graph.getWidth(node) / 2.0);
            final double finalX = Math.max(graph.getX(node), Math.min(
                medianX,
                upperLimitX - graph.getWidth(node)));

            graph.setLocation(node, new Point(finalX, graph.getY(node)));
          }

          upperLimitX = graph.getX(node) - getNodeSpacing();
        }
      }

    }
  }

  /**
   * Used by LeftNodeComparator and RightNodeComparator to order nodes by their current x.
   */
  int compareX(final Node2 n0, final Node2 n1) {
    final double x0 = graph.getX(n0);
    final double x1 = graph.getX(n1);
    return x0 > x1 ? 1 : x0 < x1 ? -1 : 0;
  }

  private static int compare(final double a, final double b) {
    return a > b ? 1 : a < b ? -1 : 0;
  }

  /**
   * Advances the cursor (size-1)/2 times and returns that neighbour's x; with 4 neighbours it
   * takes the second, the lower median. With no neighbours it returns the node's own x, so the
   * node stays put.
   */
  private double medianX(final Node2 node, final NodeCursor nC) {
    double mX;
    if (!nC.valid()) {
      mX = graph.getPosition(node).x;
    } else {
      final int size = nC.size();
      final int median = (size - 1) / 2;
      for (int i = median; i > 0; i--) {
        nC.next();
      }
      mX = graph.getPosition(nC.node()).x;
    }
    return mX;
  }

}
