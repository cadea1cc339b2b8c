/*
 * Checks the layered layouter and the stages around it by building small sized graphs in a
 * CachedGraph, running one stage or layouter, then testing only the resulting geometry or orders.
 * In direction 0, every edge must point down. In direction 1, every edge must point right. Other
 * checks cover overlaps, crossings and spacing. The lane test needs a fixed call order:
 * AlignmentStage.apply, then CompactionStage.apply (which takes the lane nodes out of the graph),
 * then the layout, then CompactionStage.finish (which puts them back). GapMeasurer,
 * EdgeEndpointAligner and ClassicLayerSequencer are each called directly on hand-made input.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The layered layout (HierarchyLayouter) and the lane stages of the BPMN layouters.
 */
public class LayeredLayoutTest {

    /**
     * Sets only the node's size; where it stands is left to the layouter or to the test.
     */
    private static Node2 node(LayoutGraph g, double w, double h) {
        Node2 n = g.createNode();
        g.setSize(n, w, h);
        return n;
    }

    /**
     * Configures node spacing and direction but nothing else, so each test sees the layouter's
     * other defaults.
     */
    private static HierarchyLayouter layouter(byte direction) {
        HierarchyLayouter l = new HierarchyLayouter();
        // The field is written directly and then again through the setter;
        // placementKeepsMinimumDistanceInALayer reads the field back, so its check uses whatever
        // value the field holds after both.
        l.nodeSpacing = 30;
        l.setNodeSpacing(40);
        l.setLayoutDirection(direction);
        return l;
    }

    /**
     * The comparisons are strict, so boxes that only touch do not count: a box at x 0 of width 30
     * and one at x 30 give 30 < 30, which is false.
     */
    private static boolean overlap(LayoutGraph g, Node2 a, Node2 b) {
        Bounds4 p = g.getNodeLayout(a);
        Bounds4 q = g.getNodeLayout(b);
        return p.getX() < q.getX() + q.getWidth() && q.getX() < p.getX() + p.getWidth()
                && p.getY() < q.getY() + q.getHeight() && q.getY() < p.getY() + p.getHeight();
    }

    /**
     * Starting j at i + 1 checks each unordered pair once, n(n-1)/2 checks for n nodes.
     */
    private static void assertNoOverlap(LayoutGraph g) {
        Node2[] nodes = g.getNodeArray();
        for (int i = 0; i < nodes.length; i++) {
            for (int j = i + 1; j < nodes.length; j++) {
                assertFalse(nodes[i] + " overlaps " + nodes[j], overlap(g, nodes[i], nodes[j]));
            }
        }
    }

    /**
     * The comparisons are inclusive, so a node flush with its container's border still counts as
     * inside.
     */
    private static boolean inside(LayoutGraph g, Node2 inner, Node2 outer) {
        Bounds4 p = g.getNodeLayout(inner);
        Bounds4 q = g.getNodeLayout(outer);
        return p.getX() >= q.getX() && p.getY() >= q.getY()
                && p.getX() + p.getWidth() <= q.getX() + q.getWidth()
                && p.getY() + p.getHeight() <= q.getY() + q.getHeight();
    }

    @Test
    public void layersFollowEdgesInBothOrientations() {
        // Builds a fresh graph on each pass so the second layout does not start from the first
        // one's coordinates.
        for (byte direction = 0; direction <= 1; direction++) {
            LayoutGraph g = new CachedGraph();
            Node2 a = node(g, 60, 30);
            Node2 b = node(g, 40, 40);
            Node2 c = node(g, 80, 20);
            Node2 d = node(g, 30, 30);
            // Besides the chains a-b-c and a-d-c, the edge a-c skips a level, so c has to come
            // after both b and d, not merely after a.
            Edge[] edges = {g.createEdge(a, b), g.createEdge(b, c), g.createEdge(a, c), g.createEdge(a, d), g.createEdge(d, c)};
            layouter(direction).doLayout(g);
            for (Edge e : edges) {
                if (direction == 0) {
                    assertTrue(g.getCenterY(e.source) < g.getCenterY(e.target));
                } else {
                    assertTrue(g.getCenterX(e.source) < g.getCenterX(e.target));
                }
            }
            assertNoOverlap(g);
        }
    }

    @Test
    public void cycleIsBrokenByOneReversedEdge() {
        LayoutGraph g = new CachedGraph();
        Node2 a = node(g, 30, 30);
        Node2 b = node(g, 30, 30);
        Node2 c = node(g, 30, 30);
        // The edges a-b-c-a form a cycle that cannot all point down; every edge must still join
        // different layers, and exactly one may point up.
        Edge[] edges = {g.createEdge(a, b), g.createEdge(b, c), g.createEdge(c, a)};
        layouter((byte) 0).doLayout(g);
        int upward = 0;
        for (Edge e : edges) {
            assertTrue(g.getCenterY(e.source) != g.getCenterY(e.target));
            if (g.getCenterY(e.source) > g.getCenterY(e.target)) {
                upward++;
            }
        }
        assertEquals(1, upward);
        assertNoOverlap(g);
    }

    /**
     * Two edges that cross in the order the nodes were made: the layout uncrosses them.
     */
    @Test
    public void crossingsDoNotGrow() {
        LayoutGraph g = new CachedGraph();
        Node2 a1 = node(g, 30, 30);
        Node2 a2 = node(g, 30, 30);
        Node2 b1 = node(g, 30, 30);
        Node2 b2 = node(g, 30, 30);
        Node2 r = node(g, 30, 30);
        g.createEdge(r, a1);
        g.createEdge(r, a2);
        Edge e3 = g.createEdge(a1, b1);
        Edge e1 = g.createEdge(a1, b2);
        Edge e2 = g.createEdge(a2, b1);
        // As created, a1 and a2 come before b1 and b2, and in that order a1-b2 crosses a2-b1.
        layouter((byte) 0).doLayout(g);
        // with b2 left of b1 (or a2 left of a1) no two edges cross
        int crossings = 0;
        // Only edges between the a and b layers are paired; r's two edges share their source and
        // could never count.
        Edge[] es = {e1, e2, e3};
        for (int i = 0; i < es.length; i++) {
            for (int j = i + 1; j < es.length; j++) {
                // Two edges between the same layers cross when their sources and targets are in
                // opposite orders, which makes the product of the x differences negative. With a1
                // at 0, a2 at 50, b1 at 0 and b2 at 50, the edges e1 and e2 give -50 and 50, a
                // negative product. Pairs that share an end give 0 and are not counted.
                double s1 = g.getCenterX(es[i].source) - g.getCenterX(es[j].source);
                double t1 = g.getCenterX(es[i].target) - g.getCenterX(es[j].target);
                if (s1 * t1 < 0) {
                    crossings++;
                }
            }
        }
        assertEquals(0, crossings);
    }

    @Test
    public void placementKeepsMinimumDistanceInALayer() {
        LayoutGraph g = new CachedGraph();
        Node2 root = node(g, 30, 30);
        Node2[] children = new Node2[4];
        for (int i = 0; i < children.length; i++) {
            // The widths are 50, 70, 90 and 110, so the gap check depends on the real box edges
            // and not only on the distance between centres.
            children[i] = node(g, 50 + 20 * i, 30);
            g.createEdge(root, children[i]);
        }
        HierarchyLayouter l = layouter((byte) 0);
        l.doLayout(g);
        // The children are sorted by centre so that each neighbour pair in the layer is compared
        // left to right, whatever order the layouter chose.
        java.util.Arrays.sort(children, (p, q) -> Double.compare(g.getCenterX(p), g.getCenterX(q)));
        for (int i = 1; i < children.length; i++) {
            Bounds4 left = g.getNodeLayout(children[i - 1]);
            Bounds4 right = g.getNodeLayout(children[i]);
            // All children are 30 high and in one layer, so their tops must match.
            assertEquals(left.getY(), right.getY(), 1e-9);
            // This is the free space from the left box's right edge to the right box's left edge.
            assertTrue(right.getX() - (left.getX() + left.getWidth()) >= l.nodeSpacing - 1e-9);
        }
    }

    @Test
    public void gapMeasurerKeepsTheLabelGapBetweenTwoLabelVertices() {
        // type 11 is the label vertex
        assertEquals(15, gapBetween(11, 11), 1e-9);
    }

    @Test
    public void gapMeasurerGivesALabelAfterAGroupTwoVertexTheDefaultGap() {
        // type 4 is group 2; type 12 is group 5 as the second vertex
        assertEquals(30, gapBetween(4, 12), 1e-9);
    }

    /** The gap GapMeasurer gives two vertices of the given types, without ports or label info. */
    private static double gapBetween(int typeA, int typeB) {
        LayoutGraph g = new CachedGraph();
        Node2 a = g.createNode();
        Node2 b = g.createNode();
        // A dynamic proxy stands in for NodeView: getType answers with the chosen type and every
        // other method returns null. For a method with a primitive return type, that null makes
        // the proxy throw. So these gaps hold only while measureGap reads no more than getType and
        // object-returning members.
        EdgeVertexMapper mapper = new EdgeVertexMapper() {
            public NodeView getVertexInfo(Node2 v) {
                // Chooses by identity: a gets typeA, and any other vertex gets typeB.
                byte type = (byte) (v == a ? typeA : typeB);
                return (NodeView) java.lang.reflect.Proxy.newProxyInstance(NodeView.class.getClassLoader(),
                        new Class[] { NodeView.class }, (proxy, m, args) -> m.getName().equals("getType") ? (Object) type : null);
            }
            // The two nodes have no edges, so no edge info is needed.
            public TileContext getEdgeInfo(Edge e) { return null; }
        };
        return new GapMeasurer().measureGap(g, null, mapper, a, b);
    }

    /**
     * A pool with two lanes, as the collaboration layouter ties nodes to lanes: the lanes hold
     * their nodes after the stages and the layout, and do not overlap.
     */
    @Test
    public void lanesHoldTheirNodes() {
        LayoutGraph g = new CachedGraph();
        NodeMap pool = g.createNodeMap();
        // The map under this key gives each node its container: the lanes point to the pool node
        // and the task nodes point to their lanes, a two-level nesting.
        g.setProperty(EdgeEndpointAligner.nodeIdPoolKey, pool);
        Node2 poolNode = node(g, 400, 200);
        Node2 lane1 = node(g, 400, 100);
        Node2 lane2 = node(g, 400, 100);
        // Places lane2 below lane1, so the lanes start in the order 1 then 2, which the final
        // asserts expect to survive.
        g.setLocation(lane2, 0, 100);
        pool.put(lane1, poolNode);
        pool.put(lane2, poolNode);
        Node2 a = node(g, 60, 40);
        Node2 b = node(g, 60, 40);
        Node2 c = node(g, 60, 40);
        Node2 d = node(g, 60, 40);
        pool.put(a, lane1);
        pool.put(b, lane2);
        pool.put(c, lane1);
        pool.put(d, lane2);
        // The edges alternate between the lanes, a(1) to b(2) to c(1) and a to d(2) to c, so every
        // edge crosses the lane boundary.
        g.createEdge(a, b);
        g.createEdge(b, c);
        g.createEdge(a, d);
        g.createEdge(d, c);

        // Uses direction 1, the same as the layouter run below.
        new AlignmentStage((byte) 1).apply(g);
        CompactionStage compaction = new CompactionStage(0, (byte) 1);
        // apply must run before the layout; after it the lane nodes are out of the graph, so the
        // layouter sees only the task nodes.
        compaction.apply(g);
        assertFalse(g.contains(lane1));
        layouter((byte) 1).doLayout(g);
        // finish must run after the layout; the asserts below require the lanes and pool to be
        // back in the graph and to enclose their nodes again.
        compaction.finish(g);

        assertTrue(g.contains(lane1) && g.contains(poolNode));
        assertTrue(inside(g, a, lane1) && inside(g, c, lane1));
        assertTrue(inside(g, b, lane2) && inside(g, d, lane2));
        assertTrue(inside(g, lane1, poolNode) && inside(g, lane2, poolNode));
        assertFalse(overlap(g, lane1, lane2));
        // lane 1 lay above lane 2 and stays there
        assertTrue(g.getCenterY(lane1) < g.getCenterY(lane2));
        // In direction 1, the chain a to b to c must run left to right.
        assertTrue(g.getCenterX(a) < g.getCenterX(b) && g.getCenterX(b) < g.getCenterX(c));
    }

    /**
     * An edge end node clamped into its pool takes along the bend next to it, on its outgoing and
     * on its incoming edge, and leaves the far bends where they were.
     */
    @Test
    public void clampedEdgeEndMovesTheBendsNextToIt() {
        LayoutGraph g = new CachedGraph();
        NodeMap pool = g.createNodeMap();
        NodeMap layers = g.createNodeMap();
        g.setProperty(EdgeEndpointAligner.nodeIdPoolKey, pool);
        g.setProperty(LayerKey.KEY, layers);
        // The pool is 100 wide, and end is placed at x 150, outside it. The expected result x of
        // 100 is the pool's right border, assuming the pool starts at x 0.
        Node2 poolNode = node(g, 100, 100);
        Node2 end = node(g, 1, 1);
        g.setLocation(end, 150, 50);
        pool.put(end, poolNode);
        // Marks end as a plain node in the layer map that the aligner reads under LayerKey.KEY.
        layers.put(end, LayerKey.NODE);
        Edge out = g.createEdge(end, node(g, 30, 30));
        // The first bend of the outgoing edge shares end's x of 150 and is expected to follow it
        // to 100. The second bend at 300 must stay.
        g.getBends(out).addPoint(150, 150);
        g.getBends(out).addPoint(300, 150);
        Edge in = g.createEdge(node(g, 30, 30), end);
        // On the incoming edge the bend next to end is the last one, at x 150. The first bend at
        // 400 must stay.
        g.getBends(in).addPoint(400, 200);
        g.getBends(in).addPoint(150, 200);

        new EdgeEndpointAligner().alignEdgeEndpoints(g);

        assertEquals(100, g.getLocation(end).x, 1e-9);
        assertEquals(100, g.getBends(out).get(0).x, 1e-9);
        assertEquals(300, g.getBends(out).get(1).x, 1e-9);
        assertEquals(400, g.getBends(in).get(0).x, 1e-9);
        assertEquals(100, g.getBends(in).get(1).x, 1e-9);
    }

    /**
     * The classic layer sequencer on two layers: the order found by its traversal has a crossing
     * that the sweeps remove.
     */
    @Test
    public void classicSequencerRemovesACrossing() {
        LayoutGraph g = new CachedGraph();
        Node2 a1 = node(g, 30, 30);
        Node2 a2 = node(g, 30, 30);
        Node2 b1 = node(g, 30, 30);
        Node2 b2 = node(g, 30, 30);
        g.createEdge(a1, b1);
        g.createEdge(a1, b2);
        g.createEdge(a2, b1);
        // The layers are given by hand (a1 and a2 in layer 0, b1 and b2 in layer 1), and 2 is
        // passed as the layer count.
        NodeMap layer = g.createNodeMap();
        layer.putInt(a1, 0);
        layer.putInt(a2, 0);
        layer.putInt(b1, 1);
        layer.putInt(b2, 1);
        NodeList[] layers = new ClassicLayerSequencer().layout(g, layer, 2);
        assertEquals(2, layers.length);
        assertEquals(2, layers[0].size());
        assertEquals(2, layers[1].size());
        // only a2 before a1 over b1 before b2 (or both mirrored) has no crossing
        int first = layers[0].indexOf(a2) < layers[0].indexOf(a1) ? 0 : 1;
        int second = layers[1].indexOf(b1) < layers[1].indexOf(b2) ? 0 : 1;
        assertEquals(first, second);
    }
}
