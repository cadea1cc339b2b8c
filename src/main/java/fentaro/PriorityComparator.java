/*
 * Orders EdgeLabelLayout objects by the side held in the low three bits of side: 1 ranks first, 2
 * last and every other value in between; equal ranks compare as 0.
 */
package fentaro;

import java.util.Comparator;

final class PriorityComparator implements Comparator {
	private static final int RANK_LEADING = 0;

	private static final int RANK_CENTRAL = 1;

	private static final int RANK_TRAILING = 2;

	@Override
	public final int compare(Object o1, Object o2) {
		EdgeLabelLayout ls1 = (EdgeLabelLayout)o1;
		EdgeLabelLayout ls2 = (EdgeLabelLayout)o2;
		// Masking keeps the low three bits, so a side of 9 ranks like 1 and a side of 10 like 2.
		int rank1 = rankOf(ls1.side & 7);
		int rank2 = rankOf(ls2.side & 7);

		if (rank1 < rank2) {
			return -1;
		}
		if (rank1 > rank2) {
			return 1;
		}
		return 0;
	}

	// Left labels come first, right labels last
	private static int rankOf(int side) {
		if (side == 1) {
			return RANK_LEADING;
		}
		else {
			if (side == 2) {
				return RANK_TRAILING;
			}
		}
		return RANK_CENTRAL;
	}
}
