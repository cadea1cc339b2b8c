/*
 * Gives the loop router each edge's right margin: the layerSpacing of the edge's layout options
 * when present, otherwise the sequencer's gapX, 15 by default.
 */
package fentaro;

final class RightMarginFunction extends BooleanPredicate
{
	final EdgeVertexMapper ports;
	final NodeSequencer owner;

	RightMarginFunction( final NodeSequencer owner, final EdgeVertexMapper ports )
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
			return profile.layerSpacing;
		else
			return this.owner.gapX;
	}
}
