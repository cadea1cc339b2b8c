/*
 * A doubly linked list cell whose value, next and prev are public fields; getNext and next both
 * return the same field.
 */
package fentaro;

/**
 * A cell of a {@link LinkedNodeList}: the value and the links to its neighbours.
 */
public class ListNode2 {

  public Object value;
  public ListNode2 next;
  public ListNode2 prev;

  /**
   * Only the value is set here; next and prev start null, so a new cell is unlinked until its list
   * sets them.
   */
  public ListNode2( Object value ) {
    this.value = value;
  }

  public final Object getData() {
    return value;
  }

  public final ListNode2 getNext() {
    return next;
  }

  public final ListNode2 getPrev() {
    return prev;
  }

  /** The next cell, as the field next. */
  public final ListNode2 next() {
    return next;
  }
}
// EOF
