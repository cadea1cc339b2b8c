/*
 * Stores typed values per node behind four abstract getter and setter pairs for Object, boolean,
 * int and double. Every default method here forwards to one of those eight accessors, so the many
 * spellings callers use (get, set, put, mark, flag, rank, level and so on) all read and write the
 * same storage. The PropertyMap operations getValue and put are met the same way. A value stored
 * through one pair is read back through the getter of that same type.
 */
package fentaro;

/**
 * Values kept per node, one getter and setter per value type. The other names callers use lead
 * to these; get returns the stored value typed as the caller expects it.
 */
public interface NodeMap extends PropertyMap {

  public void setObject( Object key, Object value );

  public Object getObject( Object key );

  public void setBoolean( Object key, boolean value );

  public boolean getBoolean( Object key );

  public void setInt( Object key, int value );

  public int getInt( Object key );

  public void setDouble( Object key, double value );

  public double getDouble( Object key );

  /**
   * getValue and the four put overloads fulfil PropertyMap by routing to the matching typed setter
   * or getObject, so a PropertyMap caller and a NodeMap caller see the same entries.
   */
  @Override
  public default Object getValue( Object key ) {
    return getObject( key );
  }

  @Override
  public default void put( Object key, Object value ) {
    setObject( key, value );
  }

  @Override
  public default void put( Object key, int value ) {
    setInt( key, value );
  }

  @Override
  public default void put( Object key, double value ) {
    setDouble( key, value );
  }

  @Override
  public default void put( Object key, boolean value ) {
    setBoolean( key, value );
  }

  /**
   * The cast is unchecked, so get never fails itself. A value of the wrong type throws
   * ClassCastException only where the caller assigns the result, for example String s = map.get(k)
   * when an Integer is stored.
   */
  @SuppressWarnings("unchecked")
  public default <T> T get( Object key ) {
    return (T) getObject( key );
  }

  public default void set( Object key, Object value ) {
    setObject( key, value );
  }

  public default void set( Object key, boolean value ) {
    setBoolean( key, value );
  }

  public default void set( Object key, int value ) {
    setInt( key, value );
  }

  public default void set( Object key, double value ) {
    setDouble( key, value );
  }

  public default void setValue( Object key, Object value ) {
    setObject( key, value );
  }

  public default void setValue( Object key, double value ) {
    setDouble( key, value );
  }

  /**
   * The boolean aliases from here on (getBool, setBool, putBool, putBoolean, getFlag, setFlag,
   * isFlagged, isMarked, isSet, mark) differ only in name. Each reads or writes through getBoolean
   * or setBoolean.
   */
  public default boolean getBool( Object key ) {
    return getBoolean( key );
  }

  public default void setBool( Object key, boolean value ) {
    setBoolean( key, value );
  }

  public default void putBool( Object key, boolean value ) {
    setBoolean( key, value );
  }

  public default void putBoolean( Object key, boolean value ) {
    setBoolean( key, value );
  }

  public default void putInt( Object key, int value ) {
    setInt( key, value );
  }

  public default boolean getFlag( Object key ) {
    return getBoolean( key );
  }

  public default void setFlag( Object key, boolean value ) {
    setBoolean( key, value );
  }

  public default boolean isFlagged( Object key ) {
    return getBoolean( key );
  }

  public default boolean isMarked( Object key ) {
    return getBoolean( key );
  }

  public default boolean isSet( Object key ) {
    return getBoolean( key );
  }

  public default void mark( Object key, boolean value ) {
    setBoolean( key, value );
  }

  /**
   * getMark and setMark go through the Object pair, not the boolean one. A mark set here is
   * therefore a different value from one set with mark(key, true).
   */
  public default Object getMark( Object key ) {
    return getObject( key );
  }

  public default void setMark( Object key, Object value ) {
    setObject( key, value );
  }

  /**
   * getIndex, levelOf, layerIndexOf, rank and costOf all return getInt for the key, so they read
   * the same stored int.
   */
  public default int getIndex( Object key ) {
    return getInt( key );
  }

  public default int levelOf( Object key ) {
    return getInt( key );
  }

  public default int layerIndexOf( Object key ) {
    return getInt( key );
  }

  public default int rank( Object key ) {
    return getInt( key );
  }

  public default int costOf( Object key ) {
    return getInt( key );
  }

  /** Whether a value is stored for the key. */
  public default boolean contains( Object key ) {
    // Presence is judged by getObject, so a key explicitly mapped to null counts as absent, the
    // same as a key never set.
    return getObject( key ) != null;
  }

  /**
   * Same test as contains; containsKey and hasKey give identical answers for every key.
   */
  public default boolean containsKey( Object key ) {
    return getObject( key ) != null;
  }

  public default boolean hasKey( Object key ) {
    return getObject( key ) != null;
  }
}
// EOF
