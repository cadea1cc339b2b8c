/*
 * Wraps the cursor without copying it, so advancing c elsewhere also moves this iterator. next
 * throws NoSuchElementException past the end, and remove keeps Iterator's default of throwing
 * UnsupportedOperationException.
 */
package fentaro;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A java.util.Iterator over the edges of an {@link EdgeCursor}.
 */
final class EdgeIteratorAdapter implements Iterator<Edge> {

  final EdgeCursor c;

  EdgeIteratorAdapter( EdgeCursor c ) {
    this.c = c;
  }

  @Override
  public final boolean hasNext() {
    return c.hasCurrent();
  }

  @Override
  public final Edge next() {
    if (!c.hasCurrent()) {
      throw new NoSuchElementException();
    }
    Edge e = c.current();
    c.advance();
    return e;
  }
}
// EOF
