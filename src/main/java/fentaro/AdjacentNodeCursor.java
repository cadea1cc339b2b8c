/*
 * Wraps an IncidentEdgeCursor and turns the edge it stands on into the node at the far end; every
 * move is passed on to that cursor.
 */
package fentaro;

/**
 * Cursor over the nodes at the other end of the edges an {@link IncidentEdgeCursor} walks:
 * successors, predecessors or all neighbours.
 */
final class AdjacentNodeCursor implements NodeIterator {

  final IncidentEdgeCursor edges;

  AdjacentNodeCursor( Node2 v, int mode ) {
    edges = new IncidentEdgeCursor( v, mode );
  }

  @Override
  public final boolean hasCurrent() {
    return edges.e != null;
  }

  @Override
  public final void advance() {
    edges.advance();
  }

  @Override
  public final void retreat() {
    edges.retreat();
  }

  @Override
  public final void moveToFirst() {
    edges.moveToFirst();
  }

  @Override
  public final void moveToLast() {
    edges.moveToLast();
  }

  @Override
  public final Node2 node() {
    return edges.e.opposite( edges.v );
  }

  @Override
  public final int size() {
    // The size is the number of edges, so a neighbour joined by two edges is counted and visited
    // twice.
    return edges.size();
  }
}
// EOF
