/*
 * Adapts a lane presentation object to the swimlane renderer. All lanes of the presentation are
 * its siblings, and a drop re-sorts them by position. Two static helpers test whether an object is
 * a lane and find the lane a member names, within the member's own presentation.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lane of a swimlane presentation (SL_OT_LANE). It is drawn and laid out like a BPMN swimlane;
 * its members name it through their SL_PT_LANE value.
 */
public class LaneNode extends SwimlaneRenderer {

    public LaneNode(Node2 diagram, PresentationObject presentationObject) {
        super(diagram, presentationObject);
    }

    /**
     * Siblings are all lanes of the presentation, including this one.
     */
    @Override
    public final List<PresentationObject> getSiblingObjects() {
        // A fresh ArrayList, so the sort in handleNodeEvent works on its own list.
        return new ArrayList<>(presentationObject.getPresentation().getPresentationObjects("SL_OT_LANE", "key"));
    }

    /**
     * Lanes have no parent, so a drop only re-sorts the lanes along the layout orientation.
     */
    @Override
    public final void handleNodeEvent(VsmContainerBase vsm) {
        // Only the lanes and the presentation's layout orientation decide the order.
        sortByPosition(getSiblingObjects(), presentationObject.getPresentation().getLayoutOrientation());
    }

    public static boolean isLane(PresentationObject po) {
        // po must not be null.
        return "SL_OT_LANE".equals(po.getPresentationObjectType().getName("key"));
    }

    /**
     * Returns the presentation object, in po's own presentation, of the lane po's object names in
     * SL_PT_LANE; null if it has none or the lane is not shown there.
     */
    public static PresentationObject findLaneCounterpart(PresentationObject po) {
        if (po == null || po.getObject() == null) return null;
        de.selvira.fentaro.e3.Object lane = po.getObject().getFirstObjectValue("SL_PT_LANE", "key");
        if (lane == null) return null;
        // The first match wins when the lane has several objects in that presentation.
        for (PresentationObject lanePO : lane.getPresentationObjects()) {
            // Presentations are compared by identity.
            if (lanePO.getPresentation() == po.getPresentation()) {
                return lanePO;
            }
        }
        return null;
    }
}
