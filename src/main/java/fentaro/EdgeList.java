package fentaro;

import java.util.Iterator;

public final class EdgeList extends LinkedNodeList {

  public EdgeList() {
    super();
  }

  public EdgeList( Edge[] v ) {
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

  public EdgeList( Edge e ) {
    addLast( e );
  }

  /**
   * Copies the edges of pi through a cursor.
   */
  public EdgeList( EdgeList pi ) {
    this( pi.firstValue() );
  }

  /**
   * Each call returns a new cursor.
   */
  public final EdgeCursor firstValue() {
    return new EdgeListCursor( this );
  }

  /**
   * Returns the head value, the first element. lastNode returns the tail value.
   */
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
}
// EOF
