/*
 * Renders a kanban post as a 50 by 50 filled connector node with its caption wrapped to 75 units,
 * records a node-type code for the layouter, and builds an outline from thirds of its view bounds:
 * a wide top figure, a stem and a base line.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class KanbanPostNode extends ConnectorRenderer2
{
	public KanbanPostNode(Node2 node, PresentationObject object)
    {
        super(node, object);
    }
    
    @Override
    public final void initialize()
    {	
        super.initialize();
        
        if (diagram != null)
        {
	        NodeMap vsmNodeTypes = (NodeMap)diagram.graph.getDataProvider("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY");
	        vsmNodeTypes.setInt(diagram, 26);
        }
        
       	setSize(new Size2(50, 50));
    	label.setTextWithinWidth(getCaption(), 75);
    	setTextPosition(32, 5d);

        setFillColor(VsmLayouter.LIGHT_BLUE_COLOR);
        setLineColor(VsmLayouter.DARK_BLUE_COLOR);

        setFilled(true);
    }
   
    @Override
    public final VectorPath createShape()
    {
    	FloatRect bounds = getViewBounds();
		VectorPath path = new VectorPath();	

    	float dy = bounds.getHeight() / 3;
    	float dx = bounds.getWidth() / 3;
    	
		// top
		path.setSize(bounds.left, bounds.top);
		path.setOffset(bounds.left + dx, bounds.top + dy * 2);
		path.setOffset(bounds.right - dx, bounds.top + dy * 2);
		path.setOffset(bounds.right, bounds.top);
		path.setOffset(bounds.right - dx * 0.1f, bounds.top + dy * 0.2f);
		path.setOffset(bounds.left + dx * 0.1f, bounds.top + dy * 0.2f);
		path.reset();
		
		// stem
		path.setSize(bounds.centerX(), bounds.top + dy * 2);
		path.setOffset(bounds.centerX(), bounds.bottom);
		path.setSize(bounds.left + dx, bounds.bottom);
		path.setOffset(bounds.right  - dx, bounds.bottom);
		
		return path;
    }

	public static boolean isKanbanPost(PresentationObject obj)
	{
		if ("VSM_OT_KANBAN_POST".equals(obj.getPresentationObjectType().getName("key")))
			return true;
		return false;
	}
}
