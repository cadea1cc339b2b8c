package fentaro;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator that skips elements of its source iterator while its filter
 * does not accept. Without a filter every element is returned.
 * 
 * @see #setFilter(fentaro.Filter2)
 * @see #hasNext()
 * @see #next()
 */
public final class FilteringIterator implements Iterator {
  private final Iterator source;
  private Filter2 filter;
  /**
   * True while next holds an element that has been fetched but not yet returned. This lets
   * repeated hasNext calls avoid consuming more source elements.
   */
  private boolean has;
  private Object next;
  
  private FilteringIterator(final Iterator source, final Filter2 filter) {
    this.source = source;
    this.filter = filter;
  }

  
  /**
   * Checks whether this iterator has more elements.
   * @return <code>true</code> if this iterator has more elements,
   * <code>false</code> otherwise.
   * @see #next()
   */
  @Override
  public final boolean hasNext() {
    // Advances only when nothing is buffered, so calling this twice skips nothing.
    if (!has) advance();
    return has;
  }

  
  /**
   * Returns the next element accepted by the filter.
   * @return the next filter-accepted element in this iteration.
   * @throws NoSuchElementException If no more elements can be yielded by this
   * iterator.
   * @see #hasNext()
   */
  @Override
  public final Object next() {
    if (!has) advance();
    if (has) {
      // Clears the buffer so that the next call fetches a fresh element.
      has = false;
      return next;
    } else throw new NoSuchElementException();
  }
  
  
  /**
   * Unsupported, since hasNext may already have moved the source past the element last returned.
   */
  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }

  
  /**
   * Yields the filter object of this iterator.
   * @return the filter object.
   */
  private Filter2 getFilter() {
    return this.filter;
  }
  
  
  /**
   * Installs a filter object with this iterator. This can be done at any
   * time during the iteration.
   * @param filter the filter object, or <code>null</code> to accept all.
   */
  private void setFilter(final Filter2 filter) {
    this.filter = filter;
  }
  
  
  /**
   * Takes elements from the source iterator until one is accepted by the
   * {@link fentaro.Filter2} or the source is exhausted.
   */
  private void advance() {
    // Stops once an element is buffered or the source runs out. The filter is asked once per
    // source element, and a rejected element is dropped for good.
    for (; source.hasNext() && !has; ) {
      final Object ob = source.next();
      if (filter == null) {
        next = ob;
        has = true;
        continue;
      } else if (filter.accept()) {
        next = ob;
        has = true;
      }
    }
  }
  
}
