/*
 * Presents an association as an edge: configure tags the underlying connection with edge type 5 in
 * the store kept under the use-case layouter key and sets a 3.0 line width, and the end lookups
 * follow the association's source and drain properties.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class UmlAssociationRenderer extends AssociationPresentation
{
	public UmlAssociationRenderer(Edge shape, PresentationObject po)
	{
		super(shape, po);
	}

	public final void configure()
	{
		super.configure();
		
		if (connection != null)
		{
			// Assumes that store was registered on the connection's graph beforehand.
			PropertyStore edgeTypeStore = (PropertyStore)connection.graph.getProperty("com.yworks.yfiles.uml.layout.UCLayouter.UC_EDGE_TYPE_DPKEY");
			edgeTypeStore.put(connection, 5);
		}
		lineWidth = 3.0f;
	}
	
	public final PresentationObject getSourceObject(PresentationObject edge)
	{
		return ConnectorRenderer.findDestination("UML20_PT_ASSOCIATION__SOURCE", edge);
	}

	public final PresentationObject getTargetObject(PresentationObject edge)
	{
		return ConnectorRenderer.findDestination("UML20_PT_ASSOCIATION__DRAIN", edge);
	}
	
	public final int getEdgeKind()
	{
		return 7;
	}
	

	public static boolean isAssociation(PresentationObject po)
	{
		String typeKey = po.getPresentationObjectType().getName("key");
		return "UML20_ASSOCIATION".equals(typeKey);
	}
}
