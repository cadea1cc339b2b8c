/*
 * Sets only the z component of the given vector, to minus the node's z times progress raised to
 * scale, e.g. z 10, progress 0.5 and scale 2 give -2.5; create picks the pinned subclass when
 * rigid.
 */
package fentaro;

class ForceApplier implements Force {
	private int scale = 1;

	private static ForceApplier create(boolean rigid) {
		if (rigid) {
			return new PinnedForceApplier();
		} else {
			return new ForceApplier();
		}
	}

	@Override
	public Vector3 apply(LayoutNode2 node2, SolverContext solverContext, MutableVector3 mutableVector3) {
		double dz = -node2.getPosition().getZ() * MathHelper.power(solverContext.progress, scale);
		mutableVector3.setZ(dz);
		return mutableVector3;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getScale() {
		return scale;
	}
}
