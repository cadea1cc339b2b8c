/*
 * Read side of a keyed property store: four typed getters to implement, plus defaults that cast
 * getValue to the type the caller assigns or forward to getBoolean.
 */
package fentaro;

public interface PropertyReader {

  public Object getValue( Object key );
  public int getInt( Object key );
  public double getDouble( Object key );
  public boolean getBoolean( Object key );

  /** The value for key, typed as the caller expects it. */
  @SuppressWarnings("unchecked")
  public default <T> T get( Object key ) {
    return (T) getValue( key );
  }

  public default boolean getBool( Object key ) {
    return getBoolean( key );
  }

  public default boolean accepts( Object key ) {
    return getBoolean( key );
  }

}
