/*
 * Node predicate that is true when the owner treats the node as pinned or fixed, or when the
 * graph's FIXED_NODE_KEY property reports false. Both graph properties are read once, at
 * construction.
 */
package fentaro;

final class MovableNodeFilter extends BooleanPredicate
{
	private PropertyReader pinnedFilter;
	private PropertyReader fixedFilter;
	private LayoutGraph graph;
	final LayoutContext owner;
	
	MovableNodeFilter(final LayoutContext context, final LayoutGraph graph)
	{
		super();
		
		this.owner = context;
		this.graph = graph;
		this.pinnedFilter = graph.getProperty(LayoutContext.PINNED_NODE_KEY);
		this.fixedFilter = graph.getProperty(LayoutContext.FIXED_NODE_KEY);
	}
	
	@Override
	public final boolean test(Object item)
	{
		final Node2 n = (Node2)item;
		// Checks in order and stops at the first true; without a fixed property only the owner
		// checks count.
		return this.owner.isPinnedNode(n, this.pinnedFilter, this.graph) || this.owner.isFixedNode(n, this.pinnedFilter) || this.fixedFilter != null && !this.fixedFilter.getBoolean(n);
	}
}
