/*
 * Base renderer for FC_PROCESS objects. It sets the layouter node type value, stroke, fill and
 * layer, then sizes the node to a 100×50 label. Its default shape is a rounded rectangle with
 * radius 2, and the process-type subclasses replace that shape. initialize and createShapePath are
 * not final, so those subclasses can override them.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class ProcessRenderer extends AbstractConnectorRenderer
{

	public ProcessRenderer(Node2 node, PresentationObject presentationObject)
	{
		super(node, presentationObject);
	}

	@Override
	public void initialize()
	{
		super.initialize();

		// Farben bestimmen und Groesse manipulieren:
		this.applyNamedValue(3, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");

		// Rendering:
		this.setStrokeWidth(3.0f);
		this.setFilled(true);
		this.setLayer(-1);
		this.setFillColor(ColorConverter.rgbFromSquared(149.0f, 179.0f, 215.0f));

		// Darstellung ausbauen:
		this.label.setTextWithSize(this.getText(), new Size2(100.0f, 50.0f));
		// The label colour is derived from the current fill, so setFillColor has to come first. A
		// subclass that changes the fill later keeps this label colour.
		this.label.setColor((ColorConverter.contrastColor(this.fillColor)).intValue());
		// The node takes the label's preferred size, so it must be set after the text.
		this.setSize(this.label.getPreferredSize());
	}

	@Override
	public VectorPath createShapePath()
	{
		return ShapeFactory.roundedRect(this.getViewBounds(), 2.0f);
	}

	public static boolean isProcess(PresentationObject presentationObject)
	{
		// Only the type's key name is compared, so a null name gives false.
		return "FC_PROCESS".equals(presentationObject.getPresentationObjectType().getName("key"));
	}

}
