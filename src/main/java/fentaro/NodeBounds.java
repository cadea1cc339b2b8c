/*
 * Pairs a node with a region and exposes that region as the shape's bounds; PairCollector reads
 * node directly.
 */
package fentaro;

final class NodeBounds implements Shape2 {
  Node2 node;
  private Bounds3 bounds;
  
  NodeBounds(Node2 node, Bounds3 region) {
    this.node = node;
    bounds = region;
  }

  private Node2 getNode() {
    return node;
  }

  @Override
  public final Bounds3 getBounds() {
    return bounds;
  }
}
