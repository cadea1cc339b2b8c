/*
 * Renders a realization edge. `initialize` marks the connection as directed and assigns a fixed
 * target group id in the graph's property stores. It then sets a black line with no start marker
 * and a 10 by 15 triangle end marker. The source and target come from the client and supplier
 * properties through `findDestination`.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * The RealizationEdge class represents a RealizationEdge in the model.
 */
public class RealizationEdge extends ConnectorRenderer
{	
	/**
	 * Constructor.
	 */
	public RealizationEdge(Edge edge, PresentationObject presentationObject)
	{
		super(edge, presentationObject);
	}
	

	@Override
	public final void initialize()
	{
		super.initialize();
		
		// refresh layout
		if (this.connection != null )
		{
			PropertyStore dplm	= (PropertyStore)this.connection.graph.getProperty(DirectedEdgeLabelLayouter.DIRECTED_EDGE_KEY);
			dplm.put(this.connection, true);

			PropertyStore groupIdStore = (PropertyStore)this.connection.graph.getProperty(PortConstraintKeys.targetGroupIdKey);
			groupIdStore.put(this.connection, "No Association");

			createHandles();
		}

		// style information
		this.width = 50.f;
		
		setFillColor(0x00000000);
		setLineColor(0xFF000000);
		this.cornerRadius = 3;
		
		// linestyle
		this.startDecoration = null;
		
		TriangleDownMarker m = new TriangleDownMarker();
		m.setHeight(this.markerSize);
		m.setFillColor(-1);
		// Set after `setHeight`, so the marker ends up 15 high whatever `markerSize` is.
		m.width = 10; m.height = 15;
		this.endDecoration = m;
		
		this.setSize(4.0f, 2.0f);
		
		// connection labels
		if (this.sourceLabel != null)
		{
			this.sourceLabel.setTextColor(0xFF000000);
			this.sourceLabel.outlineColor = 0xFFFFFFFF;
			
		}
		
		this.lineStyle = new HandleType(2);
		
		// Runs after `lineStyle` is assigned, so the handles reflect that style, including when no
		// connection existed earlier.
		createHandles();
	}


	@Override
	public final PresentationObject getSourceObject(PresentationObject presentationObject)
	{
		return findDestination("UML20_PT_REALIZATON_RELATIONSHIP__CLIENT", presentationObject);
	}


	@Override
	public final PresentationObject getTargetObject(PresentationObject presentationObject)
	{
		return findDestination("UML20_PT_REALIZATON_RELATIONSHIP__SUPPLIER", presentationObject);
	}


	/**
	 * <p>Returns whether the given presentation object is a 
	 * RealizationEdge.</p>
	 */
	public static boolean isRealization(PresentationObject presentationObject)
	{																			
		// Matches only on the type's "key" name.
		return "UML20_REALIZATION_RELATIONSHIP".equals(presentationObject.getPresentationObjectType().getName("key"));
	}
}
