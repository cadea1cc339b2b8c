/*
 * Sets up how flow edges look and finds their ends from the SL_PT_SOURCE and SL_PT_DRAIN
 * properties, as AssociationEdge2 does, but with style code 4 and an arrow. initialize gives the
 * edge a 12 by 12 triangle marker at its end. For return flows it reverses the edge in its graph
 * and moves the marker to the start, and for bold flows it widens the stroke to 3. onReset passes
 * the presentation object to PresentationLinkRewirer.swapLinkedDestinations.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * Renders flow edges.
 */
public class FlowEdge extends ConnectorRenderer
{

    public FlowEdge(Edge edge, PresentationObject presentationObject)
    {
        super(edge, presentationObject);
    }

    @Override
    public final void initialize()
    {
        super.initialize();

        applyStyle((byte) 4, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY");
        cornerRadius = 10.0f;
        setLineStyle(ColorConverter.rgbFromSquared(64.0f, 64.0f, 64.0f));
        TriangleDownMarker decoration = new TriangleDownMarker();
        decoration.width = 12.0f;
        decoration.height = 12.0f;
        // Both marker colours come from strokeColor as it stands after setLineStyle has run.
        decoration.setStrokeColor(strokeColor);
        decoration.setFillColor(strokeColor);
        endDecoration = decoration;
        startDecoration = null;
        // a return flow is drawn reversed with the arrow at its start
        if (connection != null && presentationObject != null && presentationObject.getObject().isProperty("SL_PT_RETURN", true, "key"))
        {
            connection.graph.reverseEdge(connection);
            startDecoration = endDecoration;
            endDecoration = null;
        }
        // Like the return check, this needs both a connection and a presentation object; without
        // either, the default stroke width stays.
        if (connection != null && presentationObject != null && presentationObject.getObject().isProperty("SL_PT_BOLD", true, "key"))
        {
            setStrokeWidth(3.0f);
        }
        createHandles();

        if (sourceLabel != null)
        {
            sourceLabel.setTextColor(-16777216);
            sourceLabel.outlineColor = -1;
        }
    }

    @Override
    public final PresentationObject getSourceObject(PresentationObject edgeO)
    {
        return ConnectorRenderer.findDestination("SL_PT_SOURCE", edgeO);
    }

    @Override
    public final PresentationObject getTargetObject(PresentationObject edgeO)
    {
        return ConnectorRenderer.findDestination("SL_PT_DRAIN", edgeO);
    }

    public static boolean isFlow(PresentationObject obj)
    {
        return "SL_OT_FLOW".equals(obj.getPresentationObjectType().getName("key"));
    }

    @Override
    public final boolean isHitTestable()
    {
        return true;
    }

    @Override
    public final void onReset()
    {
        PresentationLinkRewirer.swapLinkedDestinations(presentationObject);
    }
}
