/*
 * Weighs an edge 1000 when the owner's current edgeCost holds for it and 1 otherwise, reading
 * edgeCost on each call.
 */
package fentaro;

final class EdgePriorityFunction extends NullStore {

	final UpwardFlowLayout owner;

	private EdgePriorityFunction(UpwardFlowLayout instance) {
		owner = instance;
	}

	@Override
	public final int getInt(Object element) {
		if (owner.edgeCost.getBoolean(element))
			return 1000;
		else
			return 1;
	}

	EdgePriorityFunction(UpwardFlowLayout instance, byte marker) {
		this(instance);
	}
}
