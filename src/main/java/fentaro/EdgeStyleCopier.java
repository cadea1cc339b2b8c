package fentaro;

/**
 * Pairs every edge map registered on the source graph with a new edge map on the target, index by
 * index. It then copies each copied edge's value from each source map into its partner.
 */
public final class EdgeStyleCopier extends DelegatingFactory {
  
  private PropertyStore[] srcEdgeMaps;
  private PropertyStore[] tarEdgeMaps;
  
  public EdgeStyleCopier(final GraphFactory fac) {
    super(fac);
  }
  
  @Override
  public final void onBegin(final Graph src, final Graph tar) {
    super.onBegin(src, tar);
    
    // The arrays are built only here, so onEdgeCreated needs beginCopy to have run first;
    // otherwise srcEdgeMaps is null.
    this.srcEdgeMaps = src.getRegisteredEdgeMaps();
    this.tarEdgeMaps = new PropertyStore[this.srcEdgeMaps.length];
    for (int i = 0; i < srcEdgeMaps.length; ++i) {
      this.tarEdgeMaps[i] = tar.createEdgeMap();
    }
  }
  
  @Override
  protected final void onEdgeCreated(final Edge es, final Edge et) {
    super.onEdgeCreated(es, et);
    
    for (int i = 0; i < srcEdgeMaps.length; ++i) {
      final PropertyStore era = srcEdgeMaps[i];
      // Values pass through unchanged, so the target edge shares the same object as the source
      // edge.
      tarEdgeMaps[i].put(et, era.getValue(es));
    }
  }
  
  private static Object identity(final Object o) {
    return o;
  }
}
