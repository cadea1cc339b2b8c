/*
 * Vertex of the arc structure used by the tree solvers. initialize sets its index, back depth and
 * low link, and these drive the shortcut, hasEndAt and hasQueueTailAt tests together with the
 * first and last entries of edgeList. removeNode adds arcs at the tail of queue, and listString
 * pops them from that tail. connectSides joins an edge's chain into this vertex's arc list.
 */
package fentaro;

import java.util.Iterator;
import java.util.LinkedList;

// Vertex of the arc structure. Keeps its traversal indices, the edges pending
// on it, a stack of path arcs and a queue of arcs.
final class Vertex3 extends ListEdge
{
   Node2 region = null;
   int index = -1;
   int backDepth = Integer.MAX_VALUE;
   int lowLink = Integer.MAX_VALUE;
   EdgeList2 edgeList = new EdgeList2();
   LinkedList pending;
   Arc parentArc;
   LinkedList pathArcs = new LinkedList();
   LinkedList queue = new LinkedList();
   LinkedList auxList = null;

   Vertex3(Node2 source)
   {
      super();
      this.region = source;
      this.index = -1;
      // Index, low link and back depth are set to -1 here, replacing the field defaults, until
      // initialize runs.
      this.lowLink = -1;
      this.backDepth = -1;
      this.parentArc = null;
   }
   @Override
   public final String toString()
   {
      if(this.list != null)
         return Integer.toString(this.index) + ": " + this.list.toString();
      return Integer.toString(this.index);
   }
   @Override
   final String describe()
   {
      return Integer.toString(this.index);
   }
   @Override
   final Vertex3 createEnd()
   {
      return this;
   }
 
   private EdgeNode appendEdge(Edge2 element)
   {
      return this.edgeList.sentinel.next.
         insertEdgeBefore(element);
   }
   private EdgeNode prependEdge(Edge2 element)
   {
      return this.edgeList.sentinel.
         insertEdgeBefore(element);
   }
   private EdgeList2 getList()
   {
      return this.edgeList;
   }
   private LinkedList getFirstEnd()
   {
      return this.pathArcs;
   }

   final Arc connectSides(Edge2 edge, int index, int next)
   {
      Arc easide;
      if((easide = edge.getEnd(index))
         == null)
         System.out.println("Error!");
      ListEdge a;
      // a is the element across the edge's end arc, and nindex is the end of a that this arc
      // occupies, looked up with index ^ 1.
      int nindex =
         (a = easide.getOpposite(edge)).getEndIndex(easide, index ^ 1);
      ListEdge b;
      Arc ebside;
      ListEdge c;
      // b and c are the same element: the one across this vertex's end next.
      b = c = (ebside = this.getEnd(next)).getOpposite(this);
      // takes an internal arc off whichever end of the chain holds one
      Arc abside =
         c.list.firstArc().isInternal() ? c.list.firstNode().detach().owner :
         (c.list.lastArc().isInternal() ? c.list.lastNode().detach().owner :
         null);
      int fideside = b.getEndIndex(ebside, next ^ 1);
      // joinArcs gets both elements with the end indices of their connecting arcs. An internal arc
      // lifted off c's chain is then put back on end fideside of c.
      Arc closed = TreeSolver.joinArcs(a, b,
         nindex, fideside);
      if(abside != null)
      {
         if(fideside == 0)
            c.addFirstArc(abside);
         else if(fideside == 1)
            c.addLastArc(abside);
      }
      // The edge is marked processed and unlinked. Its list is reversed when index equals next,
      // then spliced onto the front of this list for next 0 or onto the back otherwise.
      edge.getList();
      if(index == next)
         edge.listString();
      if(next == 0)
         this.list.prependAll(edge.list);
      else this.list.appendAll(edge.list);
      return closed;
   }
   final void addPending(Edge2 edge)
   {
      // The pending list is created with the first edge; depthOf treats a null list as having no
      // pending edges.
      if(this.pending == null)
         this.pending = new LinkedList();
      this.pending.add(edge);
   }
   private void processPending()
   {
      if(this.pending != null)
      {
         Iterator i = this.pending.iterator();
         while(i.hasNext())
         {
            Edge2 e = (Edge2)i.next();
             this.list.appendAll(e.list);
             e.getList();
         }
         
      }
   }
   private LinkedList getAuxListInternal()
     {
        return this.pending;
     }
   @Override
   final int getDegree()
   {return index;}
   final void initialize(int newindex, Arc arc)
   {
      this.index = newindex;
      // Back depth and low link start at the traversal index, so the min updates below can only
      // lower them.
      this.backDepth = newindex;
      this.lowLink = newindex;
      this.parentArc = arc;
   }
   private Node2 isLinked()
   {
      return this.region;
   }
   private Arc getParentArc()
   {
      return this.parentArc;
   }
   private int getParentIndex()
   {
      return this.parentArc == null ?
         -1 : this.parentArc.getOpposite(this).getDegree();
   }
   private void updateLowLink(int depth)
   {
      // The low link is kept at or below the back depth; e.g. lowLink 7 and depth 4 leave both at
      // 4.
      this.backDepth = Math.min(this.backDepth, depth);
      this.lowLink = Math.min(this.backDepth, this.lowLink);
   }
   private void lowerLowLink(int depth)
   {
      this.lowLink = Math.min(this.lowLink, depth);
   }
   private int getLowLink()
   {
      return this.lowLink;
   }
   private void pushPathArc(Arc end)
   {
      this.pathArcs.addLast(end);
   }
   private LinkedList getQueue()
   {
      return this.queue;
   }
   private Arc peekPathArc()
   {
      return (Arc)this.pathArcs.getLast();
   }
   final void removeNode(Arc head)
   {
      this.queue.addLast(head);
   }
   private int getQueueTailIndex()
   {
      if(this.queue.isEmpty())
         return -1;
      // An empty queue gives -1 here, while getQueueHeadIndex gives Integer.MAX_VALUE.
      return ((Arc)this.queue.getLast()).target().getDegree();
   }
   private int getQueueHeadIndex()
   {
      if(this.queue.isEmpty())
         return Integer.MAX_VALUE;
      return ((Arc)this.queue.getFirst()).target().getDegree();
   }
   final Arc listString()
   {
      // Returns null on an empty queue; otherwise removes and returns the arc that removeNode
      // added last.
      return this.queue.isEmpty() ? null : 
         (Arc)this.queue.removeLast();
   }
   private Arc peekQueue()
   {
      return this.queue.isEmpty() ? null :
         (Arc)this.queue.getLast();
   }
   final boolean shortcut(int index)
   {
      // False only when the back depth is at least index and the first edge, if any, does not
      // reach below index by low link; e.g. backDepth 3 with index 5 already counts as a shortcut.
      if(this.backDepth >= index &&
         (this.edgeList.peekFirst() == null ||
         this.edgeList.peekFirst().shortcut(index) == false))
         return false;
      else return true;
   }
   private boolean isFirstEdge(Edge2 test)
   {
      if(this.edgeList.peekFirst() == test)
         return true;
      else return false;
   }
   final boolean hasEndAt(int index)
   {
      // True only when the last edge's end vertex has exactly this low link; an empty edge list
      // gives false.
      if(this.edgeList.peekLast() == null ||
         this.edgeList.peekLast().
            end.lowLink != index)
         return false;
      else return true;
   }
   final boolean hasQueueTailAt(int index)
   {
      // Also true when the getDegree of the last queued arc's target equals index, with -1
      // standing for an empty queue.
      if(!this.hasEndAt(index) &&
         ((this.queue.isEmpty() ? -1 : ((Arc)this.queue.getLast())
            .target().getDegree()) != index))
         return false;
      else return true;
   }
   private boolean needsProcessing(int index)
   {
      if(!this.hasQueueTailAt(index) &&
         this.shortcut(index) == false)
         return true;
      else return false;
   }
   private void addAuxItem(Edge edge)
   {
      if(this.auxList == null)
         this.auxList = new LinkedList();
	  this.auxList.add(edge);
   }
   private LinkedList getAuxList()
   {return this.auxList;}
   private void setAuxList(LinkedList input)
   {this.auxList = input;}
}
