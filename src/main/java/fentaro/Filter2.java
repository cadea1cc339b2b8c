/*
 * Predicate asked without being given the element; FilteringIterator skips an element whenever
 * accept returns false.
 */
package fentaro;

public interface Filter2 {
  public boolean accept();
}
