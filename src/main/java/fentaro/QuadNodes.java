package fentaro;

/**
 * Encapsulates the axis aligned bounding box of a subgraph.
 */
interface QuadNodes {
  /**
   * Each getter returns the node at that side of the box.
   */
  Node2 getNorth();
  Node2 getEast();
  Node2 getSouth();
  Node2 getWest();
}
