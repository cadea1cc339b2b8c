/*
 * Turns steering off by clearing the active force of the layouter's shared steering controller,
 * creating that controller if the layouter has none.
 */
package fentaro;

final class NoRestriction extends OutputRestriction {
	NoRestriction() {
		super((byte) 0);
	}

	@Override
	final void apply(OrganicLayouter layouter) {
		getOrCreateCage(layouter).activeForce = null;
	}

	@Override
	public final String toString() {
		return "OutputRestriction.NONE";
	}
}
