/*
 * Orders edges ascending by the index in each source node's vertex info, which is read through the
 * owner's graph field.
 */
package fentaro;

import java.util.Comparator;

final class SourceLayerComparator implements Comparator
{
	final SimplexNodePlacer owner;

	SourceLayerComparator( final SimplexNodePlacer owner )
	{
		super();
		this.owner = owner;
	}

	@Override
	public final int compare( final Object o1, final Object o2 )
	{
		return Comparisons.compare( this.owner.graph.getVertexInfo( ( (Edge)o1 ).source ).getIndex(), this.owner.graph.getVertexInfo( ( (Edge)o2 ).source ).getIndex() );
	}
}
