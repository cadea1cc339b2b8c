package fentaro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rating VsmLayouter's edge labeling uses (VsmEdgeCostCalculator): a label of a material flow
 * edge (type 4) is rated by its distance to the edge's source port, labels of other edges are not
 * rated.
 */
public class VsmEdgeLabelCostTest {

    private static Cell cell(Arc label, double x, double y) {
        return new Cell(new LabelShape(new Bounds3(x, y, 20, 20)), null, label, true);
    }

    @Test
    public void materialFlowLabelsAreRatedByDistanceToTheSourcePort() {
        CachedGraph g = new CachedGraph();
        Node2 a = g.createNode();
        g.setSize(a, 40, 40);
        g.setLocation(a, 100, 100);
        Node2 b = g.createNode();
        g.setSize(b, 40, 40);
        g.setLocation(b, 500, 100);
        Edge material = g.createEdge(a, b);
        Edge information = g.createEdge(b, a);
        PropertyStore types = g.createEdgeMap();
        types.setInt(material, 4);
        types.setInt(information, 5);
        g.setProperty(BpmnLayoutHelper.edgeTypeKey, types);
        Arc label = new Arc() { };
        Arc other = new Arc() { };
        g.setEdgePorts(material, new Arc[] {label});
        g.setEdgePorts(information, new Arc[] {other});

        VsmEdgeCostCalculator costs = new VsmEdgeCostCalculator(g);
        // the source port is the centre of a, (120, 120); a straight edge gives the clearance 40
        assertEquals(0.5, costs.measure(cell(label, 110, 110)), 1e-9);
        assertEquals(0.25, costs.measure(cell(label, 150, 110)), 1e-9);
        assertEquals(0.0, costs.measure(cell(label, 200, 110)), 1e-9);
        assertEquals(0.0, costs.measure(cell(other, 110, 110)), 1e-9);
    }
}
