/*
 * Example: a 2 by 3 and a 4 by 1 box compare as 6 against 4, so the 2 by 3 sorts first; equal
 * areas give 0, and arguments that are not Bounds2 throw ClassCastException.
 */
package fentaro;

import java.util.Comparator;

/**
 * Orders rectangles by area, the largest first, so packing places the big ones before the small
 * ones fill the gaps.
 */
final class RectAreaComparator implements Comparator {

  @Override
  public final int compare(Object o1, Object o2) {
    Bounds2 a = (Bounds2) o1, b = (Bounds2) o2;
    return Double.compare(b.getWidth() * b.getHeight(), a.getWidth() * a.getHeight());
  }
}
