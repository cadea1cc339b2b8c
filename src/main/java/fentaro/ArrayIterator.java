/*
 * Iterates over the given array front to back through a cursor index that each next call advances,
 * and refuses removal.
 */
package fentaro;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Helper iterator class.
 */
final class ArrayIterator implements Iterator {
	private final Object[] items;
	private int position;

	ArrayIterator(final Object[] items) {
		this.items = items;
		this.position = 0;
	}

	@Override
	public final boolean hasNext() {
		// True while the cursor is within bounds, so an empty array is exhausted at once.
		return position < items.length;
	}

	@Override
	public final Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return items[position++];
	}

	@Override
	public final void remove() {
		throw new UnsupportedOperationException();
	}
}
