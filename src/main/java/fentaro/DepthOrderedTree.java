/*
 * Scores each node by the size of the largest face whose boundary has an edge starting at that
 * node. A bucket sort then fills orderedRegions with the nodes from highest score to lowest.
 * regionIterator hands out that array through DepthOrderIterator, or the default graph order when
 * the no-argument constructor left it null.
 */
package fentaro;

import java.util.Iterator;
import java.util.LinkedList;

// Orders the regions of the graph by the largest face size seen on their
// edges, deepest first.
public final class DepthOrderedTree extends TreeOrdering
{
   Flags2 source2;
   Node2[] orderedRegions = null;

   public DepthOrderedTree()
   {}
   public DepthOrderedTree(Flags2 fl)
   {
      super(fl.getGraph());
      // seil[i] pairs with nodeArray()[i]; a node on no face boundary keeps score 0 and ends up
      // last.
      int[] seil = new int[ source.nodes.size];
      FaceCursor lyuuc = fl.faces();
      while(lyuuc.ok())
      {
         Face fuce;
         int deld = (fuce = lyuuc.face()).boundary.
            edges().size();
         EdgeCursor dul = fuce.boundary.edges();
         while(dul.ok())
         {
            Edge cec = dul.edge();
            seil[cec.source.index()] = 
               Math.max(seil[cec.source.index()],
               deld);
            dul.next();
         }
         lyuuc.next();
      }
      this.orderedRegions = source.nodeArray();
      // Scores are used directly as bucket indices, so each must stay at most twice the edge
      // count.
      LinkedList[] keand = new LinkedList[source.edges.size * 2 + 1];
      for(int i = 0; i < seil.length; i++)
      {
         if(keand[seil[i]] == null)
            keand[seil[i]] = new LinkedList();
         keand[seil[i]].add(
            orderedRegions[i]);
      }
      // Buckets are read lowest score first while the array is filled from its end, so the highest
      // scores land at the front and ties come out in reverse node order; e.g. scores A=3, B=5,
      // C=3 give [B, C, A].
      int i = orderedRegions.length - 1;
      for(int i1 = 0; i1 < keand.length;i1++)
      {
         if(keand[i1] != null)
         {
            Iterator iter = keand[i1].iterator();
            while(iter.hasNext())
            {
               orderedRegions[i] = (Node2)iter.next();
               i--;
            }
         }
      }
   }
   private DepthOrderedTree(Graph wind)
   {
      super(wind);
   }
   @Override
   protected final void clear()
   {
   }
   @Override
   final Iterator regionIterator()
   {
      if(this.orderedRegions == null)
         return super.regionIterator();
      else return new DepthOrderIterator(this);
   }
}
