/*
 * Walks the owner's orderedRegions array from index 0 upward, reading the array on every call, so
 * regions come out in whatever order DepthOrderedTree stored there.
 */
package fentaro;

import java.util.Iterator;

// Iterates over the regions of a DepthOrderedTree in their stored order.
final class DepthOrderIterator implements Iterator
{
   int position;
   final DepthOrderedTree owner;

   DepthOrderIterator(DepthOrderedTree orderam)
   {
      this.owner = orderam;
      this.position = 0;
   }
   @Override
   public final boolean hasNext()
   {
      if(this.position < this.owner.
         orderedRegions.length)
         return true;
      else return false;
   }
   @Override
   public final Object next()
   {
      // Advances first and then reads the slot just passed; a call after hasNext turns false
      // throws ArrayIndexOutOfBoundsException.
      position++;
      return this.owner.
         orderedRegions[position - 1];
   }
   @Override
   public final void remove()
   {
   }
}
