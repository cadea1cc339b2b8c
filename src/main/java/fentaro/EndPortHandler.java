/*
 * Answers target port queries on a graph whose bends were turned into nodes, sending a split piece
 * to the edge it came from.
 */
package fentaro;

/**
 * Target port constraints while bends are nodes: the last edge of a split chain has the constraint of its original edge, the others none.
 */
final class EndPortHandler implements PropertyReader {
	final BendConverter converter;

	EndPortHandler(BendConverter converter) {
		this.converter = converter;
	}

	@Override
	public final Object getValue(Object key) {
		Edge original = (Edge) converter.bendToEdge.get(key);
		// A key that is not a split piece keeps its own constraint.
		if (original == null) {
			return converter.targetOverride.getValue(key);
		}
		// The last piece is the one whose target equals the original's target.
		return ((Edge) key).target() == original.target() ? converter.targetOverride.getValue(original) : null;
	}

	@Override
	public final int getInt(Object key) {
		Object v = getValue(key);
		// Values of another type, and null, read as 0.
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	@Override
	public final double getDouble(Object key) {
		Object v = getValue(key);
		return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
	}

	@Override
	public final boolean getBoolean(Object key) {
		Object v = getValue(key);
		return v instanceof Boolean && ((Boolean) v).booleanValue();
	}
}
