package fentaro;

/**
 * Combines reading and writing of keyed values in one type.
 */
public interface PropertyMap extends PropertyWriter, PropertyReader {
}
