/*
 * Subclasses supply one getInt(Edge). The PropertyReader accessors cast the key to Edge and derive
 * the rest: a boxed Integer, a widened double, and true for nonzero. A key that is not an Edge
 * throws ClassCastException.
 */
package fentaro;

/**
 * An int per edge, read through the PropertyReader names as well.
 */
public abstract class EdgeIndexFunction implements PropertyReader {

	public abstract int getInt(Edge e);

	@Override
	public final int getInt(Object key) {
		return getInt((Edge) key);
	}

	@Override
	public final Object getValue(Object key) {
		return Integer.valueOf(getInt((Edge) key));
	}

	@Override
	public final double getDouble(Object key) {
		return getInt((Edge) key);
	}

	@Override
	public final boolean getBoolean(Object key) {
		return getInt((Edge) key) != 0;
	}
}
