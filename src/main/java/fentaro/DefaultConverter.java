/*
 * A lazily created singleton; convertFromString picks the parse by comparing the target class with
 * each boxed and primitive type in turn, and unlisted types get the string back unchanged.
 */
package fentaro;

/**
 * Converts strings, booleans, numbers, characters and enums by their own string forms. A string
 * that does not parse as the type gives null.
 */
public final class DefaultConverter implements ValueConverter {
   private static DefaultConverter instance;

   private DefaultConverter() {
   }

   public static DefaultConverter getInstance() {
      if (instance == null) {
         instance = new DefaultConverter();
      }
      return instance;
   }

   @Override
   public final String convertToString(Object value, Class type) {
      if (value == null) {
         return null;
      }
      if (value instanceof Enum) {
         // Uses name() rather than toString(), so the result parses back through Enum.valueOf.
         return ((Enum) value).name();
      }
      return String.valueOf(value);
   }

   @Override
   public final Object convertFromString(String value, Class type) {
      if (value == null) {
         return null;
      }
      try {
         if (type == String.class || type == Object.class) return value;
         // Never fails: only "true" in any case gives true, so "yes" gives false.
         if (type == Boolean.class || type == boolean.class) return Boolean.valueOf(value);
         // A bad number such as "abc" throws NumberFormatException, a subclass of
         // IllegalArgumentException, so the catch below returns null.
         if (type == Integer.class || type == int.class) return Integer.valueOf(value);
         if (type == Long.class || type == long.class) return Long.valueOf(value);
         if (type == Float.class || type == float.class) return Float.valueOf(value);
         if (type == Double.class || type == double.class) return Double.valueOf(value);
         if (type == Byte.class || type == byte.class) return Byte.valueOf(value);
         if (type == Short.class || type == short.class) return Short.valueOf(value);
         // Only the first character counts: "xyz" gives 'x', and an empty string gives null.
         if (type == Character.class || type == char.class) return value.length() == 0 ? null : Character.valueOf(value.charAt(0));
         if (type.isEnum()) return Enum.valueOf(type, value);
      } catch (IllegalArgumentException e) {
         return null;
      }
      return value;
   }
}
