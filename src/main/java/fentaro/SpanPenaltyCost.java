package fentaro;

/**
 * A property map that turns the costs of its delegate into penalties relative to the largest
 * finite cost stored so far.
 */
final class SpanPenaltyCost implements PropertyMap
{
	final PropertyMap delegate;
	private final double baseCost;
	private double maxObserved;


	private SpanPenaltyCost(final PropertyMap delegate)
	{
		this.delegate = delegate;
		this.baseCost = 1;
		// Starting at the lowest finite double lets the first finite cost stored become the
		// maximum.
		this.maxObserved = -Double.MAX_VALUE;
	}


	private PropertyMap getDelegate()
	{
		return this.delegate;
	}


	@Override
	public final void put(final Object key, final Object value)
	{
		// Values that are not Double are dropped without reaching the delegate.
		if (value instanceof Double)
		{
			put(key, ((Double) value).doubleValue());
		}
	}


	@Override
	public final void put(final Object key, final double value)
	{
		this.delegate.put(key, value);

		// Keep track of the largest finite value stored.
		if (!Double.isInfinite(value) && !Double.isNaN(value) && value > this.maxObserved)
		{
			this.maxObserved = value;
		}
	}


	@Override
	public final double getDouble(final Object key)
	{
		final double cost;

		// NaN and infinite costs yield 0, below the minimum of 1 that any finite cost gets.
		if (Double.isNaN(cost = this.delegate.getDouble(key)) || Double.isInfinite(cost))
		{
			return 0.0D;
		}
		else
		{
			// Lower costs get larger penalties. With a maximum of 10, cost 4 gives 7 and cost 10
			// gives 1; a cost above the maximum is clamped to 1.
			return this.baseCost + Math.max(this.maxObserved - cost, 0);
		}
	}


	@Override
	public final Object getValue(final Object key)
	{
		return new Double(getDouble(key));
	}



	/**
	 * Just forwards to the delegate.
	 */
	private Object delegateBoxed(final Object key)
	{
		return this.delegate.getValue(key);
	}


	/**
	 * Just forwards to the delegate.
	 */
	private double delegateCost(final Object key)
	{
		return this.delegate.getDouble(key);
	}


	@Override
	public final void put(final Object key, final int value)
	{
		throw new UnsupportedOperationException();
	}


	@Override
	public final void put(final Object key, final boolean value)
	{
		throw new UnsupportedOperationException();
	}


	@Override
	public final int getInt(final Object key)
	{
		throw new UnsupportedOperationException();
	}


	@Override
	public final boolean getBoolean(final Object key)
	{
		throw new UnsupportedOperationException();
	}
}
