/*
 * Holds one value for an arc. The provider constructor reads the provider's value once and stores
 * it, so later changes to that provider are not seen.
 */
package fentaro;

final class EdgeEntry implements ValueProvider {

    private Arc arc;
    private Object value;


    EdgeEntry(Arc a, Object value) {
        this.arc = a;
        this.value = value;
    }

    EdgeEntry(Arc a, ValueProvider pv) {
        this.value = pv.getValue();
        this.arc = a;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }
}
