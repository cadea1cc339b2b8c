package fentaro;

/**
 * A value with a flag, ordered by its value.
 */
final class SweepEvent4 implements Comparable
{
  final double value;
  final boolean flag;

  /**
   * The flag takes no part in ordering; events with equal values compare as equal whatever their
   * flags.
   */
  private SweepEvent4(double value, boolean flag)
  {
    super();
    this.value = value;
    this.flag = flag;
  }

 /**
  * Compares this event's value to the given event's one.
  * @return the comparison value of the values
  */
 @Override
 public final int compareTo(Object obj)
 {
   return Comparisons.compare(this.value, ((SweepEvent4)obj).value);
 }

 // accessor constructor for the private one
 SweepEvent4(double value, boolean flag, byte marker)
 {
   // The marker is ignored; it only gives this constructor a signature distinct from the private
   // one.
   this(value, flag);
 }

}
