/*
 * Element whose type byte is chosen by the caller; it has no record, and its kind is always
 * TypeCode.UNSET_KIND.
 */
package fentaro;

class ByteTypedItem extends AbstractNodeElement implements EdgeLayoutItem {
   final byte type;
   final TypeCode typeCode;

   ByteTypedItem(byte byteType) {
      super(null, null);
      type = byteType;
      typeCode = TypeCode.UNSET_KIND;
   }

   @Override
   public final TypeCode getKind() {
      return typeCode;
   }

   @Override
   public final byte getType() {
      return type;
   }
}
