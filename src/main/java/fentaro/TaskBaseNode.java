/*
 * Subclasses get one rounded outline for both hit testing and drawing, since createShape delegates
 * to createNodeShape; overriding createNodeShape changes both.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * A swim-lane task node: an image with its label below.
 */
public abstract class TaskBaseNode extends ImageNodeBase
{
    public TaskBaseNode(Node2 node, PresentationObject presentationObject)
    {
        super(node, presentationObject);
    }

    /**
     * The hit and outline shape.
     */
    public VectorPath createNodeShape()
    {
        return ShapeFactory.roundedRect(getViewBounds(), 5.0F);
    }

    @Override
    public VectorPath createShape()
    {
        return createNodeShape();
    }
}
