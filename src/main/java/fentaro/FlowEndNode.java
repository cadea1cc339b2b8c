/*
 * Renders a flow-final node as a 24 by 24 white circle with a black outline and a cross through
 * it. initialize runs the superclass setup first and then fixes the label, size and colours.
 * createShapeModel turns the current view bounds into the circle outline. draw lets the superclass
 * paint that outline and then strokes the cross over it with the same stroke paint, so the cross
 * follows whatever bounds the node has at paint time.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * UML activity flow final: a circle with a cross.
 */
public class FlowEndNode extends ConnectorRenderer2
{
	public FlowEndNode(Node2 node, PresentationObject presentationObject)
	{
		super(node, presentationObject);
	}

	@Override
	public final void initialize()
	{
		super.initialize();

		// The layout map is written only when the node belongs to a diagram; without one, the
		// label, size and colours below are still set.
		if (this.diagram != null)
		{
			NodeMap layout = (NodeMap)this.diagram.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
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
		// the cross joins the points of the circle at 45 degrees
		FloatRect r = getViewBounds();
		// d is how far in from the bounds the circle meets the diagonals. For the 24-wide node, d
		// = 12 × (1 − 0.7071) ≈ 3.51, so each stroke starts 3.51 in from two sides of the bounds.
		float d = (float) (r.getWidth() / 2.0 * (1.0 - Math.sqrt(0.5)));
		VectorPath cross = new VectorPath();
		cross.setSize(r.left + d, r.top + d);
		cross.setOffset(r.right - d, r.bottom - d);
		cross.setSize(r.right - d, r.top + d);
		cross.setOffset(r.left + d, r.bottom - d);
		paint.strokePath(cross, getStrokePaint());
	}

	public static boolean isFlowEnd(PresentationObject presentationObject)
	{
		return "UML20_FLOW_END".equals(presentationObject.getPresentationObjectType().getName("key"));
	}
}
