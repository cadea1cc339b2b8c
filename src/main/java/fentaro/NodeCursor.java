/*
 * Adds a typed node() to ListCursor and makes the cursor usable as an Iterator<Node2>. Every
 * default method forwards to node(), hasCurrent(), advance(), retreat() or moveToFirst(). hasNext
 * tests the current position rather than the one after it, which fits next() returning the current
 * node before advancing.
 */
package fentaro;

import java.util.Iterator;

/**
 * Node cursor. node() returns the current element typed as Node2; the other names callers use
 * lead to the {@link ListCursor} members. next() returns the current node and advances, so the
 * cursor also serves as an {@link Iterator}.
 */
public interface NodeCursor extends ListCursor, Iterator<Node2> {

  /**
   * Returns the node at the current position of this cursor.
   */
  public Node2 node();

  @Override
  public default Node2 current() {
    return node();
  }

  public default Node2 currentNode() {
    return node();
  }

  public default Node2 currentObject() {
    return node();
  }

  public default boolean ok() {
    return hasCurrent();
  }

  public default boolean valid() {
    return hasCurrent();
  }

  public default boolean isValid() {
    return hasCurrent();
  }

  @Override
  public default boolean hasNext() {
    return hasCurrent();
  }

  @Override
  public default Node2 next() {
    // Reads before advancing: on a cursor over a, b, the first next() returns a and leaves b
    // current.
    Node2 v = node();
    advance();
    return v;
  }

  public default Node2 nextNode() {
    return next();
  }

  /**
   * Only steps back and returns nothing, unlike next().
   */
  public default void prev() {
    retreat();
  }

  public default void toFirst() {
    moveToFirst();
  }

  public default void rewind() {
    moveToFirst();
  }

  public default void reset() {
    moveToFirst();
  }
}
// EOF
