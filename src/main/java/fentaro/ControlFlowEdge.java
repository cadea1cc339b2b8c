/*
 * Renders a control-flow edge between process-chain nodes. Its endpoints come from the model's
 * source and drain ports. initialize styles the line, adds a triangular arrowhead, and flips the
 * edge when the model marks it as a return flow.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * Repräsentiert eine Kontrollfluss-Kante (den Sequenzfluss) in einer ereignisgesteuerten Prozesskette.
 */
public class ControlFlowEdge extends ConnectorRenderer {
    public ControlFlowEdge(Edge edge, PresentationObject object) {
        super(edge, object);
    }

    @Override
    public final PresentationObject getSourceObject(PresentationObject object) {
        return findDestination("EPK_PT_SOURCE", object);
    }

    @Override
    public final PresentationObject getTargetObject(PresentationObject object) {
        return findDestination("EPK_PT_DRAIN", object);
    }

    @Override
    public final void initialize() {
        super.initialize();
        applyStyle((byte) 4, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY");

        setStrokeColor(ColorConverter.rgbFromSquared(55f, 96f, 146f));
        cornerRadius = 10f;
        if(sourceLabel != null) sourceLabel.position = -1;
        // The marker copies strokeColor, so it must be built after setStrokeColor or it would keep
        // the previous colour.
        TriangleDownMarker marker = new TriangleDownMarker();
        marker.width = 6;
        marker.height = 6;
        marker.setStrokeColor(strokeColor);
        marker.setFillColor(strokeColor);
        this.endDecoration = marker;
        this.startDecoration = null;

        createHandles();

        Boolean isInversed=null;
        // A null flag (attribute absent) or false leaves the direction unchanged. If the flag is
        // true, the graph edge is reversed and the arrowhead moves to the start decoration, so it
        // stays at the node it pointed to before the flip.
        if(object != null && (isInversed = object.getObject().getFirstBooleanValue("EPK_CONTROL_FLOW_RETURN", "key")) != null) {
            if( isInversed.booleanValue() && connection != null && connection.graph != null) {
                connection.graph.reverseEdge(connection);
                this.startDecoration = this.endDecoration;
                this.endDecoration = null;
            }
        }
    }

    /**
     * Liefert, ob dieses Modellelement einen Kontrollfluss bedeutet.
     */
    public static boolean isControlFlow(PresentationObject object) {
        return "EPK_CONTROL_FLOW".equals(object.getPresentationObjectType().getName("key"));
    }
}
