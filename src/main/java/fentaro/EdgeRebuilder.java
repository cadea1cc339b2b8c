/*
 * Two static passes over MeshAttributes. rebuildEdges locks every edge the router tagged.
 * rebuildFromEdges marks each part of an edge's payload chain split and relinks the parts with
 * previous and next links.
 */
package fentaro;

/**
 * Restores the mesh data of edges after routing or splitting. Simplified pipeline: the mesh is
 * not planarized, so only the marks the later steps read (locked, split, chain links) are set.
 */
public final class EdgeRebuilder
{
  private EdgeRebuilder()
  {
  }

  /**
   * Locks every edge the router tagged, so the later steps keep label offsets off it (see
   * LayoutRunner.filterMovable). The simplified pipeline moves no labels or offsets, so those
   * maps are left as they are.
   */
  public static void rebuildEdges(MeshAttributes context, PropertyStore labels, PropertyStore offsets)
  {
    // Runs over every edge of context.graph, not over a given list. Untagged edges keep whatever
    // lock mark they already have.
    for (EdgeCursor edgeCursor = context.graph.edges.cursor(); edgeCursor.hasCurrent(); edgeCursor.advance())
    {
      Edge edge = edgeCursor.current();
      if (context.getData(edge).tagged)
        context.markLocked(edge);
    }
  }

  /**
   * Joins the parts of the chain of every given edge: each part is marked split and linked to the
   * part before (setPrevious) and after it (setNext). Edges without a chain are left alone.
   */
  public static void rebuildFromEdges(MeshAttributes context, EdgeList edges)
  {
    for (EdgeCursor edgeCursor = edges.cursor(); edgeCursor.hasCurrent(); edgeCursor.advance())
    {
      EdgeList chain = context.getPayload(edgeCursor.current());
      // An edge with no payload chain is skipped.
      if (chain == null)
        continue;
      // previous starts null, so the first part of the chain gets a null previous link.
      Edge previous = null;
      for (EdgeCursor partCursor = chain.cursor(); partCursor.hasCurrent(); partCursor.advance())
      {
        Edge part = partCursor.current();
        context.markSplit(part);
        context.setPrevious(part, previous);
        // Each part is linked back at once and linked forward when the next part arrives. Chain a,
        // b, c gives a.prev null, a.next b, b.prev a, b.next c and c.prev b.
        if (previous != null)
          context.setNext(previous, part);
        previous = part;
      }
      // The last part gets an explicit null next link. An empty chain leaves previous null and
      // skips this step.
      if (previous != null)
        context.setNext(previous, null);
    }
  }
}
