/*
 * Copies the non-null value found under the key in the source graph's provider, for nodes and
 * edges alike. The value goes into one cache registered on the target under that same key. Null
 * values, and sources without a provider for the key, are skipped. GraphCopier2 stacks one of
 * these per data provider key when user data cloning is on.
 */
package fentaro;

public final class KeyCopier extends CachingFactory {
  public KeyCopier(final GraphFactory fac, final Object key) {
    super(fac, key);
  }
  
  @Override
  protected final PropertyMap newCache(final Graph tar) {
    // The single map from Containers.newEdgeMap holds both node and edge entries.
    return Containers.newEdgeMap();
  }
  
  @Override
  public final void onNodeCreated(final Node2 ns, final Node2 nt) {
    super.onNodeCreated(ns, nt);
    final PropertyReader og;
    
    if ((og = ns.graph.getDataProvider(this.key)) != null) {
      final Object val;
      if ((val = og.getValue(ns)) != null) {
        this.getCache(nt.graph).put(nt, val);
      }
    }
  }

  @Override
  protected final void onEdgeCreated(final Edge es, final Edge et) {
    super.onEdgeCreated(es, et);    
    
    final PropertyReader og;
    
    if ((og = es.graph.getDataProvider(this.key)) != null) {
      final Object val;
      if ((val = og.getValue(es)) != null) {
        this.getCache(et.graph).put(et, val);
      }
    }
  }
  
  private static Object identity(final Object o) {
    return o;
  }
  
  private static Object passThrough(final Object o) {
    return o;
  }

}
