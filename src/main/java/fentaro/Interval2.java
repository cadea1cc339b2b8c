package fentaro;

/** The interval primitive used for the vertical range of a {@link Shape2}'s
 *  bounds.
 */
final
class Interval2
{

  // Data.
       final double    low;  // the low bound of the interval
       final double   high;  // the high bound of the interval
       /**
        * 0 for intervals with a payload and -1 for bare ones; IntervalComparator uses it to break
        * ties.
        */
       final int       kind;  // the kind of interval
             Object  payload;  // the data associated with this interval
             /**
              * Set by IntervalTree.insert and read by remove, so an interval must be inserted
              * before it is removed.
              */
             ListNode2        node;  // the linked list node where this interval is stored

  // Creation.

  /** Constructs a new instance of an {@link Interval2} surrounding the
   *  specified range.
   */
  public
  Interval2(double low, double high, Object payload)
  {
    super();
    this.low = low;
    this.high = high;
    this.kind = 0;
    this.payload = payload;
  }

  /** Constructs a new interval with the specified bounds and no payload.
   *
   *  @param low  the low bound of the interval.
   *  @param high the high bound of the interval.
   */
  public
  Interval2(double low, double high)
  {
    this.low = low;
    this.high = high;
    this.kind = -1;
    this.payload = null;
  }

}
