package fentaro;

/**
 * Stores information about a path that SubtreeLayouter replaces
 * by a dummy node and a dummy edge.
 */
final class LayoutBlock {
  public Node2 node;
  public Edge edge;
  /**
   * Box of the path without its first node, taken from the fallback layout.
   */
  public Bounds2 bounds;
  public NodeList path;
  public EdgeList pathEdges;
}
