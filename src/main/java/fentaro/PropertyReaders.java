/*
 * A static helper only: the private constructor blocks instances, and constant forwards straight
 * to ConstantProviders.
 */
package fentaro;

/**
 * Data providers that give one value for every key; see ConstantProviders.
 */
public final class PropertyReaders
{
	private PropertyReaders()
	{
	}

	public static PropertyReader constant(final Object value)
	{
		return ConstantProviders.constant(value);
	}
}
