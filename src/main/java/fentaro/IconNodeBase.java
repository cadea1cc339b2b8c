/*
 * Common setup for icon-drawn nodes. initialize sets a 50 by 50 size, a fill and line colour of 0,
 * and label text limited to width 100. Selection uses the view bounds inset by -10 on each axis,
 * and the node shape is a circle over the view bounds.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * Base class for nodes rendered with icons.
 */
public abstract class IconNodeBase extends TaskBaseNode
{
    private static FloatRect sharedHelper = new FloatRect();

    public IconNodeBase(Node2 vm, PresentationObject presentationObject)
    {
        super(vm, presentationObject);
    }

    @Override
    public void initialize()
    {
        super.initialize();
        applyNamedValue(1, BpmnConstants.NODE_TYPE_KEY);
        label.setTextWithinWidth(getText(), 100.0f);
        updateConnection(99, -2.0d);
        setSize(new Size2(50.0f, 50.0f));
        setFillColor(0);
        setLineColor(0);
    }
    
    @Override
    public final void getSelectionBounds(FloatRect visual)
    {
        fillViewBounds(visual);
        fillBounds(sharedHelper);
        visual.inset(-10.0f, -10.0f);
    }

    @Override
    public final VectorPath createNodeShape()
    {
        return ShapeFactory.circle(getViewBounds());
    }
}
