/*
 * Orders edges by the current x of their source nodes, using LayoutBalancer.compareX.
 */
package fentaro;

import java.util.Comparator;

final class LeftNodeComparator implements Comparator {
  final LayoutBalancer layout;

  LeftNodeComparator(final LayoutBalancer layout) {
    this.layout = layout;
  }

  @Override
  public final int compare(final Object arg0, final Object arg1) {
    final Node2 n0 = ((Edge) arg0).source;
    final Node2 n1 = ((Edge) arg1).source;
    return layout.compareX(n0, n1);
  }

}
