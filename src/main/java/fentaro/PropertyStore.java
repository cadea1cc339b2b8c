/*
 * Joins PropertyWriter and PropertyReader into one interface and redeclares their eight put and
 * get methods; every default here is a renamed forward to one of them. Setters named for flags,
 * visits, indices and weights all write through put, and the matching getters read through
 * getBoolean, getInt or getDouble.
 */
package fentaro;

public interface PropertyStore extends PropertyWriter, PropertyMap, PropertyReader {

  @Override
  public void put( Object key, Object value );

  @Override
  public Object getValue( Object key );

  @Override
  public void put( Object key, boolean value );

  @Override
  public boolean getBoolean( Object key );

  @Override
  public void put( Object key, double value );

  @Override
  public double getDouble( Object key );

  @Override
  public void put( Object key, int value );

  @Override
  public int getInt( Object key );
  

  /**
   * Overloads are chosen at compile time by the static type of value: set(k, 1) reaches put(k,
   * int), set(k, 1.0) reaches put(k, double), and a boxed Integer reaches put(k, Object).
   */
  public default void set( Object key, Object value ) {
    put( key, value );
  }

  public default void set( Object key, boolean value ) {
    put( key, value );
  }

  public default void set( Object key, int value ) {
    put( key, value );
  }

  public default void set( Object key, double value ) {
    put( key, value );
  }

  public default void setBool( Object key, boolean value ) {
    put( key, value );
  }

  public default void putBool( Object key, boolean value ) {
    put( key, value );
  }

  public default void setFlag( Object key, boolean value ) {
    put( key, value );
  }

  public default boolean getFlag( Object key ) {
    return getBoolean( key );
  }

  public default boolean isFlag( Object key ) {
    return getBoolean( key );
  }

  public default boolean isMarked( Object key ) {
    return getBoolean( key );
  }

  public default boolean isVisited( Object key ) {
    return getBoolean( key );
  }

  public default void setVisited( Object key, boolean value ) {
    put( key, value );
  }

  public default void setInt( Object key, int value ) {
    put( key, value );
  }

  public default void putInt( Object key, int value ) {
    put( key, value );
  }

  public default int getIndex( Object key ) {
    return getInt( key );
  }

  public default void setIndex( Object key, int value ) {
    put( key, value );
  }

  public default void setBoolean( Object key, boolean value ) {
    put( key, value );
  }

  public default void setDouble( Object key, double value ) {
    put( key, value );
  }

  public default double getWeight( Object key ) {
    return getDouble( key );
  }

  public default double weight( Object key ) {
    return getDouble( key );
  }

  public default double weightOf( Object key ) {
    return getDouble( key );
  }

  public default void setWeight( Object key, double value ) {
    put( key, value );
  }

  /**
   * An int weight goes through put(k, int), not put(k, double), so whether getDouble later reads
   * setWeight(k, 2) back as 2.0 is up to the implementation.
   */
  public default void setWeight( Object key, int value ) {
    put( key, value );
  }
}
