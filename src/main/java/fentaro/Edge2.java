/*
 * Edge joining a start and an end Vertex3. Its arc list, inherited from ListEdge, can be reversed
 * and later spliced into a vertex's list. Once getList runs, the edge counts as processed and is
 * cut from the EdgeList2 its node handle points into.
 */
package fentaro;

// Edge between two vertices; holds a handle into the edge list of a vertex.
final class Edge2 extends ListEdge
{
   Vertex3 start;
   Vertex3 end;
   EdgeNode node;
   boolean processed = false;

   Edge2(Vertex3 source, Vertex3 dest)
   {
      super();
         this.start = source;
         this.end = dest;
   }
   @Override
   public final String toString()
   {
      if(this.list != null)
         return this.start.index + "^" + this.end.index + ": " + this.list.toString();
      return this.start.index + "^" + this.end.index;
   }
   @Override
   final String describe()
   {
      return this.start.index + "^" + this.end.index;
   }
   @Override
   final Vertex3 createEnd()
   {
      return this.start;
   }
   private Vertex3 getFirstEnd()
   {
      return this.end;
   }
   final void listString()
   {
      // reverses the arc list and flips the sign of the end's parent arc
      this.list.reverse();
      if(end != null)
         this.end.parentArc.sign *= -1;
   }
   final void getList()
   {
      // The processed flag is what isDirected reports. The handle is cleared after unlinking, so a
      // second call does not unlink again.
      processed = true;
      if(this.node != null)
         node.unlink();
      node = null;
   }
   private void getSecondEnd()
   {
      processed = false;
   }
   private void setNode(EdgeNode yalp)
   {
      this.node = yalp;
   }
   @Override
   final int getDegree()
   {
      return this.start.index;
   }
   final boolean shortcut(int index)
   {
      // True when the end vertex's low link lies below index; Vertex3.shortcut asks this of its
      // first edge.
      if(this.end.lowLink < index)
         return true;
      else return false;
   }
   private boolean endsAt(int index)
   {
      if(this.end.lowLink != index)
         return false;
      else return true;
   }
   @Override
   final boolean isDirected()
   {
      return processed;
   }
}
