/*
 * Orders edges by a byte state read at each edge's index in the given array.
 */
package fentaro;

import java.util.Comparator;

final class SkipUnsetComparator implements Sortable, Comparator {
  final byte[] states;

  SkipUnsetComparator(byte[] states) {
    super();
    this.states = states;
  }

  @Override
  public final int compare(Object first, Object second) {
    // Set states compare numerically, so -1 sorts before 0 and 0 before 1.
    byte firstState = this.states[((Edge)first).index()];
    byte secondState = this.states[((Edge)second).index()];
    // -2 marks an unset state; such pairs count as equal
    return firstState != -2 && secondState != -2 ? Comparisons.compare(firstState, secondState) : 0;
  }
}
