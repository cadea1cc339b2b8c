/*
 * Checks LabelInfo, the placement model for a small symbol's label. The default parameter must
 * give a box centred below the node, and every candidate box built for a label must map back to
 * the place it came from. createCandidates feeds a LinkedNodeList of Cells, and computeParameter
 * turns each Cell's shape back into a place.
 */
package fentaro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Where the node renderers put the label of a small symbol (events, gateways, decisions:
 * ConnectorRenderer2.updateConnection hands the layout a LabelInfo of the allowed places and the
 * gap to the border).
 */
public class EditorLabelPlacementTest {

    private static final double EPS = 1e-9;

    /** An event's label (places 99, gap -2) stands by default centred below the node, overlapping its border by 2. */
    @Test
    public void eventLabelStandsBelowTheNodeByDefault() {
        LabelInfo model = new LabelInfo(99, -2.0);
        Bounds4 node = new RectangleLayout(100, 50, 30, 30);
        Object parameter = model.createDefaultParameter();
        Bounds3 box = model.createLabelBox(new Size(40, 10), node, parameter).getBounds();
        // The node centre x is 100 + 30 / 2 = 115, and half the 40 wide label taken off gives 95.
        // The node bottom is 50 + 30 = 80, and the 2 of overlap taken off gives 78.
        assertEquals(95.0, box.originX, EPS);
        assertEquals(78.0, box.originY, EPS);
        assertEquals(40.0, box.width, EPS);
    }

    /** The labeling is offered only the allowed places, and each place's box maps back to that place. */
    @Test
    public void candidatesAreTheAllowedPlacesAndMapBack() {
        LabelInfo model = new LabelInfo(57, 0.0);
        Bounds4 node = new RectangleLayout(0, 0, 40, 20);
        LabelImpl label = new LabelImpl(model, new LabelShape(0, 0, 30, 12), null);
        LinkedNodeList candidates = model.createCandidates(label, node);
        // There is one candidate per set bit of the places value.
        assertEquals(Integer.bitCount(57), candidates.size());
        for (Object o : candidates.toArray()) {
            Cell cell = (Cell) o;
            assertEquals(cell.value, model.computeParameter(cell.shape, node));
        }
    }
}
