/*
 * Answers scope-key lookups while bends are nodes: a key found in the converter's bendToEdge map
 * is looked up under its original edge in keyOverride, any other key is passed through unchanged.
 */
package fentaro;

/**
 * The scope key while bends are nodes: every edge of a split chain answers as its original edge.
 */
final class KeyHandler implements PropertyReader {
	final BendConverter converter;

	KeyHandler(BendConverter converter) {
		this.converter = converter;
	}

	@Override
	public final Object getValue(Object key) {
		Edge original = (Edge) converter.bendToEdge.get(key);
		if (original == null) {
			return converter.keyOverride.getValue(key);
		}
		return converter.keyOverride.getValue(original);
	}

	@Override
	public final int getInt(Object key) {
		Object v = getValue(key);
		// Values that are no Number, null included, read as 0; getBoolean likewise reads anything
		// but a Boolean as false.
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
