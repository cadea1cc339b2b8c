package fentaro;

import java.util.Comparator;

/** Comparator for sorting event markers.
 */
final
class EventComparator implements Comparator
{
  @Override
  public
  final
  int
  compare(Object l, Object r)
  {
    // Orders by position. At equal positions a START sorts before an END, so an interval opening
    // where another closes still sees it active.
    Event2
    lhs = (Event2)l,
    rhs = (Event2)r;

    // Compare each event marker value.
    if (lhs.value < rhs.value)
      return -1;
    else
    if (lhs.value > rhs.value)
      return 1;
    else {
      // The values of each event marker are the same.
      // Use the kind to determine which one needs to be first.

      if (lhs.type == EventKind.END && rhs.type == EventKind.START)
        return 1;
      else
      if (lhs.type == EventKind.START && rhs.type == EventKind.END)
        return -1;
      else
        return 0;

    }
  }

  @Override
  public
  final
  boolean
  equals(Object event)
  {
    return false;
  }

}
