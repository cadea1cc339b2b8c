package fentaro;

public final class NegativeHalfWidthProvider extends BooleanPredicate
{
	@Override
	public final double getDouble( Object node )
	{
		Node2 n = (Node2) node;
		// Returns minus half the node's width. The node's graph must be a LayoutGraph.
		return -0.5 * ((LayoutGraph) n.graph).getWidth( n );
	}
}
