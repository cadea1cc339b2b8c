/*
 * Orders EdgeEnd objects ascending by the x coordinate of their end points; for a reversed end
 * this is the edge's source point.
 */
package fentaro;

import java.util.Comparator;

final class EndPositionComparator implements Comparator
{
	final SimplexNodePlacer owner;

	EndPositionComparator( final SimplexNodePlacer owner )
	{
		super();
		this.owner = owner;
	}

	@Override
	public final int compare( final Object seg1, final Object seg2 )
	{
		EdgeEnd segment1 = (EdgeEnd)seg1, segment2 = (EdgeEnd)seg2;
		return Comparisons.compare( segment1.getEndPoint().x, segment2.getEndPoint().x );
	}
}
