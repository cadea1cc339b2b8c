/*
 * Accepts an edge only when its source node is not in the given node map; any item that is not an
 * Edge is rejected.
 */
package fentaro;

final class EdgeNotInSetFilter extends BooleanPredicate
{
	final NodeMap nodeSet;
	final LayoutContext owner;
	
	EdgeNotInSetFilter(final LayoutContext context, final NodeMap nodeSet)
	{
		super();
		
		this.owner = context;
		this.nodeSet = nodeSet;
	}
	
	@Override
	public final boolean test(Object item)
	{
		if (item instanceof Edge) {
			boolean result = true;
			
			final Edge e = (Edge)item;
			
			// Only the source is checked; the target may be in the set.
			if (this.nodeSet.contains(e.source)) {
				result = false;
			}
		
			return result;
		}
		
		return false;
	}

}
