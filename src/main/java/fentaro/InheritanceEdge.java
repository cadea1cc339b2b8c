/*
 * Renders a UML generalization connector: initialize tags the edge type for layout, sets colors,
 * corner radius and a white-filled triangle end marker, then builds the handles, and the endpoints
 * resolve through the subclass and superclass links of the presentation object.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * UML generalization: a line with a hollow triangle at the general class.
 */
public class InheritanceEdge extends ConnectorRenderer
{
	public InheritanceEdge(Edge edge, PresentationObject presentationObject)
	{
		super(edge, presentationObject);
	}

	@Override
	public void initialize()
	{
		super.initialize();

		if (this.connection != null)
		{
			// Stores edge type 4 for the connection in the graph property store found under this
			// key, before any styling; skipped entirely when there is no connection.
			PropertyStore layout = (PropertyStore)this.connection.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY");
			layout.put(this.connection, 4);
		}

		setFillColor(0x00000000);
		setLineColor(0xFF000000);
		this.cornerRadius = 3;

		// The marker height follows markerSize as left by super.initialize, and the marker is in
		// place before createHandles runs.
		TriangleUpMarker triangle = new TriangleUpMarker();
		triangle.setHeight(this.markerSize);
		triangle.setFillColor(0xFFFFFFFF);
		triangle.setStrokeColor(0xFF000000);
		this.endDecoration = triangle;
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
		return ConnectorRenderer.findDestination(Uml20Keys.ptInheritanceSubclass, presentationObject);
	}

	@Override
	public PresentationObject getTargetObject(PresentationObject presentationObject)
	{
		return ConnectorRenderer.findDestination(Uml20Keys.ptInheritanceSuperclass, presentationObject);
	}

	public static boolean isInheritance(PresentationObject presentationObject)
	{
		// Matches the type's name under the "key" name kind exactly, case included.
		return "UML20_INHERITANCE_RELATIONSHIP".equals(presentationObject.getPresentationObjectType().getName("key"));
	}
}
