package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The layer compactor re-solves the layering from layer constraints: edges keep their direction,
 * user constraints hold, and stretched edges and empty layers vanish.
 */
public class LayerCompactorTest {

	private static SequenceGraph flatSequence() {
		SequenceGraph s = new SequenceGraph() {
			public boolean isGroupNode(Node2 node) { return false; }
			public Node2 getParent(Node2 node) { return null; }
			public NodeList getChildren(Node2 group) { return new NodeList(); }
			public NodeList getInnerNodes(Node2 group) { return new NodeList(); }
			public boolean accepts(Node2 node) { return true; }
			public void beginGrouping() { }
			public void endGrouping() { }
			public void prepare() { }
			public void restore() { }
			public void open() { }
			public void close() { }
			public void setStartLayer(int layer) { }
			public void orderLayer(LinkedNodeList layer, int index, float[] weights, int[] positions, boolean down) { }
			public void normalize(LinkedNodeList[] layers, int[] positions) { }
			public void prepareGroups(LinkedNodeList[] layers, int[] nodeGroups, int[] groupLimits) { }
			public void finish(LayerList layers) { }
			public void updateLayers(LayerList layers) { }
		};
		s.options.enabled = true;
		return s;
	}

	private static int layerOf(LayerList layers, Node2 n) {
		for (int i = 0; i < layers.size(); i++) {
			if (layers.getNode(i).getBorder().contains(n)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void constraintsHoldAndLayersAreCompact() {
		LayoutGraph g = new CachedGraph();
		Node2 a = g.createNode(), b = g.createNode(), c = g.createNode(), x = g.createNode(), y = g.createNode(), z = g.createNode();
		g.createEdge(a, b);
		g.createEdge(b, c);
		g.createEdge(x, y);
		g.createEdge(z, c);
		NodeMap records = g.createNodeMap();
		for (Node2 n : g.getNodeArray()) {
			LeafNode r = new LeafNode();
			r.setKey(n);
			records.put(n, r);
		}
		EdgeVertexMapper mapper = new MapBackedLookup(records, g.createEdgeMap());
		BlockList layers = new BlockList(mapper);
		// a x | b | z | (empty) | c y: b -> c and z -> c are stretched
		Node2[][] start = { { a, x }, { b }, { z }, {}, { c, y } };
		for (int i = 0; i < start.length; i++) {
			Node3 l = layers.insertNode((byte) 0, i);
			for (Node2 n : start[i]) {
				l.addNode(n);
			}
		}
		// user constraints: y on c's layer, x at least two layers above c
		NodeMap userConstraints = g.createNodeMap();
		LinkedNodeList ofY = new LinkedNodeList();
		ofY.add(new LayerConstraint((byte) 0, c, 0, 1));
		userConstraints.put(y, ofY);
		LinkedNodeList ofX = new LinkedNodeList();
		ofX.add(new LayerConstraint((byte) -1, c, 2, 1));
		userConstraints.put(x, ofX);
		g.setProperty(ConstraintFactory.CONSTRAINT_KEY, PropertyReaders.constant(userConstraints));
		g.setProperty(LayoutKeys.SEQUENCE_GRAPH_KEY, PropertyReaders.constant(flatSequence()));

		new LayerCompactor((byte) 0).compact(g, layers, mapper);

		assertEquals(3, layers.size());
		for (int i = 0; i < layers.size(); i++) {
			assertTrue("empty layer " + i, layers.getNode(i).getBorder().size() > 0);
		}
		assertEquals(0, layerOf(layers, a));
		assertEquals(1, layerOf(layers, b));
		assertEquals(2, layerOf(layers, c));
		assertEquals(1, layerOf(layers, z));
		assertEquals(layerOf(layers, c), layerOf(layers, y));
		assertTrue(layerOf(layers, c) - layerOf(layers, x) >= 2);
		assertEquals(6, g.nodeCount());
		assertEquals(4, g.edgeCount());
		for (Node2 n : g.getNodeArray()) {
			assertEquals(layerOf(layers, n), mapper.getVertexInfo(n).getDegree());
		}
	}

	/**
	 * A record of the given type whose getPort and getFirstLink answer e and whose methods named in
	 * answers (name, value, ...) answer the value after the name; other calls answer 0 or null.
	 */
	private static Object record(Class<?> type, byte vertexType, Edge e, Object... answers) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, m, args) -> {
			for (int i = 0; i < answers.length; i += 2) {
				if (answers[i].equals(m.getName())) {
					return answers[i + 1];
				}
			}
			switch (m.getName()) {
				case "getType": return vertexType;
				case "getKind": return m.getReturnType() == byte.class ? (Object) (byte) 0 : null;
				case "getPort": case "getFirstLink": return e;
				default: return m.getReturnType() == int.class ? (Object) 0 : m.getReturnType() == boolean.class ? (Object) false : null;
			}
		});
	}

	/**
	 * The coordinate assigner puts a bend vertex (type 1) on its long edge, walking the edge chain
	 * back to the source and on to the target, and a type-7 vertex on the average of its in-edges.
	 */
	@Test(timeout = 10000)
	public void coordinateAssignerPlacesBendAndInEdgeVertices() {
		LayoutGraph g = new CachedGraph();
		Node2 s = g.createNode(), a = g.createNode(), c = g.createNode(), t = g.createNode();
		Node2 b = g.createNode(), v = g.createNode(), d = g.createNode();
		g.setNodeBounds(s, 0, 0, 30, 30);
		g.setNodeBounds(a, 100, 0, 30, 30);
		g.setNodeBounds(c, 200, 0, 30, 30);
		g.setNodeBounds(t, 200, 200, 30, 30);
		g.setNodeBounds(v, 160, 110.5, 10, 10);
		// b stands for the long edge s -> t, whose one bend lies in b's layer
		Edge longEdge = g.createEdge(s, t);
		g.setPoints(longEdge, new Point[] { new Point(65, 100) });
		g.createEdge(s, b);
		g.createEdge(b, t);
		// d stands for a long edge s -> t without bends, which runs straight between the centers
		Edge straightEdge = g.createEdge(s, t);
		g.createEdge(s, d);
		g.createEdge(d, t);
		g.createEdge(a, v);
		g.createEdge(c, v);
		final Map<Object, Object> records = new HashMap<>();
		for (Node2 n : new Node2[] { s, a, c, t }) {
			records.put(n, record(Node4.class, (byte) 0, null));
		}
		records.put(b, record(Node4.class, (byte) 1, longEdge));
		records.put(v, record(Node4.class, (byte) 7, null));
		records.put(d, record(Node4.class, (byte) 1, straightEdge));
		EdgeVertexMapper mapper = new EdgeVertexMapper() {
			public NodeView getVertexInfo(Node2 n) { return (NodeView) records.get(n); }
			public TileContext getEdgeInfo(Edge e) { return (TileContext) record(TileContext.class, (byte) 0, e); }
		};
		BlockList layers = new BlockList(mapper);
		Node2[][] start = { { s, a, c }, { b, v, d }, { t } };
		for (int i = 0; i < start.length; i++) {
			Node3 l = layers.insertNode((byte) 0, i);
			for (Node2 n : start[i]) {
				l.addNode(n);
			}
		}
		g.setProperty(LayoutKeys.SEQUENCE_GRAPH_KEY, PropertyReaders.constant(flatSequence()));

		new LayerCoordinateAssigner().layoutNodes(g, layers, mapper, null);

		// layer 1 spans y 31 to 200; both in-edges of v run from their source's center to v's
		assertEquals(65, g.getCenterX(b), 1e-9);
		assertEquals(115.5, g.getCenterY(b), 1e-9);
		assertEquals(165, g.getCenterX(v), 1e-9);
		assertEquals(115.5, g.getCenterX(d), 1e-9);
	}

	/**
	 * A bend vertex of a kind-3 edge without a link lies on the inner edge whose payload and owner
	 * are the values of the edge's ends; here that inner edge is reached only through the target's
	 * in-edges, so the search passes the end of the source's out-edges first.
	 */
	@Test(timeout = 10000)
	public void coordinateAssignerFindsKind3InnerEdgeAmongTargetInEdges() {
		LayoutGraph g = new CachedGraph();
		Node2 s = g.createNode(), b = g.createNode(), t = g.createNode();
		g.setNodeBounds(s, 0, 0, 30, 30);
		g.setNodeBounds(t, 200, 200, 30, 30);
		// the kind-3 edge and its inner edge s -> t stand outside the graph; b stands for the first
		Edge kind3 = g.createEdge(s, t), inner = g.createEdge(s, t);
		g.setPoints(inner, new Point[] { new Point(150, 100) });
		g.hideEdge(kind3);
		g.hideEdge(inner);
		Edge sb = g.createEdge(s, b), bt = g.createEdge(b, t);
		final Map<Object, Object> records = new HashMap<>();
		records.put(s, record(Node4.class, (byte) 0, null, "getValue", "S"));
		records.put(t, record(Node4.class, (byte) 0, null, "getValue", "T"));
		records.put(b, record(Node4.class, (byte) 1, kind3));
		records.put(kind3, record(TileContext.class, (byte) 0, null, "getKind", (byte) 3));
		records.put(sb, record(TileContext.class, (byte) 0, sb));
		records.put(bt, record(TileContext.class, (byte) 0, inner));
		records.put(inner, record(TileContext.class, (byte) 0, inner, "getPayload", "S", "getOwner", "T"));
		EdgeVertexMapper mapper = new EdgeVertexMapper() {
			public NodeView getVertexInfo(Node2 n) { return (NodeView) records.get(n); }
			public TileContext getEdgeInfo(Edge e) { return (TileContext) records.get(e); }
		};
		BlockList layers = new BlockList(mapper);
		Node2[][] start = { { s }, { b }, { t } };
		for (int i = 0; i < start.length; i++) {
			layers.insertNode((byte) 0, i).addNode(start[i][0]);
		}
		g.setProperty(LayoutKeys.SEQUENCE_GRAPH_KEY, PropertyReaders.constant(flatSequence()));

		new LayerCoordinateAssigner().layoutNodes(g, layers, mapper, null);

		assertEquals(150, g.getCenterX(b), 1e-9);
	}
}
