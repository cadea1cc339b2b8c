package fentaro;

/**
 * Reads values by key, one getter per type PropertyWriter writes.
 */
public interface PropertyReader {

  public Object getValue( Object key );
  public int getInt( Object key );
  public double getDouble( Object key );
  public boolean getBoolean( Object key );

}
