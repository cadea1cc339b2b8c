/*
 * Orders Line3 objects by the descending length of their reversed lines, so that selectRoutes
 * takes the longest lines before its threshold and maxTracks cutoff.
 */
package fentaro;

import java.util.Comparator;

/**
 * Orders lines by descending length, the longest first.
 */
final class EdgeSpanComparator implements Comparator
{
  final BusChannelRouter owner;
  EdgeSpanComparator(BusChannelRouter owner)
  {
    super();
    this.owner = owner;
  }

	@Override
	public final int compare(Object o, Object o2)
	{
		double dist1 = ((Line3)o).getReversedLine().length();
		double dist2 = ((Line3)o2).getReversedLine().length();
		// Negating the ascending comparison puts longer lines first.
		return -BusRouter2.compareDoubles(dist1, dist2);
	}
}
