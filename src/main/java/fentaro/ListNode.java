package fentaro;

/**
 * Internal data node of the a dynamic list.
 */
final class ListNode {

    ListNode next;
    /**
     * Null for the head item.
     */
    @Nullable ListNode prev;
    final int index;
    int mark;
    final Edge edge;


    ListNode(int index, Edge edge) {
        this.index = index;
        this.edge = edge;
    }

}
