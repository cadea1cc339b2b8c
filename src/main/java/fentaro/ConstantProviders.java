/*
 * Static factory for PropertyReaders that ignore the key and always answer with the one captured
 * value.
 */
package fentaro;

/**
 * Data providers that give one value for every key.
 */
public final class ConstantProviders
{
	private ConstantProviders()
	{
	}

	/**
	 * getValue gives the value for every key; getBoolean, getInt and getDouble read it as Boolean
	 * or Number (false or 0 for other values).
	 */
	public static PropertyReader constant(final Object value)
	{
		return new PropertyReader()
		{
			public Object getValue(final Object key)
			{
				return value;
			}

			public int getInt(final Object key)
			{
				// Values that are not Numbers, null included, give 0; intValue truncates, so 2.7
				// gives 2.
				return value instanceof Number ? ((Number) value).intValue() : 0;
			}

			public double getDouble(final Object key)
			{
				return value instanceof Number ? ((Number) value).doubleValue() : 0d;
			}

			public boolean getBoolean(final Object key)
			{
				// instanceof is false for null, so a null value reads as false.
				return value instanceof Boolean && ((Boolean) value).booleanValue();
			}
		};
	}
}
