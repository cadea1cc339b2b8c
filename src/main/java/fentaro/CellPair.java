/*
 * Holds two list cells for one node; the constructor appends the node twice to a list, then
 * removes both cells and clears the list.
 */
package fentaro;

final class CellPair {
    ListNode2 first = null;
    ListNode2 second = null;
    boolean dirty;

    CellPair(Node2 v, LinkedNodeList nodeQueue2) {
        second = nodeQueue2.addLast(v);
        first = nodeQueue2.addLast(v);
        nodeQueue2.removeCell(second);
        nodeQueue2.removeCell(first);

        nodeQueue2.clear();
    }


}
