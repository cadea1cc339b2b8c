/*
 * Gives the shared array storage of ArrayValues the node map type.
 */
package fentaro;

/**
 * Node map over an array, see ArrayValues.
 */
final class ArrayValueMap extends ArrayValues implements NodeMap
{
	ArrayValueMap(final double[] doubles, final int[] ints, final boolean[] bools, final Object[] objects)
	{
		super(doubles, ints, bools, objects);
	}
}
