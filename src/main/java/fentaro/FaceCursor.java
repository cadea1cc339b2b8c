/*
 * Face cursor contract whose defaults all rest on face, hasCurrent, advance and moveToFirst; ok,
 * valid and hasNext all make the same test.
 */
package fentaro;

/**
 * Cursor over the faces of an embedding ({@link Flags2}). next() returns the current face and
 * advances.
 */
public interface FaceCursor extends ListCursor {

  public Face face();

  @Override
  public default Face current() {
    return face();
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

  public default Face next() {
    Face f = face();
    advance();
    return f;
  }

  /** The first face, whatever the position of the cursor. */
  public default Face first() {
    moveToFirst();
    // Returns null on an empty embedding and leaves the cursor at the first face.
    return hasCurrent() ? face() : null;
  }

  public default Face currentFace() {
    return face();
  }
}
// EOF
