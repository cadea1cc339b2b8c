package fentaro;

/*
 * Maps a node to its index as computed by the node placer.
 */
public final class IndexMapper2 extends BooleanPredicate {
  private EdgeVertexMapper labelIds;
  final NodeIndex placer;


  /**
   * Returns the index for a given item.
   *
   * @param item
   *            the node to obtain the index for
   * @return the index of the given node, or the node itself if it has no index
   */
  @Override
  public final Object mapToIndex(Object item) {
    // A negative index means there is none, and the node is returned instead, so callers get
    // either an Integer or the node.
    final int index;
    if ((index = NodeIndex.indexOf((Node2)item, labelIds)) >= 0) {
      return index;
    }

    return item;
  }

  private IndexMapper2(NodeIndex placer, EdgeVertexMapper nodeLabelIds) {
    super();
    this.placer = placer;
    this.labelIds = nodeLabelIds;
  }

}
