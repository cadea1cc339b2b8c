/*
 * Gives the loop router each edge's vertical margin: the portSpacing of the edge's layout options
 * when present, otherwise the sequencer's gapY, 10 by default.
 */
package fentaro;

final class VerticalMarginFunction extends BooleanPredicate
{
	final EdgeVertexMapper ports;
	final NodeSequencer owner;

	VerticalMarginFunction( final NodeSequencer owner, final EdgeVertexMapper ports )
	{
		super();
		this.owner = owner;
		this.ports = ports;
	}

	@Override
	public final double getDouble( final Object forEdge )
	{
		LayoutOptions profile;
		if ( ( profile = this.ports.getEdgeInfo( (Edge)forEdge ).getMode() ) != null )
			return profile.portSpacing;
		else
			return this.owner.gapY;
	}
}
