/*
 * Implements QuadNodes for a single node: every side returns the node given to the constructor, so
 * all four extremes are that node.
 */
package fentaro;

final class SingleNodeQuad implements QuadNodes {
  SingleNodeQuad(final Node2 node) {
    this.node = node;
  }
  Node2 node;
  @Override
  public final Node2 getNorth() {
    return node;
  }
  @Override
  public final Node2 getEast() {
    return node;
  }
  @Override
  public final Node2 getSouth() {
    return node;
  }
  @Override
  public final Node2 getWest() {
    return node;
  }
}
