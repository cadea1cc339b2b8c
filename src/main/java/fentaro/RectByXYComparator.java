/*
 * Orders Rectangle3 cells by x, then y, so computeGridCover's vertical merge meets the boxes of
 * one column one after another.
 */
package fentaro;

import java.util.Comparator;

// orders rectangles by x, then by y
final class RectByXYComparator implements Comparator {
	final CompactionLayouter owner;
	
	RectByXYComparator(CompactionLayouter layouter) {
		this.owner = layouter;
	}
	
	@Override
	public final int compare(Object obj_rect1, Object obj_rect2) {
		final Rectangle3 r1 = (Rectangle3) obj_rect1;
		final Rectangle3 r2 = (Rectangle3) obj_rect2;
		int result;
		// Boxes with equal x fall back to y.
		if ((result = ArraySorter.compare(r1.x, r2.x)) != 0) {
			return result;
		}
		else {
			return ArraySorter.compare(r1.y, r2.y);
		}
	}
}
