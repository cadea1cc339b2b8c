/*
 * Ties an SL_OT_GROUP presentation object into the swimlane layout. listChildren scans every
 * presentation object of the same presentation and keeps the renderers whose SL_PT_GROUP value
 * resolves back to this group. findGroupCounterpart does that resolution for any object.
 * handleNodeEvent passes the lane type and lane property to syncNodeProperty.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Group of a swimlane presentation (SL_OT_GROUP). It is drawn and laid out like a BPMN group;
 * its members name it through their SL_PT_GROUP value, and the group itself sits in the lane of
 * its SL_PT_LANE value.
 */
public class GroupNode2 extends GroupNode {

	public GroupNode2(Node2 node, PresentationObject presentationObject) {
		super(node, presentationObject);
	}

	@Override
	public List<ConnectorRenderer2> listChildren(Layouter2 controller) {
		List<ConnectorRenderer2> nr = new ArrayList<ConnectorRenderer2>();
		for (PresentationObject pobj : presentationObject.getPresentation().getPresentationObjects()) {
			// Identity comparison: only an object whose group counterpart is this very
			// presentation object counts as a child.
			if (findGroupCounterpart(pobj) == presentationObject) {
				PresentationObjectRenderer spor = controller.getRenderer(pobj);
				// Renderers that are not ConnectorRenderer2 are left out of the list, even when
				// their object names this group.
				if (spor instanceof ConnectorRenderer2) {
					nr.add((ConnectorRenderer2) spor);
				}
			}
		}
		return nr;
	}

	/**
	 * Dropped on a lane, the group takes that lane; dropped outside, it loses its lane.
	 */
	@Override
	public void handleNodeEvent(VsmContainerBase vsm) {
		syncNodeProperty(vsm, "SL_OT_LANE", "SL_PT_LANE");
	}

	public static boolean isGroup(PresentationObject po) {
		// The test goes by the type's key name, so any presentation object typed SL_OT_GROUP
		// counts, whatever its object.
		return "SL_OT_GROUP".equals(po.getPresentationObjectType().getName("key"));
	}

	/**
	 * Returns the presentation object, in po's own presentation, of the group po's object names in
	 * SL_PT_GROUP; null if it has none or the group is not shown there.
	 */
	public static PresentationObject findGroupCounterpart(PresentationObject po) {
		if (po == null || po.getObject() == null) return null;
		de.selvira.fentaro.e3.Object group = po.getObject().getFirstObjectValue("SL_PT_GROUP", "key");
		if (group == null) return null;
		// When the group appears more than once in one presentation, whichever entry
		// getPresentationObjects lists first is returned.
		for (PresentationObject groupPO : group.getPresentationObjects()) {
			// Presentations are compared by identity.
			if (groupPO.getPresentation() == po.getPresentation()) {
				return groupPO;
			}
		}
		return null;
	}
}
