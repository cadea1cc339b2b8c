/*
 * Orders edges by the in-layer position of their target nodes. The positions come from an index
 * array shared with its creator, so that sorted out-edges follow the order of their targets in the
 * layer.
 */
package fentaro;

import java.util.Comparator;

final class BottomOrderComparator implements Comparator {
  final int[] order;
  final DummyNodeInserter owner;

  BottomOrderComparator(final DummyNodeInserter dummyNodeInserter,
      final int[] nodeIndices) {
    this.owner = dummyNodeInserter;
    order = nodeIndices;
  }

  @Override
  public final int compare(final Object arg0, final Object arg1) {
    final Node2 t0 = ((Edge) arg0).target;
    final Node2 t1 = ((Edge) arg1).target;
    return fentaro.Comparisons.compare(order[t0.index()], order[t1.index()]);
  }
}
