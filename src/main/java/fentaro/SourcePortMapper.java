/*
 * Exposes NodeSequencer.sourcePort as a per-edge lookup for the loop router, so routing sees the
 * same fallback source ports that placement used.
 */
package fentaro;

final class SourcePortMapper extends BooleanPredicate
{
	final LayoutGraph graph;
	final EdgeVertexMapper ports;
	final NodeSequencer owner;

	SourcePortMapper( final NodeSequencer owner, final LayoutGraph graph, final EdgeVertexMapper ports )
	{
		super();
		this.owner = owner;
		this.graph = graph;
		this.ports = ports;
	}

	@Override
	public final Object get( final Object forEdge )
	{
		return NodeSequencer.sourcePort( this.ports, (Edge)forEdge );
	}
}
