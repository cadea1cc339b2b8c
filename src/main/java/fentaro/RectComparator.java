/*
 * Orders PortSide values: a fixed one comes before a non-fixed one, and two non-fixed ones compare
 * equal. Two fixed ones are compared by keyOf or extentOf under the owner's sideMode and
 * sideExtent, in the direction set by the side key.
 */
package fentaro;

import java.util.Comparator;

class RectComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		return compareRects((PortSide)o1, (PortSide)o2, sideKey);
	}

	RectComparator(AbstractLayouter2 owner, int sideKey) {
		this.owner = owner;
		this.sideKey = sideKey;
	}

	final int compareRects(PortSide rect1, PortSide rect2, int sideKey) {
		int comparison;
		// The same object compares equal without reading its fields.
		if (rect1==rect2) {
			comparison = 0;
		} else {
			if (rect1.fixed && rect2.fixed) {
				byte layout = owner.sideMode;
				int f = owner.sideExtent;
				
				// Key 0 sorts by ascending keyOf, 1 by ascending extentOf and 3 by descending
				// extentOf; any other key, such as 2, sorts by descending keyOf.
				switch (sideKey) {
					case 0:
						comparison = Comparisons.compareInts(rect1.keyOf(layout, f), rect2.keyOf(layout, f));
						break;
					default:
						comparison = Comparisons.compareInts(rect2.keyOf(layout, f), rect1.keyOf(layout, f));
						break;				
					case 1: 
						comparison = Comparisons.compareInts(rect1.extentOf(layout), rect2.extentOf(layout));
						break;
					case 3:
						comparison = Comparisons.compareInts(rect2.extentOf(layout), rect1.extentOf(layout));
						break;
				}
				
			} else {
				// Example: fixed against non-fixed gives -1, non-fixed against fixed gives 1.
				comparison = rect1.fixed?-1:rect2.fixed?1:0;
			}
		}
		return comparison;
	}
	private final int sideKey;
	final AbstractLayouter2 owner;
}
