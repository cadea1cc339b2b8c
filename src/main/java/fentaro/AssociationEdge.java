/*
 * Renders a BPMN association as a connector with rounded corners and optional chevron markers.
 * initialize reads the association direction from the model object. A single-sided direction puts
 * a marker at the end, and a double-sided direction puts markers at both ends. Source and target
 * are found through the association's source and drain properties, and onReset passes the
 * presentation object to the link rewirer to swap its linked destinations.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class AssociationEdge extends ConnectorRenderer {

    public AssociationEdge(Edge edge, PresentationObject presentationObject) {
        super(edge, presentationObject);
    }

    /**
     * A new marker is built for each end that needs one, drawn in this.color as it stands when the
     * method is called, with fill 0.
     */
    private Marker createMarker(){

        ChevronMarker chevronMarker = new ChevronMarker();
        chevronMarker.setStrokeColor(this.color);
        chevronMarker.setFillColor(0);
        return chevronMarker;
    }

    @Override
    public final void initialize() {
        super.initialize();
        this.applyStyle((byte) 6, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY");
        this.cornerRadius = 5.0F;
        this.setFillColor(0);
        this.setStrokeColor(ColorConverter.rgbFromSquared(178.0F, 127.0F, 127.0F));
        // Both decorations are cleared first. An edge with no presentation object, a null
        // direction or an unrecognised direction therefore shows no markers.
        this.startDecoration = null;
        this.endDecoration = null;
        if (this.presentationObject != null) {
            String direction = this.presentationObject.getObject().getFirstObjectValueName("BPMN_ASSOCIATION_DIRECTION", "key");
            if (direction != null && (direction.equals("BPMN_ASSOCIATION_DIRECTION_SINGLESIDED") || direction.equals("BPMN_ASSOCIATION_DIRECTION_DOUBLESIDED"))) {
                this.endDecoration = this.createMarker();
            }

            // Only the double-sided direction adds the start marker; the end marker for it was
            // already set above.
            if (direction != null && direction.equals("BPMN_ASSOCIATION_DIRECTION_DOUBLESIDED")) {
                this.startDecoration = this.createMarker();
            }
        }

        // Size and handles are set last, after the decorations have been chosen.
        this.setSize(2.0F, 2.0F);
        this.createHandles();
    }

    public static boolean isAssociation(PresentationObject presentationObject) {

        return "BPMN_ASSOCIATION".equals(presentationObject.getPresentationObjectType().getName("key"));

    }

    @Override
    public final PresentationObject getSourceObject(PresentationObject presentationObject) {
        // The source is the destination of the BPMN_ASSOCIATION__SOURCE property and the target
        // that of BPMN_ASSOCIATION__DRAIN.
        return this.findDestination("BPMN_ASSOCIATION__SOURCE", presentationObject);
    }

    @Override
    public final PresentationObject getTargetObject(PresentationObject presentationObject) {
        return this.findDestination("BPMN_ASSOCIATION__DRAIN", presentationObject);
    }

    @Override
    public final boolean isHitTestable() {
        return true;
    }

    @Override
    public final void onReset() {
        PresentationLinkRewirer.swapLinkedDestinations(this.presentationObject);
    }
}
