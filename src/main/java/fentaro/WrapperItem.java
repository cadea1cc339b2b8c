/*
 * Element of type 6 that only carries an arbitrary object, which getValue returns; it has no
 * record.
 */
package fentaro;

final class WrapperItem extends AbstractNodeElement {
   private Object payload;

   WrapperItem(Object obj) {
      super(null, null);

      payload = obj;
   }

   @Override
   public final Object getValue() {
      return payload;
   }

   @Override
   public final byte getType() {
      return 6;
   }
}
