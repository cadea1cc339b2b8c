/*
 * Lets a graph's edges be walked in a for-each loop through the graph's own edge iterator.
 */
package fentaro;

import java.util.Iterator;

final class EdgeIterable implements Iterable<Edge> {
  final Graph g;
  
  EdgeIterable(final Graph g) {
    this.g = g;
  }

  @Override
  public final Iterator<Edge> iterator() {
    return this.g.edgeIterator();
  }
}
