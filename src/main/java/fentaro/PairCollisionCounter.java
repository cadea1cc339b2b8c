/*
 * Counts collisions between pairs of LinkedItems passed to visit, raising both items' hits
 * whenever the pair is judged to clash.
 */
package fentaro;

final class PairCollisionCounter implements PairCallback
{
  final EdgeRouter router;

  PairCollisionCounter(EdgeRouter router)
  {
    this.router = router;
  }

  @Override
  public final void visit(Object lhs, Object rhs)
  {
    // Both arguments must be LinkedItem, or the casts throw ClassCastException.
    LinkedItem l1 = (LinkedItem) lhs;
    LinkedItem l2 = (LinkedItem) rhs;

    // Two lines clash when Line3.intersection finds a crossing; a line and an item of another kind
    // clash when the line meets that item's bounding box.
    if (l1.kind == LinkedItem.KIND_ONE &&
        l2.kind == LinkedItem.KIND_ONE)
      {
        if (Line3.intersection(
              (Line3) l1.value, (Line3) l2.value) != null)
          {
            ++l1.hits;
            ++l2.hits;
          }
      }
    else if (l1.kind == LinkedItem.KIND_ONE ||
             l2.kind == LinkedItem.KIND_ONE)
      {
        Line3 line = (Line3)
                         (l1.kind == LinkedItem.KIND_ONE ? l1.value: l2.value);

        Shape2 s = l1.kind == LinkedItem.KIND_ONE ? l2 : l1;

        if (line.intersectsRect(s.getBounds()))
          {
            ++l1.hits;
            ++l2.hits;
          }
      }
    else if (l1.other != l2.value && l2.other != l1.value)
      {
        // neither item refers to the other
        ++l1.hits;
        ++l2.hits;
      }
  }
}
