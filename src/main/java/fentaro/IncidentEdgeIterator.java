/*
 * Wraps the region's EdgeCursor as an Iterator. next returns the cursor's current edge and then
 * advances it, and hasNext reports whether the cursor still rests on an edge. Removal is refused.
 */
package fentaro;

import java.util.Iterator;

// Iterates over the edges of a region through its edge cursor.
final class IncidentEdgeIterator implements Iterator
{
   EdgeCursor cursor;
   final Node2 region;
   final TreeOrdering ordering;

   IncidentEdgeIterator(TreeOrdering owner, Node2 reg)
   {
      ordering = owner;
      region = reg;
      cursor = region.edges();
   }
   @Override
   public final boolean hasNext()
   {
      return cursor.ok();
   }
   @Override
   public final Object next()
   {
      Edge next = cursor.edge();
      cursor.next();
      return next;
   }
   @Override
   public final void remove()
   {
      throw new UnsupportedOperationException("You cannot remove an element from a tree ordering!");
   }
}
