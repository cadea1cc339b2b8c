/*
 * Undirected traversal that throws CubeArgumentException on any non-tree edge or onNewRoot call.
 */
package fentaro;

final class PerfectChecker extends GraphTraversal {

  PerfectChecker() {
    super();
    directed = false;
  }

  @Override
  public final void visitEdge( Edge e, Node2 last, boolean isTree ) {
    if (!isTree) {
      throw new CubeArgumentException( null );
    }
  }

  @Override
  protected final void onNewRoot() {
    throw new CubeArgumentException( null );
  }
}
