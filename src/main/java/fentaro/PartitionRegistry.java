/*
 * Holds a shared base object and a mutable key-to-partition map that code in the package fills
 * directly.
 */
package fentaro;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the layered partitions that GraphPartitioner stores, one per key; a later partition under
 * the same key replaces the earlier one. base is handed to every partition stored here.
 */
final class PartitionRegistry {
	final Object base;
	final Map<Object, LayerPartition> partitions = new HashMap<Object, LayerPartition>();

	PartitionRegistry(Object base) {
		this.base = base;
	}
}
