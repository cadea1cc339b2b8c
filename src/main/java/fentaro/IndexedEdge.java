/*
 * Pairs an integer index with a Bounds3 and returns that Bounds3 as its shape bounds.
 */
package fentaro;

final class IndexedEdge implements Shape2 {
	int index;

	Bounds3 target;

	IndexedEdge(int index, Bounds3 target) {
		this.index = index;
		this.target = target;
	}

	@Override
	public final Bounds3 getBounds() {
		return this.target;
	}
}
