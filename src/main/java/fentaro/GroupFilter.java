package fentaro;

/// Element filter keeping only [Node2]
/// values.
final class GroupFilter
    extends BooleanPredicate {
  /// Enclosing [LayerCompactor].
  final LayerCompactor owner;

  /// Captures the host [LayerCompactor]
  /// into [#owner].
  GroupFilter(LayerCompactor host) {
    this.owner = host;
  }

  /// Returns `item` when it is a
  /// [Node2], `null` otherwise.
  ///
  /// @param item value to inspect; may be null.
  @Override
  public final Object transformValue(Object item) {
    // instanceof is false for null, so a null item also yields null.
    if (item instanceof Node2) {
      return (Node2) item;
    }
    return null;
  }
}
