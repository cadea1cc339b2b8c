/*
 * Confines an organic layout to an ellipse given by its bounding box. Construction prepares a
 * rectangle updater for that box and an elliptical compactor centered in it. onAttach and onDetach
 * add these to, and remove them from, the layouter's initial and final stages. apply sets up the
 * shared controller's inner-rectangle force as the active cage.
 */
package fentaro;

final class EllipticalCageRestriction extends OutputRestriction {
	private Updater outerShape;

	private Updater innerShape;

	final double x;

	final double y;

	final double width;

	final double height;

	EllipticalCageRestriction(double x, double y, double width, double height) {
		super((byte) 0);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.outerShape = new RectangleUpdater(new Rectangle3(x, y, width, height));
		// The center and semi-axes come from the box, so (0, 0, 200, 100) gives center (100, 50)
		// with radii 100 and 50.
		this.innerShape = new EllipticalCompactor(x + width * 0.5D, y + height * 0.5D, width * 0.5D, height * 0.5D);
	}

	@Override
	final void apply(OrganicLayouter layouter1) {
		SteeringForceController controller1 = getOrCreateCage(layouter1);
		double x = this.x;
		double y = this.y;
		double width = this.width;
		double height = this.height;
		double width1 = width;
		double y1 = y;
		double x1 = x;
		SteeringForceController controller2 = controller1;
		if (!(width1 <= 0.0D) && !(height <= 0.0D)) {
			// The margin is a third of the smaller side clamped to [10, 50]; width 200 and height
			// 90 give 30.
			double min = Math.max(10.0D, Math.min(50.0D, Math.min(width1 / 3.0D, height / 3.0D)));
			controller2.innerRectangleForce.margin = min;
			controller2.innerRectangleForce.center = new DefaultVector3(x1 + width1 * 0.5D, y1 + height * 0.5D, 0.0D);
			// The half extents shrink by the margin, so 200 by 90 with margin 30 yields 70 and 15.
			controller2.innerRectangleForce.halfWidth = width1 * 0.5D - min;
			controller2.innerRectangleForce.halfHeight = height * 0.5D - min;
			ObstacleShape shape1;
			(shape1 = new ObstacleShape(controller2.innerRectangleForce, ObstacleShape.CAGE, 1.0D)).strength = 1.0D;
			controller2.activeForce = shape1;
		} else {
			// Non-positive sizes are rejected only when the restriction is applied, not at
			// construction.
			throw new IllegalArgumentException("width and height must be > 0");
		}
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
		return (new StringBuilder("Elliptical Cage OutputRestriction x:")).append(this.x).append(" y:").append(this.y)
				.append(" width:").append(this.width).append(" height:").append(this.height).toString();
	}
}
