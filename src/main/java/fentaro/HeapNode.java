/*
 * One BinaryHeap2 entry: key, payload, and the slot the heap keeps current.
 */
package fentaro;

public final class HeapNode {
	int key;
	Object value;
	int index;
	
	HeapNode(int key, Object value, int index) {
		this.key = key;
		this.value = value;
		this.index = index;
	}
}
