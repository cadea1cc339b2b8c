/*
 * Renders a message as a 40 by 20 rectangle whose fill shows whether the message is initiating.
 * Two stroked rectangles, split at the middle and at 43 percent of the height, are drawn over it
 * before the text.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class MessageRenderer extends ConnectorRenderer2
{
	/**
	 * A single static rectangle shared by all instances, filled again on every getSelectionBounds
	 * call.
	 */
	private static FloatRect defaultBounds = new FloatRect();

	public MessageRenderer(Node2 diagram, PresentationObject presentationObject) {
		super(diagram, presentationObject);
	}

	@Override
	public final void initialize() {
		super.initialize();
		applyNamedValue(15, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
		applyIntValue(0, BpmnConstants.DEFAULT_VALUE);

		if ((presentationObject != null)
				&& presentationObject.getObject().isProperty("BPMN_MESSAGE_INITIATING", true, "key")) {
			setFillColor(-1);
		} else {
			setFillColor(ColorConverter.rgbFromSquared(204, 204, 204));
		}

		setStrokeColor(ColorConverter.rgbFromSquared(26, 26, 26));
		label.setTextWithinWidth(getLabelText(), 100);
		updateConnection(57, 0.0);
		setSize(new Size2(40, 20));
	}

	@Override
	public final VectorPath getShape() {
		return ShapeFactory.rect(getViewBounds());
	}

	@Override
	public final void getSelectionBounds(FloatRect bounds) {
		applyBounds(bounds);
		fillBounds(defaultBounds);
		// A negative inset grows the selection area by 10 on each side, so a 40 by 20 message
		// becomes 60 by 40.
		bounds.inset(-10, -10);
	}

	@Override
	public final void draw(PaintAdapter renderContext, boolean hole) {
		super.paintWithLabel(renderContext, hole);

        if (strokeColor != 0) {
			FloatRect bounds = getViewBounds();
			// For bounds 0, 0, 40, 20, the split point is x 20, y 8.6.
			renderContext.drawRect(bounds.left, bounds.top, bounds.centerX(), bounds.top + 0.43f * bounds.getHeight(), getStrokeBrush());
			renderContext.drawRect(bounds.centerX(), bounds.top + 0.43f * bounds.getHeight(), bounds.right, bounds.top, getStrokeBrush());
		}
		paintText(renderContext, hole);
	}

	public static boolean isMessage(PresentationObject po) {
		return "BPMN_MESSAGE".equals(po.getPresentationObjectType().getName("key"));
	}
}
