/*
 * Write side of the store: one put per value type.
 */
package fentaro;

public interface PropertyWriter {

  public void put( Object key, Object value );
  public void put( Object key, int value );
  public void put( Object key, double value );
  public void put( Object key, boolean value );
  
}
