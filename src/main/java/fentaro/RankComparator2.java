/*
 * Orders nodes by their entry in ranks, indexed by node index, and needs ranks set beforehand.
 */
package fentaro;

import java.util.Comparator;

final class RankComparator2 implements Comparator {
	int[] ranks;
	
	private void setRanks(int[] ranks) {
		this.ranks = ranks;
	}
	
	@Override
	public final int compare(Object a, Object b) {
		return Comparisons.compare(this.ranks[((Node2)a).index()], this.ranks[((Node2)b).index()]);
	}
	
}
