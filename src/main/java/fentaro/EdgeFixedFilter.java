/*
 * Edge predicate that answers false for every edge; the layout uses it as its default edge cost.
 */
package fentaro;

final class EdgeFixedFilter extends BooleanPredicate {

	final UpwardFlowLayout owner;

	private EdgeFixedFilter(UpwardFlowLayout instance) {
		owner = instance;
	}

	@Override
	public final boolean getBoolean(Object edge) {
		return false;
	}

	EdgeFixedFilter(UpwardFlowLayout instance, byte marker) {
		this(instance);
	}
}
