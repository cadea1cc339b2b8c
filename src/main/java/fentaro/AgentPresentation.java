/*
 * Sets up the actor figure. initialize records the value 1 for the diagram node in two node-type
 * maps of the graph, fixes the size at 30 by 60 whatever the name, and sets the colours. draw
 * paints the person icon over the view bounds, then the text.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * UML use-case actor: a stick figure with its name below.
 */
public class AgentPresentation extends ConnectorRenderer2
{
    public AgentPresentation(Node2 node, PresentationObject presentationObject)
    {
        super(node, presentationObject);
    }

    @Override
    public final void initialize()
    {
        super.initialize();
        if (this.diagram != null)
        {
            NodeMap nodeTypeMap = (NodeMap)diagram.graph.getProperty(BpmnConstants.NODE_TYPE_KEY);
            nodeTypeMap.setInt(diagram, 1);
            nodeTypeMap = (NodeMap)diagram.graph.getProperty("com.yworks.yfiles.uml.layout.UCLayouter.UC_NODE_TYPE_DPKEY");
            nodeTypeMap.setInt(diagram, 1);
        }
        // The name only sets the label text, within a width of 100; unlike the action box, the
        // figure does not grow with the name.
        this.label.setTextWithinWidth(getText(), 100.0F);
        setSize(new Size2(30.0F, 60.0F));
        setFillColor(0xFFFFFFFF);
        setLineColor(0xFF000000);
        // the name goes under the figure
        updateConnection(99, -2.0);
    }

    @Override
    public final void draw(PaintAdapter g, boolean printing)
    {
        FloatRect r = getViewBounds();
        PersonShape.getInstance().drawIcon(g, new MutablePoint(r.left, r.top), new Size2(r.getWidth(), r.getHeight()), false, new Matrix(), getStrokePaint());
        paintText(g, printing);
    }

    public static boolean isAgent(PresentationObject presentationObject)
    {
        return "UML20_AGENT".equals(presentationObject.getPresentationObjectType().getName("key"));
    }
}
