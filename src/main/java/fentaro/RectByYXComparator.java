/*
 * Orders Rectangle3 cells by y, then x, so computeGridCover's horizontal merge meets each row's
 * boxes consecutively and can join touching neighbours.
 */
package fentaro;

import java.util.Comparator;

// orders rectangles by y, then by x
final class RectByYXComparator implements Comparator {
	final CompactionLayouter owner;
	
	RectByYXComparator(CompactionLayouter layouter) {
		this.owner = layouter;
	}
	
	@Override
	public final int compare(Object obj_rect1, Object obj_rect2) {
		final Rectangle3 r1 = (Rectangle3) obj_rect1;
		final Rectangle3 r2 = (Rectangle3) obj_rect2;
		int result;
		// Boxes with equal y fall back to x.
		if ((result = ArraySorter.compare(r1.y, r2.y)) != 0) {
			return result;
		}
		else {
			return ArraySorter.compare(r1.x, r2.x);
		}
	}
}
