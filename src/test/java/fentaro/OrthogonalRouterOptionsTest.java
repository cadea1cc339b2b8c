/*
 * Routes one edge from a to b around a taller node c between them, with a margin of 30 and grid
 * snapping turned on. It then walks the resulting polyline. Every segment must be axis-parallel
 * and must stay outside c widened by the margin. At least one segment spanning c's full width must
 * lie on one of the two snapped lines.
 */
package fentaro;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The orthogonal edge router as the UML class diagram (mode 1) and the VSM layouter set it up:
 * routes keep the margin away from other nodes and run on grid lines where they pass them.
 */
public class OrthogonalRouterOptionsTest {

	@Test
	public void marginAndSnapToGridShapeTheRouteAroundAnObstacle() {
		CachedGraph g = new CachedGraph();
		Node2 a = g.createNode();
		g.setNodeBounds(a, 0, 0, 40, 30);
		Node2 c = g.createNode();
		// c covers y -23 to 48, which overlaps the 0 to 30 band of a and b, so no straight route
		// exists and the edge has to bend around c.
		g.setNodeBounds(c, 100, -23, 40, 71);
		Node2 b = g.createNode();
		g.setNodeBounds(b, 200, 0, 40, 30);
		Edge e = g.createEdge(a, b);

		OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
		router.compact = true;
		router.symmetric = true;
		router.bendPenalty = 2.0D;
		router.setHorizontalSpacing(30);
		router.setVerticalSpacing(30);
		router.snapToGrid = true;
		router.setMargin(30);
		assertTrue(router.canLayout(g));
		router.layout(g);

		Point[] bends = g.getPoints(e);
		Point[] p = new Point[bends.length + 2];
		p[0] = g.getSourcePointAbs(e);
		System.arraycopy(bends, 0, p, 1, bends.length);
		p[p.length - 1] = g.getTargetPointAbs(e);
		boolean passed = false;
		for (int i = 1; i < p.length; i++) {
			assertTrue("segment " + i + " not axis-parallel", p[i].x == p[i - 1].x || p[i].y == p[i - 1].y);
			double x1 = Math.min(p[i].x, p[i - 1].x), x2 = Math.max(p[i].x, p[i - 1].x);
			double y1 = Math.min(p[i].y, p[i - 1].y), y2 = Math.max(p[i].y, p[i - 1].y);
			// never closer to c than the margin
			assertTrue("segment " + i + " within the margin of c", x2 <= 70 || x1 >= 170 || y2 <= -53 || y1 >= 78);
			if (x1 <= 100 && x2 >= 140) {
				// the segment passing c lies on a grid line: -53 and 78 snapped outward
				assertTrue("passes c at y " + p[i].y, p[i].y == -60 || p[i].y == 80);
				passed = true;
			}
		}
		assertTrue(passed);
	}
}
