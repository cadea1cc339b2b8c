/*
 * Draws organigram hierarchy connectors as a plain line with rounded corners and a filled downward
 * triangle at the target end, resolving both endpoints through findDestination with the source and
 * drain property keys of the presentation object.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class HierarchyRenderer extends ConnectorRenderer {

	public HierarchyRenderer(Edge diagram, PresentationObject pojt) {
		super(diagram, pojt);
	}

	@Override
	public final void initialize() {
		super.initialize();
		setLineType(0);
		setLineStyle(ColorConverter.rgbFromSquared(55, 96,
				146));
		cornerRadius = 5.0f;
		// The arrowhead takes lineColor only after setLineStyle has run, so its fill and outline
		// match the line; no start decoration is drawn.
		TriangleDownMarker tri = new TriangleDownMarker();
		tri.width = 6.0f;
		tri.height = 6.0f;
		tri.setFillColor(lineColor);
		tri.setOutlineColor(lineColor);
		endDecoration = tri;
		startDecoration = null;
	}

	/**
	 * Matches on the type's key name, the same key OrganigramRenderer maps to this class in its
	 * edge renderer table.
	 */
	public static boolean isHierarchy(PresentationObject pojt) {
		String typekey = pojt.getPresentationObjectType().getName("key");
		return "EPK_ORG_HIERARCHY".equals(typekey);
	}

	@Override
	public final int getPriority() {
		return 7;
	}
	
	@Override
	public final PresentationObject getSourceObject(
			PresentationObject pojt) {
		String des = "EPK_PT_SOURCE";
		return findDestination(des, pojt);
	}

	@Override
	public final PresentationObject getTargetObject(
			PresentationObject pojt) {
		String des = "EPK_PT_DRAIN";
		return findDestination(des, pojt);
	}
	
	@Override
	public final boolean isHitTestable() {
		return true;
	}
	
	@Override
	public final void onReset() {
		PresentationLinkRewirer.swapLinkedDestinations(presentationObject);
	}
}
