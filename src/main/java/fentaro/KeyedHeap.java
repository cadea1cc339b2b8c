package fentaro;

/**An open collection model based on the heap data structure.
 * The heap node of each value is stored through the index function
 * and read back through the key function.
 */

public final class KeyedHeap {
	/**Reads the heap node stored for a value.*/
	public PropertyReader keyFunction;
	
	/**Stores the heap node for a value.*/
	private PropertyWriter index;
	
	/**The heap.*/
	public BinaryHeap2 heap;
	
	/**
	 * @param capacity initial capacity of the heap.
	 */
	public KeyedHeap(int capacity, PropertyReader keyFunction, PropertyWriter index) {
		this.keyFunction = keyFunction;
		this.index = index;
		heap = new BinaryHeap2(capacity);
	}
	
	/**
	 * Adds a value with the given key.
	 * @param newValue the new value
	 * @param key the key assigned to the new value.
	 */
	public final void add(Object newValue, int key) {
		HeapNode node = heap.insert(key, newValue);
		// The heap node must be stored, because update, keyOf and remove read it back through
		// keyFunction.
		index.put(newValue, node);
	}
	
	private void decreaseKey(Object value, int key) {
		HeapNode node = (HeapNode) keyFunction.getValue(value);
		heap.decreaseKey(node, key);
	}
	
	private void increaseKey(Object value, int key) {
		HeapNode node = (HeapNode) keyFunction.getValue(value);
		heap.increaseKey(node, key);
	}
	
	public final void update(Object value, int key) {
		HeapNode node = (HeapNode) keyFunction.getValue(value);
		heap.updateKey(node, key);
	}
	
	/**
	 * The heap must not be empty, since nodes[1] is read without a check.
	 */
	public final Object poll() {
		HeapNode node = heap.nodes[1];
		heap.remove(node);
		Object value = node.value;
		// Clearing the stored node makes contains return false for this value.
		index.put(value, null);
		return value;
	}
	
	private Object peekValue() {
		return heap.nodes[1].value;
	}
	
	private int peekKey() {
		return heap.nodes[1].key;
	}
	
	public final boolean contains(Object value) {
		// A value counts as present exactly while a heap node is stored for it.
		if (keyFunction.getValue(value) != null) return true;
		else return false;
	}
	
	private boolean isEmpty() {
		return heap.isEmpty();
	}
	
	private int size() {
		return heap.size;
	}
	
	public final int keyOf(Object value) {
		return ((HeapNode) keyFunction.getValue(value)).key;
	}
	
	public final void remove(Object value) {
		HeapNode node = (HeapNode) keyFunction.getValue(value);
		this.heap.remove(node);
		this.index.put(value, null);
	}
	
	private void drain() {
		while (!heap.isEmpty()) {
			this.poll();
		}
		heap.clear();
	}
	
	private void dispose() {
		keyFunction = null;
		index = null;
		heap = null;
	}

}
