/*
 * Ignores the child nodes and returns a new rectangle with the group node's current position and
 * size in the graph.
 */
package fentaro;

final class ShapeFromBounds implements SubgraphLayouter
{
	final LayoutContext owner;
	
	ShapeFromBounds(final LayoutContext context)
	{
		super();
		
		this.owner = context;
	}
	
	@Override
	public final Bounds2 layoutSubgraph(final LayoutGraph graph, final Node2 groupNode, final NodeList childNodes)
	{
		final Bounds4 bounds = graph.getBounds(groupNode);
		
		return new Rectangle3(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
	}
}
