/*
 * Lays two edges on the same vertical track with overlapping y ranges and runs
 * SegmentDistributionStage on the graph. It then checks that the stage rewrote each edge's points
 * into a separate vertical line, with at least 10 between the lines, inside the gap between the
 * node columns.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The segment distribution stage: overlapping vertical segments of different edges that share a
 * track are spread apart by at least the segment spacing, stay axis-parallel and keep out of
 * the nodes.
 */
public class RoutingSegmentSpreadTest {

	@Test
	public void overlappingParallelSegmentsAreSpreadApart() {
		CachedGraph g = new CachedGraph();
		Node2 a = g.createNode();
		g.setNodeBounds(a, 0, 0, 40, 30);
		Node2 b = g.createNode();
		g.setNodeBounds(b, 200, 200, 40, 30);
		Node2 c = g.createNode();
		g.setNodeBounds(c, 0, 60, 40, 30);
		Node2 d = g.createNode();
		g.setNodeBounds(d, 200, 260, 40, 30);
		Edge e1 = g.createEdge(a, b);
		Edge e2 = g.createEdge(c, d);
		// both run down the same track x = 100
		g.setPoints(e1, new Point[] { new Point(100, 15), new Point(100, 215) });
		// e1 spans y 15..215 and e2 spans y 75..275, so both edges share x = 100 on y 75..215.
		g.setPoints(e2, new Point[] { new Point(100, 75), new Point(100, 275) });

		// The stage works on the whole graph and replaces the edges' points in place, so they are
		// read back from g.
		new SegmentDistributionStage().apply(g);

		Point[] p1 = g.getPoints(e1);
		Point[] p2 = g.getPoints(e2);
		assertEquals(2, p1.length);
		assertEquals(2, p2.length);
		// Equal x at both ends means the segment is still vertical after spreading.
		assertEquals(p1[0].x, p1[1].x, 1e-6);
		assertEquals(p2[0].x, p2[1].x, 1e-6);
		// 10 is the smallest gap accepted between the two tracks; the 1e-6 allows for rounding.
		assertTrue(Math.abs(p1[0].x - p2[0].x) >= 10 - 1e-6);
		// both stay in the channel between the node columns
		for (Point[] p : new Point[][] { p1, p2 }) {
			// 40 is the right side of a and c, and 200 is the left side of b and d.
			assertTrue(p[0].x > 40 && p[0].x < 200);
		}
	}
}
