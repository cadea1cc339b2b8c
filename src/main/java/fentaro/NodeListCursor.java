/*
 * Adds NodeIterator to the list cursor's position handling by reading the current cell's value as
 * a Node2.
 */
package fentaro;

/**
 * Cursor over a {@link NodeList}, positioned at its first node; {@link LinkedNodeList#removeAt}
 * removes the node it stands on.
 */
final class NodeListCursor extends ListNodeCursor implements NodeIterator {

  NodeListCursor( LinkedNodeList list ) {
    super( list );
  }

  @Override
  public final Node2 node() {
    // node and current read the same cell, so both give the node at the current position.
    return (Node2) node.value;
  }

  @Override
  public final Node2 current() {
    return (Node2) node.value;
  }
}
// EOF
