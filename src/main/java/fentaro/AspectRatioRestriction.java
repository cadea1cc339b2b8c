/*
 * Steers an organic layout toward a width-to-height ratio: it finds or creates the layouter's
 * shared steering controller, sets the target ratio on that controller's rectangular force and
 * makes the force the active obstacle.
 */
package fentaro;

final class AspectRatioRestriction extends OutputRestriction {
	final double ratio;

	AspectRatioRestriction(double ratio) {
		super((byte) 0);
		this.ratio = ratio;
	}

	@Override
	final void apply(OrganicLayouter layouter) {
		SteeringForceController controller1 = getOrCreateCage(layouter);
		double ratio = this.ratio;
		SteeringForceController controller2 = controller1;
		controller1.rectangularForce.ratio = ratio;
		ObstacleShape shape1;
		(shape1 = new ObstacleShape(controller2.rectangularForce, ObstacleShape.ASPECT_RATIO, 1000.0D)).strength = 0.1D;
		// This overwrites whatever force an earlier restriction made active on the same
		// controller.
		controller2.activeForce = shape1;
	}

	@Override
	public final String toString() {
		return (new StringBuilder("Aspect Ratio OutputRestriction ")).append(this.ratio).toString();
	}
}
