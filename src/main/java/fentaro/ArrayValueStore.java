/*
 * Gives the shared array storage of ArrayValues the property store type for edges.
 */
package fentaro;

/**
 * Edge map over an array, see ArrayValues.
 */
final class ArrayValueStore extends ArrayValues implements PropertyStore
{
	ArrayValueStore(final double[] doubles, final int[] ints, final boolean[] bools, final Object[] objects)
	{
		super(doubles, ints, bools, objects);
	}
}
