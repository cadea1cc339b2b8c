/*
 * For each copied edge, copies the value under the key from the source graph's provider into the
 * keyed target edge map. The value is written even when it is null. Nothing is written when the
 * source graph has no provider for the key.
 */
package fentaro;

public final class EdgeKeyCopier extends CachingFactory {
  
  private EdgeKeyCopier(final GraphFactory fac, final Object key) {
    super(fac, key);
  }

  @Override
  protected final PropertyMap newCache(final Graph tar) {
    return tar.createEdgeMap();
  }
  
  @Override
  protected final void onEdgeCreated(final Edge es, final Edge et) {
    super.onEdgeCreated(es, et);    
    
    final PropertyReader og;
    
    if ((og = es.graph.getDataProvider(this.key)) != null) {
      final Object val = og.getValue(es);
      this.getCache(et.graph).put(et, val);
    }
  }
  
  private static Object identity(final Object o) {
    return o;
  }

}
