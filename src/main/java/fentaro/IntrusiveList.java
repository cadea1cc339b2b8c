/*
 * Keeps ListNode items in a doubly linked chain, appending at the tail and unlinking any member in
 * constant time by rewiring its neighbours.
 */
package fentaro;

/**
 * Dynamic list that allows fast removal of the specified item.
 */
final class IntrusiveList {

    public ListNode head;
    public ListNode tail;

    public final void append(ListNode item) {
        item.prev = null;
        item.next = null;
        // An empty list has a null tail, so the item becomes both head and tail.
        if (this.tail == null) {
            this.tail = item;
            this.head = item;
        } else {
            this.tail.next = item;
            item.prev = this.tail;
            this.tail = item;
        }
    }

    /**
     * The item must be in this list, since a non-head item needs a prev and a non-tail item a
     * next; the removed item keeps its own links.
     */
    public final void remove(ListNode item) {
        if (item != this.head) {
            item.prev.next = item.next;
        } else {
            this.head = item.next;
        }
        
        if (item != this.tail) {
            item.next.prev = item.prev;
        } else {
            this.tail = item.prev;
        }
    }

    private void clear() {
        this.head = this.tail = null;
    }

}
