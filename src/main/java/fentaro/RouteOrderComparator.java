package fentaro;

import java.util.Comparator;

/**
 * Orders bus routing tracks according to the cost values stored in a NodeMap,
 * then non-fixed before fixed tracks, then by descending length.
 */
final class RouteOrderComparator implements Comparator
{
  final NodeMap costs;
  final BusChannelRouter owner;
  RouteOrderComparator(BusChannelRouter owner,NodeMap costs)
  {
    super();
    this.owner = owner;
    this.costs = costs;
  }


	@Override
	public final int compare(Object rectObj1, Object rectObj2)
	{
		EdgeBox r1 = (EdgeBox) rectObj1;
		EdgeBox r2 = (EdgeBox) rectObj2;

		int result;
		// Both boxes must have a cost set in the map before sorting.
		result =
			BusRouter2.compareDoubles(
				costs.getDouble(r1.node),
				costs.getDouble(r2.node));
		if (result != 0)
			return result;
		// Non-fixed boxes come before fixed ones when costs are equal.
		if (r1.fixed != r2.fixed)
			return r2.fixed ? -1 : 1;
		return -BusRouter2.compareDoubles(r1.length, r2.length);
	}
}
