/*
 * Runs SelfLoopRouter on a node with two loops, and on one with a single loop in circular mode.
 * Each route is checked as a full polyline built from the edge's absolute source point, its bends
 * and its absolute target point. The checks are that every segment is axis-parallel, that the ends
 * lie on or in the node's box, and that no bend lies on or in it.
 */
package fentaro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The self-loop router the subtree layouter runs: each loop leaves its node and comes back to it
 * on axis-parallel segments that stay outside the node, and two loops at one node take different
 * routes.
 */
public class RoutingSelfLoopTest {

	/**
	 * The ends come from the absolute source and target points, so the polyline is in the same
	 * coordinates as getNodeLayout.
	 */
	private static Point[] route(LayoutGraph g, Edge e) {
		Point[] bends = g.getPoints(e);
		Point[] r = new Point[bends.length + 2];
		r[0] = g.getSourcePointAbs(e);
		System.arraycopy(bends, 0, r, 1, bends.length);
		r[r.length - 1] = g.getTargetPointAbs(e);
		return r;
	}

	private static boolean strictlyInside(Point p, Bounds4 r) {
		return p.x > r.getX() + 1e-6 && p.x < r.getX() + r.getWidth() - 1e-6 && p.y > r.getY() + 1e-6
				&& p.y < r.getY() + r.getHeight() - 1e-6;
	}

	/**
	 * Includes the border with a 1e-6 tolerance, so a bend exactly on a side fails the check at
	 * 656 while an end point there passes.
	 */
	private static boolean onBorderOrInside(Point p, Bounds4 r) {
		return p.x >= r.getX() - 1e-6 && p.x <= r.getX() + r.getWidth() + 1e-6 && p.y >= r.getY() - 1e-6
				&& p.y <= r.getY() + r.getHeight() + 1e-6;
	}

	@Test
	public void loopsGoAroundTheirNodeOnAxisParallelSegments() {
		CachedGraph g = new CachedGraph();
		Node2 a = g.createNode();
		g.setNodeBounds(a, 0, 0, 60, 40);
		Node2 b = g.createNode();
		g.setNodeBounds(b, 200, 0, 60, 40);
		// The edge to b, which lies to the right, keeps one side of a busy while the loops are
		// routed.
		g.createEdge(a, b);
		Edge l1 = g.createEdge(a, a);
		Edge l2 = g.createEdge(a, a);

		new SelfLoopRouter().layout(g);

		Bounds4 box = g.getNodeLayout(a);
		Point[] p1 = route(g, l1);
		Point[] p2 = route(g, l2);
		for (Point[] p : new Point[][] { p1, p2 }) {
			// Two ends plus at least two bends are needed to leave the box and come back on
			// axis-parallel segments.
			assertTrue("a loop needs bends", p.length >= 4);
			for (int i = 1; i < p.length; i++) {
				assertTrue("segment " + i + " not axis-parallel",
						Math.abs(p[i].x - p[i - 1].x) < 1e-6 || Math.abs(p[i].y - p[i - 1].y) < 1e-6);
			}
			// the ends touch the node, the bends lie outside it
			assertTrue(onBorderOrInside(p[0], box));
			assertTrue(onBorderOrInside(p[p.length - 1], box));
			for (int i = 1; i < p.length - 1; i++) {
				assertFalse("bend " + i + " inside the node", strictlyInside(p[i], box));
				assertFalse("bend " + i + " on the node", onBorderOrInside(p[i], box));
			}
		}
		// the two loops do not share their first bend
		assertFalse(p1[1].equals(p2[1]));
	}

	@Test
	public void circularLoopTurnsOneWayAroundItsNode() {
		CachedGraph g = new CachedGraph();
		Node2 a = g.createNode();
		g.setNodeBounds(a, 0, 0, 60, 40);
		Edge l = g.createEdge(a, a);
		SelfLoopRouter router = new SelfLoopRouter();
		router.mode = SelfLoopRouter.MODE_CIRCULAR;
		router.layout(g);

		Point[] p = route(g, l);
		assertTrue("a loop needs bends", p.length >= 4);
		for (int i = 1; i < p.length - 1; i++) {
			assertFalse("bend " + i + " on the node", onBorderOrInside(p[i], g.getNodeLayout(a)));
			// This is the z component of the cross product of the segments into and out of bend i.
			// Going right (1, 0) and then down (0, 1) gives 1·1 − 0·0 = 1. Requiring values of at
			// least -1e-6 makes every turn go the same way, with straight continuations allowed.
			double cross = (p[i].x - p[i - 1].x) * (p[i + 1].y - p[i].y) - (p[i].y - p[i - 1].y) * (p[i + 1].x - p[i].x);
			assertTrue("turn at bend " + i + " goes the other way", cross >= -1e-6);
		}
	}
}
