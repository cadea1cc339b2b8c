/*
 * Gives the loop router each edge's left margin: the nodeSpacing of the edge's layout options when
 * present, otherwise the sequencer's gapX, 15 by default.
 */
package fentaro;

final class LeftMarginFunction extends BooleanPredicate
{
	final EdgeVertexMapper ports;
	final NodeSequencer owner;

	LeftMarginFunction( final NodeSequencer owner, final EdgeVertexMapper ports )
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
			return profile.nodeSpacing;
		else
			return this.owner.gapX;
	}
}
