/*
 * Inverts the wrapped predicate for any item type: true exactly where its getBoolean is false.
 */
package fentaro;

final class NegatedFilter extends BooleanPredicate
{
	final PropertyReader predicate;
	final LayoutContext owner;
	
	NegatedFilter(final LayoutContext context, final PropertyReader predicate)
	{
		super();
		
		this.owner = context;
		this.predicate = predicate;
	}
	
	@Override
	public final boolean test(Object item)
	{
		boolean result = true;
		
		if (this.predicate.getBoolean(item)) {
			result = false;
		}
		
		return result;
	}
}
