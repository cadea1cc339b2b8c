package fentaro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The orthogonal layout the UML class diagram runs (DirectedEdgeLabelLayouter over
 * OrthogonalMixedLayouter and the simplified LayoutPipeline): nodes keep their sizes and do not
 * overlap, and every edge runs in axis-parallel segments.
 */
public class OrthogonalPipelineTest {

    private static boolean overlap(LayoutGraph g, Node2 a, Node2 b) {
        Bounds4 p = g.getNodeLayout(a);
        Bounds4 q = g.getNodeLayout(b);
        return p.getX() < q.getX() + q.getWidth() && q.getX() < p.getX() + p.getWidth()
                && p.getY() < q.getY() + q.getHeight() && q.getY() < p.getY() + p.getHeight();
    }

    private static void assertLaidOut(LayoutGraph g, double[][] sizes) {
        Node2[] nodes = g.getNodeArray();
        for (int i = 0; i < nodes.length; i++) {
            assertTrue(Math.abs(g.getNodeLayout(nodes[i]).getWidth() - sizes[i][0]) < 1e-6);
            assertTrue(Math.abs(g.getNodeLayout(nodes[i]).getHeight() - sizes[i][1]) < 1e-6);
            for (int j = i + 1; j < nodes.length; j++) {
                assertFalse(nodes[i] + " overlaps " + nodes[j], overlap(g, nodes[i], nodes[j]));
            }
        }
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
        double[][] sizes = {{120, 80}, {100, 60}, {140, 90}, {80, 40}, {110, 70}};
        Node2[] n = new Node2[sizes.length];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.setNodeBounds(n[i], 0, 0, sizes[i][0], sizes[i][1]);
        }
        PropertyStore directed = g.createEdgeMap();
        // two subclasses of 0, an association 1-2, 3 implements 2, 4 uses 0
        directed.set(g.createEdge(n[1], n[0]), Boolean.TRUE);
        directed.set(g.createEdge(n[2], n[0]), Boolean.TRUE);
        directed.set(g.createEdge(n[1], n[2]), Boolean.FALSE);
        directed.set(g.createEdge(n[3], n[2]), Boolean.TRUE);
        directed.set(g.createEdge(n[4], n[0]), Boolean.FALSE);
        g.addDataProvider(DirectedEdgeLabelLayouter.DIRECTED_EDGE_KEY, directed);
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
        assertTrue(l.canLayout(g));
        l.layout(g);
        assertLaidOut(g, sizes);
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
