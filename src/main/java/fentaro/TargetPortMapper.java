/*
 * Exposes NodeSequencer.targetPort as a per-edge lookup for the loop router, so routing sees the
 * same fallback target ports that placement used.
 */
package fentaro;

final class TargetPortMapper extends BooleanPredicate
{
	final LayoutGraph graph;
	final EdgeVertexMapper ports;
	final NodeSequencer owner;

	TargetPortMapper( final NodeSequencer owner, final LayoutGraph graph, final EdgeVertexMapper ports )
	{
		super();
		this.owner = owner;
		this.graph = graph;
		this.ports = ports;
	}

	@Override
	public final Object get( final Object forEdge )
	{
		return NodeSequencer.targetPort( this.ports, (Edge)forEdge );
	}
}
