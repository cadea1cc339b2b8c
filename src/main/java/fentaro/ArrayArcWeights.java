/*
 * Static helper that hands a property reader to the routers as their weight source.
 */
package fentaro;

/**
 * Edge weights for the edge routers.
 */
public final class ArrayArcWeights
{
	private ArrayArcWeights()
	{
	}

	// The edge map seen as weights (read only).
	public static PropertyReader wrap(final PropertyReader weights)
	{
		// No wrapper is made: the same reader object is returned, so later changes to the map show
		// up as changed weights.
		return weights;
	}
}
