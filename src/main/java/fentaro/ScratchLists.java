package fentaro;

import java.util.ArrayList;
import java.util.List;

/// Holds 4 reusable `ArrayList`s (capacity 120
/// each), accessed via package-private fields.
final class ScratchLists {
  /// First scratch list.
  final List primary;

  /// Second scratch list.
  final List secondary;

  /// Third scratch list.
  final List tertiary;

  /// Fourth scratch list.
  final List quaternary;

  /// Pre-allocates the 4 scratch lists with
  /// capacity 120 each.
  ScratchLists() {
    // All four lists start empty with room for 120 elements, so adding up to 120 never grows the
    // backing array.
    this.primary = new ArrayList<>(120);
    this.secondary = new ArrayList<>(120);
    this.tertiary = new ArrayList<>(120);
    this.quaternary = new ArrayList<>(120);
  }
}
