/*
 * Draws a pool in a conversation diagram as a plain rectangle sized to its label, and adds a small
 * triple-bar icon when its model object has the multi-instance parallel property. initialize reads
 * that property into a field and sets the colours and size, and draw uses them.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class ConversationPoolRenderer extends ConnectorRenderer2
{
    /**
     * Stays false when there is no presentation object, so draw then adds no icon.
     */
    private boolean multiInstanceParallel = false;

    @Override
    public final void initialize() {
        super.initialize();
        applyIntValue(1, BpmnConstants.DEFAULT_VALUE);
        applyNamedValue(3, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
        setFillColor(-1);
        setStrokeColor(-16777216);
        // The label is laid out first because the renderer's size is taken from the label's
        // preferred size. Its text colour is derived from fillColor, so it comes after
        // setFillColor.
        label.setTextWithSize(getLabelText(), new Size2(100, 50));
        label.setTextColor(ColorConverter.contrastColor(fillColor));

        setSize(label.getPreferredSize());

        if (presentationObject != null) {
            multiInstanceParallel = presentationObject.getObject().isProperty("BPMN_LOOP_STYLE__MULTI_INSTANCE_PARALLEL", true, "key");
        }
    }

    public ConversationPoolRenderer(Node2 diagram, PresentationObject presentationObject) {
        super(diagram, presentationObject);
    }

    @Override
    public final VectorPath getShape() {
        return ShapeFactory.rect(getViewBounds());
    }

    @Override
    public final void draw(PaintAdapter renderContext, boolean hole) {
        super.draw(renderContext, hole);
        Brush outlineBrush = getStrokeBrush();
        if (outlineBrush != null) {
            VectorPath outline = getOutline();
            renderContext.drawPath(outline, outlineBrush);
            if (multiInstanceParallel) {
                FloatRect bounds = getViewBounds();
                Size2 size = new Size2(10, 10);
                // Centres the 10 by 10 icon on the bottom edge. For bounds at left 0 and top 0,
                // 100 wide and 50 high, it lands at (45, 40).
                MutablePoint location =new MutablePoint(bounds.left + bounds.getWidth()/2.0f - size.width/2, bounds.top + bounds.getHeight() - size.height);
                TripleBarShape.getInstance().drawIcon(renderContext, location, size, false, new Matrix(), getIconBrush());
            }
        }
    }

    public static boolean isPool(PresentationObject po) {
        return "BPMN_POOL".equals(po.getPresentationObjectType().getName("key"));
    }
}
