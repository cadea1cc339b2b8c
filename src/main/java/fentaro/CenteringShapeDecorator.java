/*
 * Wraps another SubgraphLayouter. For a group node with no children, it moves the delegate's
 * rectangle so that it is centered on the group node's current center and keeps its size. Groups
 * with children get the delegate's result unchanged.
 */
package fentaro;

final class CenteringShapeDecorator implements SubgraphLayouter
{
	private final SubgraphLayouter delegate;
	
	public CenteringShapeDecorator(final SubgraphLayouter delegate)
	{
		super();
		
		this.delegate = delegate;
	}
	
	@Override
	public final Bounds2 layoutSubgraph(final LayoutGraph graph, final Node2 groupNode, final NodeList childNodes)
	{
		final Bounds2 result;
		
		if (childNodes.isEmpty()) {
			result = this.delegate.layoutSubgraph(graph, groupNode, childNodes);
			double centerX = graph.getCenterX(groupNode);
			double centerY = graph.getCenterY(groupNode);
			// The rectangle is moved in place. For example, center (100, 50) and a 40 by 20 result
			// give the rectangle (80, 40, 40, 20).
			result.setRect(centerX - result.getWidth() * 0.5, centerY - result.getHeight() * 0.5, result.getWidth(), result.getHeight());
		}
		else {
			result = this.delegate.layoutSubgraph(graph, groupNode, childNodes);
		}
		
		return result;
	}
}
