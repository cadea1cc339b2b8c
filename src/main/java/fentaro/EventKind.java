package fentaro;

/** Constants used to define the type of endpoint marker.
 */
interface
EventKind
{

// Definition.

  /** Identifies the start of an interval.
   */
  public static final int START = 0;

  /** Identifies the end of an interval.
   */
  public static final int END = 1;

}
