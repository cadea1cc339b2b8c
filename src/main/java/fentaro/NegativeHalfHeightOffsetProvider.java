package fentaro;

public final class NegativeHalfHeightOffsetProvider extends BooleanPredicate
{
	@Override
	public final double getDouble( Object node )
	{
		Node2 n = (Node2) node;
		// Returns minus half the node's height, for example -15 when the height is 30.
		return -0.5 * ((LayoutGraph) n.graph).getHeight( n );
	}
}
