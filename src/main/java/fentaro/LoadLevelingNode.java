/*
 * Renders a load leveling box as a plain filled rectangle of width 50 with the fixed caption OXOX,
 * and records a node-type code for the layouter when a diagram is attached.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class LoadLevelingNode extends ConnectorRenderer2
{
	public LoadLevelingNode(Node2 node, PresentationObject object)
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
			vsmNodeTypes.setInt(diagram, 27);
		}
        
        setSize(new Size2(50, 15.000001F));
		label.setText("OXOX", size);
		
        setFillColor(VsmLayouter.LIGHT_BLUE_COLOR);
        setLineColor(VsmLayouter.DARK_BLUE_COLOR);

        setFilled(true);
    }
   
    /**
     * Ignores the object's name and always returns OXOX, the same text put on the label in
     * initialize.
     */
    @Override
	public final String getCaption()
	{
		return "OXOX";
	}

	@Override
    public final VectorPath createShape()
    {
        return ShapeFactory.rect(getViewBounds());
    }

	public static boolean isLoadLeveling(PresentationObject obj)
	{
		if ("VSM_OT_LOAD_LEVELING".equals(obj.getPresentationObjectType().getName("key")))
			return true;
		return false;
	}
}
