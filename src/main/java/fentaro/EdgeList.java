/*
 * Typed list of Edge values on top of LinkedNodeList: the constructors fill it from an array, a
 * cursor, an iterator, a collection, a graph's edges or a single edge, and the accessors cast
 * stored values back to Edge. Each method that returns a cursor hands out a fresh EdgeListCursor
 * on this list, and the many alias methods forward to a handful of base operations.
 */
package fentaro;

import java.util.Iterator;

public final class EdgeList extends LinkedNodeList {

  public EdgeList() {
    super();
  }

  public EdgeList( Edge[] v ) {
    // Appends in array order, so v[0] becomes the first edge.
    for (int i = 0; i < v.length; i++) {
      addLast( v[i] );
    }
  }

  public EdgeList( EdgeCursor i ) {
    super( i );
  }

  public EdgeList( EdgeCursor i, PropertyReader sv ) {
    super( i, sv );
  }

  public EdgeList( Iterator i ) {
    super( i );
  }

  public EdgeList( java.util.Collection c ) {
    super( c );
  }

  /** The edges of the graph g. */
  public EdgeList( Graph g ) {
    this( g.edges.cursor() );
  }

  public EdgeList( Edge e ) {
    addLast( e );
  }

  public EdgeList( EdgeList pi ) {
    // Copies pi through a new cursor over it.
    this( pi.firstValue() );
  }

  public final EdgeCursor firstValue() {
    return new EdgeListCursor( this );
  }

  public final Edge lastValue() {
    return (Edge) head.value;
  }

  public final Edge lastNode() {
    return (Edge) tail.value;
  }

  private Edge removeFirst() {
    return (Edge) pollFirst();
  }

  public final Edge[] toVector() {
    return (Edge[]) toArray( new Edge[size()] );
  }

  @Override
  public final EdgeCursor cursor() {
    return new EdgeListCursor( this );
  }

  @Override
  public final EdgeCursor iterator() {
    return cursor();
  }

  public final EdgeCursor edges() {
    return cursor();
  }

  public final EdgeCursor edgeCursor() {
    return cursor();
  }

  public final EdgeCursor edgeIterator() {
    return cursor();
  }

  public final Edge firstEdge() {
    return (Edge) head.value;
  }

  public final Edge lastEdge() {
    return (Edge) tail.value;
  }

  public final Edge popFirst() {
    return (Edge) pollFirst();
  }

  public final Edge popLast() {
    return (Edge) pollLast();
  }

  public final void appendEdge( Edge e ) {
    addLast( e );
  }

  public final void addEdge( Edge e ) {
    addLast( e );
  }

  public final void appendAll( EdgeCursor c ) {
    addAllFrom( c );
  }

  public final Edge elementAt( int i ) {
    return (Edge) get( i );
  }

  public final ListNode2 find( Edge e ) {
    return findNode( e );
  }

  public final Object removeCursor( EdgeCursor c ) {
    return removeAt( c );
  }

  public final ListNode2 cyclicNext( ListNode2 n ) {
    return nextOrFirst( n );
  }

  /**
   * Overrides the untyped toArray so callers get an Edge[] directly.
   */
  @Override
  public final Edge[] toArray() {
    return toVector();
  }

  public final Edge[] toEdgeArray() {
    return toVector();
  }
}
// EOF
