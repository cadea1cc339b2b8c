/*
 * The constructor takes four arrays, and the first non-null one in a fixed order is the storage.
 * For reading the whole object the order is objects, doubles, ints, bools. The typed getters and
 * setters first try the array of their own type and then convert. Keys are turned into an array
 * position by indexOf. An index past the array's end throws ArrayIndexOutOfBoundsException.
 */
package fentaro;

/**
 * Values of a node or edge map backed by one array, indexed by the index of the node or edge. The array type
 * (double[], int[], boolean[] or Object[]) fixes how values are stored; reading another type
 * converts the stored value. The array is used as it is, so values written here show in it.
 */
class ArrayValues
{
	private final double[] doubles;
	private final int[] ints;
	private final boolean[] bools;
	private final Object[] objects;

	ArrayValues(final double[] doubles, final int[] ints, final boolean[] bools, final Object[] objects)
	{
		this.doubles = doubles;
		this.ints = ints;
		this.bools = bools;
		this.objects = objects;
	}

	/**
	 * Keys that are neither a node nor an edge are rejected here, before any array is touched.
	 */
	private static int indexOf(final Object key)
	{
		if (key instanceof Node2)
		{
			return ((Node2) key).index();
		}
		if (key instanceof Edge)
		{
			return ((Edge) key).index();
		}
		throw new IllegalArgumentException("neither node nor edge: " + key);
	}

	public final Object getObject(final Object key)
	{
		int i = indexOf(key);
		// A boxed number or Boolean is made only when the store is not an Object array.
		if (objects != null)
		{
			return objects[i];
		}
		if (doubles != null)
		{
			return new Double(doubles[i]);
		}
		if (ints != null)
		{
			return new Integer(ints[i]);
		}
		return Boolean.valueOf(bools[i]);
	}

	public final void setObject(final Object key, final Object value)
	{
		int i = indexOf(key);
		if (objects != null)
		{
			objects[i] = value;
		}
		else if (doubles != null)
		{
			// On a number or boolean store, a value of the wrong class throws ClassCastException
			// and a null value throws NullPointerException.
			doubles[i] = ((Number) value).doubleValue();
		}
		else if (ints != null)
		{
			ints[i] = ((Number) value).intValue();
		}
		else
		{
			bools[i] = ((Boolean) value).booleanValue();
		}
	}

	public final double getDouble(final Object key)
	{
		int i = indexOf(key);
		if (doubles != null)
		{
			return doubles[i];
		}
		if (ints != null)
		{
			return ints[i];
		}
		// This is reached only for an Object or boolean store. A Number is converted, while a
		// Boolean, null or any other object reads as 0.
		Object o = getObject(key);
		return o instanceof Number ? ((Number) o).doubleValue() : 0d;
	}

	public final void setDouble(final Object key, final double value)
	{
		int i = indexOf(key);
		if (doubles != null)
		{
			doubles[i] = value;
		}
		else if (ints != null)
		{
			// The cast cuts toward zero, so 2.7 is stored as 2 and -2.7 as -2.
			ints[i] = (int) value;
		}
		else if (objects != null)
		{
			objects[i] = new Double(value);
		}
		else
		{
			throw new UnsupportedOperationException("boolean map");
		}
	}

	public final int getInt(final Object key)
	{
		int i = indexOf(key);
		if (ints != null)
		{
			return ints[i];
		}
		if (doubles != null)
		{
			// Cut toward zero as well: a stored -1.5 reads as -1.
			return (int) doubles[i];
		}
		Object o = getObject(key);
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	public final void setInt(final Object key, final int value)
	{
		int i = indexOf(key);
		if (ints != null)
		{
			ints[i] = value;
		}
		else if (doubles != null)
		{
			doubles[i] = value;
		}
		else if (objects != null)
		{
			objects[i] = new Integer(value);
		}
		else
		{
			throw new UnsupportedOperationException("boolean map");
		}
	}

	public final boolean getBoolean(final Object key)
	{
		int i = indexOf(key);
		if (bools != null)
		{
			return bools[i];
		}
		Object o = getObject(key);
		// Only a stored Boolean true reads as true; numbers and null read as false.
		return o instanceof Boolean && ((Boolean) o).booleanValue();
	}

	public final void setBoolean(final Object key, final boolean value)
	{
		int i = indexOf(key);
		if (bools != null)
		{
			bools[i] = value;
		}
		else if (objects != null)
		{
			objects[i] = Boolean.valueOf(value);
		}
		else
		{
			// Booleans cannot be written into a double or int store, and setDouble and setInt
			// refuse a boolean store in the same way.
			throw new UnsupportedOperationException("number map");
		}
	}

	public final Object getValue(final Object key)
	{
		return getObject(key);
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

	public final int getIndex(final Object key)
	{
		// This does not return the key's position; it reads the stored value as an int.
		return getInt(key);
	}
}
