/*
 * Implements push and decrease-key on a binary min-heap of reusable entries. Each entry's slot is
 * written into its heapIndex, so decreaseKey finds the entry without searching.
 */
package fentaro;

/**
 * Min-heap of NodeHeapEntry keyed by distance, stored from slot 1 like BinaryHeap2: the parent of
 * i is i/2, its children are 2i and 2i+1, and each entry's heapIndex follows its slot. The entries
 * are reused, so pushing sets the key of the given entry.
 */
final class NodeHeap {
	NodeHeapEntry[] entries;

	int size;
	private int capacity;

	NodeHeap(int capacity) {
		// Slot 0 is the siftUp sentinel, and one slot past size is used when sinking an entry.
		entries = new NodeHeapEntry[capacity + 2];
		size = 0;
		this.capacity = capacity;
	}

	final void push(int key, NodeHeapEntry entry) {
		// Grows by 1024 slots when full, e.g. capacity 10 becomes 1034 with an array of 1036,
		// keeping the two extra slots.
		if (size == capacity) {
			capacity += 1024;
			NodeHeapEntry[] grown = new NodeHeapEntry[capacity + 2];
			System.arraycopy(entries, 0, grown, 0, entries.length);
			entries = grown;
		}
		size++;
		entry.distance = key;
		siftUp(size, entry);
	}

	/**
	 * Moves entry from slot index toward the root while its parent has a larger distance.
	 */
	final void siftUp(int index, NodeHeapEntry entry) {
		// The entry in slot 0 stops the loop at the root without a bounds check: at index 1, k is
		// 0, and parent.distance > entry.distance is false.
		entries[0] = entry;
		// Example: an entry in slot 5 is compared with slot 2, then slot 1, and each larger parent
		// moves down one level.
		int k = index >> 1;
		NodeHeapEntry parent = entries[k];

		// Strict comparison, so an entry equal to its parent stops; on ties, older entries stay
		// nearer the root.
		while (parent.distance > entry.distance) {
			entries[index] = parent;
			parent.heapIndex = index;
			index = k;
			k >>= 1;
			parent = entries[k];
		}

		entries[index] = entry;
		entry.heapIndex = index;
		// Clears the sentinel, so slot 0 does not keep the entry reachable.
		entries[0] = null;
	}

	/**
	 * Only moves toward the root, so key must not exceed the entry's distance.
	 */
	final void decreaseKey(NodeHeapEntry entry, int key) {
		entry.distance = key;
		siftUp(entry.heapIndex, entry);
	}
}
