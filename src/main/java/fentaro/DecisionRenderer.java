/*
 * Draws FC_DECISION objects as a fixed 40×40 diamond with a set fill colour. Before the rendering
 * setup, it writes the node type values that the layouter reads.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class DecisionRenderer extends ConnectorRenderer2
{

	public DecisionRenderer(Node2 node, PresentationObject presentationObject)
	{
		super(node, presentationObject);
	}

	@Override
	public final void initialize()
	{
		super.initialize();

		this.applyNamedValue(2, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
		this.applyIntValue(2, BpmnConstants.NODE_TYPE_KEY);

		// The text wraps within a width of 75.
		this.label.setTextWithinWidth(this.getText(), 75.0f);

		// Rendering:
		this.setSize(new Size2(40.0f, 40.0f));
		this.updateConnection(255, -2.0d);
		this.setStrokeWidth(3.0f);
		this.setFilled(true);
		this.setLayer(-1);
		this.setFillColor(ColorConverter.rgbFromSquared(195.0f, 214.0f, 155.0f));
	}

	@Override
	public final VectorPath createShapePath()
	{
		return ShapeFactory.diamond(this.getViewBounds());
	}

	public static boolean isDecision(PresentationObject presentationObject)
	{
		// Only the type's key name is compared, so a null name gives false.
		return "FC_DECISION".equals(presentationObject.getPresentationObjectType().getName("key"));
	}

}
