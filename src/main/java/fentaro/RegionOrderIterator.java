/*
 * Wraps a cursor over the owner's graph nodes as an Iterator. next returns the current node and
 * then advances, giving regions in the graph's own node order. Removal is refused.
 */
package fentaro;

import java.util.Iterator;

// Iterates over the regions of the ordered graph through its node cursor.
final class RegionOrderIterator implements Iterator
{
   NodeCursor cursor;
   final TreeOrdering ordering;

   RegionOrderIterator(TreeOrdering owner)
   {
      ordering = owner;
      cursor = owner.source.nodes.cursor();
   }
   @Override
   public final boolean hasNext()
   {
      return cursor.ok();
   }
   @Override
   public final Object next()
   {
      Node2 next = cursor.node();
      cursor.next();
      return next;
   }
   @Override
   public final void remove()
   {
      throw new UnsupportedOperationException("You cannot remove an element from a tree ordering!");
   }
}
