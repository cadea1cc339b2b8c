package fentaro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Chain items of the group-aware layer ordering: spans, the order a layer gets, the numbering
 * NodeOrder relies on; and the static helpers of the core.
 */
public class CoreChainTest {

	/** Group hierarchy of the test: each node's parent from a map. */
	private static SequenceGraph hierarchy(final java.util.Map<Node2, Node2> parents) {
		return new SequenceGraph() {
			public boolean isGroupNode(Node2 node) { return parents.containsValue(node); }
			public Node2 getParent(Node2 node) { return parents.get(node); }
			public NodeList getChildren(Node2 group) { return null; }
			public NodeList getInnerNodes(Node2 group) { return null; }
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
	}

	private static Node3 layer(BlockList layers, int index, Node2... nodes) {
		Node3 l = layers.insertNode((byte) 0, index);
		for (Node2 n : nodes) {
			l.getBorder().add(n);
		}
		return l;
	}

	@Test
	public void layerKeepsGroupMembersTogetherAtTheirMeanPosition() {
		Graph g = new Graph();
		Node2 a = g.createNode(), x = g.createNode(), b = g.createNode(), y = g.createNode(), grp = g.createNode();
		java.util.Map<Node2, Node2> parents = new java.util.HashMap<>();
		parents.put(a, grp);
		parents.put(b, grp);
		SequenceGraph ctx = hierarchy(parents);
		ChainItem root = new ChainItem(ctx, null);
		ChainItem group = new ChainItem(ctx, grp);
		BlockList layers = new BlockList(null);
		// a and b of the group are split by x; the group's mean position (1) ties with x and
		// stays behind it, y (3) comes last.
		Node3 l0 = layer(layers, 0, a, x, b, y);
		root.first = root.last = group.first = group.last = l0;
		root.weights = new WeightedLayer[] { new WeightedLayer() };
		group.weights = new WeightedLayer[] { new WeightedLayer() };
		root.lane(0).add(x);
		root.lane(0).add(group);
		root.lane(0).add(y);
		group.lane(0).add(a);
		group.lane(0).add(b);

		root.propagateAt(layers, 0, null);
		assertEquals(1.0, group.weights[0].weight, 0.0);
		root.visitLayer(l0, l0.getBorder().head, null, root);

		assertArrayEquals(new Object[] { x, a, b, y }, l0.getBorder().toArray());
	}

	@Test
	public void spanOfAGroupCoversItsNestedGroups() {
		Graph g = new Graph();
		Node2 outer = g.createNode(), inner = g.createNode();
		SequenceGraph ctx = hierarchy(new java.util.HashMap<>());
		BlockList layers = new BlockList(null);
		Node3 l0 = layer(layers, 0), l1 = layer(layers, 1), l2 = layer(layers, 2);
		ChainItem root = new ChainItem(ctx, null);
		ChainItem o = new ChainItem(ctx, outer);
		ChainItem i = new ChainItem(ctx, inner);
		root.bind(o);
		o.bind(i);
		o.first = o.last = l1;
		i.first = l1;
		i.last = l2;
		i.lastEligible = l2;

		root.onSpansComputed();

		assertSame(l1, root.first);
		assertSame(l2, root.last);
		assertSame(l1, o.first);
		assertSame(l2, o.last);
		assertSame(l2, o.lastEligible);
		assertNull(o.firstEligible);
		// the items are numbered in creation order from the root on
		assertEquals(0, root.index);
		assertEquals(2, i.index);
		assertSame(i, root.bounds.itemOf(inner));
		assertSame(root, root.bounds.itemOf(null));
	}

	@Test
	public void nodeOrderPutsAChainBeforeANodeOfALaterLayer() {
		Graph g = new Graph();
		Node2 v = g.createNode(), grp = g.createNode();
		SequenceGraph ctx = hierarchy(new java.util.HashMap<>());
		new ChainItem(ctx, null);
		ChainItem chain = new ChainItem(ctx, grp);
		int[] rank = new int[g.nodeCount()];
		rank[v.index()] = 3;
		// the chain (index 1) spans layers 0 to 2
		NodeOrder order = new NodeOrder(ctx, rank, new int[] { 0, 0 }, new int[] { 0, 2 });

		assertTrue(order.compare(chain, v) < 0);
		assertTrue(order.compare(v, chain) > 0);
	}

	@Test
	public void pathFilterSkipsEdgesOffEveryPath() {
		Graph g = new Graph();
		Node2 s = g.createNode(), m = g.createNode(), t = g.createNode(), d = g.createNode();
		Edge sm = g.createEdge(s, m), mt = g.createEdge(m, t), sd = g.createEdge(s, d), dt = g.createEdge(t, d);

		PropertyReader skip = WeightFactory.create(g, s, t, true);
		assertEquals(false, skip.getBoolean(sm));
		assertEquals(false, skip.getBoolean(mt));
		// d is reached from s but does not lead to t
		assertEquals(true, skip.getBoolean(sd));
		assertEquals(true, skip.getBoolean(dt));
		// undirected every edge of the component may be used
		PropertyReader open = WeightFactory.create(g, s, t, false);
		assertEquals(false, open.getBoolean(sd));
	}

	/**
	 * A node before a type-7 vertex is placed in the deepest chain spanning its level; a chain
	 * whose inner chain ends before that level still scores by its own depth.
	 */
	@Test
	public void nodeBeforeAJoinGoesToTheDeepestChainAtItsLevel() {
		LayoutGraph g = new CachedGraph();
		Node2 join = g.createNode(), p = g.createNode(), q = g.createNode();
		Node2 o = g.createNode(), i = g.createNode(), y = g.createNode(), x = g.createNode();
		g.createEdge(p, join);
		g.createEdge(q, join);
		// p sits in i inside o; q sits in x inside y; o and y are top-level groups
		final java.util.Map<Node2, Node2> parents = new java.util.HashMap<>();
		parents.put(p, i);
		parents.put(i, o);
		parents.put(q, x);
		parents.put(x, y);
		EdgeVertexMapper info = new EdgeVertexMapper() {
			public NodeView getVertexInfo(final Node2 v) {
				return (NodeView) java.lang.reflect.Proxy.newProxyInstance(NodeView.class.getClassLoader(),
					new Class[] { NodeView.class }, (proxy, m, args) -> m.getName().equals("getType") ? (Object) (byte) 0 : parents.get(v));
			}
			public TileContext getEdgeInfo(Edge e) { return null; }
		};
		SequenceGraph ctx = hierarchy(parents);
		ChainLayout root = new ChainLayout(ctx, g, info);
		ChainItem ci = new ChainItem(ctx, i), co = new ChainItem(ctx, o), cx = new ChainItem(ctx, x), cy = new ChainItem(ctx, y);
		BlockList layers = new BlockList(null);
		Node3 l0 = layer(layers, 0), l4 = null;
		for (int n = 1; n <= 4; n++) {
			l4 = layer(layers, n);
		}
		for (ChainItem c : new ChainItem[] { root, co, cx, cy }) {
			c.first = l0;
			c.last = l4;
		}
		// i ends at layer 0, before the join's level 2
		ci.first = ci.last = l0;

		assertSame(cx, root.collectReachableAt(2, join, false));
	}
}
