package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The min-cost node placer of the layers (FixedCostLayout) and the grid size model of the
 * orthogonal representation (PrescribedSizeModel on an AnalysisContext).
 */
public class FixedCostLayoutTest {

    private static Node2 node(LayoutGraph g, double w, double y) {
        Node2 n = g.createNode();
        g.setSize(n, w, 30);
        g.setLocation(n, 0, y);
        return n;
    }

    private static NodeList layer(Node2... nodes) {
        NodeList l = new NodeList();
        for (Node2 n : nodes) {
            l.add(n);
        }
        return l;
    }

    @Test
    public void layersKeepOrderAndSpacingAndEdgesRunStraight() {
        LayoutGraph g = new CachedGraph();
        Node2 a = node(g, 40, 0);
        Node2 b = node(g, 60, 0);
        Node2 c = node(g, 30, 100);
        Node2 d = node(g, 20, 100);
        Node2 e = node(g, 50, 200);
        g.createEdge(a, c);
        g.createEdge(b, d);
        g.createEdge(c, e);
        g.createEdge(d, e);
        FixedCostLayout placer = new FixedCostLayout();
        placer.setConstraints(g.createNodeMap());
        placer.layout(g, new NodeList[] {layer(a, b), layer(c, d), layer(e)}, null);

        // in each layer the order stays and the node spacing (20) is kept between the boxes
        assertTrue(g.getX(b) >= g.getX(a) + 40 + 20 - 1e-6);
        assertTrue(g.getX(d) >= g.getX(c) + 30 + 20 - 1e-6);
        // the two edges between the first layers can both be vertical, so they are
        assertEquals(g.getCenterX(a), g.getCenterX(c), 1e-6);
        assertEquals(g.getCenterX(b), g.getCenterX(d), 1e-6);
        // e lies between its two predecessors
        assertTrue(g.getCenterX(e) >= g.getCenterX(c) - 1e-6 && g.getCenterX(e) <= g.getCenterX(d) + 1e-6);
    }

    @Test
    public void alignmentPositionerLinesUpTheAlignmentPointsOfALayer() {
        LayoutGraph g = new CachedGraph();
        final Node2 a = node(g, 40, 0);
        final Node2 b = node(g, 40, 0);
        g.setSize(b, 40, 50);
        g.setProperty(AlignmentPositioner.alignmentPointKey, new BooleanPredicate() {
            @Override
            public double getDouble(Object n) {
                return n == b ? 10 : 0;
            }
        });
        FixedCostLayout placer = new FixedCostLayout();
        placer.setConstraints(g.createNodeMap());
        new AlignmentPositioner(placer).layout(g, new NodeList[] {layer(a, b)}, null);
        assertEquals(g.getCenterY(a), g.getCenterY(b) + 10, 1e-6);
    }

    @Test
    public void edgesTurningOnANarrowSideRefineTheGrid() {
        LayoutGraph g = new CachedGraph();
        Node2 v = node(g, 20, 0);
        Edge[] out = new Edge[4];
        for (int i = 0; i < 4; i++) {
            out[i] = g.createEdge(v, node(g, 20, 100));
        }
        Node2 w = node(g, 20, 300);
        Edge last = g.createEdge(w, node(g, 20, 400));
        Flags2 embedding = new Flags2(g);
        embedding.createReverseEdges();
        Node2 crossing = embedding.splitEdge(last);
        AnalysisContext context = new AnalysisContext(embedding);
        // two edges leave the top of v turning left, two turning right
        context.setShape(out[0], "^<");
        context.setShape(out[1], "^<");
        context.setShape(out[2], "^>");
        context.setShape(out[3], "^>");

        PrescribedSizeModel model = new PrescribedSizeModel(10);
        model.init(context);
        // half the width (10) over two columns a side gives 5, half the grid size: two divisions
        assertEquals(2.0, model.getScale(), 0.0);
        assertTrue(model.isMovable(v));
        assertFalse(model.isMovable(crossing));
        assertEquals(2, model.getWidthInCells(v));
        model.release();

        int[][] sides = context.getSides(v);
        assertEquals(2, sides[LabelBox.TOP.outDegreeIndex][0]);
        assertEquals(2, sides[LabelBox.TOP.outDegreeIndex][2]);
        assertEquals(4, context.getMargins(v)[LabelBox.TOP.outDegreeIndex]);
    }
}
