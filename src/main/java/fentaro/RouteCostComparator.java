package fentaro;

import java.util.Comparator;

/**
 * This comparator defines an order of EdgeBoxes according to their length, the longest first.
 */
final class RouteCostComparator implements Comparator
{
  final BusChannelRouter owner;
  RouteCostComparator(BusChannelRouter owner)
  {
    super();
    this.owner = owner;
  }

	@Override
	public final int compare(Object object, Object o)
	{
		EdgeBox b1 = (EdgeBox) object;
		EdgeBox b2 = (EdgeBox) o;
		// Negated so longer boxes come first; Collections.sort keeps the order of equal lengths.
		return -BusRouter2.compareDoubles(b1.length, b2.length);
	}
}
