/*
 * Holds static graph routines; independentSet sorts nodes by degree and greedily takes each node
 * not yet ruled out.
 */
package fentaro;

/**
 * Graph algorithms of the node placers.
 */
public final class Graphs
{
	private Graphs()
	{
	}

	/**
	 * A maximal independent set (no two nodes adjacent), chosen greedily by ascending degree:
	 * each node of least degree is taken and its neighbors are ruled out.
	 */
	public static NodeList independentSet(final Graph g)
	{
		Node2[] nodes = g.nodeArray();
		// Arrays.sort on objects is stable, so nodes of equal degree keep graph order.
		java.util.Arrays.sort(nodes, new java.util.Comparator()
		{
			public int compare(final Object a, final Object b)
			{
				return Comparisons.compare(((Node2) a).degree(), ((Node2) b).degree());
			}
		});
		// Indexed by node index, so indices must run from 0 to below the node count.
		boolean[] out = new boolean[nodes.length];
		NodeList result = new NodeList();
		for (int i = 0; i < nodes.length; i++)
		{
			Node2 v = nodes[i];
			if (out[v.index()])
			{
				continue;
			}
			result.add(v);
			out[v.index()] = true;
			for (EdgeCursor ec = v.edges(); ec.hasCurrent(); ec.advance())
			{
				out[ec.current().opposite(v).index()] = true;
			}
		}
		return result;
	}
}
