/*
 * Static shortcuts with no instances: createNodeMap returns a fresh NodeValueMap, and fromBooleans
 * hands the array to Containers.fromBooleans.
 */
package fentaro;

/**
 * Node maps that are not registered with a graph; see Containers.
 */
public final class MapFactory
{
	private MapFactory()
	{
	}

	public static NodeValueMap createNodeMap()
	{
		return new NodeValueMap();
	}

	public static NodeMap fromBooleans(final boolean[] values)
	{
		return Containers.fromBooleans(values);
	}
}
