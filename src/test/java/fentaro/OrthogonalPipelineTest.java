/*
 * Runs the orthogonal layouts on small graphs and checks only geometry. Two tests use five
 * class-sized nodes: one goes through DirectedEdgeLabelLayouter set up as for UML class diagrams,
 * the other through OrthogonalMixedLayouter in simple mode. Both require unchanged node sizes, no
 * overlaps and axis-parallel edges. A third test lays out a group with LayoutCore and requires
 * every edge to survive with orthogonal segments.
 */
package fentaro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The orthogonal layout the UML class diagram runs (DirectedEdgeLabelLayouter over
 * OrthogonalMixedLayouter and the simplified LayoutPipeline): nodes keep their sizes and do not
 * overlap, and every edge runs in axis-parallel segments; so do the edges that OrthogonalLayouter
 * splits at a group border.
 */
public class OrthogonalPipelineTest {

    /**
     * Strict comparisons with no slack, so boxes that only touch do not count as overlapping.
     */
    private static boolean overlap(LayoutGraph g, Node2 a, Node2 b) {
        Bounds4 p = g.getNodeLayout(a);
        Bounds4 q = g.getNodeLayout(b);
        return p.getX() < q.getX() + q.getWidth() && q.getX() < p.getX() + p.getWidth()
                && p.getY() < q.getY() + q.getHeight() && q.getY() < p.getY() + p.getHeight();
    }

    /**
     * The sizes are given in node creation order, which getNodeArray is expected to keep.
     */
    private static void assertLaidOut(LayoutGraph g, double[][] sizes) {
        Node2[] nodes = g.getNodeArray();
        for (int i = 0; i < nodes.length; i++) {
            assertTrue(Math.abs(g.getNodeLayout(nodes[i]).getWidth() - sizes[i][0]) < 1e-6);
            assertTrue(Math.abs(g.getNodeLayout(nodes[i]).getHeight() - sizes[i][1]) < 1e-6);
            for (int j = i + 1; j < nodes.length; j++) {
                assertFalse(nodes[i] + " overlaps " + nodes[j], overlap(g, nodes[i], nodes[j]));
            }
        }
        assertOrthogonal(g);
    }

    /**
     * Each route is the source point, the bends and the target point. Each consecutive pair must
     * share x or y within 1e-6.
     */
    private static void assertOrthogonal(LayoutGraph g) {
        for (Edge e : g.getEdgeArray()) {
            Point[] bends = g.getPoints(e);
            Point[] p = new Point[bends.length + 2];
            p[0] = g.getSourcePointAbs(e);
            System.arraycopy(bends, 0, p, 1, bends.length);
            p[p.length - 1] = g.getTargetPointAbs(e);
            for (int i = 1; i < p.length; i++) {
                assertTrue(e + " segment " + i + " not axis-parallel",
                        Math.abs(p[i].x - p[i - 1].x) < 1e-6 || Math.abs(p[i].y - p[i - 1].y) < 1e-6);
            }
        }
    }

    private static double[][] classes(CachedGraph g) {
        // Five nodes of different sizes, all placed at the origin so that the layout must spread
        // them out.
        double[][] sizes = {{120, 80}, {100, 60}, {140, 90}, {80, 40}, {110, 70}};
        Node2[] n = new Node2[sizes.length];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.setNodeBounds(n[i], 0, 0, sizes[i][0], sizes[i][1]);
        }
        // One flag per edge, set for every edge, registered under DIRECTED_EDGE_KEY for the label
        // layouter to read.
        PropertyStore directed = g.createEdgeMap();
        // two subclasses of 0, an association 1-2, 3 implements 2, 4 uses 0
        directed.set(g.createEdge(n[1], n[0]), Boolean.TRUE);
        directed.set(g.createEdge(n[2], n[0]), Boolean.TRUE);
        directed.set(g.createEdge(n[1], n[2]), Boolean.FALSE);
        directed.set(g.createEdge(n[3], n[2]), Boolean.TRUE);
        directed.set(g.createEdge(n[4], n[0]), Boolean.FALSE);
        g.addDataProvider(DirectedEdgeLabelLayouter.DIRECTED_EDGE_KEY, directed);
        // An empty edge map is registered under targetGroupIdKey.
        g.addDataProvider(PortConstraintKeys.targetGroupIdKey, g.createEdgeMap());
        return sizes;
    }

    @Test
    public void umlClassDiagramLayoutIsOrthogonalWithoutOverlaps() {
        CachedGraph g = new CachedGraph();
        double[][] sizes = classes(g);
        // set up as UmlClassDiagramRenderer.beforeLayout does
        DirectedEdgeLabelLayouter l = new DirectedEdgeLabelLayouter();
        l.setPlacement((byte) 2);
        l.spacing = 17;
        l.flipped = false;
        l.setEnabled(true);
        l.mirrored = true;
        // canLayout must accept the graph before layout is run on it.
        assertTrue(l.canLayout(g));
        l.layout(g);
        assertLaidOut(g, sizes);
    }

    @Test
    public void edgesAtAGroupBorderAreKeptAndRoutedOrthogonally() {
        CachedGraph g = new CachedGraph();
        Node2 group = g.createNode(), a = g.createNode(), b = g.createNode(), c = g.createNode();
        for (Node2 v : g.getNodeArray()) {
            g.setSize(v, 60, 40);
        }
        // the group's edge to its own child a is split at the group border, c-b crosses it
        Edge[] edges = {g.createEdge(group, a), g.createEdge(a, b), g.createEdge(c, b)};
        // Each node is its own id. Only a and b have group as their parent, and only group is
        // flagged as a group node.
        NodeMap ids = g.createNodeMap(), parents = g.createNodeMap(), groups = g.createNodeMap();
        for (Node2 v : g.getNodeArray()) {
            ids.setObject(v, v);
        }
        parents.setObject(a, group);
        parents.setObject(b, group);
        groups.setBoolean(group, true);
        g.setProperty(GroupingKeys.NODE_ID_KEY, ids);
        g.setProperty(GroupingKeys.PARENT_NODE_ID_KEY, parents);
        g.setProperty(GroupingKeys.GROUP_KEY, groups);
        LayoutCore core = new LayoutCore();
        core.nodeSpacing = 17;
        core.doLayout(g);
        // Node and edge counts must be back to 4 and 3 after layout, with each original edge still
        // in the graph.
        assertTrue(g.getNodeArray().length == 4 && g.getEdgeArray().length == 3);
        for (Edge e : edges) {
            assertTrue(e + " dropped", g.containsEdge(e));
        }
        assertOrthogonal(g);
    }

    @Test
    public void simpleModeOfTheMixedLayouterIsOrthogonalToo() {
        CachedGraph g = new CachedGraph();
        double[][] sizes = classes(g);
        OrthogonalMixedLayouter l = new OrthogonalMixedLayouter();
        l.simpleMode = true;
        l.spacing = 20;
        l.doLayout(g);
        assertLaidOut(g, sizes);
    }
}
