package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * A swim-lane task node: an image with its label below. The short member names are the ones
 * IconNodeBase uses for the node setup.
 */
public abstract class TaskBaseNode extends ImageNodeBase
{
    /**
     * Sizes the label to its text within a width.
     */
    public final class LabelSizer
    {
        public final void a(String text, float width)
        {
            label.setTextWithinWidth(text, width);
        }
    }

    public final LabelSizer d = new LabelSizer();

    public TaskBaseNode(Node2 node, PresentationObject presentationObject)
    {
        super(node, presentationObject);
    }

    /** Writes value into the layout data map key for this node. */
    public final void a(int value, String key)
    {
        applyNamedValue(value, key);
    }

    /** Places the label at position with offset. */
    public final void a(int position, double offset)
    {
        updateConnection(position, offset);
    }

    public final void a(int fillColor)
    {
        setFillColor(fillColor);
    }

    public final void b(int lineColor)
    {
        setLineColor(lineColor);
    }

    /** The view bounds into r. */
    public final void a(FloatRect r)
    {
        fillViewBounds(r);
    }

    public final String E()
    {
        return getText();
    }

    /**
     * The hit and outline shape.
     */
    public VectorPath i()
    {
        return ShapeFactory.roundedRect(getViewBounds(), 5.0F);
    }

    @Override
    public VectorPath createShape()
    {
        return i();
    }
}
