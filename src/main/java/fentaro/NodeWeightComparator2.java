package fentaro;

import java.util.Comparator;

// Orders elements by descending key in the owner's edge weight heap.
final class NodeWeightComparator2 implements Comparator {
   final ClusterBuilder owner;

   NodeWeightComparator2(ClusterBuilder owner) {
      this.owner = owner;
   }

   @Override
   public final int compare(Object first, Object second) {
      // Keys are read from the builder's live heap, so the order reflects weights that merge has
      // already updated.
      int firstKey = this.owner.edgeWeights.keyOf(first);
      int secondKey = this.owner.edgeWeights.keyOf(second);
      return Comparisons.compare(secondKey, firstKey);
   }
}
