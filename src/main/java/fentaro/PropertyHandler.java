/*
 * Each call gets its key, properties and converter from the caller: one call per setting and per
 * direction.
 */
package fentaro;

/**
 * Moves one setting between its owner and the GlobalProperties: read loads it from the
 * properties, write stores it there, both converting through the converter.
 */
public interface PropertyHandler {
   void read(Object key, GlobalProperties properties, DefaultConverter converter);

   void write(Object key, GlobalProperties properties, DefaultConverter converter);
}
