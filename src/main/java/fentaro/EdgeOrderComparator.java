/*
 * Sorts the edges at one node so that more constrained edges come first. Each edge gets a cost
 * from the constraints at its two ends, and a lower cost orders earlier. A fixed constraint adds
 * -8 and a constraint on a single side adds -4. The node is set at construction or through setNode
 * and is read on every comparison.
 */
package fentaro;

import java.util.Comparator;

/**
 * A comparator for node incidence orders.
 * 
 */
final class EdgeOrderComparator implements Comparator {

  private final static int LARGE_PENALTY = -8, SMALL_PENALTY = -4,
      NO_PENALTY = 0;

  private LayoutGraph layout;
  private Node2 node;

  private EdgeOrderComparator(final LayoutGraph aGraph, final Node2 aNode) {
    this.layout = aGraph;
    this.node = aNode;
  }

  @Override
  public final int compare(final Object aEdge1, final Object anotherEdge2) {
    Edge edge1 = (Edge) aEdge1, edge2 = (Edge) anotherEdge2;
    Constraint
      edge1start, edge1end,
      edge2start, edge2end;
    // An edge whose source is not this node is handled as if its target were, so the near end uses
    // the target constraint.
    if (node == edge1.source) {
      edge1start = Constraint.sourceConstraint(layout, edge1);
      edge1end = Constraint.targetConstraint(layout, edge1);
    }
    else {
      edge1start = Constraint.targetConstraint(layout, edge1);
      edge1end = Constraint.sourceConstraint(layout, edge1);
    }
    if (node == edge2.source) {
      edge2start = Constraint.sourceConstraint(layout, edge2);
      edge2end = Constraint.targetConstraint(layout, edge2);
    }
    else {
      edge2start = Constraint.targetConstraint(layout, edge2);
      edge2end = Constraint.sourceConstraint(layout, edge2);
    }
    
    // take fixity into account; the end at this node weighs three times
    int edge1cost =
      ((edge1start != null && edge1start.fixed) ? LARGE_PENALTY : NO_PENALTY) + penaltyFor(edge1start);
    // Example: a fixed constraint on side 1 at this node and none at the far end costs (-8 - 4) *
    // 3 = -36, which sorts before an unconstrained edge at 0.
    edge1cost *= 3;
    edge1cost += (edge1end != null && edge1end.fixed ? LARGE_PENALTY : NO_PENALTY) + penaltyFor(edge1end);
    
    int edge2cost =
      ((edge2start != null && edge2start.fixed) ? LARGE_PENALTY : NO_PENALTY) + penaltyFor(edge2start);
    edge2cost *= 3;
    edge2cost += (edge2end != null && edge2end.fixed ? LARGE_PENALTY : NO_PENALTY) + penaltyFor(edge2end);
    
    if (edge1cost < edge2cost) return -1;
    if (edge1cost > edge2cost) return 1;
    return 0;
  }
  
  // constraints that fix a single side get a penalty
  private static int penaltyFor(final Constraint c) {
    int compo = NO_PENALTY;
    if (c != null) {
      // Only the values 1, 2, 4 and 8 count as a single side; a null constraint or any other side
      // value adds nothing.
      switch (c.side) {
        case 1:
        case 2:
        case 4:
        case 8:
          compo = SMALL_PENALTY;
          break;
        default:
          compo = NO_PENALTY;
          break;
      }
    }
    return compo;
  }

  private void setNode(final Node2 n) {
    this.node = n;
  }
}
