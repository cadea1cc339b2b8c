package fentaro;

/**
 * Computes node orderings.
 *
 */
public final class NodeSorter {

  /**
   * Keys must be non-negative: lvl starts at 0, and a negative key would index outside the count
   * array.
   */
  private NodeSorter() {}

  // orders nodes by their level (counting sort)
  private static Node2[] sortByLevel(Graph g) {
    PropertyReader key = new LevelKey();
    int i, lvl = 0;

    Node2[] result = new Node2[g.nodes.count];

    // find highest level
    NodeIterator it = g.nodes.cursor();
    while (it.hasCurrent()) {
      if ((i = key.getInt(it.current())) > lvl)
        lvl = i;
      it.advance();
    }

    // count the number of nodes with respect to levels
    int[] e = new int[lvl+1];
    for (it = g.nodes.cursor(); it.hasCurrent(); it.advance())
      e[key.getInt(it.current())]++;

    // accumulate numbers
    for (i = 1; i < e.length; i++)
      e[i] += e[i-1];

    // Shifting the running totals right turns them into start offsets. For example, counts 2,1,3
    // give totals 2,3,6 and starts 0,2,3.
    for (i = e.length-1; i > 0; i--)
      e[i] = e[i-1];
    e[0] = 0;

    // place nodes accordingly
    for (it = g.nodes.cursor(); it.hasCurrent(); it.advance()) {
      Node2 v = it.current();
      // The offset is bumped after each placement, so nodes with equal level keep their cursor
      // order and the sort is stable.
      result[e[key.getInt(v)]++] = v;
    }
    return result;
  }

  // orders nodes according to an arbitrary key; minimum must be 0
  private static Node2[] sortByKey(Graph g, PropertyReader key) {
    // Same counting sort as sortByLevel, but for any key whose values lie in 0..max.
    int i, lvl = 0;

    Node2[] result = new Node2[g.nodes.count];

    // find highest level
    NodeIterator it = g.nodes.cursor();
    while (it.hasCurrent()) {
      if ((i = key.getInt(it.current())) > lvl)
        lvl = i;
      it.advance();
    }

    // count the number of nodes with respect to levels
    int[] e = new int[lvl+1];
    for (it = g.nodes.cursor(); it.hasCurrent(); it.advance())
      e[key.getInt(it.current())]++;

    // accumulate numbers
    for (i = 1; i < e.length; i++)
      e[i] += e[i-1];

    for (i = e.length-1; i > 0; i--)
      e[i] = e[i-1];
    e[0] = 0;

    // place nodes accordingly
    for (it = g.nodes.cursor(); it.hasCurrent(); it.advance()) {
      Node2 v = it.current();
      result[e[key.getInt(v)]++] = v;
    }
    return result;
  }

}
