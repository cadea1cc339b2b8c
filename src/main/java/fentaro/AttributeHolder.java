/*
 * Keeps a private string-keyed value map and a CubeFactory that is created lazily and then shared
 * by every getSession caller on the same holder.
 */
package fentaro;

import java.util.HashMap;

public class AttributeHolder {

  private HashMap<String, Object> values = new HashMap<String, Object>();

  private Object getValue(
    String key) {
    return this.values.get(key);
  }

  private void setValue(
    String key,
    Object value) {
    this.values.put(key, value);
  }

  private CubeFactory session;

  /**
   * The factory is built on the first call and the same instance is returned on every later call.
   */
  public final CubeFactory getSession() {
    if (this.session == null) {
      this.session = new CubeFactory();
    }
    return this.session;
  }

  private static String getBundleName() {
    return "de.selvira.fentaro.java";
  }
}
