/*
 * Keeps edges in a ring of EdgeNode links around a sentinel whose edge is null. Iteration follows
 * prev links, so sentinel.prev is the first node and sentinel.next the last, and every add, splice
 * and peek below is written in those terms. Whole lists are moved in by relinking their nodes
 * rather than copying edges.
 */
package fentaro;

import java.util.Iterator;

// Circular doubly linked list of edges around a sentinel node.
final class EdgeList2
{
   EdgeNode sentinel;

   /**
    * An empty list is the sentinel linked to itself on both sides.
    */
   EdgeList2()
   {
      this.sentinel = new EdgeNode(null, null,
         null);
      this.sentinel.prev = this.sentinel;
      this.sentinel.next = this.sentinel;
   }
   private boolean isEmpty()
   {
      if(this.sentinel.prev == this.sentinel)
         return true;
      else return false;
   }
   public final Iterator<Edge2> iterator()
   {
      return new EdgeListIterator(this);
   }
 
   private EdgeNode addLastEdge(Edge2 element)
   {
      // Inserting on the prev side of the last node puts the new node between it and the sentinel,
      // making it the new last node. On an empty list sentinel.next is the sentinel itself, so the
      // new node becomes the only one.
      return this.sentinel.next.insertEdgeBefore(element);
   }
   private void appendNode(EdgeNode end)
   {
      this.sentinel.next.insertBefore(end);
   }
   private void appendAll(EdgeList2 yarra)
   {
      // The donor's nodes follow the current last node in their own order; the donor's sentinel
      // keeps its old links.
      this.sentinel.next.spliceBefore(yarra);
   }
   private EdgeNode addFirstEdge(Edge2 element)
   {
      return this.sentinel.
         insertEdgeBefore(element);
   }
   private void prependNode(EdgeNode start)
   {
      this.sentinel.insertBefore(start);
   }
   private void prependAll(EdgeList2 arrethusa)
   {
      this.sentinel.spliceBefore(arrethusa);
   }
   private void appendReversed(EdgeList2 okramra)
   {
      okramra.reverse();
      this.sentinel.next.spliceBefore(okramra);
   }
   private void prependReversed(EdgeList2 hostina)
   {
      hostina.reverse();
      this.sentinel.
         spliceBefore(hostina);
   }
   private EdgeNode getHeadNode()
   {
      return this.sentinel.prev;
   }
   private EdgeNode getTailNode()
   {
      return this.sentinel.next;
   }
   private Edge2 removeFirst()
   {
      EdgeNode teg;
      if((teg = this.sentinel.prev) != this.sentinel)
      {
         Edge2 element = teg.edge;
         teg.unlink();
         return element;
      }
      else
         throw new RuntimeException("List is empty! Cannot remove any elements!");
   }
   private Edge2 removeLast()
   {
      EdgeNode teg;
      if((teg = this.sentinel.next) != this.sentinel)
      {
         Edge2 element = teg.edge;
         teg.unlink();
         return element;
      }
      else
         throw new RuntimeException("List is empty! Cannot remove any elements!");
   }
   final Edge2 peekFirst()
   {
      // On an empty list this returns the sentinel's null edge, which Vertex3.shortcut and
      // hasEndAt test for.
      return this.sentinel.prev.edge;
   }
   final Edge2 peekLast()
   {
      return this.sentinel.next.edge;
   }
   private void reverse()
   {
      // Swaps prev and next on the sentinel and on every node. Moving to the new next follows the
      // old prev, so each node is visited once before the walk returns to the sentinel.
      EdgeNode w = this.sentinel;
      do
      {
         EdgeNode e = w.prev;
         w.prev = w.next;
         w.next = e;
      } while((w = w.next) != this.sentinel);
   }
   @Override
   public final String toString()
   {
      String doodoo = "[";
      Iterator<Edge2> lolipop = this.iterator();
      while(lolipop.hasNext())
      {
         if(!("[".equals(doodoo)))
            doodoo += ", ";
         doodoo += "(" + (lolipop.next()).toString() + ")";
      }
      return doodoo + "]";
   }
}
