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
        NodeMap types = (NodeMap) g.getProperty(BpmnLayoutHelper.nodeTypeKey);
        PropertyStore edgeTypes = (PropertyStore) g.getProperty(BpmnLayoutHelper.edgeTypeKey);

        Node2 supplier = node(g, types, 22, 100, 75);
        Node2 control = node(g, types, 24, 120, 60);
        Node2 cutting = node(g, types, 3, 120, 80);
        Node2 stock = node(g, types, 3, 40, 40);
        Node2 welding = node(g, types, 3, 120, 80);
        Node2 customer = node(g, types, 21, 100, 75);
        node(g, types, 29, 300, 30);
        Edge[] material = {
            edge(g, edgeTypes, supplier, cutting, 4), edge(g, edgeTypes, cutting, stock, 4),
            edge(g, edgeTypes, stock, welding, 4), edge(g, edgeTypes, welding, customer, 4)};
        edge(g, edgeTypes, control, supplier, 5);
        edge(g, edgeTypes, control, cutting, 5);
        int nodeCount = g.nodeCount();

        layouter.beforeLayout();

        for (Edge e : material) {
            assertTrue(e.source + " left of " + e.target, g.getCenterX(e.source) < g.getCenterX(e.target));
        }
        assertNoOverlap(g);
        // the placer stage's data and dummies are gone again
        assertEquals(nodeCount, g.nodeCount());
        assertNull(g.getProperty(GroupingKeys.NODE_ID_KEY));
        assertNull(g.getProperty(GroupingKeys.PARENT_NODE_ID_KEY));
    }
}
