package fentaro;

import java.util.Comparator;

/// Comparator that maps both sides through
/// a [PropertyStore] and compares the
/// results with [Comparisons#compare].
final class ItemValueComparator implements
    Comparator {
  /// Enclosing [LayerCompactor]; not
  /// used by [#compare].
  final LayerCompactor owner;

  /// Supplies the compared key of each
  /// operand.
  final PropertyStore keyExtractor;

  /// Captures the owner and key
  /// extractor.
  ItemValueComparator(
      LayerCompactor owner,
      PropertyStore keyExtractor) {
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
