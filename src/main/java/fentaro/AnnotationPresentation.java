/*
 * Renders a UML comment node. After the base setup it sizes the box to the wrapped text, draws a
 * bracket as its outline and styles the connector to the annotated element as a plain dashed line.
 * findPresentation, and the methods that delegate to it, locate the annotated element through the
 * annotation-element key.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * UML comment: the text in a bracket opening to the right, with a dashed tail to the element it
 * annotates.
 */
public class AnnotationPresentation extends ExtendedConnectorRenderer
{
    public AnnotationPresentation(Edge edge, Node2 node, PresentationObject presentationObject)
    {
        super(edge, node, presentationObject);
    }

    @Override
    public final void initialize()
    {
        // The base setup runs first, and the lines below override its colours, size and tail
        // style.
        super.initialize();
        this.applyNamedValue(10, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
        if (this.tailRenderer != null)
        {
            this.tailRenderer.applyStyle((byte) 6, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY");
        }
        setFillColor(0);
        setStrokeColor(ColorConverter.rgbFromSquared(77.0F, 77.0F, 77.0F));
        this.label.setHorizontalAlignment(HorizontalAlignment.LEFT);
        // Wraps the text at 150 and pads the width by 10, never below 120 by 30: text 140 wide
        // gives width 150, text 50 wide gives 120.
        this.label.setTextWithinWidth(getText(), 150.0F);
        Size2 text = this.label.getPreferredSize();
        setSize(new Size2(Math.max(120.0F, text.width + 10.0F), Math.max(30.0F, text.height)));
        if (this.tailRenderer != null)
        {
            ConnectorRenderer tail = this.tailRenderer;
            tail.setStrokeColor(this.lineColor);
            tail.setDashPattern(1.0F, 2.0F);
            tail.setFillColor(0);
            // Removing both decorations leaves the tail without arrowheads.
            tail.startDecoration = null;
            tail.endDecoration = null;
            tail.cornerRadius = 5.0F;
        }
    }

    /**
     * The bracket on the left edge of the box.
     */
    @Override
    public final VectorPath createBounds()
    {
        FloatRect bounds = getViewBounds();
        VectorPath path = new VectorPath();
        // Traces the bracket: 10 units of the top edge, the full left edge, then 10 units of the
        // bottom edge.
        path.setSize(bounds.left + 10.0F, bounds.top);
        path.setOffset(bounds.left, bounds.top);
        path.setOffset(bounds.left, bounds.bottom);
        path.setOffset(bounds.left + 10.0F, bounds.bottom);
        return path;
    }

    /**
     * The presentation object of the annotated element.
     */
    public final PresentationObject findPresentation(PresentationObject annotation)
    {
        return ConnectorRenderer.findDestination(Uml20Keys.ptAnnotationElement, annotation);
    }

    public final PresentationObject forObject(PresentationObject annotation)
    {
        return findPresentation(annotation);
    }

    @Override
    public final PresentationObject createPresentation(PresentationObject annotation)
    {
        return findPresentation(annotation);
    }

    public static boolean isAnnotation(PresentationObject presentationObject)
    {
        // Matches on the name the type gives under "key".
        return "UML20_ANNOTATION".equals(presentationObject.getPresentationObjectType().getName("key"));
    }
}
