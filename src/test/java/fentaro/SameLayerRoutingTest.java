package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Routing of edges between nodes of one layer (SameLayerEdgeRouter with LayoutLanes) and of
 * self-loops (SpacingRouter).
 */
public class SameLayerRoutingTest {

	/**
	 * Every node is 30 by 30, with its top-left corner set by location.
	 */
	private static Node2 node(LayoutGraph g, double x, double y) {
		Node2 n = g.createNode();
		g.setSize(n, 30, 30);
		g.setLocation(n, x, y);
		return n;
	}

	/** Answers by method name; anything else gets null, false or 0. */
	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type, final Map<String, Object> answers) {
		// The handler looks up only the method name, so overloads with the same name all get the
		// same answer.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, m, args) -> {
			if (answers.containsKey(m.getName())) {
				return answers.get(m.getName());
			}
			// Primitive return types need a boxed zero or false, because a Proxy handler that
			// returns null for a primitive return type throws NullPointerException.
			Class<?> r = m.getReturnType();
			if (r == boolean.class) {
				return false;
			}
			if (r == byte.class) {
				return (byte) 0;
			}
			if (r == int.class) {
				return 0;
			}
			if (r == double.class) {
				return 0.0;
			}
			return null;
		});
	}

	private static Point[] path(LayoutGraph g, Edge e) {
		BendList b = g.getEdgeLayout(e);
		// Two extra slots hold the absolute source and target points around the bends.
		Point[] p = new Point[b.size() + 2];
		p[0] = g.getSourcePointAbs(e);
		for (int i = 0; i < b.size(); i++) {
			p[i + 1] = b.getPoint(i);
		}
		p[p.length - 1] = g.getTargetPointAbs(e);
		return p;
	}

	private static void assertAxisParallel(Point[] p) {
		for (int i = 1; i < p.length; i++) {
			// The comparison is exact, with no tolerance, so the routers must produce exactly
			// equal coordinates.
			assertTrue("segment " + i, p[i - 1].x == p[i].x || p[i - 1].y == p[i].y);
		}
	}

	/** Whether a segment of the path runs through the inside of the node. */
	private static boolean crosses(LayoutGraph g, Point[] p, Node2 n) {
		// Uses strict comparisons between each segment's bounding box and the node box. A segment
		// running along the border, or only touching it, does not count as crossing.
		Bounds4 b = g.getNodeLayout(n);
		for (int i = 1; i < p.length; i++) {
			double x0 = Math.min(p[i - 1].x, p[i].x), x1 = Math.max(p[i - 1].x, p[i].x);
			double y0 = Math.min(p[i - 1].y, p[i].y), y1 = Math.max(p[i - 1].y, p[i].y);
			if (x0 < b.getX() + b.getWidth() && x1 > b.getX() && y0 < b.getY() + b.getHeight() && y1 > b.getY()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void sameLayerEdgesRunOnNestedLanesBelowTheLayer() {
		LayoutGraph g = new CachedGraph();
		// The nodes stand at x 0, 60 and 120 and are each 30 wide, so there is a gap of 30 between
		// neighbours; near joins neighbours, far skips b.
		Node2 a = node(g, 0, 0), b = node(g, 60, 0), c = node(g, 120, 0);
		Edge far = g.createEdge(a, c), near = g.createEdge(a, b);
		// ports at the bottom of the nodes; same-layer edges are out of the graph while routed
		for (Edge e : new Edge[] { far, near }) {
			// The relative point (0, 15) from the centre of a 30-high node at y 0 lies on its
			// bottom border, y = 30.
			g.setSourcePointRel(e, new Point(0, 15));
			g.setTargetPointRel(e, new Point(0, 15));
			// The edges are hidden before routing, as the router expects for same-layer edges.
			g.hideEdge(e);
		}
		final Map<Object, Object> views = new HashMap<>();
		int index = 0;
		for (Node2 n : new Node2[] { a, b, c }) {
			// Collects the edges touching this node into a list; the view hands out its head and
			// its size.
			EdgeList own = new EdgeList();
			for (Edge e : new Edge[] { far, near }) {
				if (e.source == n || e.target == n) {
					own.add(e);
				}
			}
			Map<String, Object> answers = new HashMap<>();
			answers.put("getFirstEdge", own.head);
			answers.put("getEdgeCount", own.size());
			// getIndex gives the node's position in the layer: a 0, b 1, c 2.
			answers.put("getIndex", index++);
			views.put(n, stub(NodeView.class, answers));
		}
		// An empty answer map, so every TileContext method returns null, false or 0.
		final TileContext plain = stub(TileContext.class, new HashMap<String, Object>());
		EdgeVertexMapper mapper = new EdgeVertexMapper() {
			public NodeView getVertexInfo(Node2 v) { return (NodeView) views.get(v); }
			public TileContext getEdgeInfo(Edge e) { return plain; }
		};
		// A layer node whose border list holds a, b and c in order; the router reads the layer
		// from there.
		Node3 layer = new BlockList(null).insertNode((byte) 0, 0);
		layer.getBorder().add(a);
		layer.getBorder().add(b);
		layer.getBorder().add(c);

		SameLayerEdgeRouter router = new SameLayerEdgeRouter(mapper, null);
		LayoutLanes lanes = new LayoutLanes();
		// The order matters: lanes are requested first, solve() then assigns them, and only then
		// are the lanes applied to the edge points.
		router.computeEdgeLanes(g, lanes, layer, mapper, false, 0);
		lanes.solve();
		SameLayerEdgeRouter.applyEdgeLanes(g, lanes, layer, mapper, false, 0);

		Point[] pf = path(g, far), pn = path(g, near);
		// Four points: two end points and two bends, a down-across-up path.
		assertEquals(4, pf.length);
		assertAxisParallel(pf);
		assertAxisParallel(pn);
		for (Node2 n : new Node2[] { a, b, c }) {
			assertFalse(crosses(g, pf, n));
			assertFalse(crosses(g, pn, n));
		}
		// both lanes below the nodes, the longer edge outside the shorter one with the edge
		// distance between them
		assertTrue(pn[1].y > 30);
		assertTrue(pf[1].y >= pn[1].y + router.minimumEdgeDistance);
	}

	@Test
	public void selfLoopGoesAroundItsNodeOnAxisParallelSegments() {
		LayoutGraph g = new CachedGraph();
		Node2 n = node(g, 100, 100);
		Edge loop = g.createEdge(n, n);
		SpacingRouter router = new SpacingRouter(g, null);
		// loops are out of the graph while the other edges are routed
		router.applyAll();
		router.refreshAll();
		router.assignLanes();
		router.buildPaths();
		Point[] p = path(g, loop);
		assertTrue(p.length >= 4);
		assertAxisParallel(p);
		assertFalse(crosses(g, p, n));
		// the ends sit on the node's border
		Bounds4 box = g.getNodeLayout(n);
		for (Point q : new Point[] { p[0], p[p.length - 1] }) {
			// Exact equality with one of the four sides places each end on the border.
			assertTrue(q.x == box.getX() || q.x == box.getX() + box.getWidth() || q.y == box.getY()
					|| q.y == box.getY() + box.getHeight());
		}
	}

	/**
	 * FlowLayout hands the delegate a copy of the partition grid and maps the result back; inside
	 * a mirroring orientation the cells come back in reversed order.
	 */
	@Test
	public void flowLayoutMapsTheGridBackThroughTheMirror() {
		// The same grid setup runs twice, once without and once with a mirroring orientation
		// provider.
		for (boolean mirrored : new boolean[] { false, true }) {
			LayoutGraph g = new CachedGraph();
			// One row and two cells with minimum lengths 10 and 20, registered on the graph and
			// offered under OFFSETS_KEY.
			AlignmentInfo grid = new AlignmentInfo(1, 2);
			grid.cellAt(0).setMinimum(10);
			grid.cellAt(1).setMinimum(20);
			grid.register(g);
			g.setValue(AlignmentInfo.OFFSETS_KEY, CutSetUtils.providerFor(grid));
			if (mirrored) {
				PartitionOrientationLayouter orientation = new PartitionOrientationLayouter((byte) 0);
				orientation.flags = PartitionOrientationLayouter.SIDE_A;
				g.setValue(PartitionOrientationLayouter.PARTITION_KEY_NAME, CutSetUtils.providerFor(orientation));
			}
			new FlowLayout().layout(g);
			assertEquals(mirrored ? 30 : 0, grid.cellAt(0).position, 0);
			// Without the mirror the cells follow one another from 0: cell 0 at 0, cell 1 at 0 +
			// 10.
			assertEquals(mirrored ? 20 : 10, grid.cellAt(1).position, 0);
			assertEquals(10, grid.cellAt(0).length, 0);
		}
	}
}
