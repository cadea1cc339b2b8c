/*
 * Sorts ComponentInfo objects in descending order by comparing the second argument with the first.
 */
package fentaro;

import java.util.Comparator;

/**
 * Orders the components of an AspectRatioComponentLayerer, biggest first: by criterion 0 by their
 * number of layers, then by their number of nodes; by any other criterion by their number of nodes.
 */
final class ComponentComparator implements Comparator
{
	final AspectRatioComponentLayerer owner;

	final byte criterion;

	ComponentComparator(final AspectRatioComponentLayerer owner, final byte criterion)
	{
		this.owner = owner;
		this.criterion = criterion;
	}

	@Override
	public final int compare(final Object o1, final Object o2)
	{
		final ComponentInfo c1 = (ComponentInfo) o1;
		final ComponentInfo c2 = (ComponentInfo) o2;
		if (criterion == 0)
		{
			// The arguments are swapped for descending order: a first component with 5 layers
			// against one with 3 gives a negative result, so the 5-layer component sorts first.
			final int byLayers = Comparisons.compare(layerCount(c2), layerCount(c1));
			if (byLayers != 0)
			{
				return byLayers;
			}
		}
		// Equal sizes give 0, so those components keep whatever order the sort leaves them in.
		return Comparisons.compare(c2.nodes.size(), c1.nodes.size());
	}

	/**
	 * A component without layers counts as having 0 layers.
	 */
	private static int layerCount(final ComponentInfo c)
	{
		return c.layers == null ? 0 : c.layers.size();
	}
}
