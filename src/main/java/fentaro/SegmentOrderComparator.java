/*
 * Orders OrderedEntry records ascending by their order field; the node and the direction flag do
 * not affect the result.
 */
package fentaro;

import java.util.Comparator;

final class SegmentOrderComparator implements Comparator
{
	final SimplexNodePlacer owner;

	SegmentOrderComparator( final SimplexNodePlacer owner )
	{
		super();
		this.owner = owner;
	}

	@Override
	public final int compare( final Object o1, final Object o2 )
	{
		return Comparisons.compare( ( (OrderedEntry)o1 ).order, ( (OrderedEntry)o2 ).order );
	}
}
