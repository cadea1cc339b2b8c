/*
 * Draws FC_START objects as a rounded rectangle with radius 10. It sets the layouter node type
 * value, stroke, fill and layer, then sizes the node to a 100×50 label whose colour contrasts with
 * the fill.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class StartRenderer extends ConnectorRenderer2
{

	public StartRenderer(Node2 node, PresentationObject presentationObject)
	{
		super(node, presentationObject);
	}

	@Override
	public final void initialize()
	{
		super.initialize();

		this.applyNamedValue(7, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");

		// Rendering:
		this.setStrokeWidth(3.0f);
		this.setFilled(true);
		this.setLayer(-1);
		this.setFillColor(ColorConverter.rgbFromSquared(195.0f, 214.0f, 155.0f));

		// Label:
		this.label.setTextWithSize(this.getText(), new Size2(100.0f, 50.0f));
		// The contrast colour reads the fill, so it must follow setFillColor.
		this.label.setColor((ColorConverter.contrastColor(this.fillColor)).intValue());
		// The size is taken from the label after its text has been set.
		this.setSize(this.label.getPreferredSize());
	}

	@Override
	public final VectorPath createShapePath()
	{
		return ShapeFactory.roundedRect(this.getViewBounds(), 10.0f);
	}

	public static boolean isStart(PresentationObject presentationObject)
	{
		// Only the type's key name is compared, so a null name gives false.
		return "FC_START".equals(presentationObject.getPresentationObjectType().getName("key"));
	}
}
