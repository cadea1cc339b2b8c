/*
 * Base class for layout restrictions that configure an OrganicLayouter's steering. apply sets the
 * force to use, while onAttach and onDetach, empty here, let a subclass add and remove its own
 * layout stages. Every subclass reaches one shared SteeringForceController through
 * getOrCreateCage, so the last restriction applied decides the active force.
 */
package fentaro;

import java.util.Collections;
import java.util.Iterator;

public abstract class OutputRestriction {
	public static final OutputRestriction NONE = new NoRestriction();

	abstract void apply(OrganicLayouter layouter);

	void onAttach(OrganicLayouter layouter1) {
	}

	void onDetach(OrganicLayouter layouter1) {
	}

	/**
	 * Returns the first SteeringForceController among the layouter's forces. Only when none exists
	 * does it create and add one, so repeated calls share a single controller.
	 */
	static SteeringForceController getOrCreateCage(OrganicLayouter layouter1) {
		for (Iterator iterator = Collections.unmodifiableList(layouter1.forces).iterator(); iterator.hasNext();) {
			Force force1 = (Force) iterator.next();
			if (force1 instanceof SteeringForceController) {
				return (SteeringForceController) force1;
			}
		}
		SteeringForceController controller1 = new SteeringForceController();
		layouter1.addForce(controller1);
		return controller1;
	}

	private static OutputRestriction rectangular(double x, double y, double width, double height) {
		return new RectangularCageRestriction(x, y, width, height);
	}

	private static OutputRestriction circular(double centerX, double centerY, double radius) {
		// The constructor takes radius before centerY, so the arguments are reordered here.
		return new CircularCageRestriction(centerX, radius, centerY);
	}

	private static OutputRestriction elliptical(double x, double y, double width, double height) {
		return new EllipticalCageRestriction(x, y, width, height);
	}

	private static OutputRestriction aspectRatio(double ratio) {
		return new AspectRatioRestriction(ratio);
	}

	private OutputRestriction() {
	}

	/**
	 * Subclasses are built through this constructor; its byte argument is ignored.
	 */
	OutputRestriction(byte marker) {
		this();
	}
}
