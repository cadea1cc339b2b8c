/*
 * The interface holds only this key, and data is looked up under the same object.
 */
package fentaro;

/**
 * Data provider key marking nodes that the orthogonal sweep treats as points.
 */
public interface SweeplineKeys
{
	public static final Object POINT_NODE_KEY = "SweeplineKeys.POINT_NODE_KEY";
}
