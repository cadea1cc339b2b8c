/*
 * Keeps HeapNode entries as a 1-based binary min-heap on key. Each node's index always names its
 * current slot, so remove and the key updates can start at the node itself. insert places a node
 * at the end and sifts it up. remove fills the gap with the last node and sifts it in whichever
 * direction its key requires.
 */
package fentaro;

public final class BinaryHeap2 {
	HeapNode[] nodes;
	
	int size;
	private int capacity;
	
	public BinaryHeap2(int capacity) {
		// Length capacity+2 reserves slot 0 for the siftUp sentinel and slot capacity+1 for
		// siftDown's copy of the last node when the heap is full.
		nodes = new HeapNode[capacity+2];
		size = 0;
		this.capacity = capacity;
	}
	
	/**
	 * Growth happens before size is raised, so a full heap of capacity 4 becomes 1028 slots long
	 * before the fifth node goes into slot 5.
	 */
	public final HeapNode insert(int key, Object value) {
		if (size == capacity) {
			capacity += 1024;
			HeapNode[] newArray = new HeapNode[capacity + 2];
			System.arraycopy(nodes, 0, newArray, 0, nodes.length);
			nodes = newArray;
		}
		size++;
		HeapNode node = new HeapNode(key, value, size);
		siftUp(size, node);
		return node;
	}
	
	public final void clear() {
		for (int i = 1; i <= size; i++) nodes[i] = null;
		size = 0;
	}
	
	private void siftUp(int index, HeapNode insert) {
		// Slot 0 holds the inserted node, so when k reaches 0 the loop compares equal keys and
		// stops without a root check.
		nodes[0] = insert;
		int k = index/2;
		HeapNode node = nodes[k];
		
		while(node.key > insert.key) {
			nodes[index] = node;
			node.index = index;
			index = k;
			k >>= 1;
			node = nodes[k];
		}
		
		nodes[index] = insert;
		insert.index = index;
		nodes[0] = null;
	}
	
	private void siftDown(int index, HeapNode insert) {
		int k = index << 1;	// left child
		nodes[size +1] = nodes[size];
		
		while (k <= size) {
			HeapNode node = nodes[k]; // element in question
			if (k < size && nodes[k+1].key < node.key) {
				node = nodes[++k];
			}
			
			
			if (insert.key <= node.key) break;
			nodes[index] = node;
			node.index = index;
			index = k;
			
			k <<= 1;
		}
		
		nodes[index] = insert;
		insert.index = index;
		nodes[size + 1] = null;
	}
	
	public final void remove(HeapNode remove) {
		HeapNode tmp = nodes[size];
		nodes[size] = null;
		size--;
		
		if (remove == tmp) return;
		
		// The last node is moved into the removed slot. It sinks if its key is larger and rises
		// otherwise.
		if (tmp.key > remove.key) {
			this.siftDown(remove.index, tmp);
		} else {
			this.siftUp(remove.index, tmp);
		}
	}
	
	public final void decreaseKey(HeapNode node, int newKey) {
		node.key = newKey;
		siftUp(node.index, node);
	}
	
	public final void increaseKey(HeapNode node, int newKey) {
		node.key = newKey;
		siftDown(node.index, node);
	}
	
	public final void updateKey(HeapNode node, int newKey) {
		if (newKey < node.key) this.decreaseKey(node, newKey);
		else this.increaseKey(node, newKey);
	}
	
	private HeapNode peek() {
		return nodes[1];
	}

	public final boolean isEmpty() {
		if (size == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	private int count() {
		return size;
	}
	
	private boolean checkHeap() {
		for (int i=2; i<=size; i++) {
			if (nodes[i].key < nodes[i/2].key) {
				DebugLog.log("check failed at "+ i);
				DebugLog.log("child = "+nodes[i].key+" parent = "+nodes[i/2].key);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * An empty slot reads as -1, the same as a stored key of -1.
	 */
	private int keyAt(int index) {
		if (nodes[index] == null) return -1;
		else return nodes[index].key;
	}
	
	private Object valueAt(int index) {
		if (nodes[index] == null) return null;
		else return nodes[index].value;
	}
}
