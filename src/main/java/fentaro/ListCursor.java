package fentaro;

/**
 * An abstraction for an object which can traverse a linear sequence of
 * values without revealing the underlying structure.
 */
public interface ListCursor {
    /**
	 * Indicates whether this {@link ListCursor} currently has a
	 * current node.
	 *
	 * @return <code>true</code> if the {@link ListCursor} is valid and its
	 *         position can be queried, <code>false</code> otherwise.
	 */
    public boolean hasCurrent();

    /**
	 * Advances this cursor to the next node.
	 */
    public void advance();

    /**
	 * Retreats this cursor to the previous node.
	 */
    public void retreat();

    /**
	 * Moves the cursor to the first node.
	 */
    public void moveToFirst();

    /**
	 * Moves the cursor to the last node.
	 */
    public void moveToLast();

    /**
	 * Returns the value at the current position of this {@link ListCursor}.
	 *
	 * @return The value at the current node.
	 */
    public Object current();

    /**
	 * Returns the number of elements in the traversed sequence.
	 */
    public int size();

    public default boolean valid() {
        return hasCurrent();
    }

    public default boolean ok() {
        return hasCurrent();
    }

    public default Object value() {
        return current();
    }

    public default Object node() {
        return current();
    }

    /** Returns the current value and advances. */
    public default Object next() {
        Object o = current();
        advance();
        return o;
    }

    public default void toFirst() {
        moveToFirst();
    }
}
