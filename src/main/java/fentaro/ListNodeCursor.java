package fentaro;

/**
 * A cursor over a {@link LinkedNodeList} which does not disturb the state
 * of the list.  Multiple cursors are naturally possible.
 *
 * <p>
 * The node at the cursor position can be removed with
 * {@link LinkedNodeList#removeAt}.
 */
public class ListNodeCursor implements ListCursor {

    /**
     * null once the cursor has moved past either end, or when the list was empty.
     */
    ListNode2 node;

    final LinkedNodeList list;

    //----------------- Construction -----------------------------
    /**
	 * Construct a new cursor on a list, positioned at its first node.
	 *
	 * @param list The {@link LinkedNodeList} to attach this cursor to.
	 */
    protected ListNodeCursor(LinkedNodeList list) {
        super();
        this.list = list;
        this.moveToFirst();
    }

    //------------------ Methods ----------------------------------------------
    /**
	 * Returns true iff the cursor is positioned on a node of the list.
	 *
	 * @return <code>true</code> if there is a current element, <code>
	 *         false</code> otherwise.
	 */
    @Override
    public final boolean hasCurrent() {
        if (this.node != null) {
            return (true);
        }
        return (false);
    }

    /**
	 * Advances the cursors current position down the list by one element.
	 * Advancing past the last element in the list will result in a
	 * subsequent call to {@link #hasCurrent()} to return false.
	 *
	 * <p>
	 * A call to this operator should always be preceded by a call to
	 * {@link #hasCurrent()}.
	 */
    @Override
    public final void advance() {
        // Throws NullPointerException when there is no current node. A node removed with removeAt
        // keeps its links, so advancing from it reaches its old successor.
        this.node = this.node.next;
    }

    @Override
    public final void retreat() {
        this.node = this.node.prev;
    }

    @Override
    public final void moveToFirst() {
        this.node = this.list.head;
    }

    @Override
    public final void moveToLast() {
        this.node = this.list.tail;
    }

    @Override
    public final int size() {
        // Read live from the list, so it reflects changes made after the cursor was created.
        return this.list.count;
    }

    /**
	 * Returns the value of the node at the current position of this cursor.
	 */
    @Override
    public Object current() {
        return (this.node.value);
    }
}
