/*
 * Holds a tree-heap node, a depth, a parent entry and a cost; clone returns a shallow field copy.
 */
package fentaro;

final class HeapEntry implements Cloneable {

  SidetrackNode heap;
  int depth;
  HeapEntry parent;
  double cost;

  @Override
  public final Object clone() {
    try { return super.clone(); } catch (CloneNotSupportedException cnse) { throw new InternalError("Bogus"); }
  }
}
