/*
 * For each copied node, copies the value under the key from the source graph's provider into the
 * keyed target node map. The value is written even when it is null. Nothing is written when the
 * source has no provider for the key.
 */
package fentaro;

public final class NodeKeyCopier extends CachingFactory {
  
  private NodeKeyCopier(final GraphFactory fac, final Object key) {
    super(fac, key);
  }

  @Override
  protected final PropertyMap newCache(final Graph tar) {
    return tar.createNodeMap();
  }
  
  @Override
  public final void onNodeCreated(final Node2 ns, final Node2 nt) {
    super.onNodeCreated(ns, nt);
    final PropertyReader og;
    
    if ((og = ns.graph.getDataProvider(this.key)) != null) {
      final Object val = og.getValue(ns);
      this.getCache(nt.graph).put(nt, val);
    }
  }
  
  private static Object identity(final Object o) {
    return o;
  }

}
