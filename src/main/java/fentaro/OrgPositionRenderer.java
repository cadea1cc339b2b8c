/*
 * Renders an organigram position as a rounded box with a wrapped label and a desk icon in its
 * corner, and passes edge events on to keep the position's org-unit property in step.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class OrgPositionRenderer extends ConnectorRenderer2 {

	public OrgPositionRenderer(Node2 diagram, PresentationObject pojt) {
		super(diagram, pojt);
	}

	@Override
	public final void initialize() {
		super.initialize();
		applyNamedValue(
				OrganigramRenderer.NODE_KIND_POSITION,
				OrganigramRenderer.NODE_TYPE_KEY);
		setBorderColor(ColorConverter.rgbFromSquared(197, 157,
				35));
		setFillColor(ColorConverter.rgbFromSquared(255, 247, 52));
		// The label wraps within 100x50 and the box then takes the label's preferred size.
		label.setText(getLabelText(),
				new Size2(100, 50));
		setSize(label.getPreferredSize());
	}

	@Override
	public final void draw(PaintAdapter painter, boolean plain) {
		super.draw(painter, plain);
		FloatRect bounds = getViewBounds();
		// The icon is painted after the base drawing so it lies on top, 15x15 and inset one unit
		// from the top-left corner.
		DeskIcon.getInstance().drawIcon(
				painter,
				new MutablePoint(bounds.left + 1, 
						bounds.top + 1),
				new Size2(15, 15),
				false, new Matrix(), getIconStyle());
	}

	@Override
	public final VectorPath createOutline() {
		return ShapeFactory.roundedRect(getViewBounds(), 5);
	}

	public static boolean isOrgPosition(PresentationObject pojt) {
		String name = pojt.getPresentationObjectType().getName("key");
		return "EPK_ORG_POSITION".equals(name);
	}

	@Override
	public final void handleEdgeEvent(ChildListNode edge) {
		// Hands the edge to syncEdgeProperty with the org-unit type and the position-to-unit
		// property key that OrgUnitRenderer.findPositionView also reads.
		syncEdgeProperty(edge, "EPK_ORG_UNIT", "EPK_ORG_POSITION__ORG_UNIT");
	}
}
