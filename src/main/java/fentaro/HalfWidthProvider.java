package fentaro;

public final class HalfWidthProvider extends BooleanPredicate
{
	@Override
	public final double getDouble(Object node )
	{
		Node2 n = (Node2) node;
		// Returns half the node's width. The node's graph must be a LayoutGraph.
		return 0.5 * ((LayoutGraph) n.graph).getWidth(n);
	}
}
