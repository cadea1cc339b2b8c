/*
 * Renders a BPMN swimlane as a filled, unstroked rectangle inset by one unit, with its label
 * placed the same way a pool's is. It also looks up the swimlane a model object belongs to within
 * a given presentation. findSwimlane goes from the object's BPMN_SWIMLANE property to the swimlane
 * object, then to its presentation object in the same presentation.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.PresentationObject;

import java.util.List;

public class SwimlaneRenderer extends PoolNode {

    public SwimlaneRenderer(Node2 diagram, PresentationObject presentationObject) {
        super(diagram, presentationObject);
    }

    @Override
    public final void initialize() {
        super.initialize();
        applyNamedValue(12, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");

        setFillColor(defaultFillColor());
        // A stroke colour of 0 makes draw skip the outline, so only the fill shows.
        setStrokeColor(0);
        label.setBounds(getViewBounds());
        // The label colour is chosen to contrast with the fill set just above.
        int color = ColorConverter.contrastColor(fillColor);
    	label.setTextColor(color);
        label.setHorizontalAlignment(HorizontalAlignment.LEFT);
        label.setVerticalPlacement(VerticalPlacement.BELOW);
    }

    private static int defaultFillColor() {
    	return ColorConverter.rgbFromSquared(240, 240, 255);
    }

    @Override
    public final VectorPath getShape() {
        FloatRect bounds = getViewBounds();
        // Shrinks the shape by 1 on each side, so bounds of 100 by 50 become 98 by 48.
        bounds.inset(1, 1);
        return ShapeFactory.rect(bounds);
    }

    @Override
    public final void draw(PaintAdapter renderContext, boolean hole) {
        if (strokeColor != 0) {
            renderContext.drawPath(getOutline(), getStrokeBrush());
        }
        if (fillColor != 0) {
            renderContext.drawPath(getOutline(), getFillBrush());
        }
        FloatRect bounds = getViewBounds();
        // Same label rule as for pools. A vertical lane under 50 high fills the bounds with the
        // label. A vertical or narrower-than-50 lane puts it in a box with width and height
        // swapped, anchored at (-top-height, left). Any other lane uses the bounds' own size at
        // the top-left.
        if ((bounds.getHeight() < 50) && vertical) {
            label.setTextWithSize(getLabelText(), new Size2(bounds.getWidth(), bounds.getHeight()));
            label.setBounds(bounds);
            label.draw(renderContext, false);
        } else {
            renderContext.getAlpha();
            float height, width;
            FloatRect textBounds;
            if (vertical) {
                renderContext.endPath();
                renderContext.moveTo(-bounds.top - bounds.getHeight(), bounds.left);
                textBounds = new FloatRect(0, 0, bounds.getHeight(), bounds.getWidth());
            } else if (bounds.getWidth() < 50) {
                renderContext.endPath();
                renderContext.moveTo(-bounds.top - bounds.getHeight(), bounds.left);
                textBounds = new FloatRect(0, 0, bounds.getHeight(), bounds.getWidth());
            } else {
                renderContext.moveTo(bounds.left, bounds.top);
                textBounds = new FloatRect(0, 0, bounds.getWidth(), bounds.getHeight());
            }
            width = textBounds.getWidth();
            height = textBounds.getHeight();
            label.setTextWithSize(getLabelText(), new Size2(width, height));
            width = label.getBounds().getWidth();
            height = label.getBounds().getHeight();
            // After measuring, the label is placed at the origin with its own size.
            textBounds = new FloatRect(0, 0, width, height);
            label.setBounds(textBounds);
            label.draw(renderContext, false);
            renderContext.startPath();
        }
    }

    public static PresentationObject findSwimlane(PresentationObject po) {
        List<ObjectProperty> properties = po.getObject().getProperties();
        for (ObjectProperty property : properties) {
            ObjectProperty op = property;
            // Only E3Property entries are read; other property kinds are passed over.
            if (op instanceof E3Property) {
                if ("BPMN_SWIMLANE".equals(op.getPropertyType().getName("key"))) {
                    de.selvira.fentaro.e3.Object swimlaneObject = ((E3Property) op).getObjectValue();
                    if (swimlaneObject != null) {
                        // The referenced object must itself be of type BPMN_SWIMLANE. A property
                        // pointing elsewhere, or to null, is skipped and the scan goes on to the
                        // next property.
                        if ("BPMN_SWIMLANE".equals(swimlaneObject.getObjectType().getName("key"))) {
                            List<PresentationObject> swimlanePOS = swimlaneObject.getPresentationObjects();
                            for (PresentationObject po2 : swimlanePOS) {
                                // Presentations are matched by identity, so the presentation
                                // object returned belongs to the same presentation as po.
                                if (po.getPresentation() == po2.getPresentation()) {
                                    return po2;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final int getKind() {
        return 2;
    }

    public static boolean isSwimlane(PresentationObject po) {
        return "BPMN_SWIMLANE".equals(po.getPresentationObjectType().getName("key"));
    }
}
