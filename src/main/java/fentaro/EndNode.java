/*
 * Renderer of the UML activity final node. It sets a fixed 24 by 24 size and black-on-white
 * colours, records its node type in a graph property map when the diagram is set, and draws a
 * black dot over the circular outline.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * UML activity final node: a ring around a black dot.
 */
public class EndNode extends ConnectorRenderer2
{
	public EndNode(Node2 node, PresentationObject presentationObject)
	{
		super(node, presentationObject);
	}

	@Override
	public final void initialize()
	{
		super.initialize();

		if (this.diagram != null)
		{
			NodeMap layout = (NodeMap)this.diagram.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
			// The diagram node itself is the key under which the type value is stored.
			layout.put(this.diagram, 3);
		}
		this.label.setTextWithinWidth(getLabelText(), 75);
		setSize(new Size2(24.0F, 24.0F));
		setFillColor(0xFFFFFFFF);
		setLineColor(0xFF000000);
		updateConnection(99, -2.0);
	}

	@Override
	public final VectorPath createShapeModel()
	{
		return ShapeFactory.circle(getViewBounds());
	}

	@Override
	public final void draw(PaintAdapter paint, boolean selected)
	{
		super.draw(paint, selected);
		// the inner dot, a quarter of the size in from every side
		FloatRect dot = getViewBounds();
		// Example: a 24 by 24 box is inset by 6 on every side, which leaves a 12 by 12 dot.
		dot.inset(dot.getWidth() / 4.0F, dot.getHeight() / 4.0F);
		Brush fill = new Brush(1.0F, 0xFF000000, FillMode.FILL_AND_STROKE);
		fill.setRotation(0xFF000000);
		paint.drawPath(ShapeFactory.circle(dot), fill);
	}

	public static boolean isEndNode(PresentationObject presentationObject)
	{
		// Matches on the key name of the presentation object's type.
		return "UML20_END_NODE".equals(presentationObject.getPresentationObjectType().getName("key"));
	}
}
