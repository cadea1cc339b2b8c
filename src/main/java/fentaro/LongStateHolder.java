/*
 * PaintAdapter subclass storing a single Long through private accessors; its constructor passes
 * byte 0 up.
 */
package fentaro;

public final class LongStateHolder extends PaintAdapter {
    private Long value;

    public LongStateHolder() {
        super((byte) 0);
    }

    private Long getValue() {
        return value;
    }

    private void setValue(Long value) {
        this.value = value;
    }
}
