/*
 * Applies the base z force, then for pinned nodes scales the vector by a factor that defaults to
 * 1.
 */
package fentaro;

public final class PinnedForceApplier
		extends ForceApplier {
	private double force = 1;

	private double getForce() {
		return force;
	}

	private void setForce(double force) {
		this.force = force;
	}

	@Override
	public final Vector3 apply(LayoutNode2 node2, SolverContext solverContext, MutableVector3 mutableVector3) {
		super.apply(node2, solverContext, mutableVector3);
		if (node2.isPinned()) {
			mutableVector3.scale(force);
		}
		return mutableVector3;
	}
}
