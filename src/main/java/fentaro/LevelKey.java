package fentaro;

/**
 * Reads the level of a node; used by {@link NodeSorter#sortByLevel}.
 *
 */
public final class LevelKey extends BooleanPredicate {

  @Override
  public final int getInt(Object e) {
    // Every element passed in must be a Node2, or the cast throws ClassCastException.
    return ((Node2)e).degree();
  }
}
