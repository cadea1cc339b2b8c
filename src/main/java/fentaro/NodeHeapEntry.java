/*
 * Mutable heap record tying a node and its index to the distance key and heap slot that NodeHeap
 * updates.
 */
package fentaro;

/**
 * One node's heap slot: distance is the key, heapIndex its 1-based position.
 */
final class NodeHeapEntry {
    int distance;
    Node2 node;
    int index;
    int heapIndex;

    NodeHeapEntry(Node2 n, int i) {
        this.node = n;
        this.index = i;
    }
}
