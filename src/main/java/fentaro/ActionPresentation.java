/*
 * Sets up the rounded action box. After the base initialize, it records a type value for the node
 * in the graph's node-type map, sizes the box from the wrapped name and sets its colours.
 * createShapeModel builds the outline by rounding the view bounds with 10.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * UML activity action: a rounded box around its name.
 */
public class ActionPresentation extends ConnectorRenderer2
{
	public ActionPresentation(Node2 node, PresentationObject presentationObject)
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
			layout.put(this.diagram, 3);
		}
		// The box grows with the name, never below 100 by 50.
		this.label.setTextWithinWidth(getLabelText(), 150);
		Size2 text = this.label.getPreferredSize();
		// Example: a name measuring 180 by 30 gives a box of 180 by 50.
		setSize(new Size2(Math.max(100.0F, text.width), Math.max(50.0F, text.height)));
		setFillColor(ColorConverter.rgbFromSquared(225.0F, 235.0F, 247.0F));
		setLineColor(0xFF000000);
	}

	@Override
	public final VectorPath createShapeModel()
	{
		return ShapeFactory.roundedRect(getViewBounds(), 10.0F);
	}

	public static boolean relinkProperty(PresentationObject presentationObject)
	{
		return "UML20_ACTION".equals(presentationObject.getPresentationObjectType().getName("key"));
	}
}
