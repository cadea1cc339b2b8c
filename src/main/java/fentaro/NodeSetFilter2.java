package fentaro;

import java.util.Set;

/**
 * A simple data provider that returns true if the queried node
 * is an element of the given node set.
 */
final class NodeSetFilter2 implements PropertyReader {
  /**
   * Held by reference, so changes to the set after construction are seen by getBoolean.
   */
  private Set nodes;

  /**
   * Creates a new NodeSetFilter2 with the given node set.
   * @param nodes the set of nodes that should be filtered
   */
  NodeSetFilter2(final Set nodes) {
    this.nodes = nodes;
  }

  @Override
  public final Object getValue(final Object key) {
    // Only getBoolean is answered; every other query throws.
    throw new UnsupportedOperationException("Objects not supported!");
  }

  @Override
  public final boolean getBoolean(final Object key) {
    return nodes.contains(key);
  }

  @Override
  public final double getDouble(final Object key) {
    throw new UnsupportedOperationException("doubles not supported!");

  }

  @Override
  public final int getInt(final Object key) {
    throw new UnsupportedOperationException("ints not supported!");
  }
}
