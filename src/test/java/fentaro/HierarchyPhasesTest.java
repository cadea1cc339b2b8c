/*
 * Checks that the layering the BPMN-family layouters set up is the one that actually runs:
 * VsmLayouter lays out its diagram in beforeLayout, while BpmnLayouter and UmlLayouter2 run
 * through doLayout. Node and edge types live in maps stored as graph properties, which node() and
 * the edge loop fill. The assertions compare node centres with the positions longest-path layering
 * would give.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The phases that VsmLayouter hands its HierarchyLayouter take part in the run.
 */
public class HierarchyPhasesTest {

    /**
     * Every node is 100 by 60, so subtracting 100 from a horizontal centre gap gives the free
     * space between two node borders.
     */
    private static Node2 node(LayoutGraph g, NodeMap types, int type) {
        Node2 n = g.createNode();
        g.setSize(n, 100, 60);
        types.setInt(n, type);
        return n;
    }

    @Test
    public void vsmLayersComeFromTheBpmnLayerer() {
        VsmLayouter layouter = VsmLayoutTest.vsmLayouter();
        LayoutGraph g = layouter.diagram;
        NodeMap types = (NodeMap) g.getProperty(BpmnLayoutHelper.nodeTypeKey);
        PropertyStore edgeTypes = (PropertyStore) g.getProperty(BpmnLayoutHelper.edgeTypeKey);
        Node2 supplier = node(g, types, 22);
        Node2 control = node(g, types, 24);
        Node2 cutting = node(g, types, 3);
        Node2 welding = node(g, types, 3);
        Node2 customer = node(g, types, 21);
        Node2[][] flow = {{supplier, cutting}, {cutting, welding}, {welding, customer}, {welding, cutting},
            {control, supplier}, {control, welding}};
        for (int i = 0; i < flow.length; i++) {
            // The first four edges get edge type 4 and the two leaving control get type 5;
            // welding→cutting closes a cycle with cutting→welding, which the layering has to cut.
            edgeTypes.setInt(g.createEdge(flow[i][0], flow[i][1]), i < 4 ? 4 : 5);
        }

        layouter.beforeLayout();

        // longest path layers would put the control node before the supplier it points to; the
        // VSM layering puts it behind all suppliers and the customer behind it
        assertTrue(g.getCenterX(control) > g.getCenterX(supplier) + 100);
        assertTrue(g.getCenterX(customer) > g.getCenterX(control) + 100);
        assertTrue(g.getCenterX(cutting) < g.getCenterX(welding));
        // a material flow edge keeps its minimum first and last segment of 60 each
        assertTrue(g.getCenterX(welding) - g.getCenterX(cutting) - 100 >= 120 - 1e-6);
        // the rework edge that the layering cut is back in the graph
        assertEquals(6, g.edgeCount());
    }

    @Test
    public void bpmnAndUseCaseLayersComeFromTheCallersCore() {
        // Run 0 uses BpmnLayouter top-down and run 1 UmlLayouter2, each on a fresh graph, and both
        // are checked on vertical centres.
        for (int run = 0; run < 2; run++) {
            LayoutGraph g = new CachedGraph();
            // This type map is never attached to the graph, so the layouters see no node types
            // here.
            NodeMap none = Containers.newObjectMap();
            Node2 a = node(g, none, 0);
            Node2 b = node(g, none, 0);
            Node2 c = node(g, none, 0);
            Node2 d = node(g, none, 0);
            Node2 x = node(g, none, 0);
            Node2 z = node(g, none, 0);
            // a, b, c and d form a chain of four layers; x feeds d and z, so its longest-path
            // layer would be the first, beside a.
            g.createEdge(a, b);
            g.createEdge(b, c);
            g.createEdge(c, d);
            g.createEdge(x, d);
            g.createEdge(x, z);
            if (run == 0) {
                BpmnLayouter layouter = new BpmnLayouter();
                layouter.setOrientation(BpmnLayouter.ORIENTATION_TOP_DOWN);
                layouter.doLayout(g);
            } else {
                new UmlLayouter2().doLayout(g);
            }
            // longest path layers would keep x in the first layer with a; the min-cost layering of
            // BpmnLayoutCore and UcLayerOrdering pulls x down to the layer before d, beside c
            assertEquals(g.getCenterY(c), g.getCenterY(x), 1e-6);
            assertTrue(Math.abs(g.getCenterY(a) - g.getCenterY(x)) > 100);
            assertEquals(5, g.edgeCount());
            assertEquals(6, g.nodeCount());
        }
    }
}
