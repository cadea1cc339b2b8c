/*
 * Draws flowchart connectors as edges with a fixed dark stroke, corner radius 10 and a 12×12
 * triangle marker at the end. When the connector's return flag is true and the edge has a graph,
 * the edge is reversed and the marker moves to the start. Source and drain are resolved by key
 * through findDestination. A connector that leaves a start object or enters a stop object is not
 * hit-testable, and onReset hands the presentation object to PresentationLinkRewirer.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class ConnectorRenderer3 extends ConnectorRenderer
{

	public ConnectorRenderer3(Edge diagram, PresentationObject presentationObject)
	{
		super(diagram, presentationObject);
	}

	@Override
	public final void initialize()
	{
		super.initialize();

		this.applyStyle((byte) 4,	"com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY");
		this.setColor(ColorConverter.rgbFromSquared(64.0f, 64.0f, 64.0f));
		this.cornerRadius = 10.0f;
		TriangleDownMarker arrowSource = new TriangleDownMarker();
		arrowSource.width = 12.0f;
		arrowSource.height = 12.0f;
		// The marker takes the value strokeColor has at this point, after setColor has run above.
		arrowSource.setStrokeColor(this.strokeColor);
		arrowSource.setFillColor(this.strokeColor);
		this.endDecoration = arrowSource;
		this.startDecoration = null;
		// Handles are created while the marker is still at the end, before the return flag is
		// read.
		this.createHandles();

		// Rückführende Verbindungen: Kante umkehren und Pfeil an den Anfang setzen
		Boolean Return = null;
		// A missing presentation object, a null or false flag, or a connection without a graph
		// keeps the normal end arrow. Only a true flag reverses the edge in the layout graph.
		if (this.presentationObject != null)
		{
			Return = this.presentationObject.getObject().getFirstBooleanValue("FC_CONNECTOR__RETURN","key");
			// The null test comes before unboxing, so an unset flag cannot throw a
			// NullPointerException.
			if (Return != null && Return)
			{
				if (this.connection != null && this.connection.graph != null)
				{
					// Both changes happen together. The graph edge is flipped, the end marker
					// becomes the start marker, and the end is left with no marker.
					this.connection.graph.reverseEdge(this.connection);
					this.startDecoration = this.endDecoration;
					this.endDecoration = null;
				}
			}
		}

	}

	public static boolean isConnector(PresentationObject presentationObject)
	{
		// Only the type's key name is compared, so a null name gives false.
		return "FC_CONNECTOR".equals(presentationObject.getPresentationObjectType().getName("key"));
	}

	@Override
	public final int getPriority()
	{
		return 5;
	}

	@Override
	public final PresentationObject getSourceObject(PresentationObject presentationObject)
	{
		return ConnectorRenderer.findDestination("FC_PT_CONNECTOR__SOURCE",presentationObject);
	}

	@Override
	public final PresentationObject getTargetObject(PresentationObject presentationObject)
	{
		return ConnectorRenderer.findDestination("FC_PT_CONNECTOR__DRAIN",presentationObject);
	}

	@Override
	public final boolean isHitTestable()
	{
		PresentationObject object = null;

		// The source is checked first. For example, a source that is a start object returns false
		// without the drain being looked at. An end that resolves to null does not block hit
		// testing.
		object = ConnectorRenderer.findDestination("FC_PT_CONNECTOR__SOURCE",this.presentationObject);

		if (object != null)
		{
			if (StartRenderer.isStart(object))
			{
				return false;
			}
		}

		object = ConnectorRenderer.findDestination("FC_PT_CONNECTOR__DRAIN",this.presentationObject);

		if (object != null)
		{
			if (StopRenderer.isStop(object))
			{
				return false;
			}
		}

		return true;
	}

	@Override
	public final void onReset()
	{
		PresentationLinkRewirer.swapLinkedDestinations(this.presentationObject);
	}
}
