/*
 * Min-priority queue of graph nodes ordered by a comparator over arbitrary priority objects. An
 * ObjectHeap stores entries whose key is the node and whose value is the priority. A NodeMap index
 * maps each node to its entry, or to null once the entry has been removed. put adds to the heap
 * directly and records the entry. first extracts the minimum node, last returns it without
 * removal, and set lowers a priority in place.
 */
package fentaro;

import java.util.Comparator;

/**
 * Stores priority values of object type.
 */
public final class ObjectIndexedQueue implements MappedQueue {
    private ObjectHeap heap;

    private NodeMap index;
    private Graph context;


    /**
     * Create priority queue sized to the node count of the given graph.
     */
    private ObjectIndexedQueue(Graph p, Comparator c) {
        // The default index is built from an array sized to the graph's node count.
        this(p, c, Containers.fromObjects(new ObjectHeapNode[p.nodeList.size]));
    }

    private ObjectIndexedQueue(Graph p, Comparator c, NodeMap a) {
        context = p;
        heap = new ObjectHeap(p.nodeList.size, c);
        index = a;
    }

    @Override
    public final void put(Node2 k, Object p) {
        ObjectHeap o = heap;
        // The heap grows by 1024 slots when full; for capacity 10 and size 10 the capacity becomes
        // 1034 and the array 1036. The two spare slots are slot 0, the siftUp sentinel, and slot
        // size + 1, which siftDown writes to.
        if (o.size == o.capacity) {
            o.capacity += 1024;
            ObjectHeapNode[] newA = new ObjectHeapNode[o.capacity + 2];
            System.arraycopy(o.items, 0, newA, 0, o.items.length);
            o.items = newA;
        }
        o.size++;
        ObjectHeapNode h = new ObjectHeapNode(p, k, o.size);
        // siftUp first stores the entry in slot 0, so the climb stops at the root because an entry
        // never compares greater than itself.
        o.siftUp(o.size, h);
        index.set(k, h);
    }

    @Override
    public final void set(Node2 k, Object p) {
        ObjectHeapNode h = (ObjectHeapNode) index.get(k);
        ObjectHeap o = heap;
        // Only an upward sift happens, so p must not compare greater than the current value;
        // updateKey chooses between up and down.
        o.decreaseValue(h, p);
    }

    private void increaseKey(Node2 k, Object p) {
        ObjectHeap o = heap;
        ObjectHeapNode h = (ObjectHeapNode) index.get(k);
        o.increaseValue(h, p);
    }

    private void updateKey(Node2 k, Object p) {
        ObjectHeap o = heap;
        ObjectHeapNode h = (ObjectHeapNode) index.get(k);
        if (o.comparator.compare(p, h.value) < 0) {
            o.decreaseValue(h, p);
        } else {
            o.increaseValue(h, p);
        }
    }

    @Override
    public final Node2 first() {
        // Reads slot 1, the minimum, so the queue must be non-empty.
        ObjectHeapNode minN = heap.items[1];
        heap.removeNode(minN);
        Node2 e = (Node2) minN.key;
        index.set(e, null);
        return e;
    }

    @Override
    public final Node2 last() {
        return (Node2) heap.items[1].key;
    }

    private Object minValue() {
        return heap.items[1].value;
    }

    private void remove(Node2 k) {
        heap.removeNode((ObjectHeapNode) index.get(k));
        index.set(k, null);
    }

    @Override
    public final void clear() {
        NodeIterator nodes = context.nodeList.nodes();
        while (nodes.ok()) {
            boolean found;
            Node2 node;
            node = nodes.node();
            found = (index.get(node) != null) ? true : false;
            if (found) {
                index.set(nodes.node(), null);
            }
            nodes.next();
        }
        ObjectHeap o = heap;
        // Every slot is nulled, including the sentinel slots, not only 1 through size.
        for (int i = o.items.length - 1; i >= 0; i--) {
            o.items[i] = null;
        }
        o.size = 0;
    }

    @Override
    public final boolean contains(Node2 k) {
        if (index.get(k) != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean isEmpty() {
        if (heap.size == 0) {
            return true;
        }
        return false;
    }

    @Override
    public final int size() {
        return heap.size;
    }

    @Override
    public final Object get(Node2 k) {
        // The entry is dereferenced without a check, so k must currently be queued.
        return ((ObjectHeapNode) index.get(k)).value;
    }
}
