/*
 * Compares nodes and chain items by layer position. A node has a single rank from rankByNode, and
 * a chain item has a range from the low and high arrays indexed by its index. A chain whose low
 * equals high behaves like a single rank. Disjoint positions compare by order, and overlapping
 * ones compare as equal unless they only touch at a boundary.
 */
package fentaro;

final class NodeOrder implements NodeComparator {
	final int[] rankByNode;
	final int[] lowByGroup;
	final int[] highByGroup;
	final SequenceGraph graph;

	NodeOrder(SequenceGraph ctx, int[] rankByNode, int[] boundsA, int[] boundsB) {
		this.graph = ctx;
		this.rankByNode = rankByNode;
		this.lowByGroup = boundsA;
		this.highByGroup = boundsB;
	}

	@Override
	public final int compare(Object o0, Object o1) {
		int min0 = 0;
		int max0 = 0;
		boolean multiMode0 = false;
		if (o0 instanceof Node2) {
			int rank = rankByNode[((Node2) o0).index()];
			max0 = rank;
			min0 = rank;
		} else {
			ChainItem cn = (ChainItem) o0;
			min0 = lowByGroup[cn.index];
			max0 = highByGroup[cn.index];
			multiMode0 = (max0 != min0);
		}
		int min1 = 0;
		int max1 = 0;
		boolean multiMode1 = false;
		if (o1 instanceof Node2) {
			int rank = rankByNode[((Node2) o1).index()];
			max1 = rank;
			min1 = rank;
		} else {
			ChainItem cn = (ChainItem) o1;
			min1 = lowByGroup[cn.index];
			max1 = highByGroup[cn.index];
			multiMode1 = (max1 != min1);
		}
		// Example: a node at rank 3 against a chain spanning 3 to 6 reaches the final branch,
		// where 3 <= 3 gives -1. A node at rank 5 against the same chain gives 0.
		if (!multiMode0 && !multiMode1) {
			return Comparisons.compare(max0, max1);
		} else if (max0 < min1) {
			return -1;
		} else if (max1 < min0) {
			return 1;
		} else if (multiMode0 && multiMode1) {
			if (max0 <= min1) {
				return -1;
			} else if (max1 <= min0) {
				return 1;
			} else {
				return 0;
			}
		} else if (multiMode0) {
			if (min1 >= max0) {
				return -1;
			} else if (max1 <= min0) {
				return 1;
			} else {
				return 0;
			}
		} else if (min0 >= max1) {
			return 1;
		} else if (max0 <= min1) {
			return -1;
		} else {
			return 0;
		}
	}
}
