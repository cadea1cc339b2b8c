/*
 * Renders a supplier node as a stair-shaped outline sized to its caption, which is fitted into 100
 * by 75 and placed above the shape. The static test recognizes such items by their presentation
 * type key.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class SupplierShape extends ConnectorRenderer2 {
    public SupplierShape(Node2 parent, PresentationObject c) {
        super(parent, c);
    }

    @Override
    public final void initialize() {
        super.initialize();
        // When a diagram is attached, its node map receives this shape's fixed type value under
        // the layouter key.
        if (diagram != null) {
            ((NodeMap) diagram.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY")).set(diagram, 22);
        }
        label.fitText(this.getDisplayName(), new Size2(100, 75));
        label.setVerticalPlacement(VerticalPlacement.ABOVE);
        
        setSize(label.getSize());
        setFillColor(NodeFlags.LIGHT_BLUE_COLOR);
        setBorderColor(NodeFlags.DARK_BLUE_COLOR);
        setResizable(true);
    }

    @Override
    public final VectorPath createShape() {
        FloatRect bounds = getViewBounds();
        return ShapeFactory.stairs(bounds);
    }

    public static boolean isSupplier(PresentationObject presentationObject) {
        String itemType = presentationObject.getPresentationObjectType().getName("key");
        return "VSM_OT_SUPPLIER".equals(itemType);
    }
}
