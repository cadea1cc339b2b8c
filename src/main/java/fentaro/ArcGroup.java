/*
 * ArcGroup collects min-cost-flow arcs under one shared capacity. add appends each arc to the edge
 * list, records the position it was added at, and stores the first two arcs as the ends.
 * getEdgeCost tells the solver whether an arc belongs to the group, answering with the arc itself
 * or null.
 */
package fentaro;

/**
 * Arcs of a min-cost-flow network that share one capacity. ends holds the first two arcs added,
 * the two end arcs of the group.
 */
public class ArcGroup
{
	public EdgeList edges;
	public Edge[] ends;
	public int capacity;
	// the arcs of the group, with the position each was added at
	private final java.util.HashMap costs;

	public ArcGroup()
	{
		this.edges = new EdgeList();
		this.ends = new Edge[2];
		this.costs = new java.util.HashMap();
		// A group built arc by arc lets each arc carry one unit; the solver then keeps at most one
		// of its two ends in use.
		this.capacity = 1;
	}

	public ArcGroup(final Edge edge, final int capacity)
	{
		this();
		this.capacity = capacity;
		// The capacity is set before the first add, so it replaces the default of 1 that this()
		// set.
		add(edge);
	}

	public final void add(final Edge edge)
	{
		// The position is taken before the arc is appended. The first arc gets 0 and fills
		// ends[0], the second gets 1 and fills ends[1], and later arcs leave ends unchanged.
		int n = edges.size();
		if (n < 2)
		{
			ends[n] = edge;
		}
		// Adding the same arc twice overwrites its recorded position and puts it in the edge list
		// twice.
		costs.put(edge, new Integer(n));
		edges.add(edge);
	}

	/**
	 * The arc of this group whose cost and capacity stand for edge: edge itself when it belongs to
	 * the group, else null. The solver reads the cost of this arc and withdraws its capacity.
	 */
	public final Edge getEdgeCost(final Edge edge)
	{
		// Membership is checked by key in the position table, so an arc counts as soon as add has
		// run for it.
		return costs.containsKey(edge) ? edge : null;
	}
}
