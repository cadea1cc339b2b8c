/*
 * Cursor over an EdgeList that casts each value to Edge and adds wrap-around steps: stepping past
 * either end jumps to the opposite end of the list.
 */
package fentaro;

final class EdgeListCursor extends ListNodeCursor implements EdgeCursor {

  final EdgeList list2;

  EdgeListCursor( EdgeList list1 ) {
    super( list1 );
    list2 = list1;
  }

  @Override
  public final Edge current() {
    return (Edge) super.current();
  }

  @Override
  public final void skipForward() {
    advance();
    if (!hasCurrent()) {
      moveToFirst();
    }
  }

  @Override
  public final void skipBackward() {
    retreat();
    if (!hasCurrent()) {
      moveToLast();
    }
  }
}
