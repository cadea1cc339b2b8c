/*
 * Wraps a SubgraphLayouter and, for group nodes its filter marks true, combines the group node's
 * own bounds with the layout result; other groups go straight to the delegate. The filter is
 * either passed in directly or looked up on the graph by key at the start of every call.
 */
package fentaro;

final class ConditionalBoundsDecorator implements SubgraphLayouter
{
	private final SubgraphLayouter delegate;
	private PropertyReader filter = null;
	private Object key = null;
	
	private ConditionalBoundsDecorator(final SubgraphLayouter delegate, final Object key)
	{
		super();
		
		this.key = key;
		this.delegate = delegate;
	}
	
	public ConditionalBoundsDecorator(final SubgraphLayouter delegate, final PropertyReader filter)
	{
		super();
		
		this.filter = filter;
		this.delegate = delegate;
	}
	
	@Override
	public final Bounds2 layoutSubgraph(final LayoutGraph graph, final Node2 groupNode, final NodeList childNodes)
	{
		boolean isDecorated = false;
		
		// With a key, the filter is replaced from the current graph each call, so a graph without
		// that property turns decoration off.
		if (this.key != null) {
			this.filter = graph.getProperty(this.key);
		}
		
		if (this.filter != null && this.filter.getBoolean(groupNode)) {
			isDecorated = true;
		}
		
		final Bounds2 result;
		
		if (!isDecorated) {
			result = this.delegate.layoutSubgraph(graph, groupNode, childNodes);
		}
		else if (childNodes.isEmpty()) {
			Bounds4 bounds = graph.getBounds((Object)groupNode);
			
			// A zero width or height counts as unsized; the delegate is then asked only for a
			// size, and the node's own x and y are kept.
			if (bounds.getWidth() == 0 || bounds.getHeight() == 0) {
				Bounds2 recommendedSize = this.delegate.layoutSubgraph(graph, groupNode, childNodes);
				bounds.setSize(recommendedSize.getWidth(), recommendedSize.getHeight());
			}
			
			result = new Rectangle3(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
		}
		else {
			result = this.delegate.layoutSubgraph(graph, groupNode, childNodes);
			Bounds4 bounds = graph.getBounds((Object)groupNode);
			
			final double minX = Math.min(result.getX(), bounds.getX());
			final double minY = Math.min(result.getY(), bounds.getY());
			
			// Union of the two rectangles, for example result (0,0,10,10) and node bounds
			// (5,5,20,20) give (0,0,25,25).
			result.setRect(minX, minY, Math.max(result.getMaxX(), bounds.getX() + bounds.getWidth()) - minX, Math.max(result.getMaxY(), bounds.getY() + bounds.getHeight()) - minY);
		}
		
		return result;
	}
}
