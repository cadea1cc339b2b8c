package fentaro;

/** An event marker for the segment sweep algorithm.
 *  @see EventComparator
 */
final
class Event2 implements EventKind
{

  // Data.
  final double   value;  // the position of the event
  /**
   * START or END from EventKind; EventComparator orders equal values by this field.
   */
  final int       type;  // START or END
  final Interval2           interval;  // the associated interval

  /**
   * A shape's start and end events share one Interval2, so removal on END finds the node that
   * START inserted.
   */
  public
  Event2(double value, int type, Interval2 interval)
  {
    super();
    this.interval = interval;
    this.value = value;
    this.type = type;
  }

  /** @return The position of the event. */
  private
  double
  getValue() { return this.value; }

  /** @return The type of event (START or END) */
  private
  int
  getType() { return this.type; }

  /** @return The associate interval for this event.*/
  private
  Interval2
  getInterval() { return this.interval; }

}
