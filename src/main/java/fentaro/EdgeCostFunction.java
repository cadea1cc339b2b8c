/*
 * Reads each edge's type as its state in the owner's edgeStates, so those states must be set
 * first.
 */
package fentaro;

final class EdgeCostFunction extends BooleanPredicate {

	final UpwardFlowLayout owner;

	private EdgeCostFunction(UpwardFlowLayout instance) {
		owner = instance;
	}

	@Override
	public final int getInt(Object edge) {
		return owner.edgeStates.getEdgeState((Edge) edge);
	}

	EdgeCostFunction(UpwardFlowLayout instance, byte marker) {
		this(instance);
	}
}
