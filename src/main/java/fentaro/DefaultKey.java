/*
 * A final RenderState subclass whose only constructor passes the byte 0 to its parent.
 */
package fentaro;

public final class DefaultKey extends RenderState {

  public DefaultKey() {
    super( (byte) 0 );
  }

  private static void getScale() {

  }
}
