package fentaro;

import java.util.Comparator;

/// Comparator that maps both sides through
/// a [NodeMap] and compares the results
/// with [Comparisons#compare].
final class ColumnComparator implements
    Comparator {
  /// Enclosing [LayerCompactor]; not
  /// used by [#compare].
  final LayerCompactor owner;

  /// Supplies the compared key of each
  /// operand.
  final NodeMap keyExtractor;

  /// Captures the owner and key
  /// extractor.
  ColumnComparator(
      LayerCompactor owner,
      NodeMap keyExtractor) {
    this.owner = owner;
    this.keyExtractor = keyExtractor;
  }

  /// Compares the keys of both operands.
  @Override
  public final int compare(
      Object o1, Object o2) {
    // Keys are read again on every comparison, not cached, so the extractor must give the same key
    // for an operand each time to keep the order consistent.
    return Comparisons.compare(
        this.keyExtractor.get(o1),
        this.keyExtractor.get(o2));
  }
}
