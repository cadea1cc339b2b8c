package fentaro;

/**
 * Pairs every node map registered on the source graph with a new node map on the target, index by
 * index. It then copies each copied node's value from each source map into its partner.
 */
public final class NodeStyleCopier extends DelegatingFactory {
  
  private NodeMap[] srcNodeMaps;
  private NodeMap[] tarNodeMaps;
  
  public NodeStyleCopier(final GraphFactory fac) {
    super(fac);
  }
  
  @Override
  public final void onBegin(final Graph src, final Graph tar) {
    super.onBegin(src, tar);
    
    // The arrays are built only here, so onNodeCreated needs beginCopy to have run first.
    this.srcNodeMaps = src.getRegisteredNodeMaps();
    this.tarNodeMaps = new NodeMap[this.srcNodeMaps.length];
    for (int i = 0; i < srcNodeMaps.length; ++i) {
      this.tarNodeMaps[i] = tar.createNodeMap();
    }
  }
  
  @Override
  public final void onNodeCreated(final Node2 ns, final Node2 nt) {
    super.onNodeCreated(ns, nt);
    
    for (int i = 0; i < srcNodeMaps.length; ++i) {
      final NodeMap nra = srcNodeMaps[i];
      // Values pass through unchanged, so the copy shares the same object as the source node.
      tarNodeMaps[i].put(nt, nra.getValue(ns));
    }
  }

  private static Object identity(final Object o) {
    return o;
  }

}
