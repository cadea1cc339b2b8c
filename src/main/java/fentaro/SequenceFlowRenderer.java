/*
 * Draws a sequence flow edge with a triangle at its end and picks its start marker from the model
 * object. A default flow gets a slash, a named flow leaving an activity gets a diamond, and any
 * other flow gets none.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class SequenceFlowRenderer extends ConnectorRenderer
{
    public SequenceFlowRenderer(Edge diagram, PresentationObject presentationObject) {
        super(diagram, presentationObject);
    }

    @Override
    public final void initialize() {
    	super.initialize();
        applyStyle((byte) 4, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY");
        cornerRadius = 5;
        setStrokeWidth(0);
        setStrokeColor(ColorConverter.rgbFromSquared(55, 96, 146));
        
        TriangleDownMarker decoration2 = new TriangleDownMarker();
        decoration2.setStrokeColor(strokeColor);
        decoration2.setFillColor(strokeColor);
        endDecoration = decoration2;

        // Cleared first, so only the two cases below set a start marker, and none is set without a
        // model object.
        startDecoration = null;
        de.selvira.fentaro.e3.Object o;
        if (presentationObject != null && (o = presentationObject.getObject()) != null) {
            if (o.isProperty("BPMN_SEQUENCE_FLOW_DEFAULT", true, "key")) {
                SlashMarker decoration = new SlashMarker();
                decoration.setStrokeColor(strokeColor);
                decoration.setFillColor(0);
                startDecoration = decoration;
            } else {
                PresentationObject po = findDestination("BPMN_SEQUENCE_FLOW__SOURCE", presentationObject);
                // Needs both a name on the flow and a source whose type key is BPMN_ACTIVITY, so
                // an unnamed flow from an activity stays unmarked.
                if (o.hasName() && (po != null)
                        && "BPMN_ACTIVITY".equals(po.getPresentationObjectType().getName("key"))) {
                    DiamondMarker decoration = new DiamondMarker();
                    decoration.setStrokeColor(strokeColor);
                    decoration.setFillColor(-1);
                    startDecoration = decoration;
                }
            }
        }

        // Only the source label is recoloured, and only when it exists.
        if (sourceLabel != null) {
        	sourceLabel.setTextColor(-16777216);
        	sourceLabel.outlineColor = ColorConverter.rgbFromSquared(247, 247, 255);
        }

        createHandles();
    }

    @Override
    public final PresentationObject getSourceObject(PresentationObject po) {
        return findDestination("BPMN_SEQUENCE_FLOW__SOURCE", po);
    }

    @Override
    public final PresentationObject getTargetObject(PresentationObject po) {
        return findDestination("BPMN_SEQUENCE_FLOW__DRAIN", po);
    }

    public static boolean isSequenceFlow(PresentationObject po) {
        return "BPMN_SEQUENCE_FLOW".equals(po.getPresentationObjectType().getName("key"));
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
