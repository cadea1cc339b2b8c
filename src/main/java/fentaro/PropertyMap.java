package fentaro;

/**
 * Combines reading and writing of keyed values in one type.
 */
public interface PropertyMap extends PropertyWriter, PropertyReader {
  // The name OrganigramRenderer uses for put, as in NodeMap and PropertyStore.
  public default void set( Object key, Object value ) {
    put(key, value);
  }
}
