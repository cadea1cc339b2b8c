/*
 * Holds one value fixed at construction. The second constructor reads another supplier once, so
 * later changes to that supplier are not seen.
 */
package fentaro;

final class FixedValueSupplier implements ValueSupplier {
   private final Label2 owner;
   private final Object value;

   FixedValueSupplier(Label2 owner, Object value) {
      this.owner = owner;
      this.value = value;
   }

   FixedValueSupplier(Label2 owner, ValueSupplier supplier) {
      this(owner, supplier.getValue());
   }

   @Override
   public final Object getValue() {
      return this.value;
   }
}
