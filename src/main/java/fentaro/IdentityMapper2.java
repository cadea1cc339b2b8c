/*
 * Maps every object to itself; GraphClusterer uses it to publish each node as its own id.
 */
package fentaro;

final class IdentityMapper2 extends BooleanPredicate
{
	final GraphClusterer owner;
	
	IdentityMapper2(final GraphClusterer gc)
	{
		super();
		
		this.owner = gc;
	}
	
	@Override
	public final Object getValue(Object dataHolder)
	{
		return dataHolder;
	}
}
