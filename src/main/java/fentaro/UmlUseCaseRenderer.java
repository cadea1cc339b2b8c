/*
 * Presents a use case as a node outlined by an arc over its view bounds: initialize marks the node
 * as type 1 in two node-type maps, sizes it from its fitted label and sets its colors, and edge
 * events sync the system property.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class UmlUseCaseRenderer extends ConnectorRenderer2
{
	public UmlUseCaseRenderer(Node2 node, PresentationObject po)
	{
		super(node, po);
	}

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
		// The label fits within 100 by 50; the node gets 20 extra width, which fillBounds takes
		// back by insetting 10 horizontally.
		label.fitTextProportionally(getDefaultText(), 0.4f, new Size2(100, 50));
		Size2 labelSize = label.getSize();
		setSize(new Size2(labelSize.width + 20, labelSize.height));
		setFillColor(ColorConverter.rgbFromSquared(235, 235, 235));
		setLineColor(-16777216);
		setFilled(true);
	}

	public final void fillBounds(FloatRect bounds)
	{
		super.fillBounds(bounds);
		bounds.inset(10, 0);
	}
	
	public final VectorPath createGeometry()
	{
		return ShapeFactory.arc(getViewBounds());
	}
	
	public static boolean isUseCase(PresentationObject po)
	{
		String typeKey = po.getPresentationObjectType().getName("key");
		return "UML20_USE_CASE".equals(typeKey);
	}

	public final void handleEdgeEvent(ChildListNode event)
	{
		syncEdgeProperty(event, "UML20_SYSTEM", "UML20_USE_CASE__SYSTEM");
	}
}
