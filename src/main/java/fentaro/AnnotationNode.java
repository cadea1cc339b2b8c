/*
 * Renders a BPMN text annotation as a right-aligned label with a bracket drawn on its left side,
 * plus a tail connector inherited from the base class. initialize styles both this node and the
 * tail, then sizes the node from its fitted label. createBounds builds the bracket path and, when
 * no presentation object is attached, starts it at the tail's corner and shifts the bracket next
 * to the tail. createPresentation follows the annotation-element property to the annotated object,
 * and isAnnotation classifies presentation objects by their type key.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationProperty;

public class AnnotationNode extends ExtendedConnectorRenderer {

    public AnnotationNode(Edge edge, Node2 node, PresentationObject presentationObject) {
        super(edge, node, presentationObject);
    }

    @Override
    public final void initialize() {

        // The base initialize runs first because the label and tail renderer configured below are
        // used straight after it.
        super.initialize();
        this.applyNamedValue(10, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
        if (this.tailRenderer != null) {
            this.tailRenderer.applyStyle((byte) 6, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY");
        }

        this.setStrokeWidth(1.0F);
        this.setFillColor(0);
        this.setStrokeColor(ColorConverter.rgbFromSquared(77.0F, 77.0F, 77.0F));
        this.label.setHorizontalAlignment(HorizontalAlignment.RIGHT);
        // The text is fitted into a 120 by 30 box before the preferred size is read from the
        // label, so the fit must come first.
        this.label.fitText(this.getLabelText(), new Size2(120.00001F, 30.000002F));
        this.setPreferredSize(this.label.getPreferredSize());
        // The tail gets this node's stroke colour, fill 0, no start or end decoration and a corner
        // radius of 5.
        ConnectorRenderer tail = this.tailRenderer;

        tail.setStrokeColor(this.color);
        tail.setSize(1.0F, 2.0F);
        tail.setFillColor(0);
        tail.startDecoration = null;
        tail.endDecoration = null;
        tail.cornerRadius = 5.0F;

    }

    @Override
    public final VectorPath createBounds() {
        // offsetX and offsetY stay 0 when a presentation object exists, so the bracket is then
        // drawn at the view bounds alone.
        FloatRect bounds = this.getViewBounds();
        VectorPath path = new VectorPath();
        float offsetX = 0.0F;
        float offsetY = 0.0F;
        if (this.presentationObject == null) {
            FloatRect tailBounds = this.tailRenderer.getBounds();
            path.setSize(tailBounds.left, tailBounds.top);
            path.setOffset(tailBounds.left + 0.1F,tailBounds.top);
            offsetX = tailBounds.left + tailBounds.getWidth();
            // The bracket's vertical centre is placed at the tail's bottom edge. For example, tail
            // top 0 and height 40 with a view height of 30 gives offsetY = 40 - 15 = 25.
            offsetY = tailBounds.top + tailBounds.getHeight() - bounds.getHeight() / 2.0F;
        }

        // bracket opening to the right
        path.setSize(offsetX + bounds.left + 10.0F, offsetY + bounds.top);
        // The remaining points run down the left edge to the bottom and then 10 units right,
        // matching the 10-unit top arm of the first point.
        path.setOffset(offsetX + bounds.left, offsetY + bounds.top);
        path.setOffset(offsetX + bounds.left, offsetY + bounds.top + bounds.getHeight());
        path.setOffset(offsetX + bounds.left + 10.0F, offsetY + bounds.top + bounds.getHeight());
        return path;
    }

    @Override
    public final PresentationObject createPresentation(PresentationObject presentationObject) {
        // Returns the presentation object at the destination of the first BPMN_ANNOTATION__ELEMENT
        // property that has a destination. A matching property with a null destination is skipped,
        // and null is returned when none qualifies.
        for (PresentationProperty property : presentationObject.getPresentationProperties()) {
            if (property.getPresentationPropertyType().getName("key").equals("BPMN_ANNOTATION__ELEMENT")) {
                PresentationProperty destination = property.getDestination();
                if (destination != null) {
                    return destination.getPresentationObject();
                }
            }
        }

        return null;
    }

    public static boolean isAnnotation(PresentationObject presentationObject) {

        return "BPMN_ANNOTATION".equals(presentationObject.getPresentationObjectType().getName("key"));
    }

    @Override
    public final int getShapeType() {
        return 5;
    }
}
