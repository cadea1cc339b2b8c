/*
 * Tests for the VSM layouter that build typed nodes and edges straight into the layouter's own
 * diagram, whose node and edge type maps sit in graph properties, then run beforeLayout once and
 * check the result. The first test checks that the material flow chain runs left to right without
 * node overlap, and that the placer's dummy nodes and grouping keys are gone afterwards. The
 * second gives each edge two labels and checks that no label's drawn box crosses another edge's
 * route. The third uses layout mode 1 and checks how the time line is stretched and placed.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.Presentation;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The value stream map layout (VsmLayouter) on a small diagram built as its renderers build it:
 * typed nodes and edges in the VSM type maps.
 */
public class VsmLayoutTest {

    /**
     * Records the type in the given map and leaves the location unset, so the layouter decides
     * where the node goes.
     */
    private static Node2 node(LayoutGraph g, NodeMap types, int type, double w, double h) {
        Node2 n = g.createNode();
        g.setSize(n, w, h);
        types.setInt(n, type);
        return n;
    }

    private static Edge edge(LayoutGraph g, PropertyStore types, Node2 s, Node2 t, int type) {
        Edge e = g.createEdge(s, t);
        types.setInt(e, type);
        return e;
    }

    /**
     * Checks each unordered pair once with strict comparisons, so boxes that only share a border
     * pass: p at x 0 width 100 and q at x 100 give 100 < 100, which is false.
     */
    private static void assertNoOverlap(LayoutGraph g) {
        Node2[] nodes = g.getNodeArray();
        for (int i = 0; i < nodes.length; i++) {
            for (int j = i + 1; j < nodes.length; j++) {
                Bounds4 p = g.getNodeLayout(nodes[i]);
                Bounds4 q = g.getNodeLayout(nodes[j]);
                assertFalse(nodes[i] + " overlaps " + nodes[j],
                        p.getX() < q.getX() + q.getWidth() && q.getX() < p.getX() + p.getWidth()
                        && p.getY() < q.getY() + q.getHeight() && q.getY() < p.getY() + p.getHeight());
            }
        }
    }

    /** A VSM layouter with its diagram made, as beforeLayout finds it. */
    static VsmLayouter vsmLayouter() {
        // The diagram made here carries the type maps the tests read back, and layers starts as an
        // empty list.
        VsmLayouter layouter = new VsmLayouter(null);
        layouter.presentation = new Presentation();
        layouter.createDiagram();
        layouter.layers = new ArrayList<RendererRegistry>();
        return layouter;
    }

    @Test
    public void vsmMaterialFlowRunsLeftToRightWithoutOverlap() {
        VsmLayouter layouter = vsmLayouter();
        LayoutGraph g = layouter.diagram;
        // The maps are taken from the diagram's properties, so the types set here are the ones the
        // layouter reads.
        NodeMap types = (NodeMap) g.getProperty(BpmnLayoutHelper.nodeTypeKey);
        PropertyStore edgeTypes = (PropertyStore) g.getProperty(BpmnLayoutHelper.edgeTypeKey);

        Node2 supplier = node(g, types, 22, 100, 75);
        Node2 control = node(g, types, 24, 120, 60);
        Node2 cutting = node(g, types, 3, 120, 80);
        Node2 stock = node(g, types, 3, 40, 40);
        Node2 welding = node(g, types, 3, 120, 80);
        Node2 customer = node(g, types, 21, 100, 75);
        // A typed node with no edges, so the overlap check covers it as well.
        node(g, types, 29, 300, 30);
        Edge[] material = {
            edge(g, edgeTypes, supplier, cutting, 4), edge(g, edgeTypes, cutting, stock, 4),
            edge(g, edgeTypes, stock, welding, 4), edge(g, edgeTypes, welding, customer, 4)};
        edge(g, edgeTypes, control, supplier, 5);
        edge(g, edgeTypes, control, cutting, 5);
        // Taken before layout so the assertion after it can show that every dummy node added
        // during layout was removed.
        int nodeCount = g.nodeCount();

        layouter.beforeLayout();

        for (Edge e : material) {
            assertTrue(e.source + " left of " + e.target, g.getCenterX(e.source) < g.getCenterX(e.target));
        }
        // Covers every node, including the unconnected one.
        assertNoOverlap(g);
        // the placer stage's data and dummies are gone again
        assertEquals(nodeCount, g.nodeCount());
        assertNull(g.getProperty(GroupingKeys.NODE_ID_KEY));
        assertNull(g.getProperty(GroupingKeys.PARENT_NODE_ID_KEY));
    }

    /** Edge labels are placed on the laid out routes: drawn at their places, none crosses another edge. */
    @Test
    public void vsmEdgeLabelsCrossNoOtherEdge() {
        VsmLayouter layouter = vsmLayouter();
        LayoutGraph g = layouter.diagram;
        NodeMap types = (NodeMap) g.getProperty(BpmnLayoutHelper.nodeTypeKey);
        PropertyStore edgeTypes = (PropertyStore) g.getProperty(BpmnLayoutHelper.edgeTypeKey);
        Node2 supplier = node(g, types, 22, 100, 75);
        Node2 control = node(g, types, 24, 120, 60);
        Node2 cutting = node(g, types, 3, 120, 80);
        Node2 customer = node(g, types, 21, 100, 75);
        Edge[] edges = {edge(g, edgeTypes, supplier, cutting, 4), edge(g, edgeTypes, cutting, customer, 4),
            edge(g, edgeTypes, control, supplier, 5), edge(g, edgeTypes, control, cutting, 5)};
        for (Edge e : edges) {
            // a start and an end label, as ConnectorRenderer makes them
            Arc[] labels = new Arc[2];
            for (int i = 0; i < 2; i++) {
                LabelContext label = new LabelContext();
                label.setShape(new LabelShape(0, 0, 60, 14));
                label.placement = new HandleType(i == 0 ? 9 : 36);
                labels[i] = label;
            }
            ((CachedGraph) g).setEdgePorts(e, labels);
        }

        layouter.beforeLayout();

        for (Edge e : edges) {
            for (Arc label : g.getEdgeLabels(e)) {
                // Places the label again from its strategy with the final bends, end node boxes
                // and model parameter, which gives the box where it is drawn.
                LabelShape box = label.getStrategy().place(label.getLabelBox().getSize(), g.getBends((Object) e),
                        g.getNodeLayout((Object) e.source), g.getNodeLayout((Object) e.target), label.getModelParameter());
                for (Edge f : edges) {
                    Object[] route = g.getPathList(f).toArray();
                    // The f != e condition skips the label's own edge; consecutive route points
                    // form the segments, tested with a 0.001 tolerance.
                    for (int i = 1; f != e && i < route.length; i++) {
                        assertFalse("a label of " + e + " crosses " + f, LabelShape.intersectsSegment(box,
                                new Line3((Point) route[i - 1], (Point) route[i]), 0.001));
                    }
                }
            }
        }
    }

    /** Rerouting the edges only (layout mode 1) puts the time line below the diagram, as wide as it. */
    @Test
    public void vsmEdgeOnlyLayoutStretchesTheTimeLineBelowTheDiagram() {
        VsmLayouter layouter = vsmLayouter();
        // Mode 1 reroutes edges only, so the set node locations stay as they are.
        layouter.presentation.setLayoutMode(1);
        LayoutGraph g = layouter.diagram;
        NodeMap types = (NodeMap) g.getProperty(BpmnLayoutHelper.nodeTypeKey);
        PropertyStore edgeTypes = (PropertyStore) g.getProperty(BpmnLayoutHelper.edgeTypeKey);
        Node2 supplier = node(g, types, 22, 100, 75);
        Node2 customer = node(g, types, 21, 100, 75);
        // The supplier stays at x 0 and the customer spans 400 to 500, so the diagram is 500 wide
        // and starts at x 0, which is where the expected width and x come from.
        g.setLocation(customer, 400, 0);
        edge(g, edgeTypes, supplier, customer, 4);
        Node2 timeLine = node(g, types, 29, 120, 30);

        layouter.beforeLayout();

        Bounds4 box = g.getNodeLayout(timeLine);
        assertEquals(500.0, box.getWidth(), 1e-6);
        assertEquals(30.0, box.getHeight(), 1e-6);
        assertEquals(0.0, box.getX(), 1e-6);
        // The time line must start at least 40 below the bottom of the 75-high end nodes.
        assertTrue(box.getY() >= 75.0 + 40.0);
    }
}
