/*
 * Keeps the nodes or edges of a graph as a doubly linked chain through the holders' own prev and
 * next fields, with head, tail and a count that size and nodeCount always mirror. add appends and
 * remove unlinks; the move and reorder operations are built from these two, so the three counters
 * stay in step. The elements collection walks the chain from head for callers that want a
 * java.util view.
 */
package fentaro;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The nodes or the edges of a {@link Graph}, linked through {@link ArrayHolder#next}. A removed
 * element keeps its links, so a cursor standing on it can still advance.
 */
public class GraphList {

  public ArrayHolder head;
  public ArrayHolder tail;
  public int count;
  /** Same as count, under the names callers read. */
  public int size;
  public int nodeCount;

  /** The elements as a read-only collection, in list order. */
  public final Collection elements = new AbstractCollection() {
    @Override
    public Iterator iterator() {
      return new Iterator() {
        // The cursor starts at the head as it is when iteration begins, not when the collection
        // was made.
        ArrayHolder h = head;

        @Override
        public boolean hasNext() {
          return h != null;
        }

        @Override
        public Object next() {
          if (h == null) {
            throw new NoSuchElementException();
          }
          ArrayHolder r = h;
          h = h.next;
          return r;
        }
      };
    }

    @Override
    public int size() {
      return count;
    }
  };

  /** Second name of elements. */
  public final Collection items = elements;

  public final Collection asCollection() {
    return elements;
  }

  final void add( ArrayHolder h ) {
    // Clearing next and resetting prev lets reorder and moveToLast reuse a holder whose old links
    // still point into the list.
    h.next = null;
    h.prev = tail;
    if (tail == null) {
      head = h;
    } else {
      tail.next = h;
    }
    tail = h;
    count++;
    size = nodeCount = count;
  }

  /**
   * Precondition: h is in this list; h's own prev and next are left untouched and still name its
   * former neighbours.
   */
  final void remove( ArrayHolder h ) {
    if (h.prev == null) {
      head = h.next;
    } else {
      h.prev.next = h.next;
    }
    if (h.next == null) {
      tail = h.prev;
    } else {
      h.next.prev = h.prev;
    }
    count--;
    size = nodeCount = count;
  }

  final void moveToFirst( ArrayHolder h ) {
    if (h != head) {
      remove( h );
      h.prev = null;
      h.next = head;
      if (head == null) {
        tail = h;
      } else {
        head.prev = h;
      }
      head = h;
      // Undoes the decrement done by remove, since h is back in the list.
      count++;
      size = nodeCount = count;
    }
  }

  final void moveToLast( ArrayHolder h ) {
    if (h != tail) {
      remove( h );
      add( h );
    }
  }

  /** Relinks the elements in the order of the array, which holds exactly this list's elements. */
  final void reorder( ArrayHolder[] a ) {
    // Old links need no clearing, because add overwrites next and prev of each holder as it is
    // appended.
    head = null;
    tail = null;
    count = 0;
    size = nodeCount = 0;
    for (int i = 0; i < a.length; i++) {
      add( a[i] );
    }
  }

  public final boolean isEmpty() {
    return count == 0;
  }

  public final int size() {
    return count;
  }
}
// EOF
