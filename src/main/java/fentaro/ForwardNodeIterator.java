package fentaro;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The class describes an iterator over the set of values
 * available in {@link LinkedNodeList}.
 */
final class ForwardNodeIterator implements Iterator {

    private ListNode2 nextNode;

    private final LinkedNodeList list;

    /**
     * Snapshot of the list's counter. Any change not made through this iterator makes the next
     * call throw.
     */
    private int expectedModCount;

    //------------------ Construction -------------------------------------------
    ForwardNodeIterator(LinkedNodeList list, ListNode2 start) {
        super();
        this.nextNode = start;
        this.list = list;
        this.expectedModCount = list.modCount;
    }

    //---------------- Privates ------------------------------------------------------
    private final void checkForComodification() {
        if (this.expectedModCount != this.list.modCount) throw new ConcurrentModificationException();
    }

    //------------------ Methods ------------------------------------------------------------------------
    /**
	 * Returns <tt>true</tt> if the iteration has more elements. (In other
	 * words, returns <tt>true</tt> if <tt>next</tt> would return an element
	 * rather than throwing an exception.)
	 */
    @Override
    public final boolean hasNext() {
        this.checkForComodification();
        if (this.nextNode != null) return (true);
        return (false);
    }

    /**
	 * Removes from the underlying collection the last element returned by the
	 * iterator (optional operation).
	 */
    @Override
    public final void remove() {
        // No last-returned node is kept. The node removed is the predecessor of nextNode, or the
        // tail once iteration is exhausted. With nothing before nextNode, IllegalStateException is
        // thrown.
        this.checkForComodification();
        if (this.nextNode == null) {
            if (this.list.tail != null) {
                this.list.unlink(this.list.tail);
                // Re-synced so this iterator's own removal does not trip the check.
                this.expectedModCount = this.list.modCount;
            } else throw new IllegalStateException();
        } else {
            if (this.nextNode.prev != null) {
                this.list.unlink(this.nextNode.prev);
                this.expectedModCount = this.list.modCount;
            } else throw new IllegalStateException();
        }
    }

    /**
	 * Returns the next value from the iterator's list.
	 */
    @Override
    public final Object next() {
        this.checkForComodification();
        if (this.nextNode != null) {
            Object retVal = this.nextNode.value;
            this.nextNode = nextNode.next;
            return (retVal);
        } else {
            throw new NoSuchElementException();
        }
    }
}
