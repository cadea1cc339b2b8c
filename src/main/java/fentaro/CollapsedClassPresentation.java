/*
 * Renders a class as a rectangle over its view bounds holding only its name in bold, and
 * recognises such presentation objects by their type key.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * UML class shown collapsed: a box with the class name only.
 */
public class CollapsedClassPresentation extends ConnectorRenderer2
{
    public CollapsedClassPresentation(Node2 node, PresentationObject presentationObject)
    {
        super(node, presentationObject);
    }

    @Override
    public final void initialize()
    {
        super.initialize();
        setFillColor(0xFFFFFFFF);
        setLineColor(0xFF000000);
        this.label.setBold(11);
        this.label.setTextWithinWidth(getText(), 300.0F);
        Size2 text = this.label.getPreferredSize();
        // The width keeps 8 units beside the text and is at least 100, and the height is at least
        // 30; a 150 by 14 label gives a 158 by 30 box.
        setSize(new Size2(Math.max(100.0F, text.width + 8.0F), Math.max(30.0F, text.height)));
    }

    @Override
    public final VectorPath createShapeModel()
    {
        return ShapeFactory.rect(getViewBounds());
    }

    public static boolean isCollapsedClass(PresentationObject presentationObject)
    {
        // Calling equals on the literal makes a null name give false.
        return "UML20_CLASS_COLLAPSED".equals(presentationObject.getPresentationObjectType().getName("key"));
    }
}
