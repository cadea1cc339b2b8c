package fentaro;

import java.util.Comparator;

/// Comparator for [Node2]s over the
/// weights read from the captured
/// [EdgeVertexMapper].
final class GroupRankComparator
    implements Comparator {
  /// Enclosing [LayerCompactor]; not
  /// used by [#compare].
  final LayerCompactor owner;

  /// Supplies the per-node record whose
  /// weight is compared.
  final EdgeVertexMapper rankProvider;

  /// Captures the owner and the rank
  /// provider.
  GroupRankComparator(
      LayerCompactor owner,
      EdgeVertexMapper rankProvider) {
    this.owner = owner;
    this.rankProvider = rankProvider;
  }

  /// Compares the weights of the records
  /// that [#rankProvider] holds for both
  /// operands.
  ///
  /// @param o1 the first node.
  /// @param o2 the second node.
  @Override
  public final int compare(
      Object o1, Object o2) {
    // Both operands must be Node2 or the cast throws ClassCastException. A missing record makes
    // getWeight throw NullPointerException, and weights are read again on every comparison.
    return Comparisons.compare(
        this.rankProvider
            .getVertexInfo(
                (Node2) o1)
            .getWeight(),
        this.rankProvider
            .getVertexInfo(
                (Node2) o2)
            .getWeight());
  }
}
