package fentaro;

/**
 * Edge cursor. current2 returns the current element typed as Edge.
 */
public interface EdgeCursor extends ListCursor {

  /**
   * Returns the edge at the current position of this cursor.
   *
   * @return the current element pointed at.
   */
  public Edge current2();

  /** Advances to the next element, wrapping around to the first one at the end. */
  public void skipForward();

  /** Moves to the previous element, wrapping around to the last one at the start. */
  public void skipBackward();
}
