/*
 * Items sign in through register, which numbers them in order and lists every group node except
 * the root. A group's swimlane range is worked out on the first lowerBound or upperBound call and
 * then cached. info must therefore be set before that call: while info is null nothing is cached.
 * Once cached, later changes to info are not seen.
 */
package fentaro;

import java.util.HashMap;

/**
 * Lookups shared by the chain items of one chain layout: the chain item of each group node (null
 * for the root), the nesting of the groups, and the range of swimlanes (layout nodes) a group's
 * inner nodes occupy, which keeps the dummy nodes bound to a group inside that range.
 */
final class ChainBounds {
	/*
	 * Group hierarchy.
	 */
	final SequenceGraph graph;
	/*
	 * Chain item of each group node; the null key holds the root.
	 */
	final NodeMap items = Containers.newObjectMap();
	/*
	 * The group nodes that have a chain item.
	 */
	final NodeList groups = new NodeList();
	/*
	 * Vertex information giving the swimlane of a node; null while there is none.
	 */
	EdgeVertexMapper info;
	/**
	 * Both maps are keyed by group node. A cached null means none of the group's inner nodes had a
	 * swimlane.
	 */
	private final HashMap lower = new HashMap();
	private final HashMap upper = new HashMap();

	ChainBounds(SequenceGraph ctx) {
		graph = ctx;
	}

	/*
	 * Number of registered items.
	 */
	int count;

	/*
	 * Records the item of the group node and returns its number.
	 */
	final int register(Node2 group, ChainItem item) {
		items.set(group, item);
		if (group != null) {
			groups.add(group);
		}
		// Returns the count before the increment, so the first item of a fresh ChainBounds, the
		// root, gets 0.
		return count ++;
	}

	final ChainItem itemOf(Node2 n) {
		return (ChainItem) items.get(n);
	}

	/*
	 * Whether v lies inside the group node, at any depth.
	 */
	final boolean isNested(Node2 v, Node2 group) {
		return (v != null) && (group != null) && graph.isDescendant(v, group);
	}

	/*
	 * Swimlane of the lowest index among the group's inner nodes, null without swimlanes.
	 */
	final LayoutNode lowerBound(Node2 group) {
		compute(group);
		return (LayoutNode) lower.get(group);
	}

	/*
	 * Swimlane of the highest index among the group's inner nodes, null without swimlanes.
	 */
	final LayoutNode upperBound(Node2 group) {
		compute(group);
		return (LayoutNode) upper.get(group);
	}

	/*
	 * Whether any group's inner nodes have swimlanes.
	 */
	final boolean hasBounds() {
		for (ListNode2 c = groups.head; c != null; c = c.next) {
			if (lowerBound((Node2) c.value) != null) {
				return true;
			}
		}
		return false;
	}

	private void compute(Node2 group) {
		if ((group == null) || (info == null) || lower.containsKey(group)) {
			return;
		}
		LayoutNode lo = null;
		LayoutNode hi = null;
		// Keeps the swimlanes with the smallest and largest index and skips nodes without one. For
		// example, inner nodes in swimlanes 3, 1 and 4 give lower 1 and upper 4.
		for (ListNode2 c = graph.getInnerNodes(group).head; c != null; c = c.next) {
			LayoutNode ln = info.getVertexInfo((Node2) c.value).getLabel();
			if (ln != null) {
				if ((lo == null) || (ln.index < lo.index)) {
					lo = ln;
				}
				if ((hi == null) || (ln.index > hi.index)) {
					hi = ln;
				}
			}
		}
		lower.put(group, lo);
		upper.put(group, hi);
	}
}
