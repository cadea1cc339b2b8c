/*
 * Orders edges ascending by the index in each target node's vertex info, mirroring
 * SourceLayerComparator, which reads source nodes.
 */
package fentaro;

import java.util.Comparator;

final class TargetLayerComparator implements Comparator
{
	final SimplexNodePlacer owner;

	TargetLayerComparator( final SimplexNodePlacer owner )
	{
		super();
		this.owner = owner;
	}

	@Override
	public final int compare( final Object o1, final Object o2 )
	{
		return Comparisons.compare( this.owner.graph.getVertexInfo( ( (Edge)o1 ).target ).getIndex(), this.owner.graph.getVertexInfo( ( (Edge)o2 ).target ).getIndex() );
	}
}
