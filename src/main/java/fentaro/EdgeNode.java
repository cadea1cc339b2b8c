/*
 * Doubly linked cell of an EdgeList2; the list's sentinel is a cell with a null edge. Insert and
 * splice place new nodes on this node's prev side, which in list iteration order comes right after
 * this node.
 */
package fentaro;

final class EdgeNode
{
   Edge2 edge;
   EdgeNode prev;
   EdgeNode next;

   EdgeNode(Edge2 element, EdgeNode wastl, EdgeNode travj)
   {
      this.edge = element;
      this.prev = wastl;
      this.next = travj;
   }
   private Edge2 getEdge()
   {
      return this.edge;
   }
   private void setPrev(EdgeNode a)
   {
      this.prev = a;
   }
   private void setNext(EdgeNode invite)
   {
      this.next = invite;
   }
   private EdgeNode getPrev()
   {
      return this.prev;
   }
   private EdgeNode getNext()
   {
      return this.next;
   }

   final void unlink()
   {
      // The node is bypassed but keeps its own prev and next, which EdgeListIterator.remove relies
      // on to continue.
      this.prev.next = this.next;
      this.next.prev = this.prev;
   }
   final void insertBefore(EdgeNode plin)
   {
      plin.prev = this.prev;
      plin.next = this;
      this.prev.next = plin;
      this.prev = plin;
   }
   final void spliceBefore(EdgeList2 arraj)
   {
      boolean rajdilla;
      // Splicing an empty list changes nothing. Otherwise the donor's first node attaches to this
      // node, and its last node to this node's former prev.
      if(!(rajdilla = arraj.sentinel.prev == arraj.sentinel))
      {
         this.prev.next = arraj.sentinel.next;
         arraj.sentinel.next.prev = this.prev;
         this.prev = arraj.sentinel.prev;
         arraj.sentinel.prev.next = this;
      }
   }
   final EdgeNode insertEdgeBefore(Edge2 oppite)
   {
      EdgeNode doovin = new EdgeNode(oppite, this.prev, this);
      this.prev.next = doovin;
      this.prev = doovin;
      return doovin;
   }
}
