/*
 * Keeps values per key in one HashMap and puts typed accessors over it. The setters box ints and
 * doubles, and the number getters unbox any Number, so a double read through getInt is truncated:
 * 2.7 reads as 2. The put overloads and getValue and getIndex repeat the set and get methods of
 * their type.
 */
package fentaro;

import java.util.HashMap;

/**
 * Values of a map for any keys (nodes, edges or other objects) backed by a HashMap. Keys without a value read
 * null, 0 or false.
 */
class HashValues
{
	private final HashMap values = new HashMap();

	public final Object getObject(final Object key)
	{
		// Returns null both for a missing key and for a stored null; contains tells the two apart.
		return values.get(key);
	}

	public final void setObject(final Object key, final Object value)
	{
		values.put(key, value);
	}

	public final double getDouble(final Object key)
	{
		Object o = values.get(key);
		// A value that is not a Number, such as a Boolean, also reads as 0.
		return o instanceof Number ? ((Number) o).doubleValue() : 0d;
	}

	public final void setDouble(final Object key, final double value)
	{
		values.put(key, new Double(value));
	}

	public final int getInt(final Object key)
	{
		Object o = values.get(key);
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	public final void setInt(final Object key, final int value)
	{
		values.put(key, new Integer(value));
	}

	public final boolean getBoolean(final Object key)
	{
		Object o = values.get(key);
		// Any value other than a Boolean reads false, including the Integer 1.
		return o instanceof Boolean && ((Boolean) o).booleanValue();
	}

	public final void setBoolean(final Object key, final boolean value)
	{
		values.put(key, Boolean.valueOf(value));
	}

	public final Object getValue(final Object key)
	{
		return values.get(key);
	}

	public final void put(final Object key, final Object value)
	{
		setObject(key, value);
	}

	public final void put(final Object key, final int value)
	{
		setInt(key, value);
	}

	public final void put(final Object key, final double value)
	{
		setDouble(key, value);
	}

	public final void put(final Object key, final boolean value)
	{
		setBoolean(key, value);
	}

	// Whether a value was ever set for the key.
	public final boolean contains(final Object key)
	{
		return values.containsKey(key);
	}

	public final void clear()
	{
		values.clear();
	}

	public final int getIndex(final Object key)
	{
		return getInt(key);
	}
}
