/*
 * ArrayHolder is the common base of graph nodes and edges. next and prev chain the elements of the
 * graph's list. The id is set through setIndex. The slots and values arrays start empty and are
 * widened by ArrayGrower.grow when a map needs a cell.
 */
package fentaro;

/**
 * Base of the elements of a {@link Graph}: the link of the graph's node or edge list, an id, and
 * the arrays the graph's node maps ({@link FieldSlot}) and edge maps ({@link IndexedPropertyStore})
 * keep their values in.
 */
public class ArrayHolder {

  /**
   * One zero-length array shared by all new elements. Nothing can be written into it, so sharing
   * is harmless until grow puts a real array in its place.
   */
  static final Object[] EMPTY = new Object[0];

  /** Next element of the graph's list, null at the end. Kept on removal so cursors can go on. */
  public ArrayHolder next;
  public ArrayHolder prev;

  /**
   * Written only through setIndex and read through id().
   */
  int id;
  /** Graph.stamp when this element last left its graph. */
  int removedAt;

  Object[] slots = EMPTY;
  Object[] values = EMPTY;

  final void setIndex( int id ) {
    this.id = id;
  }

  final int id() {
    return id;
  }
}
// EOF
