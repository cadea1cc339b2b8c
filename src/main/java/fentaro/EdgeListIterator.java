/*
 * Follows prev links from the list's sentinel, yielding edges first to last and stopping when the
 * next node would be the sentinel again.
 */
package fentaro;

import java.util.Iterator;

final class EdgeListIterator implements Iterator<Edge2>
{
   EdgeNode current;
   final EdgeList2 list;

   EdgeListIterator(EdgeList2 li)
   {
      this.list = li;
      this.current = li.sentinel;
   }
   @Override
   public final boolean hasNext()
   {
      if(this.current.prev != this.list.sentinel)
         return true;
      else return false;
   }
   @Override
   public final Edge2 next()
   {
      return (this.current = this.current.prev).edge;
   }
   @Override
   public final void remove()
   {
      // Keeps the node before the current one, so the following next() resumes at the removed
      // node's successor.
      EdgeNode egdoon = this.current.next;
      this.current.unlink();
      this.current = egdoon;
   }
}
