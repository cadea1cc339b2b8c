/*
 * Orders edge labels by their flag byte: low three bits equal to 1 sort first and equal to 2 sort
 * last. Labels with equal low bits are ordered by bits 3 to 5, with 16 before 32 before the rest.
 */
package fentaro;

import java.util.Comparator;

/**
 * Compares EdgeLabelLayout objects by their placement flag bits.
 */
final class FlagOrderComparator implements Comparator {
  boolean ascending;

  FlagOrderComparator(boolean ascending) {
    this.ascending = ascending;
  }

  // Orders first by the low three flag bits, then by bits 3 to 5.
  @Override
  public final int compare(Object edgeLabelA, Object edgeLabelB) {
    byte aFlags, bFlags;
    int ordA, ordB, oA, oB;

    // Setting ascending swaps the two flag bytes, which reverses every result.
    if (this.ascending) {
      bFlags = ((EdgeLabelLayout)edgeLabelA).flags;
      aFlags = ((EdgeLabelLayout)edgeLabelB).flags;
    } else {
      aFlags = ((EdgeLabelLayout)edgeLabelA).flags;
      bFlags = ((EdgeLabelLayout)edgeLabelB).flags;
    }
    ordA = aFlags & 56;
    ordB = bFlags & 56;
    oA = aFlags & 7;
    oB = bFlags & 7;
    if (oA == oB) {
      if (ordA == ordB) {
        return 0;
      } else if (ordA == 16) {
        return -1;
      } else if (ordB == 16) {
        return 1;
      } else if (ordA == 32) {
        return -1;
      } else if (ordB == 32) {
        return 1;
      } else {
        return 0;
      }
    } else if (oA == 1) {
      return -1;
    } else if (oA == 2) {
      return 1;
    } else if (oB == 1) {
      return 1;
    } else {
      return oB == 2 ? -1 : 0;
    }
  }
}
