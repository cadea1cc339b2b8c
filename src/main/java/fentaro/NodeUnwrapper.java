/*
 * BooleanPredicate whose unwrap maps a node to its parent through the AdjacencyIndex and passes a
 * null input through as null.
 */
package fentaro;

final class NodeUnwrapper extends BooleanPredicate {
   final AdjacencyIndex adjacency;
   final SubgraphLayoutStep owner;

   NodeUnwrapper(SubgraphLayoutStep node, AdjacencyIndex adjacencyIndex) {
      super();
      owner = node;
      adjacency = adjacencyIndex;
   }

   @Override
   public final Object unwrap(Object unwrapped) {
      if (unwrapped == null) {
         return null;
      }
      return adjacency.parentOf((Node2) unwrapped);
   }
}
