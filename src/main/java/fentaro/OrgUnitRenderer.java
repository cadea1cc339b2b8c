/*
 * Renders an organigram unit as a rounded group box with its label placed below and left-aligned.
 * A position belongs to a unit when its EPK_ORG_POSITION__ORG_UNIT property names an EPK_ORG_UNIT
 * object that has a view in the same presentation; findPositionView resolves that link,
 * findMemberPositions inverts it over the whole presentation, and listChildren maps the members to
 * their renderers.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.ArrayList;
import java.util.List;

public class OrgUnitRenderer extends ChildListNode {

	public OrgUnitRenderer(Node2 diagram, PresentationObject pojt) {
		super(diagram, pojt);
	}

	private static List<PresentationObject> findMemberPositions(
			PresentationObject pojt) {
		List<PresentationObject> result = new ArrayList<PresentationObject>();
		// A null view has no members, so the result is an empty list, never null.
		if (pojt == null) {
			return result;
		}
		// Full scan: every presentation object is tested, so the cost grows with presentation size
		// times the properties per object.
		for (PresentationObject currentObject : pojt.getPresentation()
				.getPresentationObjects()) {
			PresentationObject test = currentObject;
			if (findPositionView(test) == pojt) {
				result.add(test);
			}
		}
		return result;
	}

	@Override
	public final List<ConnectorRenderer2> listChildren(Layouter2 diagram) {
		List<ConnectorRenderer2> result = new ArrayList<ConnectorRenderer2>();
		for (PresentationObject currentObject : findMemberPositions(presentationObject)) {
			PresentationObjectRenderer renderer = diagram.getRenderer(
					currentObject);
			// Members without a renderer, or with a renderer of another kind, are dropped, since
			// instanceof is false for null.
			if (renderer instanceof ConnectorRenderer2) {
				result.add((ConnectorRenderer2) renderer);
			}
		}
		return result;
	}

	@Override
	public final void initialize() {
		super.initialize();
		// Tags this node as an org unit in the node-type map, which
		// OrganigramRenderer.beforeLayout reads to make it a group with insets; skipped when the
		// renderer has no node.
		if (diagram != null) {
			((NodeMap) diagram.graph.getDataProvider(OrganigramRenderer.NODE_TYPE_KEY)).setInt(
					diagram, OrganigramRenderer.NODE_KIND_ORG_UNIT);
		}
		setFillColor(0);
		setBorderColor(ColorConverter.rgbFromSquared(197, 157, 
				35));
		label.setHorizontalAlignment(HorizontalAlignment.LEFT);
		label.setVerticalPlacement(VerticalPlacement.BELOW);
		label.setText(getLabelText(), new Size2(100, 50));
		setSize(label.getPreferredSize());
	}

	@Override
	public final VectorPath createOutline() {
		return ShapeFactory.roundedRect(getViewBounds(), 5);
	}

	@Override
	public final Brush getLabelLayout() {
		Brush brush = super.getLabelLayout();
		brush.setGradient2(4, 2, 0);
		return brush;
	}

	public static boolean isOrgUnit(PresentationObject pojt) {
		String name = pojt.getPresentationObjectType().getName("key");
		return "EPK_ORG_UNIT".equals(name);
	}

	@Override
	public final int getPriority() {
		return 3;
	}

	public static PresentationObject findPositionView(PresentationObject pos) {
		// Returns the view of the first matching property whose value is an org unit with a view
		// in the position's own presentation; otherwise null, which also covers objects that are
		// not positions.
		for (E3Property p : pos
				.getObject().getE3Properties()) {
			E3Property test = p;
			String key = test.getPropertyType().getName("key");
			if (key != null
					&& key.equals("EPK_ORG_POSITION__ORG_UNIT")) {
				de.selvira.fentaro.e3.Object object = null;
				object = test.getObjectValue();
				String objectType = object.getObjectType().getName("key");
				if (objectType != null && objectType.equals("EPK_ORG_UNIT")) {
					for (PresentationObject view : object
							.getPresentationObjects()) {
						if (pos.getPresentation() == 
						view.getPresentation()) {
							return view;
						}
					}
				}
			}
		}
		return null;
	}
}
