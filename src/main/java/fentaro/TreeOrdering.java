package fentaro;

import java.util.Iterator;

// Default ordering: regions in graph order, edges in the order of a region's
// edge cursor.
class TreeOrdering extends GraphElement
{
   TreeOrdering ()
   {}
   TreeOrdering (Graph source)
   {
      super(source);
   }
   /**
    * Holds nothing that needs releasing.
    */
   @Override
   protected void clear()
   {
   }
   @Override
   final Iterator iterate(Node2 from)
   {
      return new IncidentEdgeIterator(this, from);
   }
   /**
    * Graph node order. DepthOrderedTree overrides this.
    */
   @Override
   Iterator regionIterator()
   {
         return new RegionOrderIterator(this);
   }
}
