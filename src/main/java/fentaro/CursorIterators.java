/*
 * Adapts a ListCursor to java.util.Iterator, so a cursor can be walked with ordinary Iterator
 * code.
 */
package fentaro;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator views of cursors.
 */
public final class CursorIterators
{
	private CursorIterators()
	{
	}

	// Iterates the cursor from its current position on; the cursor moves along.
	public static Iterator toIterator(final ListCursor cursor)
	{
		return new Iterator()
		{
			public boolean hasNext()
			{
				// Only reads the cursor, so calling it repeatedly never skips an element.
				return cursor.hasCurrent();
			}

			public Object next()
			{
				if (!cursor.hasCurrent())
				{
					throw new NoSuchElementException();
				}
				// current is read before advance, so each element is returned once. remove is not
				// overridden, so the interface default throws UnsupportedOperationException.
				Object o = cursor.current();
				cursor.advance();
				return o;
			}
		};
	}
}
