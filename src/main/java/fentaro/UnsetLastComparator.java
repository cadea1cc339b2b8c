/*
 * Orders edges by a byte state read at each edge's index, placing unset states (-2) after all set
 * ones.
 */
package fentaro;

import java.util.Comparator;

final class UnsetLastComparator implements Comparator {
  final byte[] states;

  UnsetLastComparator(byte[] states) {
    super();
    this.states = states;
  }

  @Override
  public final int compare(Object first, Object second) {
    byte firstState = this.states[((Edge)first).index()];
    byte secondState = this.states[((Edge)second).index()];
    // Two unset edges tie, and set states compare numerically, e.g. -1 before 1.
    if (firstState == -2) {
      return secondState == -2 ? 0 : 1;
    } else {
      return secondState == -2 ? -1 : Comparisons.compare(firstState, secondState);
    }
  }
}
