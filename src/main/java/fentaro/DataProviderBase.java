/*
 * Lets a subclass supply values by overriding a single hook. Object reads go from getValue to get
 * to provide, number reads convert what get returns, and boolean reads go to test. Any hook left
 * alone throws UnsupportedOperationException.
 */
package fentaro;

/**
 * Base of the read-only data providers that compute their values on request. A subclass answers
 * through the name it overrides: get or provide for object values, test for boolean ones. A value
 * kind the subclass does not provide throws UnsupportedOperationException.
 */
public abstract class DataProviderBase implements PropertyReader {

	public DataProviderBase() {
	}

	/**
	 * The object value; reaches provide unless a subclass overrides get.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object get(Object key) {
		return provide(key);
	}

	public Object provide(Object key) {
		throw new UnsupportedOperationException();
	}

	public boolean test(Object key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getValue(Object key) {
		return get(key);
	}

	/**
	 * The object value as a number.
	 */
	@Override
	public int getInt(Object key) {
		// A value that is not a Number throws ClassCastException and a null value throws
		// NullPointerException. If a subclass provides only test, getInt throws
		// UnsupportedOperationException from provide.
		return ((Number) get(key)).intValue();
	}

	@Override
	public double getDouble(Object key) {
		return ((Number) get(key)).doubleValue();
	}

	@Override
	public boolean getBoolean(Object key) {
		// Does not pass through get, so a subclass that provides only objects must also override
		// test to support boolean reads.
		return test(key);
	}
}
