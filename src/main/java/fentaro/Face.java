/*
 * Keeps a face's boundary as an ordered list of darts and splices new darts into that cycle.
 */
package fentaro;

/**
 * Face of a planar embedding: the cycle of directed edges that bounds it, in walking order.
 */
public class Face
{
	public EdgeList edges;
	// Second name of the boundary cycle.
	public EdgeList boundary;

	public Face()
	{
		this.edges = new EdgeList();
		// boundary is the same list object as edges, so a change made through either name shows in
		// both.
		this.boundary = this.edges;
	}

	public final void add(final Edge edge)
	{
		edges.add(edge);
	}

	/**
	 * Inserts the two edges one after the other behind the boundary edge that ends where first
	 * starts; at the end of the cycle if there is none.
	 */
	public final void insertPair(final Edge first, final Edge second)
	{
		for (ListNode2 n = edges.head; n != null; n = n.next)
		{
			// Only the first matching dart is used. Example: cycle a, b, where b ends at first's
			// source, becomes a, b, first, second.
			if (((Edge) n.value).target == first.source)
			{
				ListNode2 m = edges.insertAfter(first, n);
				edges.insertAfter(second, m);
				return;
			}
		}
		edges.add(first);
		edges.add(second);
	}

	// Replaces old in the cycle by first followed by second.
	public final void replace(final Edge old, final Edge first, final Edge second)
	{
		ListNode2 n = edges.findNode(old);
		if (n == null)
		{
			edges.add(first);
			edges.add(second);
			return;
		}
		// Both go in before old, in the order first, second, and then old is unlinked: a, old, b
		// becomes a, first, second, b.
		edges.insertBefore(first, n);
		edges.insertBefore(second, n);
		edges.unlink(n);
	}

	public final void replaceEdge(final Edge old, final Edge first, final Edge second)
	{
		replace(old, first, second);
	}

	public final int size()
	{
		return edges.size();
	}
}
