/*
 * Stores values in a HashMap keyed by Face and reads them back by any key object. The typed
 * setters box their argument before storing it. The typed getters unbox the stored wrapper and
 * return false, 0.0 or 0 when the key has no entry.
 */
package fentaro;

import java.util.HashMap;

public final class DataMap implements DataProvider {
	HashMap values;

	public DataMap() {
		this.values = new HashMap();
	}

	@Override
	public final void set(Face k, Object v) {
		this.values.put(k, v);
	}

	@Override
	public final Object get(Object k) {
		return this.values.get(k);
	}

	@Override
	public final void setBoolean(Face k, boolean v) {
		this.values.put(k, v ? Boolean.TRUE : Boolean.FALSE);
	}

	@Override
	public final boolean getBoolean(Object k) {
		// A present value must have been stored as the matching wrapper type, since the cast that
		// follows fails on any other type.
		Object v = this.values.get(k);
		if (v == null) {
			return false;
		}
		return ((Boolean)v).booleanValue();
	}

	@Override
	public final void setDouble(Face k, double v) {
		this.values.put(k, new Double(v));
	}

	@Override
	public final double getDouble(Object k) {
		Object v = this.values.get(k);
		if (v == null) {
			return 0.;
		}
		return ((Double)v).doubleValue();
	}

	@Override
	public final void setInt(Face k, int v) {
		this.values.put(k, new Integer(v));
	}

	@Override
	public final int getInt(Object k) {
		Object v = this.values.get(k);
		if (v == null) {
			return 0;
		}
		return ((Integer)v).intValue();
	}

	private void clear() {
		this.values.clear();
	}
}
