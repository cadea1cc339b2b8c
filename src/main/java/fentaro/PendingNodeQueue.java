/*
 * Priority store whose peek returns the smallest-key pending node that is free. A node is free
 * when it has no entry in blockers or its blocker has in-degree 0. Keys live in a separate map:
 * insert adds to the pending list and sets a key, and update only changes the key. Each peek first
 * removes from candidates every node with in-degree 0 and calls graph.releaseNode on it. pop
 * additionally calls releaseNode on the popped node's blocker.
 */
package fentaro;

final class PendingNodeQueue implements PriorityStore {

    PendingNodeQueue(final ComponentLayout2 parent, final Graph graph, final NodeMap predecessors, final NodeList candidates) {
        this.owner = parent;
        this.graph = graph;
        this.blockers = predecessors;

        pending = new NodeList();
        priorities = Containers.newObjectMap();

        this.candidates = candidates;
        // candidates is sorted once here. If the NodeDepthComparator constructor throws, no queue
        // is created.
        candidates.sort(new NodeDepthComparator(graph));
    }

    @Override
    public final boolean isEmpty() {
        return pending.isEmpty();
    }

    @Override
    public final boolean contains(final Node2 queueItem) {
        return pending.contains(queueItem);
    }

    @Override
    public final void insert(final Node2 queueItem, final int key) {
        pending.add(queueItem);
        priorities.put(queueItem, key);
    }

    @Override
    public final Node2 peek() {

        if (pending.isEmpty()) {
            // An empty queue returns null before candidates are touched.
            return null;
        }

        // remove all the free nodes from the candidates list.
        {
            final NodeCursor nodeCursor = candidates.nodeCursor();
            while (nodeCursor.hasCurrent()) {
                final Node2 node;
                if ((node = nodeCursor.current()).inDegree == 0) {
                    candidates.removeAt(nodeCursor);
                    graph.releaseNode(node);
                }
                nodeCursor.advance();
            }
        }

        // compute the free node with the smallest key in the queue.
        Node2 node2 = null;
        int key = Integer.MAX_VALUE;
        {
            final NodeCursor nodeCursor = pending.nodeCursor();
            while (nodeCursor.hasCurrent()) {
                final Node2 queueItem;
                final int key2;
                Node2 blocker;
                // The strict comparison means that among equal keys the first free node in pending
                // order wins. A node whose key is Integer.MAX_VALUE is never chosen.
                if (((blocker = (Node2) blockers.get(queueItem = nodeCursor.current())) == null || blocker.inDegree == 0) && key > (key2 = keyOf(queueItem))) {
                    key = key2;
                    node2 = queueItem;
                }
                nodeCursor.advance();
            }
        }

        if (node2 == null) {
            // This is thrown when pending is not empty but no node is both free and below
            // Integer.MAX_VALUE.
            throw new RuntimeException("Found no valid element!");
        } else {
            return node2;
        }

    }

    @Override
    public final Node2 pop() {

        final Node2 item4 = peek();
        pending.remove(item4);
        final Node2 blocker = (Node2) blockers.get(item4);
        graph.releaseNode(blocker);

        return item4;
    }

    @Override
    public final void update(final Node2 queueItem, final int key) {
        priorities.put(queueItem, key);
    }

    @Override
    public final void clear() {
        pending.clear();
        // Only pending and priorities are reset. blockers and candidates keep their contents.
        priorities = Containers.newObjectMap();
    }


    @Override
    public final int keyOf(final Node2 queueItem) {
        return priorities.getInt(queueItem);
    }

    @Override
    public final void release() {
        clear();
    }

    private Graph graph;
    NodeList pending;
    private NodeMap priorities, blockers;
    private NodeList candidates;

    final ComponentLayout2 owner;
}
