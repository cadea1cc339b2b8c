/*
 * Renders a relationship edge between use-case style nodes. `initialize` resolves the edge type
 * before the inherited setup and registers an edge type with the graph. It then picks a triangle
 * end marker for inheritance and a chevron for every other type. The label shows the type's
 * English name in guillemets, except for generalization or when no type is set.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * The RelationshipEdge class represents a relationship edge in the model.
 */
public class RelationshipEdge extends ConnectorRenderer
{
	/**
	 * English name of the edge type object, or null when there is no presentation object or no
	 * type.
	 */
	private String edgeType;
	
	
	/**
	 * Constructor.
	 */
	public RelationshipEdge(Edge edge, PresentationObject presentationObject)
	{
		super(edge, presentationObject);
	}
	

	@Override
	public final void initialize()
	{
		// resolve the edge type shown in the label
		de.selvira.fentaro.e3.Object type = null;
		if (this . presentationObject == null)
		{
			this . edgeType = null;
		}
		else
		{
			// Filled before `super.initialize()` runs, so any `getLabelText` call made from there
			// sees the current type rather than null.
			type = this .presentationObject.getObject(). getFirstObjectValue("UML20_PT_RELATIONSHIP_EDGE__TYPE", "key");
			this . edgeType = type != null ? type. getName("en") : null;
		}
		
		super.initialize();
		if (this.connection != null )
		{
			PropertyStore layout = (PropertyStore)this.connection.graph.getProperty("com.yworks.yfiles.uml.layout.UCLayouter.UC_EDGE_TYPE_DPKEY");
			layout.put(this.connection, 6);
		}
		
		// style
		setFillColor(0xFFFFFFFF);
		setLineColor(0xFF000000);

		this.cornerRadius = 3;
		this.startDecoration = null;
		
		// The marker choice tests the type's "key" name, while the label test below compares the
		// English name.
		if (type != null && "UML20_RELATIONSHIP_EDGE__TYPE__INHERITANCE".equals(type.getName("key")))
		{
			TriangleDownMarker m = new TriangleDownMarker();
			m.setHeight(this.markerSize);
			m.setFillColor(-1);
			
			this.endDecoration = m;
		}
		else
		{
			ChevronMarker v  = new ChevronMarker();
			v.setHeight(this.markerSize);
			
			// Only the chevron path changes the size.
			this.setSize(4.0f, 2.0f);
			
			this.endDecoration = v;
		}
		
		// connection labels
		if (this.sourceLabel != null)
		{
			this . sourceLabel. setTextColor(0xFF000000);
			this . sourceLabel. outlineColor = 0xFFFFFFFF;
			this . lineStyle = new HandleType(128);
			createHandles();
		}			
	}


	/**
	 * Returns the edge type in guillemets unless it is a generalization.
	 */
	@Override
	public final String getLabelText()
	{
		// A type named "include" yields "<<include>>"; null, empty or "generalization" fall back
		// to the inherited label.
		if((this.edgeType == null) || (this.edgeType.length() == 0) || (this.edgeType.equals("generalization")) )
		{
			return super.getLabelText();
		}
		else
		{
			return "<<" + this.edgeType + ">>";
		}
	}



	@Override
	public final PresentationObject getSourceObject(PresentationObject presentationObject)
	{
		return findDestination("UML20_PT_RELATIONSHIP_EDGE__SENDER", presentationObject);
	}


	@Override
	public final PresentationObject getTargetObject(PresentationObject presentationObject)
	{
		return findDestination("UML20_PT_RELATIONSHIP_EDGE__RECEIVER", presentationObject);
	}


	/**
	 * <p>Returns whether the given PresentationObject represents a 
	 * RelationshipEdge.</p>
	 */
	public static boolean isRelationshipEdge(PresentationObject presentationObject)
	{
		return "UML20_RELATIONSHIP_EDGE".equals(presentationObject.getPresentationObjectType().getName("key"));
	}
}
