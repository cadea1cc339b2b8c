package fentaro;

import java.util.Iterator;

/**
 * Edge cursor. current returns the current element typed as Edge.
 */
public interface EdgeCursor extends EdgeIterator, Iterator<Edge> {

  /**
   * Returns the edge at the current position of this cursor.
   *
   * @return the current element pointed at.
   */
  @Override
  public Edge current();

  @Override
  public boolean hasCurrent();

  @Override
  public void moveToFirst();

  @Override
  public void moveToLast();

  @Override
  public void retreat();

  /** Advances to the next element, wrapping around to the first one at the end. */
  public void skipForward();

  /** Moves to the previous element, wrapping around to the last one at the start. */
  public void skipBackward();

  public default Edge edge() {
    return current();
  }

  public default Edge currentEdge() {
    return current();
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

  /** Returns the current edge and advances. */
  @Override
  public default Edge next() {
    Edge e = current();
    advance();
    return e;
  }

  public default void prev() {
    retreat();
  }

  public default void toFirst() {
    moveToFirst();
  }

  public default void reset() {
    moveToFirst();
  }

  public default void rewind() {
    moveToFirst();
  }

  public default void toLast() {
    moveToLast();
  }

  public default void cyclicNext() {
    skipForward();
  }
}
