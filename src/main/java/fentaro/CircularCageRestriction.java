/*
 * Confines an organic layout to a circle. Construction prepares two stages: an updater for the
 * circle's bounding square and an elliptical compactor with equal radii. onAttach registers both
 * stages and onDetach removes them. apply configures the shared controller's point force as a ring
 * cage and makes it the active force.
 */
package fentaro;

final class CircularCageRestriction extends OutputRestriction {
	private Updater outerShape;

	private Updater innerShape;

	final double centerX;

	final double radius;

	final double centerY;

	CircularCageRestriction(double centerX, double radius, double centerY) {
		super((byte) 0);
		this.centerX = centerX;
		this.radius = radius;
		this.centerY = centerY;
		// The square is the circle's bounding box, so center (100, 100) with radius 40 gives (60,
		// 60, 80, 80).
		this.outerShape = new RectangleUpdater(
				new Rectangle3(centerX - radius, centerY - radius, radius * 2.0D, radius * 2.0D));
		this.innerShape = new EllipticalCompactor(centerX, centerY, radius, radius);
	}

	@Override
	final void apply(OrganicLayouter layouter1) {
		SteeringForceController controller1 = getOrCreateCage(layouter1);
		double centerX = this.centerX;
		double centerY = this.centerY;
		double radius = this.radius;
		SteeringForceController controller2 = controller1;
		double centerY1 = centerY;
		double centerX1 = centerX;
		// The radius is checked only here, so construction accepts any value and the failure
		// appears when the restriction is applied.
		if (radius <= 0.0D) {
			throw new IllegalArgumentException("Radius must be > 0");
		}
		// The margin is a third of the radius clamped to [10, 50]: radius 90 gives 30, radius 12
		// gives 10 and radius 300 gives 50.
		double min = Math.max(10.0D, Math.min(50.0D, radius / 3.0D));
		controller2.pointForce.center = new DefaultVector3(centerX1, centerY1, 0.0D);
		// The outer ring edge lies one margin beyond the circle, and the inner radius equals the
		// margin.
		controller2.pointForce.outerRadius = radius + min;
		controller2.pointForce.innerRadius = min;
		ObstacleShape shape1;
		(shape1 = new ObstacleShape(controller2.pointForce, ObstacleShape.CAGE, 1.0D)).strength = 1.0D;
		controller2.activeForce = shape1;
	}

	@Override
	final void onAttach(OrganicLayouter layouter1) {
		layouter1.addInitialStage(this.outerShape);
		layouter1.addFinalStage(this.innerShape);
	}

	@Override
	final void onDetach(OrganicLayouter layouter1) {
		layouter1.removeInitialStage(this.outerShape);
		layouter1.removeFinalStage(this.innerShape);
	}

	@Override
	public final String toString() {
		return (new StringBuilder("Circular Cage OutputRestriction center x:")).append(this.centerX)
				.append(" center y:").append(this.centerY).append(" radius:").append(this.radius).toString();
	}
}
