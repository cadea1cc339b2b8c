/*
 * Builds node maps and property stores that stand alone. The from* and flagsFrom* factories pass
 * the given array as the only non-null argument, and that position decides whether values are read
 * as doubles, ints, booleans or objects. Every other factory returns a new hash-backed map or
 * store. Many names are aliases, and every call creates a new, independent object.
 */
package fentaro;

/**
 * Factories for node and edge maps that are not registered with a graph. The from* maps wrap the
 * given array, indexed by the node or edge index; the others keep their values in a hash map.
 */
public final class Containers
{
	private Containers()
	{
	}

	public static NodeMap newObjectMap()
	{
		return new HashValueMap();
	}

	public static NodeMap createNodeMap()
	{
		return new HashValueMap();
	}

	public static NodeMap createNodeMap(final int[] values)
	{
		// Same as fromInts; the overloads on the array type choose the matching from* factory.
		return fromInts(values);
	}

	public static NodeMap createNodeMap(final double[] values)
	{
		return fromDoubles(values);
	}

	public static NodeMap fromDoubles(final double[] values)
	{
		// The argument slot that receives the array sets its value type, in the order doubles,
		// ints, booleans, objects; the other three slots stay null.
		return new ArrayValueMap(values, null, null, null);
	}

	public static NodeMap fromInts(final int[] values)
	{
		return new ArrayValueMap(null, values, null, null);
	}

	public static NodeMap fromBooleans(final boolean[] values)
	{
		return new ArrayValueMap(null, null, values, null);
	}

	public static NodeMap fromObjects(final Object[] values)
	{
		return new ArrayValueMap(null, null, null, values);
	}

	public static PropertyStore newFlagMap()
	{
		// newFlagMap, newEdgeMap, createEdgeMap(), newPropertyStore, newPropertyMap and
		// createHashMap each return a new, empty HashValueStore.
		return new HashValueStore();
	}

	public static PropertyStore newEdgeMap()
	{
		return new HashValueStore();
	}

	public static PropertyStore createEdgeMap()
	{
		return new HashValueStore();
	}

	public static PropertyStore createEdgeMap(final boolean[] values)
	{
		return flagsFromBooleans(values);
	}

	public static PropertyStore newPropertyStore()
	{
		return new HashValueStore();
	}

	public static PropertyStore newPropertyMap()
	{
		return new HashValueStore();
	}

	public static PropertyStore createHashMap()
	{
		return new HashValueStore();
	}

	public static PropertyStore flagsFromDoubles(final double[] values)
	{
		// Uses the same argument order as ArrayValueMap above; createEdgeMap(boolean[]) goes
		// through flagsFromBooleans.
		return new ArrayValueStore(values, null, null, null);
	}

	public static PropertyStore flagsFromInts(final int[] values)
	{
		return new ArrayValueStore(null, values, null, null);
	}

	public static PropertyStore flagsFromBooleans(final boolean[] values)
	{
		return new ArrayValueStore(null, null, values, null);
	}

	public static PropertyStore flagsFromObjects(final Object[] values)
	{
		return new ArrayValueStore(null, null, null, values);
	}
}
