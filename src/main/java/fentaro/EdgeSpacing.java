/*
 * Plain holder of per-edge layout settings, defaulting to 10 for each end segment and 20 for the
 * whole edge; orthogonal starts false.
 */
package fentaro;

/**
 * Per-edge settings of the layered layout, stored per edge under LayoutDataKeys.EDGE_DESCRIPTOR_KEY:
 * the minimum length of the first and the last segment and of the whole edge, and whether the edge
 * is routed orthogonally.
 */
public final class EdgeSpacing
{
	public double minimumFirstSegment = 10.0d;
	public double minimumLastSegment = 10.0d;
	public double minimumLength = 20.0d;
	public boolean orthogonal;

	public EdgeSpacing()
	{
	}
}
