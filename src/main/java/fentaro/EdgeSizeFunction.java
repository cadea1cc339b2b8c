/*
 * Supplies the loop router with a size for each node: its label settings limit when these exist,
 * otherwise the sequencer's gapX, 15 by default.
 */
package fentaro;

final class EdgeSizeFunction extends BooleanPredicate
{
	final EdgeVertexMapper ports;
	final NodeSequencer owner;

	EdgeSizeFunction( final NodeSequencer owner, final EdgeVertexMapper ports )
	{
		super();
		this.owner = owner;
		this.ports = ports;
	}

	@Override
	public final double getDouble( final Object forNode )
	{
		LabelSettings settings;
		if ( ( settings = this.ports.getVertexInfo( (Node2)forNode ).getLabelInfo() ) != null )
			return settings.limit;
		else
			return this.owner.gapX;
	}
}
