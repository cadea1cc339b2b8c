/*
 * Looks up values stored per node in a HashMap, returning null for keys with no entry; acceptsKey
 * is true only for Node2 instances.
 */
package fentaro;

import java.util.HashMap;

final class NodeValueMap extends BooleanPredicate {
  HashMap values = new HashMap();

  public NodeValueMap() {
    super();
  }

  @Override
  public final boolean acceptsKey(Object key) {
    if (key instanceof Node2) {
      return true;
    }
    return false;
  }

  @Override
  public final Object lookup(Object key) {
    return values.get(key);
  }

  private void storeValue(Node2 n, Object value) {
    values.put(n, value);
  }
}
