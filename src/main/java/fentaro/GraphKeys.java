/*
 * Two string keys naming the data providers that lead from a copy's nodes and edges to the
 * originals.
 */
package fentaro;

/**
 * Data provider keys mapping the nodes and edges of a graph copy to the originals.
 */
public interface GraphKeys
{
	public static final Object NODE_ORIGINAL = "GraphKeys.NODE_ORIGINAL";
	public static final Object EDGE_ORIGINAL = "GraphKeys.EDGE_ORIGINAL";
}
