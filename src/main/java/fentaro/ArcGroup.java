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
	// cost index of each arc: the position it was added at
	private final java.util.HashMap costs;

	public ArcGroup()
	{
		this.edges = new EdgeList();
		this.ends = new Edge[2];
		this.costs = new java.util.HashMap();
	}

	public ArcGroup(final Edge edge, final int capacity)
	{
		this();
		this.capacity = capacity;
		add(edge);
	}

	public final void add(final Edge edge)
	{
		int n = edges.size();
		if (n < 2)
		{
			ends[n] = edge;
		}
		costs.put(edge, new Integer(n));
		edges.add(edge);
	}

	/**
	 * Cost class of the arc within the group, handed to the solver's cost map: the position at
	 * which the arc was added (0 for the first end, 1 for the second), -1 for other arcs.
	 */
	public final int getEdgeCost(final Edge edge)
	{
		Integer i = (Integer) costs.get(edge);
		return i == null ? -1 : i.intValue();
	}
}
