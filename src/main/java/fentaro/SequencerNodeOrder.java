/*
 * Overrides sequence only, so layout falls back to it; the result walks a new NodeList built from
 * the graph's node list.
 */
package fentaro;

/**
 * The default sequencer of the circular layouter: keeps the order in which the graph holds its
 * nodes.
 */
final class SequencerNodeOrder implements Sequencer {

  @Override
  public final NodeIterator sequence(Graph g) {
    return new NodeList(g.nodeList.cursor()).cursor();
  }
}
