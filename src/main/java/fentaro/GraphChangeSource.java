/*
 * Exposes a graph through plain objects: iterators over nodes and edges, the ends of each edge
 * looked up per edge, and readers fetched by key.
 */
package fentaro;

import java.util.Iterator;

/**
 * A graph seen through plain objects: its nodes and edges, the ends of each edge, and the data
 * providers registered under keys. {@link GraphAdapter} builds a layout graph from one.
 */
public interface GraphChangeSource {

  public Iterator nodes();

  public Iterator edges();

  /**
   * Only another name for nodes, so implementers need not supply it.
   */
  public default Iterator getNodes() {
    return nodes();
  }

  public Object sourceOf( Object edge );

  public Object targetOf( Object edge );

  public Object[] getKeys();

  public <T extends PropertyReader> T getReader( Object key );
}
// EOF
