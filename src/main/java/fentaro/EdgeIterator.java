/*
 * Each pair of defaults calls its partner, so an implementation must override one name of each
 * pair or the call recurses until the stack overflows. ok, valid and hasNext all defer to
 * hasCurrent. next, edge and segment read current from ListCursor.
 */
package fentaro;

/**
 * A cursor over edges or over the segments of a path ({@link PathSegmentIterator}). Pairs of
 * names (hasCurrent and hasMore, moveToFirst and skipSegment, moveToLast and previous) lead to
 * each other; an implementation defines one name of each pair.
 */
public interface EdgeIterator extends ListCursor {

  @Override
  public default boolean hasCurrent() {
    return hasMore();
  }

  public default boolean hasMore() {
    return hasCurrent();
  }

  @Override
  public default void moveToFirst() {
    skipSegment();
  }

  /** Goes back to the first element. */
  public default void skipSegment() {
    moveToFirst();
  }

  @Override
  public default void moveToLast() {
    previous();
  }

  /** Goes to the last element. */
  public default void previous() {
    moveToLast();
  }

  /** Segment cursors only go forward. */
  @Override
  public default void retreat() {
    throw new UnsupportedOperationException();
  }

  public default boolean ok() {
    return hasCurrent();
  }

  public default boolean valid() {
    return hasCurrent();
  }

  public default boolean hasNext() {
    return hasCurrent();
  }

  /** Returns the current element and advances. */
  public default Object next() {
    Object o = current();
    advance();
    return o;
  }

  /**
   * Only casts, so edge on a segment cursor, or segment on an edge cursor, throws
   * ClassCastException.
   */
  public default Edge edge() {
    return (Edge) current();
  }

  public default Line3 segment() {
    return (Line3) current();
  }
}
// EOF
