/*
 * Orders edges by a byte state read at each edge's index in the given array.
 */
package fentaro;

import java.util.Comparator;

final class ZeroFillComparator implements Comparator {
  final byte[] states;

  ZeroFillComparator(byte[] states) {
    super();
    this.states = states;
  }

  @Override
  public final int compare(Object first, Object second) {
    // E.g. unset against 1 gives a negative result, unset against -1 a positive one, and unset
    // against 0 or another unset gives 0.
    byte firstState = this.states[((Edge)first).index()];
    byte secondState = this.states[((Edge)second).index()];
    // an unset state (-2) is compared as 0
    if (firstState == -2) {
      return secondState == -2 ? 0 : Comparisons.compare(0, secondState);
    } else {
      return secondState == -2 ? Comparisons.compare(firstState, 0)
                               : Comparisons.compare(firstState, secondState);
    }
  }
}
