/*
 * Lets a graph's nodes be walked in a for-each loop through the graph's own node iterator.
 */
package fentaro;

import java.util.Iterator;

final class NodeIterable implements Iterable<Node2> {
  final Graph g;
  
  NodeIterable(final Graph g) {
    this.g = g;
  }

  @Override
  public final Iterator<Node2> iterator() {
    return this.g.nodeIterator();
  }
}
