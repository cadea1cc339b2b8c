/*
 * Orders edges by the in-layer position of their source nodes. The positions come from the index
 * array that DummyNodeInserter fills, and the comparator is used there to sort in-edges.
 */
package fentaro;

import java.util.Comparator;

final class TopOrderComparator implements Comparator {
  final int[] order;
  final DummyNodeInserter owner;

  TopOrderComparator(final DummyNodeInserter dummyNodeInserter,
      final int[] nodeIndices) {
    this.owner = dummyNodeInserter;
    order = nodeIndices;
  }

  @Override
  public final int compare(final Object arg0, final Object arg1) {
    final Node2 s0 = ((Edge) arg0).source;
    final Node2 s1 = ((Edge) arg1).source;
    return fentaro.Comparisons.compare(order[s0.index()], order[s1.index()]);
  }
}
