/*
 * Draws a message flow edge and registers its edge type for the layouter. Its markers depend on
 * what it connects: an end that is a message object gets no marker. Any other start gets a dot and
 * any other end a triangle. Source and target are read through the source and drain links.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class MessageFlowRenderer extends ConnectorRenderer
{
    public MessageFlowRenderer(Edge diagram, PresentationObject presentationObject) {
        super(diagram, presentationObject);
    }

    @Override
    public final void initialize() {
    	super.initialize();
        applyStyle((byte) 5, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY");
        cornerRadius = 5;
        setStrokeWidth(0);
        setStrokeColor(ColorConverter.rgbFromSquared(179, 128, 128));

        // With no presentation object, both lookups yield null and both markers are drawn.
        PresentationObject source = (presentationObject == null) ? null: 
        	findDestination("BPMN_MESSAGE_FLOW__SOURCE", presentationObject);
        if ((source != null) && MessageRenderer.isMessage(source)) {
        	startDecoration = null;
        } else {
        	DotMarker decoration = new DotMarker();
        	decoration.setStrokeColor(strokeColor);
        	decoration.setFillColor(-1);
        	startDecoration = decoration;
        }

        PresentationObject drain = (presentationObject == null) ? null: 
        	findDestination("BPMN_MESSAGE_FLOW__DRAIN", presentationObject);
        if ((drain != null) && MessageRenderer.isMessage(drain)) {
        	endDecoration = null;
        } else {
        	TriangleDownMarker decoration = new TriangleDownMarker();
        	decoration.setStrokeColor(strokeColor);
        	decoration.setFillColor(-1);
        	endDecoration = decoration;
        }

        setSize(4, 2);
        // Only the source label is recoloured, and only when it exists.
        if (sourceLabel != null) {
        	sourceLabel.setTextColor(-16777216);
        	sourceLabel.outlineColor = -1;
        }

        createHandles();
    }
    
    @Override
    public final int getKind() {
    	return 8;
    }

    public static boolean isMessageFlow(PresentationObject po) {
        return "BPMN_MESSAGE_FLOW".equals(po.getPresentationObjectType().getName("key"));
    }

    @Override
    public final PresentationObject getSourceObject(PresentationObject po) {
        return findDestination("BPMN_MESSAGE_FLOW__SOURCE", po);
    }

    @Override
    public final PresentationObject getTargetObject(PresentationObject po) {
        return findDestination("BPMN_MESSAGE_FLOW__DRAIN", po);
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
