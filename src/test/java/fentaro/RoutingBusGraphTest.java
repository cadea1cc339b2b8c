/*
 * Checks that BusGraphBuilder merges collinear overlapping stretches of several paths into shared
 * segments and graph edges. Two paths and one extra point are added and build() runs once. The
 * test then reads back the builder's segment lists, its graph and its point-to-node lookup.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * Bus paths share their segments: overlapping collinear pieces of several paths become one
 * segment of the bus graph, split at path ends, added points and crossings.
 */
public class RoutingBusGraphTest {

	@Test
	public void overlappingPathsShareOneSegment() {
		BusGraphBuilder builder = new BusGraphBuilder();
		// An L-shaped path: a row from (0,0) to (100,0), then a column down to (100,50).
		builder.addPath(new Point[] { new Point(0, 0), new Point(100, 0), new Point(100, 50) });
		builder.addPath(new Point[] { new Point(50, 0), new Point(150, 0) });
		builder.addPoint(new Point(120, 0));
		builder.build();

		// The row from 0 to 150 is one segment even though it comes from two paths; the column at
		// x = 100 is the other one.
		assertEquals(1, builder.getSegments(true).size());
		assertEquals(1, builder.getSegments(false).size());
		RouteSegment row = (RouteSegment) builder.getSegments(true).get(0);
		assertEquals(new Point(0, 0), builder.graph.getLocation(row.from));
		assertEquals(new Point(150, 0), builder.graph.getLocation(row.to));

		// nodes at 0, 50, 100, 120, 150 on the row and the end of the column
		assertEquals(6, builder.graph.nodeCount());
		// Four edges run along the row (0-50, 50-100, 100-120, 120-150) and one runs down the
		// column, so there are five edges for six nodes.
		assertEquals(5, builder.graph.edgeCount());
		Node2 a = (Node2) builder.nodesByPoint.get(new Point(50, 0));
		Node2 b = (Node2) builder.nodesByPoint.get(new Point(100, 0));
		// the shared stretch is one edge, not one per path
		assertNotNull(a.edgeTo(b));
		// The node at (100, 0) has row edges on both sides plus the column edge, so its degree is
		// 3.
		assertEquals(3, b.degree());
	}
}
