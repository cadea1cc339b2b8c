/*
 * Holds one mutable boolean that starts false, read through BooleanGetter and written through
 * BooleanSetter.
 */
package fentaro;

final class BooleanFlag implements BooleanGetter, BooleanSetter {

    @Override
    public final boolean get() {
        return flag;
    }

    @Override
    public final void set(final boolean value) {
        this.flag = value;
    }

    private boolean flag = false;

}
