/*
 * Hands out a fresh NodeMap from Containers.newObjectMap, with no graph attached.
 */
package fentaro;

/**
 * Node maps that are not registered with a graph; see Containers.
 */
public final class NodeMaps
{
	private NodeMaps()
	{
	}

	public static NodeMap nodeMap()
	{
		return Containers.newObjectMap();
	}
}
