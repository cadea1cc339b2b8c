/*
 * Supplies one object on demand, as FixedValueSupplier does.
 */
package fentaro;

public interface ValueSupplier {
   Object getValue();
}
