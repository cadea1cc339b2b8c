/*
 * Sets up a connector for control flow. initialize runs the base setup, records the edge in an
 * edge map that the graph holds, and fixes its colors, corner radius and end arrow. The end
 * objects are found through the flow-sender and flow-receiver keys.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * UML activity control flow: a line with an open arrow at the target.
 */
public class FlowEdge2 extends ConnectorRenderer
{
	public FlowEdge2(Edge edge, PresentationObject presentationObject)
	{
		super(edge, presentationObject);
	}

	@Override
	public void initialize()
	{
		super.initialize();

		if (this.connection != null)
		{
			// The cast requires the graph property to be such a map; without a connection there is
			// nothing to record.
			PropertyStore layout = (PropertyStore)this.connection.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY");
			layout.put(this.connection, 4);
		}

		setFillColor(0x00000000);
		setLineColor(0xFF000000);
		this.cornerRadius = 3;

		ArrowMarker arrow = new ArrowMarker();
		arrow.setHeight(this.markerSize);
		arrow.setFillColor(0);
		arrow.setStrokeColor(0xFF000000);
		this.endDecoration = arrow;
		createHandles();

		if (this.sourceLabel != null)
		{
			this.sourceLabel.setTextColor(0xFF000000);
			this.sourceLabel.outlineColor = 0xFFFFFFFF;
		}
	}

	@Override
	public PresentationObject getSourceObject(PresentationObject presentationObject)
	{
		return ConnectorRenderer.findDestination(Uml20Keys.ptFlowSender, presentationObject);
	}

	@Override
	public PresentationObject getTargetObject(PresentationObject presentationObject)
	{
		return ConnectorRenderer.findDestination(Uml20Keys.ptFlowReceiver, presentationObject);
	}

	public static boolean isFlow(PresentationObject presentationObject)
	{
		// Comparing from the constant side gives false rather than an exception when the type has
		// no such name.
		return "UML20_FLOW".equals(presentationObject.getPresentationObjectType().getName("key"));
	}
}
