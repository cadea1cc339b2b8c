/*
 * Checks the orthogonal router on two small graphs by rebuilding each edge's polyline from its
 * absolute end points and its bends. One graph puts an obstacle between two nodes and constrains
 * the source side through a data provider. The other restricts routing to edges flagged true in an
 * edge map registered under a key, including a self-loop. The assertions cover axis-parallel
 * segments, end points on node borders and segments that never enter a node's interior.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The orthogonal edge router the BPMN layouter runs: routes are axis-parallel, start and end on
 * the border of their nodes at the side the port constraint asks for, keep out of other nodes,
 * and only the edges in scope are touched.
 */
public class OrthogonalRoutingTest {

	private static Node2 node(CachedGraph g, double x, double y, double w, double h) {
		Node2 n = g.createNode();
		g.setNodeBounds(n, x, y, w, h);
		return n;
	}

	private static Point[] route(LayoutGraph g, Edge e) {
		Point[] bends = g.getPoints(e);
		Point[] r = new Point[bends.length + 2];
		r[0] = g.getSourcePointAbs(e);
		System.arraycopy(bends, 0, r, 1, bends.length);
		r[r.length - 1] = g.getTargetPointAbs(e);
		return r;
	}

	/**
	 * Overlap uses strict comparisons, so a segment lying on the rectangle's border does not
	 * count: for a node at 0,0,40,30, a segment along y 30 gives y1 = 30, which fails y1 < 30.
	 */
	private static boolean crossesInterior(Point a, Point b, Bounds4 r) {
		double x1 = Math.min(a.x, b.x), x2 = Math.max(a.x, b.x), y1 = Math.min(a.y, b.y), y2 = Math.max(a.y, b.y);
		return x1 < r.getX() + r.getWidth() && x2 > r.getX() && y1 < r.getY() + r.getHeight() && y2 > r.getY();
	}

	private static void assertOrthogonal(Point[] p) {
		for (int i = 1; i < p.length; i++) {
			// Points are doubles, so coordinates are compared with a tolerance of 1e-6.
			assertTrue("segment " + i + " not axis-parallel", Math.abs(p[i].x - p[i - 1].x) < 1e-6 || Math.abs(p[i].y - p[i - 1].y) < 1e-6);
		}
	}

	@Test
	public void routesAroundAnObstacleAndLeavesAtTheConstrainedSide() {
		CachedGraph g = new CachedGraph();
		Node2 a = node(g, 0, 0, 40, 30);
		Node2 c = node(g, 100, -20, 40, 70);
		Node2 b = node(g, 200, 0, 40, 30);
		Edge e = g.createEdge(a, b);
		PropertyStore sides = g.createEdgeMap();
		// The south side constraint is stored per edge and registered under the source port key,
		// where the router finds it during layout.
		sides.set(e, Constraint.of(Constraint.SOUTH, false));
		g.addDataProvider(Constraint.SOURCE_PORT_KEY, sides);

		new OrthogonalEdgeRouter().doLayout(g);

		Point[] p = route(g, e);
		assertOrthogonal(p);
		// leaves a at the middle of its bottom side, going down
		assertEquals(30.0, p[0].y, 1e-6);
		assertEquals(20.0, p[0].x, 1e-6);
		assertTrue(p[1].y > p[0].y);
		// ends on the border of b
		Bounds4 tb = g.getNodeLayout(b);
		Point last = p[p.length - 1];
		assertTrue(Math.abs(last.x - tb.getX()) < 1e-6 || Math.abs(last.x - tb.getX() - tb.getWidth()) < 1e-6
				|| Math.abs(last.y - tb.getY()) < 1e-6 || Math.abs(last.y - tb.getY() - tb.getHeight()) < 1e-6);
		for (int i = 1; i < p.length; i++) {
			assertFalse("segment " + i + " crosses the obstacle", crossesInterior(p[i - 1], p[i], g.getNodeLayout(c)));
			// The first segment starts on a and the last ends on b, so each is checked only
			// against the nodes it does not touch.
			if (i > 1) {
				assertFalse(crossesInterior(p[i - 1], p[i], g.getNodeLayout(a)));
			}
			if (i < p.length - 1) {
				assertFalse(crossesInterior(p[i - 1], p[i], g.getNodeLayout(b)));
			}
		}
	}

	@Test
	public void selectionScopeRoutesOnlyMarkedEdgesAndSelfLoopsGoAroundTheNode() {
		CachedGraph g = new CachedGraph();
		Node2 a = node(g, 0, 0, 40, 30);
		Node2 b = node(g, 0, 100, 40, 30);
		Edge marked = g.createEdge(a, b);
		Edge other = g.createEdge(b, a);
		Edge loop = g.createEdge(a, a);
		PropertyStore sel = g.createEdgeMap();
		sel.set(marked, Boolean.TRUE);
		sel.set(loop, Boolean.TRUE);
		g.addDataProvider("SEL", sel);

		OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
		// With scope 2 and the selection key, the router routes only edges whose value in the SEL
		// map is true; other is never put into the map.
		router.setScope((byte) 2);
		router.setSelectionKey("SEL");
		router.doLayout(g);

		Point[] p = route(g, marked);
		assertOrthogonal(p);
		// straight down from the bottom of a to the top of b
		assertEquals(30.0, p[0].y, 1e-6);
		assertEquals(100.0, p[p.length - 1].y, 1e-6);
		// other was not marked, so it must carry no bends.
		assertEquals(0, g.getPoints(other).length);

		Point[] l = route(g, loop);
		assertOrthogonal(l);
		// A self-loop cannot run straight, so every segment of its route must stay outside a.
		for (int i = 1; i < l.length; i++) {
			assertFalse(crossesInterior(l[i - 1], l[i], g.getNodeLayout(a)));
		}
	}
}
