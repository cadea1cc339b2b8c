/*
 * Marks a point where edges meet, holding the edges that cross there and an integer order used
 * when sorting junctions.
 */
package fentaro;

final class Junction {
  final int x, y, order;
  final LinkedNodeList edges;
  
  private Junction(final Point position, final int order) {
    // The casts truncate the coordinates toward zero, so 3.9 is stored as 3.
    this.x = (int)position.x;
    this.y = (int)position.y;
    this.order = order;
    this.edges = new LinkedNodeList();
  }
  
  /**
   * The overloads differ only in how many edges are pre-loaded into the list.
   */
  Junction(final Point position, final int order, final PriorityEdge edge) {
    this(position, order);
    this.edges.add(edge);
  }

  Junction(final Point position, final int order, final PriorityEdge edge0, final PriorityEdge edge1) {
    this(position, order);
    this.edges.add(edge0);
    this.edges.add(edge1);
  }
}
