package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * The StartNode class represents a start node in the model.
 */
public class StartNode extends ConnectorRenderer2
{
	/**
	 * Constructor.
	 */
	public StartNode(Node2 node, PresentationObject presentationObject)
	{
		super(node, presentationObject);
	}

	
	@Override
	public final void initialize()
	{
		
		super.initialize();
		
		if (this.diagram != null)
		{
			NodeMap layout = (NodeMap)this.diagram.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
			// Node type 3, the same value ObjectNode2 uses.
			layout.put(this.diagram, 3);
		}
		
		this.label.setTextWithinWidth(getLabelText(), 75);
		// A fixed 20 by 20 circle, filled and outlined in black, whatever the label length.
		setSize(new Size2(20 , 20));
		
		setFillColor(0xFF000000);
		setLineColor(0xFF000000);
		// The same connection settings as InputOutputRegion.
		updateConnection(99, -2.0);
	}
	
	
	@Override
	public final VectorPath createShapeModel()
	{
		return ShapeFactory.circle(getViewBounds());
	}


	/**
	 * <p>Returns whether the given PresentationObject can be represented as a
	 * start node.</p>
	 */
	public static boolean isStartNode(PresentationObject presentationObject)
	{
		return "UML20_START_NODE".equals(presentationObject.getPresentationObjectType().getName("key"));
	}
}
