/*
 * initialize tags the edge in the graph's edge-type map and styles it; the endpoint lookups take
 * the dependent side as source and the independent side as target, so the arrow ends at the
 * independent one.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * UML dependency: a dashed line with an open arrow at the supplier.
 */
public class DependencyEdge extends ConnectorRenderer
{
	public DependencyEdge(Edge edge, PresentationObject presentationObject)
	{
		super(edge, presentationObject);
	}

	@Override
	public void initialize()
	{
		super.initialize();

		if (this.connection != null)
		{
			// Only done when a connection is attached; the property is cast to PropertyStore.
			PropertyStore layout = (PropertyStore)this.connection.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY");
			layout.put(this.connection, 4);
		}

		// Alpha 0: the line body is unfilled while the stroke is opaque black.
		setFillColor(0x00000000);
		setLineColor(0xFF000000);
		this.cornerRadius = 3;

		setDashPattern(4.0F, 2.0F);
		ChevronMarker arrow = new ChevronMarker();
		arrow.setHeight(this.markerSize);
		// Fill 0 has alpha 0, so the chevron shows only its outline, an open arrow.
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
		return ConnectorRenderer.findDestination(Uml20Keys.ptDependencyDependent, presentationObject);
	}

	@Override
	public PresentationObject getTargetObject(PresentationObject presentationObject)
	{
		return ConnectorRenderer.findDestination(Uml20Keys.ptDependencyIndependent, presentationObject);
	}

	public static boolean isDependency(PresentationObject presentationObject)
	{
		return "UML20_DEPENDENCY".equals(presentationObject.getPresentationObjectType().getName("key"));
	}
}
