/*
 * Subclasses supply getInt; getValue boxes it, getDouble widens it, and getBoolean is true for any
 * nonzero value, e.g. -1.
 */
package fentaro;

/**
 * Provides an int value for every key; the other value kinds are derived from it.
 */
public abstract class IntProvider implements PropertyReader {
	@Override
	public abstract int getInt(Object key);

	@Override
	public Object getValue(Object key) {
		return Integer.valueOf(getInt(key));
	}

	@Override
	public double getDouble(Object key) {
		return getInt(key);
	}

	@Override
	public boolean getBoolean(Object key) {
		return getInt(key) != 0;
	}
}
