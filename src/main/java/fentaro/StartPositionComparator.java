/*
 * Orders EdgeEnd objects ascending by the x coordinate of their start points; for a reversed end
 * this is the edge's target point.
 */
package fentaro;

import java.util.Comparator;

final class StartPositionComparator implements Comparator
{
	final SimplexNodePlacer owner;

	StartPositionComparator( final SimplexNodePlacer owner )
	{
		super();
		this.owner = owner;
	}

	@Override
	public final int compare( final Object seg1, final Object seg2 )
	{
		EdgeEnd segment1 = (EdgeEnd)seg1, segment2 = (EdgeEnd)seg2;
		return Comparisons.compare( segment1.getStartPoint().x, segment2.getStartPoint().x );
	}
}
