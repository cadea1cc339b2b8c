/*
 * Renders a production-control node as a plain rectangle sized to its caption, which is fitted
 * into a 100 by 50 area during initialize; the static test recognizes such items by their
 * presentation type key.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class ProductionControlShape extends ConnectorRenderer2 {
    public ProductionControlShape(Node2 parent, PresentationObject c) {
        super(parent, c);
    }

    @Override
    public final void initialize() {
        super.initialize();
        // When a diagram is attached, stores this shape's fixed type value in the diagram's node
        // map under the layouter key.
        if (diagram != null) {
            ((NodeMap) diagram.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY")).set(diagram, 24);
        }
        label.fitText(this.getDisplayName(), new Size2(100, 50));
        
        setSize(label.getSize());
        setFillColor(NodeFlags.LIGHT_BLUE_COLOR);
        setBorderColor(NodeFlags.DARK_BLUE_COLOR);
        setResizable(true);
    }

    @Override
    public final VectorPath createShape() {
        FloatRect bounds = getViewBounds();
        return ShapeFactory.rect(bounds);
    }

    public static boolean isProductionControl(PresentationObject presentationObject) {
        String itemType = presentationObject.getPresentationObjectType().getName("key");
        return "VSM_OT_PRODUCTION_CONTROL".equals(itemType);
    }
}
