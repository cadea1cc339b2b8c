/*
 * Orders the edges at one node by how their paths leave that node. For each edge, compare reads
 * the path point at the given source node (the first point when that node is the edge's source,
 * the last otherwise), the next point inward and, on paths of more than two points, the point
 * after that. From these it decides whether the first segment is vertical and whether the first
 * bend counts as outward. Straight edges rank by position, outward bends go ahead of inward ones,
 * and ties fall to the distance of the first bend from the node.
 */
package fentaro;

import java.util.Comparator;

final class EdgeEndpointComparator implements Comparator {
  private static final double EPSILON = 0.0000001D;

  LayoutGraph graph;

  Node2 source;

  public EdgeEndpointComparator(LayoutGraph graph, Node2 source) {
    this.graph = graph;
    this.source = source;
  }

  @Override
  public final int compare(Object a, Object b) {
    Edge ao = (Edge) a;
    Edge bo = (Edge) b;
    boolean preferA = source == ao.source;
    boolean preferB = source == bo.source;
    boolean aIsStraight, aIsVert, aOutward;
    // Each path needs at least two points; a two-point path is straight and has no third point to
    // test.
    LinkedNodeList aPoints = graph.getPath(ao).points;
    int aSize = aPoints.size();
    aIsStraight = (aSize == 2);
    int anchorIndex = (preferA ? 0 : aSize - 1);
    Point anchor = (Point) aPoints.valueAt(anchorIndex);
    // anchorIndex is reused: after this step it points at the second point from the chosen end,
    // and the third point lies one more step along.
    anchorIndex += (preferA ? 1 : -1);
    Point across = (Point) aPoints.valueAt(anchorIndex);
    aIsVert = isVertical(anchor, across);
    aOutward = false;
    if (!aIsStraight) {
      Point adown = (Point) aPoints.valueAt(anchorIndex
          + (preferA ? 1 : -1));
      aOutward = isBendOutward(anchor, across, adown);
    }
    boolean bIsStraight, bIsVert, bOutward;
    LinkedNodeList bPoints = graph.getPath(bo).points;
    int bSize = bPoints.size();
    bIsStraight = (bSize == 2);
    int bAnchorIndex = (preferB ? 0 : bSize - 1);
    Point bAnchor = (Point) bPoints.valueAt(bAnchorIndex);
    int bAcrossIndex = bAnchorIndex + (preferB ? 1 : -1);
    Point bAcross = (Point) bPoints.valueAt(bAcrossIndex);
    bIsVert = isVertical(bAnchor, bAcross);
    bOutward = false;
    if (!bIsStraight) {
      Point bDown = (Point) bPoints.valueAt(bAcrossIndex
          + (preferB ? 1 : -1));
      bOutward = isBendOutward(bAnchor, bAcross, bDown);
    }
    boolean straight = (aIsStraight && bIsStraight);
    // Two straight edges compare by anchor position across their direction, x for vertical and y
    // for horizontal ones; e.g. vertical anchors at x 10 and x 30 give -1. Straight edges of
    // different orientation count as equal.
    if (straight) {
      if (aIsVert != bIsVert) {
        return 0;
      }
      double aPos = aIsVert ? anchor.x : anchor.y;
      double bPos = bIsVert ? bAnchor.x : bAnchor.y;
      if (aPos < bPos) {
        return -1;
      } else if (aPos > bPos) {
        return 1;
      } else {
        return 0;
      }
    }
    // A straight edge goes before a bent edge unless that edge bends outward, in which case the
    // bent edge goes first.
    if (aIsStraight) {
      if (!bOutward) {
        return -1;
      } else {
        return 1;
      }
    }
    if (bIsStraight) {
      if (!aOutward) {
        return 1;
      } else {
        return -1;
      }
    }
    if (aOutward && !bOutward) {
      return -1;
    }
    if (!aOutward && bOutward) {
      return 1;
    }
    // Both bends turn the same way here: outward ones sort nearer-first by the distance of their
    // second point from the node's coordinate along the segment, inward ones farther-first.
    double aDist = distanceToBoundary(across, aIsVert);
    double bDist = distanceToBoundary(bAcross, bIsVert);
    if (aOutward) {
      if (aDist < bDist) {
        return -1;
      } else if (aDist > bDist) {
        return 1;
      } else {
        return 0;
      }
    } else {
      if (bDist < aDist) {
        return -1;
      } else if (bDist > aDist) {
        return 1;
      } else {
        return 0;
      }
    }
  }

  /**
   * Returns the vertical distance of the given point to the y-coordinate of
   * the source node if caUp is true, or the horizontal distance to its
   * x-coordinate otherwise.
   */
  private final double distanceToBoundary(Point p, boolean caUp) {
    if (caUp) {
      return Math.abs(p.y - graph.getY(source));
    } else {
      return Math.abs(p.x - graph.getX(source));
    }
  }

  /**
   * For a mostly vertical segment from abase to aext, returns whether adown
   * is not right of aext; otherwise returns whether adown is not below aext.
   */
  private static boolean isBendOutward(Point abase, Point aext, Point adown) {
    if (Math.abs(abase.x - aext.x) < Math.abs(abase.y - aext.y)) {
      if (adown.x <= aext.x) {
        return true;
      } else {
        return false;
      }
    } else {
      if (adown.y <= aext.y) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Returns whether the segment between the given points is more vertical
   * than horizontal.
   */
  private static boolean isVertical(Point n0, Point n1) {
    return Math.abs(n0.x - n1.x) < Math.abs(n0.y - n1.y);
  }
}
