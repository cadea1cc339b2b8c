/*
 * Reads faces from the nodes of a linked list. face assumes the cursor is on a node, while current
 * also copes with the end of the list.
 */
package fentaro;

/**
 * Cursor over a list of faces.
 */
final class FaceListCursor extends ListNodeCursor implements FaceIterator {

  FaceListCursor( LinkedNodeList faces ) {
    super( faces );
  }

  @Override
  public final Face face() {
    return (Face) node.value;
  }

  /** The face at the cursor; null past the end or on an empty list. */
  @Override
  public final Face current() {
    return node == null ? null : (Face) node.value;
  }
}
// EOF
