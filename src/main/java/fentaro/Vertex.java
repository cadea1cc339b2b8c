/*
 * Holds a point's coordinates plus the list node carrying it; neighbour lookups follow that node's
 * successor links.
 */
package fentaro;

/** A vertex linked into a node list.
 */
public final
class Vertex
{
  ListNode2  link;

  double  y;
  double  x;

  static
  final
  Vertex
  of(double x, double y)
  {
    return new Vertex(x, y);
  }

  private
  Vertex(double x, double y)
  {
    this.x = x;
    this.y = y;
  }

  public
  final
  Vertex
  getNext()
  {
    // Dereferences link directly, so link must be set before either lookup; null means no
    // successor.
    if (this.link.next != null)
      return (Vertex)this.link.next.value;
    return null;
  }

  public
  final
  Vertex
  getNextNext()
  {
    if (this.link.next == null || this.link.next.next == null)
      return null;
    return (Vertex)this.link.next.next.value;
  }

}
