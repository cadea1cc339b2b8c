/*
 * Reads source port constraints for a graph whose bends became nodes. Keys found in bendToEdge are
 * chain parts and look up their original edge; other keys go to sourceOverride as they are. The
 * typed getters convert the value, giving 0 or false when it has the wrong type.
 */
package fentaro;

/**
 * Source port constraints while bends are nodes: the first edge of a split chain has the constraint of its original edge, the others none.
 */
final class StartPortHandler implements PropertyReader {
	final BendConverter converter;

	StartPortHandler(BendConverter converter) {
		this.converter = converter;
	}

	@Override
	public final Object getValue(Object key) {
		Edge original = (Edge) converter.bendToEdge.get(key);
		if (original == null) {
			return converter.sourceOverride.getValue(key);
		}
		// Only the part that starts at the original source node keeps the constraint; later parts
		// start at bend nodes and get null.
		return ((Edge) key).source() == original.source() ? converter.sourceOverride.getValue(original) : null;
	}

	@Override
	public final int getInt(Object key) {
		Object v = getValue(key);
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
