/*
 * Its initialize tags the diagram in the graph's node-type map and fixes label, size and colours;
 * createShapeModel fits a diamond to the view bounds.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * UML activity decision: a diamond, its name beside it.
 */
public class DecisionNode2 extends ConnectorRenderer2
{
	public DecisionNode2(Node2 node, PresentationObject presentationObject)
	{
		super(node, presentationObject);
	}

	@Override
	public final void initialize()
	{
		super.initialize();

		if (this.diagram != null)
		{
			// Only done when a diagram is attached; the property is cast to NodeMap.
			NodeMap layout = (NodeMap)this.diagram.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
			layout.put(this.diagram, 3);
		}
		this.label.setTextWithinWidth(getLabelText(), 75);
		setSize(new Size2(30.0F, 30.0F));
		setFillColor(0xFFFFFFFF);
		setLineColor(0xFF000000);
		updateConnection(99, -2.0);
	}

	@Override
	public final VectorPath createShapeModel()
	{
		return ShapeFactory.diamond(getViewBounds());
	}

	public static boolean relinkProperty(PresentationObject presentationObject)
	{
		// Matches the type's key name exactly; any other key, including a differently cased one,
		// gives false.
		return "UML20_DECISION_NODE".equals(presentationObject.getPresentationObjectType().getName("key"));
	}
}
