package fentaro;

/**
 * One node's heap slot: distance is the key, heapIndex its 1-based position.
 */
final class HeapEntry {
    int distance;
    Node node;
    int index;
    int heapIndex;

    HeapEntry(Node n, int i) {
        this.node = n;
        this.index = i;
    }
}
