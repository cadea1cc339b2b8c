/*
 * Turns each reported pair of node-bound shapes into a NodePairCheck for the owner layout and
 * appends it to pairs in visit order; both arguments must be NodeBounds.
 */
package fentaro;

final class PairCollector implements PairCallback {
  final CompactLayout owner;
  LinkedNodeList pairs;

  PairCollector(CompactLayout layout) {
    owner = layout;
    pairs = new LinkedNodeList();
  }

  private LinkedNodeList getPairs() {
    return pairs;
  }

  @Override
  public final void visit(Object first, Object second) {
    NodeBounds a = (NodeBounds) first;
    NodeBounds b = (NodeBounds) second;
    pairs.add(new NodePairCheck(owner, a.node, b.node));
  }
}
