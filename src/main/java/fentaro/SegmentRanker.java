/*
 * Gives segments integer ranks so that segments whose x ranges overlap land on different levels,
 * and maps ranks to coordinates between minCoord and maxCoord. Callers reset, add plain segments
 * with addSegment or grouped ones with addGroupedSegment, call assignRanks, and then query rankOf
 * or rankOfGroup. assignRanks turns each group's chain into one bounding segment keyed by the
 * chain list. It sorts all segments with SegmentComparator and sweeps them over a contour of
 * TaggedRange points, where y is the level in effect from that x onward. Each segment gets one
 * more than the highest level under its span.
 */
package fentaro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SegmentRanker {
	private byte mode;
	/**
	 * Maps plain keys, and after assignRanks the chain lists, to their segments.
	 */
	private Map segmentsByKey;
	private List segments;
	public double minCoord;
	double midCoord;
	public double maxCoord;
	/**
	 * Stays −1 until a segment that is not too short has been ranked.
	 */
	public int maxRank;
	/**
	 * Maps each group key to its chain of Segment3 values. chainByItem maps each grouped item key
	 * to the same chain.
	 */
	private Map chainsByGroup;
	private List chains;
	private Map chainByItem;
	private Set items;
	/**
	 * When set, segments whose x extent is below minLength get rank 0 and leave the contour
	 * untouched.
	 */
	private boolean skipShort;
	private double minLength;
	public static final byte MODE_FLIPPED = (byte)0;
	public static final byte MODE_NORMAL = (byte)1;

	private SegmentRanker(double minCoord, double maxCoord) {
		chainsByGroup = new HashMap();
		chains = new ArrayList();
		chainByItem = new HashMap();
		items = new HashSet();
		skipShort = true;
		minLength = .5d;
		segmentsByKey = new HashMap(11);
		segments = new ArrayList(62);
		reset(minCoord, maxCoord, MODE_NORMAL);
	}

	// The mode argument is not used; construction always resets with MODE_NORMAL.
	public SegmentRanker(double minCoord, double maxCoord, byte mode) {
		this(minCoord, maxCoord);
	}

	public final void reset(double minCoord, double maxCoord, byte mode) {
		items.clear();
		chainByItem.clear();
		chains.clear();
		chainsByGroup.clear();
		this.minCoord = Math.min(minCoord, maxCoord);
		this.maxCoord = Math.max(minCoord, maxCoord);
		// midCoord is the y threshold used by every classify call. It is the same whichever order
		// the bounds are given in.
		this.midCoord = (minCoord + maxCoord) / 2d;
		this.mode = mode;
		segmentsByKey.clear();
		segments.clear();
		// skipShort and minLength survive a reset.
		maxRank = -1;
	}

	public final void addSegment(Object key, Point source, Point target) {
		if (mode == MODE_FLIPPED) {
			source = Point.mirror(source);
			target = Point.mirror(target);
		}

		Segment3 seg;
		// The endpoints are stored so that start.x ≤ end.x. The same key added twice replaces the
		// map entry, but both segments stay in the list and are both ranked.
		if (source.x > target.x) {
			seg = new Segment3(key, target, source);
		} else {
			seg = new Segment3(key, source, target);
		}

		segmentsByKey.put(key, seg);
		segments.add(seg);
		items.add(key);
	}

	public final void addGroupedSegment(Object key, Object groupKey, Point source, Point target) {
		if (mode == MODE_FLIPPED) {
			source = Point.mirror(source);
			target = Point.mirror(target);
		}

		LinkedNodeList chain = (LinkedNodeList)chainsByGroup.get(groupKey);
		if (chain == null) {
			chain = new LinkedNodeList();
			chainsByGroup.put(groupKey, chain);
			chains.add(chain);
		}
		if (source.x > target.x) {
			chain.add(new Segment3(key,target,source));
		} else {
			chain.add(new Segment3(key,source,target));
		}
		// Grouped items go into items only when assignRanks walks the chains.
		chainByItem.put(key, chain);
	}

	public final Iterator itemIterator() {
		return items.iterator();
	}

	private boolean contains(Object key) {
		return items.contains(key);
	}

	public final boolean hasRank(Object groupKey) {
		Object key;
		// True only after assignRanks has stored the bounding segment for this group's chain.
		if ((key = chainsByGroup.get(groupKey)) != null)
			return segmentsByKey.containsKey(key);
		return false;
	}

	public final void assignRanks() {
		int i;
		if (chainsByGroup.size() > 0) {
			SegmentRanker ranker = this;

			// For each chain, builds a bounding segment over the x and y extent of its members.
			// The left end takes minY if the segment giving the smallest start x has a low start
			// (kind 0 or 1), otherwise maxY. The right end is handled the same way with the
			// segment giving the largest end x.
			for(i = ranker.chains.size() - 1; i >= 0; --i) {
				double minX = Double.MAX_VALUE;
				double maxX = -Double.MAX_VALUE;
				double minY = Double.MAX_VALUE;
				double maxY = -Double.MAX_VALUE;
				boolean min = true;
				boolean max = true;

				LinkedNodeList cur;
				ListNode2 node;
				Segment3 seg;
				for(node = (cur = (LinkedNodeList)ranker.chains.get(i)).head; node != null; node = node.next) {
					seg = (Segment3)node.value;
					if (seg.start.y < minY) {
						minY = seg.start.y;
					}
					if (seg.end.y < minY) {
						minY = seg.end.y;
					}
					if (seg.start.y > maxY) {
						maxY = seg.start.y;
					}
					if (seg.end.y > maxY) {
						maxY = seg.end.y;
					}
					if (seg.start.x < minX) {
						minX = seg.start.x;
						byte kind = seg.classify(ranker.midCoord);
						min = kind == Segment3.KIND_START_LOW || kind == Segment3.KIND_BOTH_LOW;
					}

					if (seg.end.x > maxX) {
						maxX = seg.end.x;
						byte kind = seg.classify(ranker.midCoord);
						max = kind == Segment3.KIND_END_LOW || kind == Segment3.KIND_BOTH_LOW;
					}

					ranker.items.add(seg.key);
				}

				Point locMin;
				Point locMax;
				if (min) {
					locMin = new Point(minX, minY);
				} else {
					locMin = new Point(minX, maxY);
				}

				if (max) {
					locMax = new Point(maxX, minY);
				} else {
					locMax = new Point(maxX, maxY);
				}

				seg = new Segment3(cur, locMin, locMax);
				ranker.segmentsByKey.put(cur, seg);
				ranker.segments.add(seg);
			}
		}

		Segment3[] segments = new Segment3[this.segments.size()];
		double xMin = Double.MAX_VALUE;
		double xMax = -Double.MAX_VALUE;

		for(i = this.segments.size() - 1; i >= 0; --i) {
			segments[i] = (Segment3)this.segments.get(i);
			xMax = Math.max(xMax, segments[i].end.x);
			xMin = Math.min(xMin, segments[i].start.x);
		}

		Comparisons.sort(segments, new SegmentComparator(this, (byte)0));
		// Sentinels at the overall x extent with level −1, so the first segment that is not too
		// short gets rank 0.
		LinkedNodeList cont = new LinkedNodeList();
		cont.addFirst(new TaggedRange(xMin, -1.0D));
		cont.addLast(new TaggedRange(xMax, -1.0D));

		for(i = 0; i < segments.length; ++i) {
			Segment3 seg = segments[i];
			SegmentRanker ranker = this;
			LinkedNodeList cont1 = cont;
			if (skipShort
					&& (Math.abs(seg.start.x - seg.end.x) < ranker.minLength)) {
				seg.rank = 0;
			} else {
				byte group = seg.classify(ranker.midCoord);
				TaggedRange source = new TaggedRange(seg.start.x, seg.start.y, group == Segment3.KIND_BOTH_LOW || group == Segment3.KIND_START_LOW);
				TaggedRange target = new TaggedRange(seg.end.x, seg.end.y, group == Segment3.KIND_END_LOW || group == Segment3.KIND_BOTH_LOW);
				ListNode2 node = cont1.head;
				TaggedRange grp = (TaggedRange)node.value;
				double maxLevel = grp.y;

				// maxLevel ends as the level in effect just left of source.x.
				for(; source.x > grp.x; grp = (TaggedRange)((node = node.next).value)) {
					maxLevel = grp.y;
				}

				// The node inserted here becomes the segment's left contour point. It goes before
				// the first point whose x is at least source.x.
				ListNode2 lo = cont1.insertBefore(source, node);
				// hi ends as the level in effect just right of target.x, and it is restored there
				// once the span is overwritten.
				double hi = maxLevel;

				// Remove all contour points covered by the segment, keeping the highest level seen.
				while(target.x >= grp.x) {
					maxLevel = Math.max(hi = grp.y, maxLevel);
					cont1.removeNode(node);
					if ((node = node.next) == null) {
						break;
					}

					grp = (TaggedRange)node.value;
				}

				TaggedRange tr;
				// Every contour point is built with the two-argument constructor, so its inclusive
				// is true. This test passes only when the segment's start is not below mid and a
				// contour point lies less than 5 to the left. In that case the level before that
				// point is also counted.
				if (lo.prev != null
						&& (tr = (TaggedRange)lo.prev.value).x + 5.0D > source.x)
					if (tr.inclusive != source.inclusive)
						if (lo.prev.prev != null)
							maxLevel = Math
									.max(
											maxLevel,
											((TaggedRange) lo.prev.prev.value).y);
				// In the same way, a segment whose end is not below mid also counts the level of a
				// contour point less than 5 to the right of target.x.
				if (lo.next != null
						&& (tr = (TaggedRange) lo.next.value).x - 5.0D < target.x)
					if (tr.inclusive != target.inclusive)
						maxLevel = Math.max(maxLevel, tr.y);

				lo.value = new TaggedRange(seg.start.x, maxLevel + 1.0D);
				cont1.insertAfter(new TaggedRange(seg.end.x, hi), lo);
				seg.rank = (int) Math.round(maxLevel + 1.0D);

				this.maxRank = Math.max(this.maxRank, seg.rank);
			}
		}

	}

	/**
	 * Builds the same per-chain bounding segments as the first block of assignRanks.
	 */
	private void buildChains() {
		for(int i = chains.size() - 1; i >= 0; --i) {
			double minX = Double.MAX_VALUE;
			double maxX = -Double.MAX_VALUE;
			double minY = Double.MAX_VALUE;
			double maxY = -Double.MAX_VALUE;
			boolean min = true;
			boolean max = true;

			LinkedNodeList cur;
			ListNode2 node;
			Segment3 seg;
			for(node = (cur = (LinkedNodeList)chains.get(i)).head; node != null; node = node.next) {
				seg = (Segment3)node.value;
				if (seg.start.y < minY) {
					minY = seg.start.y;
				}
				if (seg.end.y < minY) {
					minY = seg.end.y;
				}
				if (seg.start.y > maxY) {
					maxY = seg.start.y;
				}
				if (seg.end.y > maxY) {
					maxY = seg.end.y;
				}
				if (seg.start.x < minX) {
					minX = seg.start.x;
					byte kind = seg.classify(midCoord);
					min = kind == Segment3.KIND_START_LOW || kind == Segment3.KIND_BOTH_LOW;
				}

				if (seg.end.x > maxX) {
					maxX = seg.end.x;
					byte kind = seg.classify(midCoord);
					max = kind == Segment3.KIND_END_LOW || kind == Segment3.KIND_BOTH_LOW;
				}

				items.add(seg.key);
			}

			Point locMin;
			Point locMax;
			if (min) {
				locMin = new Point(minX, minY);
			} else {
				locMin = new Point(minX, maxY);
			}

			if (max) {
				locMax = new Point(maxX, minY);
			} else {
				locMax = new Point(maxX, maxY);
			}

			seg = new Segment3(cur, locMin, locMax);
			segmentsByKey.put(cur, seg);
			segments.add(seg);
		}

	}

	/**
	 * Maps a rank linearly onto the range: min 0, max 100, maxRank 4 and rank 1 give 25. With a
	 * single rank level the midpoint is used.
	 */
	private double positionOf(Object key) {
		if (maxRank == 0) {
			return 0.5D * (minCoord + maxCoord);
		}
		return minCoord + (double) rankOf(key) / maxRank * (maxCoord - minCoord);
	}

	private int rankCount() {
		return maxRank + 1;
	}

	/**
	 * A plain or chain key resolves directly. A grouped item key resolves through its chain to the
	 * chain's bounding segment, and any other key throws.
	 */
	public final int rankOf(Object key) {
		Segment3 seg;
		if ((seg = (Segment3)segmentsByKey.get(key)) == null) {
			if ((key = chainByItem.get(key)) == null) {
				throw new IllegalArgumentException("No such key registered!");
			}

			seg = (Segment3)segmentsByKey.get(key);
		}

		return seg.rank;
	}

	public final int rankOfGroup(Object groupKey) {
		return rankOf(chainsByGroup.get(groupKey));
	}

	/**
	 * One sweep step on cont, the same as the loop body in assignRanks.
	 */
	private void rankSegment(LinkedNodeList cont, Segment3 seg) {
		if (skipShort && Math.abs(seg.start.x - seg.end.x) < minLength) {
			seg.rank = 0;
		} else {
			byte group = seg.classify(midCoord);
			TaggedRange source = new TaggedRange(seg.start.x, seg.start.y, group == Segment3.KIND_BOTH_LOW || group == Segment3.KIND_START_LOW);
			TaggedRange target = new TaggedRange(seg.end.x, seg.end.y, group == Segment3.KIND_END_LOW || group == Segment3.KIND_BOTH_LOW);
			ListNode2 node = cont.head;
			TaggedRange grp = (TaggedRange)node.value;
			double maxLevel = grp.y;

			for(; source.x > grp.x; grp = (TaggedRange)((node = node.next).value)) {
				maxLevel = grp.y;
			}

			ListNode2 lo = cont.insertBefore(source, node);
			double hi = maxLevel;

			while(target.x >= grp.x) {
				maxLevel = Math.max(hi = grp.y, maxLevel);
				cont.removeNode(node);
				if ((node = node.next) == null) {
					break;
				}

				grp = (TaggedRange)node.value;
			}

			TaggedRange tr;
			if (lo.prev != null && (tr = (TaggedRange)lo.prev.value).x + 5.0D > source.x)
				if (tr.inclusive != source.inclusive)
					if (lo.prev.prev != null)
						maxLevel = Math
								.max(maxLevel,
										((TaggedRange) lo.prev.prev.value).y);
			if (lo.next != null && (tr = (TaggedRange)lo.next.value).x - 5.0D < target.x)
				if (tr.inclusive != target.inclusive)
					maxLevel = Math.max(maxLevel, tr.y);

			lo.value = new TaggedRange(seg.start.x, maxLevel + 1.0D);
			cont.insertAfter(new TaggedRange(seg.end.x, hi), lo);
			seg.rank = (int) Math.round(maxLevel + 1.0D);

			maxRank = Math.max(maxRank, seg.rank);
		}
	}

	/**
	 * Same lookup as rankOf, but returns the segment itself.
	 */
	private Segment3 segmentFor(Object key) {
		Segment3 seg;
		if ((seg = (Segment3)segmentsByKey.get(key)) == null) {
			if ((key = chainByItem.get(key)) == null) {
				throw new IllegalArgumentException("No such key registered!");
			}

			return (Segment3)segmentsByKey.get(key);
		}

		return seg;
	}

	private boolean isSkipShort() {
		return skipShort;
	}

	private void setSkipShort(boolean yn) {
		skipShort = yn;
	}

	private double getMinLength() {
		return minLength;
	}

	private void setMinLength(double minLength) {
		this.minLength = minLength;
	}

	private static double getMidCoord(SegmentRanker segRanker) {
		return segRanker.midCoord;
	}
}
