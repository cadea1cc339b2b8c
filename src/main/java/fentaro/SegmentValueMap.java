/*
 * Maps Segment4 keys to values in a hash map; acceptsKey admits only Segment4 instances, and keys
 * match by identity, since Segment4 does not override equals.
 */
package fentaro;

import java.util.HashMap;

final class SegmentValueMap extends BooleanPredicate {
	private HashMap map;

	public SegmentValueMap() {

		map = new HashMap();
	}

	// accept only objects that belong to the key set
	@Override
	public final boolean acceptsKey(Object key) {
		if (key instanceof Segment4) {
			return true;
		}
		return false;
	}

	@Override
	public final Object get(Object key) {

		return (map.get(key));
	}

	public final void put(Segment4 key, Object value) {
		map.put(key, value);
	}
}
