/*
 * Immutable record: the constructor stores the values unchecked, so keeping valid type codes and a
 * nonnegative distance is up to the caller.
 */
package fentaro;

/**
 * A user layer constraint of one node towards the node with targetKey. type 0: both on one layer;
 * -1: the node at least distance layers above the target; 1: at least distance layers below it;
 * 2: the node on the first layer; -2: on the last layer. weight says how strongly the distance is
 * kept short.
 */
final class LayerConstraint
{
	final byte type;
	final Object targetKey;
	final int distance;
	final double weight;

	LayerConstraint(final byte type, final Object targetKey, final int distance, final double weight)
	{
		this.type = type;
		this.targetKey = targetKey;
		this.distance = distance;
		this.weight = weight;
	}
}
