/*
 * Property accessor whose object value lives in a QueueItem's payload field. Every numeric or
 * boolean read gives zero or false, and the matching writes are dropped.
 */
package fentaro;

final class ZeroMetricAccessor implements PropertyWriter, PropertyReader {

   @Override
   public final Object getValue(Object item) {
      // Any item that is not a QueueItem makes this cast throw, and put with an object fails the
      // same way.
      return ((QueueItem) item).payload;
   }

   @Override
   public final boolean getBoolean(Object item) {
      return false;
   }

   @Override
   public final double getDouble(Object item) {
      return 0;
   }

   @Override
   public final int getInt(Object item) {
      return 0;
   }

   @Override
   public final void put(Object item, Object data) {
      ((QueueItem) item).payload = data;
   }

   @Override
   public final void put(Object item, boolean data) {
   }

   @Override
   public final void put(Object item, double data) {
   }

   @Override
   public final void put(Object item, int data) {
   }
}
