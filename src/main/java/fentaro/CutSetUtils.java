/*
 * Turns plain objects into PropertyReaders. Six factories with different names all return
 * ConstantProviders.constant for a value, the Map overload wraps a map in MapReader, and
 * predecessorReader looks up edges in an array by node index.
 */
package fentaro;

import java.util.Map;

/**
 * Data providers made from plain objects: the same value for every key (graph-wide data such as
 * a grid or a settings object), the entries of a map, or the predecessor edges of a search.
 */
public final class CutSetUtils
{
	private CutSetUtils()
	{
	}

	public static PropertyReader constantReader(final Object value)
	{
		// constantReader, createWeights, cutSetOf, providerFor, wrapPartition and wrap(Object) all
		// do the same thing.
		return ConstantProviders.constant(value);
	}

	public static PropertyReader createWeights(final Object value)
	{
		return ConstantProviders.constant(value);
	}

	public static PropertyReader cutSetOf(final Object value)
	{
		return ConstantProviders.constant(value);
	}

	public static PropertyReader providerFor(final Object value)
	{
		return ConstantProviders.constant(value);
	}

	public static PropertyReader wrapPartition(final Object value)
	{
		return ConstantProviders.constant(value);
	}

	public static PropertyReader wrap(final Object value)
	{
		// Overloads are chosen by static type, so a Map passed as an Object lands here and the
		// whole map becomes the value for every key.
		return ConstantProviders.constant(value);
	}

	// The map's value for each key.
	public static PropertyReader wrap(final Map map)
	{
		return new MapReader(map);
	}

	// For a node, preds[node.index()] (the edge it was reached by).
	public static PropertyReader predecessorReader(final Edge[] preds)
	{
		return new PropertyReader()
		{
			public Object getValue(final Object key)
			{
				// Keys must be Node2 whose index fits preds; any other key throws
				// ClassCastException.
				return preds[((Node2) key).index()];
			}

			public int getInt(final Object key)
			{
				throw new UnsupportedOperationException();
			}

			public double getDouble(final Object key)
			{
				throw new UnsupportedOperationException();
			}

			public boolean getBoolean(final Object key)
			{
				// Example: if preds[2] is null for the start node, getBoolean on node 2 is false,
				// while it is true on any node that was reached by an edge.
				return getValue(key) != null;
			}
		};
	}

	static final class MapReader implements PropertyReader
	{
		private final Map map;

		MapReader(final Map map)
		{
			this.map = map;
		}

		public Object getValue(final Object key)
		{
			return map.get(key);
		}

		public int getInt(final Object key)
		{
			Object o = map.get(key);
			// Missing keys and non-number values give 0. An Integer 5 reads as 5 here and as 5.0
			// through getDouble, and a Double 2.7 truncates to 2.
			return o instanceof Number ? ((Number) o).intValue() : 0;
		}

		public double getDouble(final Object key)
		{
			Object o = map.get(key);
			return o instanceof Number ? ((Number) o).doubleValue() : 0d;
		}

		public boolean getBoolean(final Object key)
		{
			Object o = map.get(key);
			// Only a Boolean true gives true; the String true and missing keys give false.
			return o instanceof Boolean && ((Boolean) o).booleanValue();
		}
	}
}
