/*
 * Maps items contained in the given HashSet to the stored OrganicLayouter and all other items to
 * null. The set is held by reference, so later changes to it change the results.
 */
package fentaro;

import java.util.HashSet;

final class SetMembershipMapper extends BooleanPredicate
{
	final HashSet set;
	final OrganicLayouter value;
	final LayoutContext owner;
	
	SetMembershipMapper(final LayoutContext context, final HashSet layerSet, final OrganicLayouter data)
	{
		super();
		
		this.owner = context;
		this.set = layerSet;
		this.value = data;
	}
	
	@Override
	public final Object getValue(Object dataHolder)
	{
		Object value = null;
		
		if (this.set.contains(dataHolder)) {
			value = this.value;
		}
		
		return value;
	}
}
