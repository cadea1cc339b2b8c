/*
 * Draws off-page reference objects as a downward pentagon. The pentagon has a fixed size, a grey
 * fill and a label wrapped within 75. The node type values for the layouter are set before the
 * rendering setup.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class OffPageReferenceRenderer extends AbstractConnectorRenderer
{

	public OffPageReferenceRenderer(Node2 node, PresentationObject presentationObject)
	{
		super(node, presentationObject);
	}

	@Override
	public final void initialize()
	{
		super.initialize();

		this.applyNamedValue(1, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
		this.applyIntValue(1, BpmnConstants.NODE_TYPE_KEY);

		this.label.setTextWithinWidth(this.getText(), 75.0f);

		// Rendering:
		this.setSize(new Size2(30.000002f, 30.000002f));
		this.updateConnection(255, -2.0d);
		this.setStrokeWidth(3.0f);
		this.setFilled(true);
		this.setLayer(-1);
		this.setFillColor(ColorConverter.rgbFromSquared(127.0f, 127.0f, 127.0f));
	}

	@Override
	public final VectorPath createShapePath()
	{
		return ShapeFactory.pentagonDown(this.getViewBounds());
	}

	public static boolean findIncoming(PresentationObject presentationObject)
	{
		// The match uses the object type key alone, so no process-type value is read, unlike the
		// process renderers.
		boolean found = "FC_OFF_PAGE_REFERENCE".equals(presentationObject.getPresentationObjectType().getName("key"));

		return found;
	}
}
