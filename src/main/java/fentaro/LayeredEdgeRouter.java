/*
 * Static helper only: the private constructor prevents instances, and portToSide maps constraint
 * sides onto 0 to 3.
 */
package fentaro;

/**
 * Side numbering of the layered edge routing: the sides of a node counted clockwise as quarter
 * turns, 0 north, 1 east, 2 south, 3 west.
 */
final class LayeredEdgeRouter {

	private LayeredEdgeRouter() {
	}

	/**
	 * The side index of a port constraint side (Constraint.NORTH, EAST, SOUTH, WEST); a side
	 * that is not one of these (ANY) gives defaultSide.
	 */
	static int portToSide(int side, int defaultSide) {
		// Example: Constraint.EAST gives 1, while ANY with defaultSide 2 gives 2.
		switch (side) {
		case Constraint.NORTH:
			return 0;
		case Constraint.EAST:
			return 1;
		case Constraint.SOUTH:
			return 2;
		case Constraint.WEST:
			return 3;
		default:
			return defaultSide;
		}
	}
}
