/*
 * Declares the point, segment and ordering operations that a concrete geometry must supply, and
 * builds one test on top of them: whether a point lies on an edge strictly between its endpoints.
 */
package fentaro;

import java.util.Comparator;

/**
 * Base of the point factories: the operations on points, segments (edges) and point sets that
 * the geometry algorithms use, on top of the predicates of GeometryKernel.
 */
public abstract class AbstractPointFactory implements GeometryKernel
{
	public abstract Object segmentOf(Object start, Object end);

	public abstract boolean crosses(Object a, Object b);

	public abstract Object[] splitEdge(Object edge, Object point);

	public abstract boolean isOnEdge(Object edge, Object point);

	public abstract Object project(Object edge1, Object edge2);

	public abstract Object intersectEdge(Object edge1, Object edge2);

	public abstract Object firstEndpoint(Object edge);

	public abstract Object secondEndpoint(Object edge);

	public abstract Scalar toNumber(Object point);

	public abstract Scalar toRational(Object point);

	public abstract Comparator reverseComparator();

	public abstract double distance(Object a, Object b);

	public abstract Object midpoint(Object start, Object end);

	public abstract Comparator coordComparator();

	public abstract Comparator sweepComparator();

	// Whether the point lies on the edge but is none of its endpoints.
	public boolean isEqualPoint(final Object edge, final Object point)
	{
		// Endpoints are matched by the kernel's point comparator, not by identity, so a point
		// equal to an endpoint in coordinates also counts as an endpoint and gives false before
		// isOnEdge is asked.
		Comparator c = pointComparator();
		if (c.compare(point, firstEndpoint(edge)) == 0 || c.compare(point, secondEndpoint(edge)) == 0)
		{
			return false;
		}
		return isOnEdge(edge, point);
	}
}
