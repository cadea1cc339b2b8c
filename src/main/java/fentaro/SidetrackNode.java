/*
 * Tree-heap node holding a vertex's cheapest sidetrack, a heap of its other sidetracks and a
 * descendant count; clone is shallow, so the children are shared.
 */
package fentaro;

final class SidetrackNode implements Cloneable {

  SidetrackNode left;
  SidetrackNode right;
  int descentCount;
  Edge edge;
  BinaryHeap sidetracks;
  int sidetrackCount;
  int vertex;

  @Override
  public final Object clone() {
    try { return super.clone(); } catch (CloneNotSupportedException cnse) { throw new InternalError("Bogus"); }
  }
}
