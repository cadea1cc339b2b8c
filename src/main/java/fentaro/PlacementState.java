/*
 * Immutable triple that locates a label on an edge path. toString shows the flipped flag only when
 * it is set, e.g. PlacementState[2, 0.5, flipped].
 */
package fentaro;

/**
 * Model parameter of a label along an edge path: the index of the segment, the fraction of the
 * way along it, and whether the label lies on the other side of the path.
 */
final class PlacementState {
	final int index;
	final double fraction;
	final boolean flipped;

	PlacementState(final int index, final double fraction, final boolean flipped) {
		this.index = index;
		this.fraction = fraction;
		this.flipped = flipped;
	}

	@Override
	public final String toString() {
		return "PlacementState[" + index + ", " + fraction + (flipped ? ", flipped]" : "]");
	}
}
