/*
 * Compares Node2 objects by their coordinates in a LayoutGraph, giving the orders
 * CompactionLayouter uses when it sorts node ranges and splits them alternately along x and y.
 */
package fentaro;

import java.util.Comparator;

// orders nodes by x then y, or by y then x
final class NodeCoordinateComparator implements Comparator {
	LayoutGraph layoutGraph;
	/**
	 * True orders by x with y breaking ties; false orders by y with x breaking ties.
	 */
	boolean forX;
	NodeCoordinateComparator(LayoutGraph layoutGraph, boolean forX) {
		this.layoutGraph = layoutGraph;
		this.forX = forX;
	}
	@Override
	public final int compare(Object obj_first, Object obj_second) {
		int result;
		if (forX) {
			// Only a zero result on the main axis falls through to the other axis, so two nodes
			// with the same x are ordered by their y.
			if ((result = ArraySorter.compare(layoutGraph.getX((Node2) obj_first), layoutGraph.getX((Node2) obj_second))) != 0) {
				return result;
			}
			else {
				return ArraySorter.compare(layoutGraph.getY((Node2) obj_first), layoutGraph.getY((Node2) obj_second));
			}
		}
		else {
			if ((result = ArraySorter.compare(layoutGraph.getY((Node2) obj_first), layoutGraph.getY((Node2) obj_second))) != 0) {
				return result;
			}
			else {
				return ArraySorter.compare(layoutGraph.getX((Node2) obj_first), layoutGraph.getX((Node2) obj_second));
			}
		}
	}
}
