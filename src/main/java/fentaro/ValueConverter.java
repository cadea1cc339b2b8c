/*
 * Declares two-way string conversion of setting values for a given type.
 */
package fentaro;

/**
 * Turns setting values into strings and back.
 */
public interface ValueConverter {
   String convertToString(Object value, Class type);

   Object convertFromString(String value, Class type);
}
