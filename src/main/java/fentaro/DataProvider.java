/*
 * Declares a store of values keyed by the faces of an embedding. Each setter takes a Face and one
 * value type, the getters take any key, and getValue defaults to get so the store can be read like
 * any PropertyReader.
 */
package fentaro;

/**
 * Values keyed by the faces of an embedding, with one setter per value type.
 */
public interface DataProvider extends PropertyReader {

  public void set( Face key, Object value );

  public Object get( Object key );

  public void setBoolean( Face key, boolean value );

  public boolean getBoolean( Object key );

  public void setDouble( Face key, double value );

  public double getDouble( Object key );

  public void setInt( Face key, int value );

  public int getInt( Object key );

  @Override
  public default Object getValue( Object key ) {
    return get( key );
  }
}
// EOF
