package fentaro;

final class UnitLevelPredicate extends BooleanPredicate
{
	final BendPlanner owner;


	UnitLevelPredicate(final BendPlanner owner)
	{
		this.owner = owner;
	}


	@Override
	public final Object getValue(final Object o)
	{
		if (getBoolean(o))
		{
			return Boolean.TRUE;
		}
		else
		{
			return Boolean.FALSE;
		}
	}


	@Override
	public final boolean getBoolean(final Object o)
	{
		// Only Node2 instances of degree 1 are accepted; null and other objects yield
		// false.
		if (o instanceof Node2 && ((Node2)o).degree() == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
