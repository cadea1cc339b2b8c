/*
 * Node-typed list over LinkedNodeList. Its constructors fill it from arrays, cursors, iterators or
 * another list, and its accessors cast the stored values to Node2. Most methods are aliases that
 * forward to a few LinkedNodeList operations. cursor() is the only source of the NodeListCursor
 * instances behind nodes(), iterator() and their aliases.
 */
package fentaro;

import java.util.Iterator;

/**
 * A {@link LinkedNodeList} of nodes, the node twin of {@link EdgeList}.
 */
public class NodeList extends LinkedNodeList {

  public NodeList() {
    super();
  }

  public NodeList( Node2[] v ) {
    // Appends in array order; an empty array gives an empty list.
    for (int i = 0; i < v.length; i++) {
      addLast( v[i] );
    }
  }

  public NodeList( NodeCursor c ) {
    // The cast selects the superclass's ListCursor constructor.
    super( (ListCursor) c );
  }

  public NodeList( ListCursor c ) {
    super( c );
  }

  public NodeList( ListCursor c, PropertyReader filter ) {
    super( c, filter );
  }

  public NodeList( Iterator i ) {
    super( i );
  }

  public NodeList( Node2 v ) {
    addLast( v );
  }

  public NodeList( NodeList l ) {
    // Reads l through a fresh cursor from nodes(), so cursors already open on l are not moved.
    this( (ListCursor) l.nodes() );
  }

  /** A new list of the same nodes. */
  public final NodeList copy() {
    return new NodeList( (ListCursor) cursor() );
  }

  @Override
  public NodeIterator cursor() {
    return new NodeListCursor( this );
  }

  public final NodeIterator nodes() {
    return cursor();
  }

  public final NodeIterator nodeCursor() {
    return cursor();
  }

  public final NodeIterator nodeIterator() {
    return cursor();
  }

  @Override
  public NodeIterator iterator() {
    return cursor();
  }

  public final Node2 first() {
    return (Node2) head.value;
  }

  public final Node2 last() {
    return (Node2) tail.value;
  }

  public final Node2 lastNode() {
    return (Node2) tail.value;
  }

  public final Node2 firstValue() {
    return (Node2) head.value;
  }

  public final Node2 lastValue() {
    return (Node2) tail.value;
  }

  @Override
  public Node2 peekFirst() {
    return (Node2) head.value;
  }

  @Override
  public Node2 pollFirst() {
    // The superclass removes the value; the cast only types it as Node2.
    return (Node2) super.pollFirst();
  }

  @Override
  public Node2 pollLast() {
    return (Node2) super.pollLast();
  }

  public final Node2 poll() {
    // poll, pop, popFirst, popNode and removeFirst all take from the head, so together with append
    // the list works as a FIFO queue.
    return pollFirst();
  }

  public final Node2 pop() {
    return pollFirst();
  }

  public final Node2 popFirst() {
    return pollFirst();
  }

  public final Node2 popNode() {
    return pollFirst();
  }

  public final Node2 removeFirst() {
    return pollFirst();
  }

  public final void append( Node2 v ) {
    addLast( v );
  }

  public final void appendNode( Node2 v ) {
    addLast( v );
  }

  public final ListNode2 addNode( Node2 v ) {
    return addLast( v );
  }

  public final void appendAll( ListCursor c ) {
    addAllFrom( c );
  }

  public final ListNode2 nodeFor( Node2 v ) {
    return findNode( v );
  }

  public final ListNode2 find( Node2 v ) {
    return findNode( v );
  }

  public final void removeEntry( ListNode2 c ) {
    unlink( c );
  }

  @Override
  public Node2 get( int i ) {
    return (Node2) super.get( i );
  }

  @Override
  public Node2[] toArray() {
    // Supplies a Node2 array sized to the list for the superclass to fill; the cast relies on that
    // array type being returned.
    return (Node2[]) toArray( new Node2[size()] );
  }

  public final Node2[] toNodeArray() {
    return toArray();
  }

  public final Node2[] toVector() {
    return toArray();
  }

  /** The cell after c, or the first cell after the last: the list is read as a ring. */
  public final ListNode2 neighborOf( ListNode2 c ) {
    // Example: in the list a, b, c, the cell of c yields the cell of a.
    return nextOrFirst( c );
  }

  public final ListNode2 nodeAfter( ListNode2 c ) {
    return nextOrFirst( c );
  }

  /**
   * Static, unlike nodeAfter: the previous cell is found from c alone.
   */
  public static ListNode2 previousOf( ListNode2 c ) {
    return prevOf( c );
  }
}
// EOF
