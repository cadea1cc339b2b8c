/*
 * Orders edges by the current x of their target nodes, using LayoutBalancer.compareX.
 */
package fentaro;

import java.util.Comparator;

final class RightNodeComparator implements Comparator {
  final LayoutBalancer layout;

  RightNodeComparator(final LayoutBalancer layout) {
    this.layout = layout;
  }

  @Override
  public final int compare(final Object arg0, final Object arg1) {
    final Node2 n0 = ((Edge) arg0).target;
    final Node2 n1 = ((Edge) arg1).target;
    return layout.compareX(n0, n1);
  }
}
