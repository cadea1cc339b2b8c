/*
 * Element of type 7 that only carries an arbitrary object, which getValue returns; it has no
 * record.
 */
package fentaro;

final class LabelItem extends AbstractNodeElement {
   private Object payload;

   LabelItem(Object obj) {
      super(null, null);

      payload = obj;
   }

   @Override
   public final Object getValue() {
      return payload;
   }

   @Override
   public final byte getType() {
      return 7;
   }
}
