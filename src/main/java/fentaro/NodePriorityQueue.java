/*
 * Priority queue of nodes. Insertion at the back or at the front decides the order among equal
 * priorities.
 */
package fentaro;

/**
 * Queue of nodes by integer priority.
 */
interface NodePriorityQueue {
    /** Adds the node with the priority, behind nodes of the same priority. */
    void add(Node2 node, int priority);

    /** Adds the node with the priority, before nodes of the same priority. */
    void pushFront(Node2 node, int priority);

    /** Removes and returns a node of the highest priority. */
    Node2 poll();

    boolean isEmpty();

    void clear();
}
