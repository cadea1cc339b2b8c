package fentaro;

/** * Some statistics about
   operations concerning a <code>MinCostFlowSolver</code>. */
final class MinCostFlowStatistics
{
 /** * Amount of time that was needed by the solver's operations. */
 String time;
 
 /** * Internal use: the <code>Stopwatch</code> object used for timing. */
 Stopwatch stopwatch = new Stopwatch();

 /** * The number of flow augmentations that were needed. */
 int augmentations;

 /** * The number of <code>extractMin</code> operations on * the priority queue. */
 int extractMins;
 
 /** * Resets all counting information.
   All numbers are set to zero. */
 private void reset()
 {
  // Zeroes both counters and restarts the stopwatch, so timing counts from this call. The time
  // field reads "0" until updateTime stores a reading.
  augmentations = extractMins = 0;
  stopwatch.reset();
  stopwatch.start();
  time = "0";
 }
 
 /** * Gets the current timing information<code>stopwatch.toString()</code>
   * and stores it in <code>time</code>. */
 private void updateTime()
 {
  // This is the only place that refreshes time; toString prints the last stored reading, not the
  // live stopwatch.
  time = stopwatch.toString();
 }

 /** * @inheritDoc
   */
 @Override
 public final String toString()
 {
  StringBuilder sb = new StringBuilder();
  sb.append("\nMinCostFlow-Statistics:\n");
  sb.append("   Time: " + time + "\n");
  sb.append("   Augmentations : " + augmentations + "\n");
  sb.append("   ExtractMins: " + extractMins);
  return sb.toString();
 }
}
