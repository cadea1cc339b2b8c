package fentaro;

/**
 * Records the two values reported per node during a traversal.
 *
 */
final class CoordinateRecorder extends GraphTraversal {

  final int[] xs, ys;

  CoordinateRecorder(final int[] xo, final int[] yo) {
    xs = xo;
    ys = yo;
  }

  @Override
  public final void onFinish(final Node2 v, final int xx, final int yy) {
    // Both arrays are indexed by node index, so they must cover every node index of the traversed
    // graph.
    xs[v.index()] = xx;
    ys[v.index()] = yy;
  }
}
