/*
 * Holds two nodes of the owner's layout graph and tests whether their rectangles lie within a
 * given distance of each other.
 */
package fentaro;

final class NodePairCheck {
  final CompactLayout owner;
  Node2 first;
  Node2 second;

  NodePairCheck(CompactLayout layout, Node2 a, Node2 b) {
    owner = layout;
    first = a;
    second = b;
  }

  private boolean withinDistance(double threshold) {
    // A positive threshold counts overlapping rectangles (distance 0) and gaps below it; zero or
    // negative falls back to a plain intersection test.
    if (threshold > 0.0) {
      if (RectUtils.distance(owner.layoutGraph.nodeRect(first), owner.layoutGraph.nodeRect(second))
          < threshold) {
        return true;
      } else {
        return false;
      }
    } else {
      return Bounds3.intersects(
          owner.layoutGraph.nodeRect(first), owner.layoutGraph.nodeRect(second));
    }
  }
}
