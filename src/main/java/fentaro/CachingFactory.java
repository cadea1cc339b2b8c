/*
 * Base for copy wrappers that write values into a map kept on the target graph under a key. At the
 * start of each copy, onBegin reuses the provider already registered on the target under that key,
 * or creates a map with newCache and registers it. Subclasses then fill that map through getCache
 * as nodes and edges are created.
 */
package fentaro;

public abstract class CachingFactory extends DelegatingFactory {
  protected final Object key;
  
  private PropertyMap cache;

  protected CachingFactory(final GraphFactory fac, final Object key) {
    super(fac);
    this.key = key;
  }
  
  @Override
  public final void onBegin(final Graph src, final Graph tar) {
    super.onBegin(src, tar);
    
    // A provider under this key that is not a PropertyMap makes the cast throw ClassCastException.
    if (tar.getDataProvider(this.key) != null) {
      this.cache = (PropertyMap)tar.getDataProvider(this.key);
    } else {
      final PropertyMap nm;
      this.cache = nm = this.newCache(tar);
      tar.addDataProvider(this.key, nm);
    }
  }
  
  protected abstract PropertyMap newCache(Graph tar);
  
  /**
   * If onBegin has not run, this builds a cache that is not registered on the target.
   */
  protected final PropertyMap getCache(final Graph tar) {
    if (this.cache == null) {
      this.cache = this.newCache(tar);
    }
    return this.cache;
  }
}
