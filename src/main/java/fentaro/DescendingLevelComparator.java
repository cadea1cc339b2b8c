/*
 * Orders edges by the level, taken from levels, of each edge's endpoint opposite reference,
 * highest first. It mirrors AscendingLevelComparator with its signs swapped, and reference and
 * levels must be set before sorting.
 */
package fentaro;

import java.util.Comparator;

final class DescendingLevelComparator extends Object implements Comparator {
	Node2 reference;
	int[] levels;
	
	private void setReference(Node2 reference) {
		this.reference = reference;
	}
	
	private void setLevels(int[] levels) {
		this.levels = levels;
	}

	@Override
	public final int compare(Object a, Object b) {
		Edge edge1 = (Edge)a;
		Edge edge2 = (Edge)b;
		int level1 = this.levels[edge1.opposite(this.reference).index()];
		int level2 = this.levels[edge2.opposite(this.reference).index()];
		if (level1 < level2) {
			return 1;
		} else if (level1 > level2) {
			return -1;
		}
		return 0;
	}
}
