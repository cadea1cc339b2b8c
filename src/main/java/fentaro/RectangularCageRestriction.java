/*
 * Confines an organic layout to a rectangle. apply configures the shared controller's rectangle
 * force as an enlarged cage with a margin and makes it active. A single rectangle updater is added
 * as both an initial and a final stage on attach, and removed from both on detach.
 */
package fentaro;

final class RectangularCageRestriction extends OutputRestriction {
	private Updater cageShape;

	final double x;

	final double y;

	final double width;

	final double height;

	RectangularCageRestriction(double x, double y, double width, double height) {
		super((byte) 0);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.cageShape = new RectangleUpdater(new Rectangle3(x, y, width, height));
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
			// The margin is a third of the shorter side clamped to [10, 50]; 300 by 120 gives 40,
			// and any shorter side of 30 or less gives 10.
			double min = Math.max(10.0D, Math.min(50.0D, Math.min(width1, height) / 3.0D));
			// The force's rectangle grows by the margin on each side, so (0, 0, 300, 120) with
			// margin 40 becomes (-40, -40, 380, 200).
			controller2.rectangleForce.setBounds(x1 - min, y1 - min, width1 + 2.0D * min, height + 2.0D * min);
			controller2.rectangleForce.margin = min;
			ObstacleShape shape1;
			(shape1 = new ObstacleShape(controller2.rectangleForce, ObstacleShape.CAGE, 1.0D)).strength = 1.0D;
			controller2.activeForce = shape1;
		} else {
			// Non-positive sizes are rejected only when the restriction is applied, so
			// construction never fails on them.
			throw new IllegalArgumentException("Width and height must be > 0");
		}
	}

	@Override
	final void onAttach(OrganicLayouter layouter1) {
		// One instance serves both stages, unlike the circular and elliptical cages, which use
		// separate outer and inner updaters.
		layouter1.addInitialStage(this.cageShape);
		layouter1.addFinalStage(this.cageShape);
	}

	@Override
	final void onDetach(OrganicLayouter layouter1) {
		layouter1.removeInitialStage(this.cageShape);
		layouter1.removeFinalStage(this.cageShape);
	}

	@Override
	public final String toString() {
		return (new StringBuilder("Rectangular Cage OutputRestriction x:")).append(this.x).append(" y:").append(this.y)
				.append(" w:").append(this.width).append(" h:").append(this.height).toString();
	}
}
