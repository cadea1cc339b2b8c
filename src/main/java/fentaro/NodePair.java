/*
 * Holds two arbitrary objects and compares them by value, part for part, so two separately built
 * pairs find the same hash map entry. The factories of and withPrefix only fix the static types of
 * the parts. mirror is assigned the second argument, as list is.
 */
package fentaro;

/**
 * An immutable pair of two objects, equal to every pair of equal parts, so it serves as a map key:
 * (group id, end node) for edge groups, (dummy node, layer list) for inserted dummies, and (prefix,
 * group) for the groups of reversed edges.
 */
public final class NodePair
{
	/** The first part: the node of a (node, list) pair, the key of a (key, node) pair. */
	public final Object node;

	/** The second part: the list of a (node, list) pair. */
	public final Object list;

	/** The second part again: the group a prefix was put on, given back when the prefix goes. */
	public final Object mirror;

	public NodePair(Object first, Object second)
	{
		node = first;
		list = second;
		mirror = second;
	}

	public static NodePair of(Node2 node, NodeList list)
	{
		return new NodePair(node, list);
	}

	public static NodePair withPrefix(String prefix, Object o)
	{
		return new NodePair(prefix, o);
	}

	/**
	 * Null parts match only null parts. mirror is left out of the test, and it is assigned from
	 * the same argument as list.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof NodePair))
			return false;
		NodePair p = (NodePair)o;
		return (node == null ? p.node == null : node.equals(p.node))
			&& (list == null ? p.list == null : list.equals(p.list));
	}

	@Override
	public int hashCode()
	{
		// Null parts count as 0. For example, parts with hashes 2 and 3 give 2 * 31 + 3 = 65,
		// consistent with equals on the same two fields.
		return (node == null ? 0 : node.hashCode()) * 31 + (list == null ? 0 : list.hashCode());
	}

	@Override
	public String toString()
	{
		return "(" + node + ", " + list + ")";
	}
}
