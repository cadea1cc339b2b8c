/*
 * Wraps a diagram object with a kind code, a hit counter and a flag, and reports its bounding box
 * by kind. A Line3 gives its own bounds, an Arc or Label2 is measured by the owning EdgeRouter
 * together with other, and any other value uses the diagram's box.
 */
package fentaro;

final class LinkedItem implements Shape2
{
  final static byte KIND_NONE = 0;
  final static byte KIND_ONE = 1;
  final static byte KIND_TWO = 2;
  final static byte KIND_THREE = 3;

  Object value;

  Object other;

  byte kind;

  int hits;

  boolean flag;

  final EdgeRouter owner;

  LinkedItem(EdgeRouter router, Object value,
                    Object other, byte kind, boolean ignore)
  {
    owner = router;
    hits = 0;
    flag = false;
    this.value = value;
    this.other = other;
    this.kind = kind;
    // flag is first cleared and then set from ignore, so ignore decides its value.
    this.flag = ignore;
  }

  /**
   * Kinds two and three, the ones measured through the router's endpoint bounds, count as labels.
   */
  public final boolean isLabel()
  {
    return (kind == KIND_TWO || kind == KIND_THREE);
  }

  final Bounds3 bounds()
  {
    return getBounds();
  }

  @Override
  public final Bounds3 getBounds()
  {
    if (kind == KIND_ONE)
      return ((Line3) value).getBounds();
    else if (kind == KIND_THREE)
      return owner.getEndpointBounds((Arc) value, other);
    else if (kind == KIND_TWO)
      return owner.getEndpointBounds((Label2) value, other);
    else
      {
        // KIND_NONE, or any unlisted kind value, ends here, with the Bounds4 copied field by field
        // into a Bounds3.
        Bounds4 box = owner.diagram.getBox(value);

        return new Bounds3(box.getX(), box.getY(), box.getWidth(),
                            box.getHeight());
      }
  }
}
