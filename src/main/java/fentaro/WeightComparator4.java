/*
 * Reads counts through the owning EdgeFlipper2's mesh at compare time, so counts changed during a
 * sort would affect it.
 */
package fentaro;

import java.util.Comparator;

/** Orders edges by descending count. */
final class WeightComparator4 implements Comparator {

	final EdgeFlipper2	self;

	WeightComparator4(EdgeFlipper2 x) {
		self = x;
	}

	@Override
	public final int compare(Object obj1, Object obj2) {
		Edge e1 = (Edge) obj1;
		Edge e2 = (Edge) obj2;
		// e2's count goes first and e1's second; that swapped order is what gives the descending
		// sort.
		return Comparisons.compareInts(self.mesh.getCount(e2), self.mesh.getCount(e1));
	}
}
