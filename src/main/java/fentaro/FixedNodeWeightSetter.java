/*
 * Updater that reads the graph's FIXED_NODE_KEY property and sets the vertex weight to 1 for every
 * node the property reports false. Nodes reported true, and all nodes of a graph without the
 * property, keep their weight.
 */
package fentaro;

final class FixedNodeWeightSetter implements Updater
{
	final LayoutContext owner;
	
	FixedNodeWeightSetter(final LayoutContext context)
	{
		super();
		
		this.owner = context;
	}
	
	@Override
	public final void apply(SolverContext context, LayoutMetrics data)
	{
		final LayoutGraph graph = data.graph;
		final Graph graph1 = graph;
		PropertyReader predicate = null;
		
		if ((predicate = graph.getProperty(LayoutContext.FIXED_NODE_KEY)) != null) {
			for (NodeCursor cursor = graph1.nodes.cursor(); cursor.hasCurrent(); cursor.advance()) {
				final Node2 currentNode = cursor.current();
				
				if (!predicate.getBoolean(currentNode)) {
					Vertex2 data1 = data.getVertexData(currentNode);
					data1.weight = 1;
				}
			}
		}
	}
}
