/*
 * Sets up how association edges look and finds their two ends. initialize runs the base setup,
 * then applies style code 5, a corner radius of 10, the line colour and the source label colours,
 * and creates handles last. The ends are the objects named by the edge object's SL_PT_SOURCE and
 * SL_PT_DRAIN properties.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * Renders association edges.
 */
public class AssociationEdge2 extends ConnectorRenderer
{

    public AssociationEdge2(Edge edge, PresentationObject presentationObject)
    {
        super(edge, presentationObject);
    }

    @Override
    public final void initialize()
    {
        super.initialize();

        applyStyle((byte) 5, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY");
        cornerRadius = 10.0f;
        setLineStyle(ColorConverter.rgbFromSquared(179.0f, 128.0f, 128.0f));
        setSize(2.0f, 4.0f);
        if (sourceLabel != null)
        {
            sourceLabel.setTextColor(-16777216);
            sourceLabel.outlineColor = -1;
        }
        createHandles();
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

    public static boolean isAssociation(PresentationObject obj)
    {
        // setPresentation tests FlowEdge.isFlow first, so this check only decides objects that are
        // not flows.
        return "SL_OT_ASSOCIATION".equals(obj.getPresentationObjectType().getName("key"));
    }
}
