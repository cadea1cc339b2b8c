package fentaro;

import java.util.ConcurrentModificationException;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Based on the {@link ForwardNodeIterator}, this class provides fuller access to the list
 * indexing and also allows deletions and replacements operations to implement the
 * complete Java {@link ListIterator}.
 */
final class ListNodeIterator implements ListIterator {

    final LinkedNodeList list;

    /**
     * Always the index of nextNode, which equals the list size when past the end.
     */
    private int index;

    private int expectedModCount;

    /**
	 * The last node to have been fetched from the list.
	 */
    private ListNode2 lastReturned;

    /**
     * null once past the last element.
     */
    private ListNode2 nextNode;

    //------------------ Construction -------------------------------------------
    ListNodeIterator(LinkedNodeList list, int index, ListNode2 start) {
        super();
        this.list = list;
        this.index = index;
        this.nextNode = start;
        this.expectedModCount = list.modCount;
    }

    //---------------- Privates ------------------------------------------------------
    private final void checkForComodification() {
        if (this.expectedModCount != this.list.modCount) throw new ConcurrentModificationException();
    }

    //------------------ Methods ------------------------------------------------------------------------
    /**
	 * Inserts the specified element into the list (optional operation). 
	 * The element is inserted immediately before the next element that 
	 * would be returned by <tt>next</tt>, if any, and after the next
	 * element that would be returned by <tt>previous</tt>, if any.  (If the
	 * list contains no elements, the new element becomes the sole element
	 * on the list.)  The new element is inserted before the implicit cursor: a
	 * subsequent call to <tt>next</tt> would be unaffected, and a subsequent
	 * call to <tt>previous</tt> would return the new element.  (This call
	 * increases by one the value that would be returned by a call to
	 * <tt>nextIndex</tt> or <tt>previousIndex</tt>.)
	 */
    @Override
    public final void add(Object o) {
        this.checkForComodification();
        // The value goes before nextNode, or is appended when past the end. The index grows
        // because nextNode has moved one place right.
        if (this.nextNode != null) this.list.insertBefore(o, this.nextNode); else this.list.add(o);
        this.expectedModCount = this.list.modCount;
        this.index++;
        // Cleared so set or remove needs a fresh next or previous first.
        this.lastReturned = null;
    }

    /**
	 * Removes from the underlying collection the last element returned by the
	 * iterator (optional operation).
	 * This method can be called only once per call to <tt>next</tt> or
	 * <tt>previous</tt>.
	 */
    @Override
    public final void remove() {
        this.checkForComodification();
        if (this.lastReturned != null) {
            // After next(), lastReturned sits just before nextNode, so removing it shifts
            // nextNode's index down by one. After previous(), lastReturned is nextNode itself, so
            // nextNode moves on to its successor and the index stays.
            if (this.lastReturned.next == this.nextNode) this.index--; else this.nextNode = this.lastReturned.next;
            this.list.unlink(this.lastReturned);
            this.lastReturned = null;
            this.expectedModCount = this.list.modCount;
        } else throw new IllegalStateException();
    }

    /**
	 * Returns the index of the element that would be returned by a subsequent
	 * call to <tt>previous</tt>.
	 */
    @Override
    public final int previousIndex() {
        this.checkForComodification();
        return (this.index - 1);
    }

    /**
	 * Returns the previous element in the iteration.  When the iterator is
	 * past the end of the list, this moves it onto the last element and
	 * returns that element.
	 */
    @Override
    public final Object previous() {
        this.checkForComodification();
        if (this.nextNode != null) {
            if (this.nextNode.prev != null) {
                Object retVal = this.nextNode.prev.value;
                this.nextNode = this.nextNode.prev;
                this.lastReturned = this.nextNode;
                this.index--;
                return (retVal);
            } else throw new NoSuchElementException();
        } else {
            // Past the end, the tail becomes nextNode and is returned; the index drops from size
            // to size - 1.
            this.nextNode = this.list.tail;
            if (this.nextNode != null) {
                Object retVal = this.nextNode.value;
                this.lastReturned = this.nextNode;
                this.index--;
                return (retVal);
            } else throw new NoSuchElementException();
        }
    }

    /**
	 * Returns the index of the element that would be returned by a subsequent
	 * call to <tt>next</tt>. (Returns list size if the list
	 * iterator is at the end of the list.)
	 */
    @Override
    public final int nextIndex() {
        this.checkForComodification();
        return (this.index);
    }

    /**
	 * Returns the next value from the iterator's list.
	 */
    @Override
    public final Object next() {
        this.checkForComodification();
        if (this.nextNode != null) {
            Object retVal = this.nextNode.value;
            this.lastReturned = this.nextNode;
            this.index++;
            this.nextNode = this.nextNode.next;
            return (retVal);
        } else {
            throw new NoSuchElementException();
        }
    }

    /**
	 * Returns <tt>true</tt> if this list iterator has more elements when
	 * traversing the list in the reverse direction.  (In other words,
	 * returns <tt>true</tt> if <tt>previous</tt> would return an element
	 * rather than throwing an exception.)
	 */
    @Override
    public final boolean hasPrevious() {
        this.checkForComodification();
        // Past the end, a previous element exists when the list is non-empty. Otherwise it exists
        // when nextNode has a predecessor.
        if (this.nextNode == null && this.list.tail != null || this.nextNode != null && this.nextNode.prev != null) return (true);
        return (false);
    }

    /**
	 * Returns <tt>true</tt> if the iterator has more elements in the
	 * iterated sequence.
	 *
	 */
    @Override
    public final boolean hasNext() {
        this.checkForComodification();
        if (this.nextNode != null) return (true);
        return (false);
    }

    @Override
    public final void set(Object o) {
        this.checkForComodification();
        // Replaces the value in place without touching the counter, so other iterators stay valid.
        if (this.lastReturned != null) this.lastReturned.value = o; else throw new IllegalStateException();
    }
}
