package fentaro;

/**
 * An interface for Visitors that change the topology of an array of
 * neighbours of a node.
 *
 */
public interface ArrayVisitor
{
  //
  // List and graph modifiers.
  //

  // Replace the given node in the given array.
  public void replaceNode(Edge toreplace, Edge[] by);

  // Append the given node to the given array.
  public void appendNode(Edge[] neighbours, Edge toBeAppended);

  // ////////////////////////////////////////////////////////////////////////
  //  edge methods
  // ////////////////////////////////////////////////////////////////////////

  // Replace outgoing edges
  public void replaceEdges(Edge withNeighbour, Face[] edges, Face[] to);

  /**
   * The final modifier on an interface parameter binds no implementation, which may still reassign
   * its own parameter.
   */
  public void mergeEdges(final Face[] representative, Face[] mergedEdges);
} // end of ArrayVisitor
