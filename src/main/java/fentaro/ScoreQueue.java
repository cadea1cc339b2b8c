/*
 * Serves nodes for selection through a minimum-first queue. onChange and select insert nodes, and
 * getSelected removes the one with the lowest key. deselect and setWeight find a node's heap entry
 * through the handle array, which is indexed by node index.
 */
package fentaro;

/**
 * Priority queue of nodes keyed by -100 minus their value, so that the node
 * with the highest value comes out first.
 */
final class ScoreQueue implements SelectionHandler {
    DoubleIndexedQueue queue;
    final PriorityOrderSolver owner;

    public ScoreQueue(PriorityOrderSolver priorityOrderSolver) {
        owner = priorityOrderSolver;
        queue = new DoubleIndexedQueue(owner.workspace);
    }

    @Override
    public final void onChange(NodeList unlabeled) {
        NodeIterator unlabeledIterator = unlabeled.nodeIterator();

        while (unlabeledIterator.hasNext()) {
            Node2 node = unlabeledIterator.current();
            // A value of 3 gives key -103, which is below the -101 for a value of 1, so the higher
            // value leaves first.
            queue.insert(node, -100.0 - owner.values.getDouble(node));
            unlabeledIterator.advance();
        }
    }

    @Override
    public final void select(Node2 node) {
        queue.insert(node, -100.0 - owner.values.getDouble(node));
    }

    @Override
    public final void deselect(Node2 node) {
        queue.heap.removeNode(queue.handles[node.index()]);
        queue.handles[node.index()] = null;
    }

    @Override
    public final boolean isActive() {
        return queue.heap.isEmpty();
    }

    @Override
    public final Node2 getSelected() {
        return queue.removeMin();
    }

    @Override
    public final void setWeight(Node2 node, double w) {
        owner.values.put(node, w);
        // The node must already be queued so that its handle exists. Because the new key is -100
        // minus w, it only goes down when w is at least the old value.
        DoubleHeapNode entry = queue.handles[node.index()];
        queue.heap.decreaseKey(entry, -100.0 - w);
    }
}
