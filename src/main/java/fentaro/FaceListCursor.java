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

  @Override
  public final Face current() {
    return (Face) node.value;
  }
}
// EOF
