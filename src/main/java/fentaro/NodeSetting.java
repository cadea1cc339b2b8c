/*
 * Records the port candidates of one node in two parallel lists: candidate i has the capacity
 * stored at index i. add and addPort append to both lists together, which keeps the indices
 * aligned. Duplicates are kept.
 */
package fentaro;

import java.util.ArrayList;
import java.util.List;

/**
 * The port candidates of a node, each with the number of edges it can take (its capacity). A
 * graph holds one per node under KEY.
 */
public class NodeSetting {
	public static final Object KEY = "NodeSetting.KEY";
	/**
	 * Same key object as KEY, so a lookup under either name finds the same entry.
	 */
	public static final Object NODE_KEY = KEY;

	/** The candidates in the order they were added. */
	public final List candidates = new ArrayList();
	/** The capacity of each candidate, at the same index. */
	public final List capacities = new ArrayList();

	public NodeSetting() {
	}

	public final void add(PortSide candidate, int capacity) {
		candidates.add(candidate);
		capacities.add(Integer.valueOf(capacity));
	}

	public final void addPort(PortSide candidate, int capacity) {
		add(candidate, capacity);
	}
}
