/*
 * Maps Line3 keys to values in a private hash map; acceptsKey admits only Line3 instances, and get
 * yields null for a key never put.
 */
package fentaro;

import java.util.HashMap;

final class LineValueMap extends BooleanPredicate {
	private HashMap map;

	public LineValueMap() {

		map = new HashMap();
	}

	// accept only objects that belong to the key set
	@Override
	public final boolean acceptsKey(Object key) {
		if (key instanceof Line3) {
			return true;
		}
		return false;
	}

	@Override
	public final Object get(Object key) {

		return (map.get(key));
	}

	public final void put(Line3 key, Object value) {
		map.put(key, value);
	}
}
