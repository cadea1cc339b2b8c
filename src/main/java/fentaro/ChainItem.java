/*
 * The root item gives the SequenceGraph a fresh ChainBounds, and nested items register with it.
 * weights must hold one entry per layer of the span before layers are processed. Until then
 * spans() is false, and weighting and filling leave the layer alone. onSpansComputed widens spans
 * bottom-up. propagateAt and visitLayer then take node positions from a layer's border order. They
 * set each item's weight recursively as the mean of its members' positions, and visitLayer writes
 * the members into the layer's cells by weight.
 */
package fentaro;

import java.util.Comparator;
import java.util.HashMap;

/**
 * A group of a layered layout seen as a chain of layers: the group node (null for the root), the
 * span of layers its members occupy, and per layer of the span its members (nodes and nested chain
 * items) with the weight of the group there. Laying a layer out member by member, nested items in
 * place, keeps the members of every group next to each other.
 */
class ChainItem {
	/*
	 * Group hierarchy of the layout.
	 */
	final SequenceGraph graph;
	/*
	 * Group node of this item; null for the root.
	 */
	final Node2 node;
	/*
	 * Lookups shared by all items of the layout.
	 */
	final ChainBounds bounds;
	/*
	 * Number of the item; the root is 0.
	 */
	final int index;
	/*
	 * Lowest and highest layer of the span; the eligible pair skips layers of kind 2 and 3.
	 */
	Node3 first;
	Node3 last;
	Node3 firstEligible;
	Node3 lastEligible;
	/*
	 * One entry per layer of the span, indexed by layer index - first.getIndex().
	 */
	WeightedLayer[] weights;
	/*
	 * Bound nodes and nested chain items.
	 */
	final LinkedNodeList members = new LinkedNodeList();

	/**
	 * The root item (node null) starts a fresh set of lookups on the context; the other items join
	 * the current one.
	 */
	ChainItem(SequenceGraph ctx, Node2 node) {
		graph = ctx;
		this.node = node;
		// A nested item also starts a new ChainBounds when the context has none yet.
		if ((node == null) || (ctx.chains == null)) {
			ctx.chains = new ChainBounds(ctx);
		}
		bounds = ctx.chains;
		index = bounds.register(node, this);
	}

	/*
	 * Binds a node or a nested chain item to this item.
	 */
	final void bind(Object o) {
		members.add(o);
	}

	/*
	 * Members of this item in the layer; the span must contain the layer.
	 */
	final LinkedNodeList lane(int level) {
		// Example: with first at layer 4, level 6 reads weights[2]. A level outside the span
		// indexes outside the array.
		return weights[level - first.getIndex()].nodes;
	}

	/*
	 * Widens the span of this item, and of the nested items, to cover the spans of its nested
	 * items.
	 */
	void onSpansComputed() {
		for (ListNode2 c = members.head; c != null; c = c.next) {
			if (c.value instanceof ChainItem) {
				ChainItem child = (ChainItem) c.value;
				// The child is widened first, so its span already covers its own nested items when
				// it is compared here.
				child.onSpansComputed();
				if (before(child.first, first)) {
					first = child.first;
				}
				if (after(child.last, last)) {
					last = child.last;
				}
				if (before(child.firstEligible, firstEligible)) {
					firstEligible = child.firstEligible;
				}
				if (after(child.lastEligible, lastEligible)) {
					lastEligible = child.lastEligible;
				}
			}
		}
	}

	/*
	 * Whether a is set and lies before b, or b is not set.
	 */
	private static boolean before(Node3 a, Node3 b) {
		// A null a never wins and a null b always loses. A child with unset bounds leaves the
		// parent alone, and a parent with unset bounds takes the child's.
		return (a != null) && ((b == null) || (a.getIndex() < b.getIndex()));
	}

	/*
	 * Whether a is set and lies after b, or b is not set.
	 */
	private static boolean after(Node3 a, Node3 b) {
		return (a != null) && ((b == null) || (a.getIndex() > b.getIndex()));
	}

	/*
	 * Whether the span contains the layer and the lanes are built.
	 */
	private boolean spans(int level) {
		return (weights != null) && (first != null) && (level >= first.getIndex()) && (level <= last.getIndex());
	}

	/**
	 * Sets the weight of this item and of its nested items in the layer: the mean position of
	 * their members in the layer.
	 */
	final void propagateAt(LayerList layers, int level, EdgeVertexMapper info) {
		// info is not read. Positions come from the order of the layer's border list.
		weightAt(level, positionsIn(layers.getNode(level)));
	}

	/**
	 * Writes the members of this item in the layer into the layer's cells from cell on, ordered
	 * by weight, each nested item in one piece at its place. Returns the cell after the last one
	 * written.
	 */
	ListNode2 visitLayer(Node3 layer, ListNode2 cell, LayeringGraph layering, ChainItem root) {
		// Cell values are overwritten in place, starting at cell.
		return fill(layer.getIndex(), cell, positionsIn(layer));
	}

	private static HashMap positionsIn(Node3 layer) {
		HashMap positions = new HashMap();
		int i = 0;
		for (ListNode2 c = layer.getBorder().head; c != null; c = c.next) {
			// A member's position is its place in the border list, so the third entry gets 2.
			positions.put(c.value, new Integer(i ++));
		}
		return positions;
	}

	private double weightAt(int level, HashMap positions) {
		if (!spans(level)) {
			return Double.NaN;
		}
		double sum = 0.0;
		int n = 0;
		for (ListNode2 c = lane(level).head; c != null; c = c.next) {
			// A nested item counts as one value, its own mean, however many members it has.
			// Members not found in the layer, and items whose span misses the layer, give NaN and
			// are left out.
			double w = (c.value instanceof ChainItem) ? ((ChainItem) c.value).weightAt(level, positions) : position(c.value, positions);
			if (!Double.isNaN(w)) {
				sum += w;
				n ++;
			}
		}
		WeightedLayer wl = weights[level - first.getIndex()];
		// NaN when no member had a position.
		wl.weight = (n > 0) ? (sum / n) : Double.NaN;
		return wl.weight;
	}

	private static double position(Object o, HashMap positions) {
		Integer p = (Integer) positions.get(o);
		return (p != null) ? p.doubleValue() : Double.NaN;
	}

	private ListNode2 fill(final int level, ListNode2 cell, final HashMap positions) {
		if (!spans(level)) {
			return cell;
		}
		// Weights are refreshed first so the comparator reads current values, both for this item
		// and, through the recursion, for its nested items.
		weightAt(level, positions);
		Object[] order = lane(level).toArray();
		// Double.compare orders NaN after every number, so members without a position come last.
		Comparisons.sort(order, new Comparator() {
			public int compare(Object a, Object b) {
				return Double.compare(weightOf(a), weightOf(b));
			}

			private double weightOf(Object o) {
				if (o instanceof ChainItem) {
					ChainItem ci = (ChainItem) o;
					return ci.spans(level) ? ci.weights[level - ci.first.getIndex()].weight : Double.NaN;
				}
				return position(o, positions);
			}
		});
		for (int i = 0; i < order.length; i ++) {
			if (order[i] instanceof ChainItem) {
				// A nested item writes all its members one after another here, which keeps its
				// group together in the layer.
				cell = ((ChainItem) order[i]).fill(level, cell, positions);
			} else if (cell != null) {
				cell.value = order[i];
				cell = cell.next;
			}
		}
		return cell;
	}
}
