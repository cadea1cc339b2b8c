/*
 * Renders a supermarket node as a 15 by 50 shelf outline that is open on the left, drawn with a
 * thick mitered stroke; the static test recognizes such items by their presentation type key.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class SupermarketShape extends VsmNodeBase {
    public SupermarketShape(Node2 parent, PresentationObject c) {
        super(parent, c);
    }

    @Override
    public final void initialize() {
        super.initialize();
        if (diagram != null) {
            ((NodeMap) diagram.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY")).set(diagram, 23);
        }
        label.setCaption(this.getDisplayName(), 75.0f);
        this.updateConnection(32, 5.0);
        
        setSize(new Size2(15.000001f, 50));
        this.setLineType(0);
        this.setLineWidth(6.0f);
        this.setBorderColor(NodeFlags.DARK_BLUE_COLOR);
        label.outlineColor = -1;
        // With the 6-unit stroke, mitered joins give the shelf corners sharp ends rather than
        // rounded or beveled ones.
        this.getStrokeBrush().stroke = JoinStyle.MITER;
    }

    @Override
    public final VectorPath createShape() {
        FloatRect bounds = this.getViewBounds();
        VectorPath result = new VectorPath();
        // Each shelf is a third of the height; with a height of 60, the inner shelves sit 20 and
        // 40 below the top.
        float rowSize = bounds.getHeight() / 3;
        result.setSize(bounds.left, bounds.top);
        result.setOffset(bounds.right, bounds.top);

        // three shelves, open on the left side
        result.setOffset(bounds.right, bounds.top + rowSize);
        result.setOffset(bounds.left, bounds.top + rowSize);
        result.setOffset(bounds.right, bounds.top + rowSize);
        
        result.setOffset(bounds.right, bounds.top +  2 * rowSize);
        result.setOffset(bounds.left, bounds.top +  2 * rowSize);
        result.setOffset(bounds.right, bounds.top +  2 * rowSize);
        
        // Each shelf is traced right to left and back along the same line, so the path stays
        // connected; the path then runs up the right edge to close at the top.
        result.setOffset(bounds.right, bounds.bottom);
        result.setOffset(bounds.left, bounds.bottom);
        result.setOffset(bounds.right, bounds.bottom);
        result.setOffset(bounds.right, bounds.top);
        result.reset();
        return result;
    }

    public static boolean isSupermarket(PresentationObject presentationObject) {
        String itemType = presentationObject.getPresentationObjectType().getName("key");
        return "VSM_OT_SUPERMARKET".equals(itemType);
    }
}
