/*
 * Array-backed LIFO stack that doubles its array when full. Popped slots are set to null so the
 * stack no longer holds a reference to removed items.
 */
package fentaro;

/**
 * Last-in first-out stack of objects on a growing array.
 */
final class ObjectStack {
    private Object[] items;
    private int size;

    ObjectStack() {
        this(16);
    }

    ObjectStack(final int capacity) {
        // A capacity of 0 or less still gives one slot, so doubling in push always grows the
        // array. For example, new ObjectStack(0) holds one item, and the second push grows it to
        // 2.
        this.items = new Object[Math.max(capacity, 1)];
    }

    final void push(final Object item) {
        if (this.size == this.items.length) {
            // Growth doubles the length. A stack starting at 16 reaches 32 on the 17th push, and
            // 64 on the 33rd.
            final Object[] grown = new Object[this.items.length * 2];
            System.arraycopy(this.items, 0, grown, 0, this.size);
            this.items = grown;
        }
        this.items[this.size++] = item;
    }

    /** Removes and returns the top item; the stack must not be empty. */
    final Object pop() {
        if (this.size == 0) {
            throw new java.util.EmptyStackException();
        }
        final Object item = this.items[--this.size];
        this.items[this.size] = null;
        return item;
    }

    final boolean isEmpty() {
        return this.size == 0;
    }
}
