/*
 * Renders a fork or join as a solid black bar 60 units long and 6 thick. initialize does the
 * superclass setup, lays the label out within 75 units and chooses the bar's direction from the
 * presentation's layout orientation. createShapeModel makes a rectangle from the current view
 * bounds. isForkNode recognises the presentation objects this renderer handles by their type key.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.PresentationObject;

/**
 * UML activity fork or join: a black bar across the flow.
 */
public class ForkNode extends ConnectorRenderer2
{
	public ForkNode(Node2 node, PresentationObject presentationObject)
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
		this.label.setTextWithinWidth(getLabelText(), 75);
		// The bar lies across the flow: wide for top-bottom, tall for left-right.
		if (this.presentationObject != null && this.presentationObject.getPresentation().isLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_LEFT_RIGHT))
		{
			setSize(new Size2(6.0F, 60.0F));
		}
		else
		{
			// Without a presentation object, the bar takes the wide form.
			setSize(new Size2(60.0F, 6.0F));
		}
		setFillColor(0xFF000000);
		setLineColor(0xFF000000);
		updateConnection(99, -2.0);
	}

	@Override
	public final VectorPath createShapeModel()
	{
		return ShapeFactory.rect(getViewBounds());
	}

	public static boolean isForkNode(PresentationObject presentationObject)
	{
		return "UML20_FORK_NODE".equals(presentationObject.getPresentationObjectType().getName("key"));
	}
}
