/*
 * Keeps rectangles in insertion order in a linked list and links whole sets to each other in a
 * constraint graph.
 */
package fentaro;

   /** 
    * A set of rectangles
    */
 
public final class RectSet {
  private LinkedNodeList rects;

  public RectSet() {
    super();
    rects = new LinkedNodeList();
  }

  public RectSet(Rectangle3 rect) {
    this();

    addRect(rect);
  }

  public final void addRect(Rectangle3 rect) {
    rects.add(rect);
  }

  private ListCursor iterator() {
    return rects.cursor();
  }

  /**
   * Returns what a fresh cursor points at, which is the earliest added rectangle.
   */
  public final Rectangle3 first() {
    return (Rectangle3) rects.cursor().current();
  }

  /**
   * Calls cg.connect once for each pair, with the rs1 rectangle first and passing 1; sets of 2 and
   * 3 rectangles give 6 calls, and an empty set gives none.
   */
  public static void connectAll(ConstraintGraph cg, RectSet rs1, RectSet rs2) {
    Rectangle3 r1;
    Rectangle3 r2;
    ListCursor i1 = rs1.rects.cursor();

    while (i1.hasCurrent()) {
      r1 = (Rectangle3) i1.current();

      for (ListCursor i2 = rs2.rects.cursor(); i2.hasCurrent(); i2.advance()) {
        r2 = (Rectangle3) i2.current();
        cg.connect(r1, r2, 1);
      }
      i1.advance();
    }
  }

  @Override
  public final String toString() {
    // Each rectangle's text is followed by two spaces, including the last one.
    StringBuffer buf = new StringBuffer();
    Rectangle3 r;

    for (ListCursor i = rects.cursor(); i.hasCurrent(); i.advance()) {
      r = (Rectangle3) i.current();
      buf.append(r.toString() + "  ");
    }
    return buf.toString();
  }
}
