/*
 * Labels an item "nonfixed" when the wrapped predicate is false for it; when the predicate is
 * true, it returns null.
 */
package fentaro;

final class NonFixedLabeler extends BooleanPredicate
{
	final PropertyReader predicate;
	final LayoutContext owner;
	
	NonFixedLabeler(final LayoutContext context, final PropertyReader pr)
	{
		super();
		
		this.owner = context;
		this.predicate = pr;
	}
	
	@Override
	public final Object getValue(Object dataHolder)
	{
		boolean result = true;
		
		if (this.predicate.getBoolean(dataHolder)) {
			result = false;
		}
		
		return result ? "nonfixed" : null;
	}
}
