/*
 * Static helpers over a LayoutGraph: the bounding box of nodes and edge points, moving a node set
 * together with the bends of its inner edges, testing whether a selected straight edge passes
 * through another node, and clearing an edge path. All of them read and write through the graph's
 * node and edge layout objects.
 */
package fentaro;

/**
 * Bounds and moves of parts of a layout.
 */
public final class LayoutUtil
{
	private LayoutUtil()
	{
	}

	/**
	 * Smallest rectangle holding the given nodes and the end and bend points of the given edges
	 * (edges may be null). Without any node or point the rectangle is empty: (0, 0, -1, -1).
	 * Labels are not measured; the last argument is kept for the callers that ask for them.
	 */
	public static Rectangle3 getBoundingBox(final LayoutGraph graph, final ListCursor nodes, final ListCursor edges, final boolean labels)
	{
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		// The cursor is moved to its first element, so the whole list is measured whatever
		// position it was at.
		for (nodes.moveToFirst(); nodes.hasCurrent(); nodes.advance())
		{
			Bounds4 b = graph.getNodeLayout((Node2) nodes.current());
			minX = Math.min(minX, b.getX());
			minY = Math.min(minY, b.getY());
			// Example: a node at (10, 20) of size 30 by 40 reaches 40 on x and 60 on y.
			maxX = Math.max(maxX, b.getX() + b.getWidth());
			maxY = Math.max(maxY, b.getY() + b.getHeight());
		}
		if (edges != null)
		{
			for (edges.moveToFirst(); edges.hasCurrent(); edges.advance())
			{
				Edge e = (Edge) edges.current();
				BendList bends = graph.getEdgeLayout(e);
				// Two slots hold the source and target points, followed by one slot per bend.
				Point[] points = new Point[bends.size() + 2];
				points[0] = graph.getSourcePointAbs(e);
				points[1] = graph.getTargetPointAbs(e);
				for (int i = 0; i < bends.size(); i++)
				{
					points[i + 2] = bends.getPoint(i);
				}
				for (int i = 0; i < points.length; i++)
				{
					minX = Math.min(minX, points[i].x);
					minY = Math.min(minY, points[i].y);
					maxX = Math.max(maxX, points[i].x);
					maxY = Math.max(maxY, points[i].y);
				}
			}
		}
		// minX stays above maxX only when nothing was measured.
		if (minX > maxX)
		{
			return new Rectangle3(0d, 0d, -1d, -1d);
		}
		return new Rectangle3(minX, minY, maxX - minX, maxY - minY);
	}

	/**
	 * Moves the given nodes by (dx, dy), and the bends of the edges between two of them with them.
	 * End points are kept relative to the node centers, so they move along.
	 */
	public static void moveNodes(final LayoutGraph graph, final ListCursor nodes, final double dx, final double dy)
	{
		// Nodes are collected in a set first, so a node listed twice moves twice but its edges are
		// handled once, and the edge tests see the whole set.
		java.util.HashSet moved = new java.util.HashSet();
		for (nodes.moveToFirst(); nodes.hasCurrent(); nodes.advance())
		{
			Node2 v = (Node2) nodes.current();
			moved.add(v);
			Bounds4 b = graph.getNodeLayout(v);
			b.setLocation(b.getX() + dx, b.getY() + dy);
		}
		for (java.util.Iterator it = moved.iterator(); it.hasNext();)
		{
			Node2 v = (Node2) it.next();
			// Only outgoing edges are walked, so each edge whose ends both moved shifts its bends
			// exactly once.
			for (Edge e = v.firstOut; e != null; e = e.nextOut)
			{
				if (moved.contains(e.target))
				{
					BendList bends = graph.getEdgeLayout(e);
					for (int i = 0; i < bends.size(); i++)
					{
						Point p = bends.getPoint(i);
						bends.setPoint(i, p.x + dx, p.y + dy);
					}
				}
			}
		}
	}

	/**
	 * Whether a selected edge can not be drawn straight: the line between the centers of its end
	 * nodes crosses the box of another node.
	 */
	public static boolean needsRouting(final LayoutGraph graph, final PropertyReader selection)
	{
		// Tests every selected edge against every other node and returns at the first crossing;
		// with no selected edge the result is false.
		for (EdgeCursor ec = graph.edges.cursor(); ec.hasCurrent(); ec.advance())
		{
			Edge e = ec.current();
			if (!selection.getBoolean(e))
			{
				continue;
			}
			Point s = graph.getCenter(e.source);
			Point t = graph.getCenter(e.target);
			for (NodeCursor nc = graph.nodes.cursor(); nc.hasCurrent(); nc.advance())
			{
				Node2 v = nc.current();
				// The end nodes are skipped because the line starts and ends at their centers.
				if (v != e.source && v != e.target)
				{
					Bounds4 b = graph.getNodeLayout(v);
					if (new Rectangle3(b.getX(), b.getY(), b.getWidth(), b.getHeight()).crossesSegment(s.x, s.y, t.x, t.y))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	// Removes the bends and puts both ends at the node centers.
	public static void resetPath(final LayoutGraph graph, final Edge edge)
	{
		BendList bends = graph.getEdgeLayout(edge);
		bends.clear();
		bends.setSource(Point.ORIGIN);
		bends.setTarget(Point.ORIGIN);
	}
}
