package fentaro;

/// Projector that applies an optional inner
/// mapper and falls back to the input.
final class ChainedMapper
    extends BooleanPredicate {
  /// Enclosing [LayerCompactor].
  final LayerCompactor owner;

  /// Inner mapper consulted when non-null.
  final PropertyReader mapper;

  /// Captures the host [LayerCompactor]
  /// and the optional inner mapper.
  ChainedMapper(LayerCompactor host,
      PropertyReader mapper) {
    this.owner = host;
    this.mapper = mapper;
  }

  /// Returns the inner [#mapper]'s
  /// result when it is non-null;
  /// otherwise the input verbatim.
  @Override
  public final Object transformValue(
      Object item) {
    // When the mapper returns non-null, getValue runs twice, so it must give the same result both
    // times. A null mapper or a null result returns item unchanged.
    return this.mapper != null
        && this.mapper.getValue(item)
            != null
            ? this.mapper.getValue(item)
            : item;
  }
}
