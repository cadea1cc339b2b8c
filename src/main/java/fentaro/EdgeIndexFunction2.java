/*
 * Nothing is copied: every read asks the EdgeRotation, so later state changes show up at once, and
 * unset edges read 0.
 */
package fentaro;

/**
 * The state of each edge in an orientation (0 while the edge has no direction yet).
 */
final class EdgeIndexFunction2 extends EdgeIndexFunction {
	final EdgeRotation rotation;

	EdgeIndexFunction2(EdgeRotation rotation) {
		this.rotation = rotation;
	}

	@Override
	public final int getInt(Edge e) {
		return rotation.getEdgeState(e);
	}
}
