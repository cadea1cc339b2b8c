/*
 * Holds two constant width and height pairs; landscape swaps the two portrait values.
 */
package fentaro;

public final class PageSizes2 {
    public static final float[] ARCH_D_PORTRAIT_SIZE = new float[]{516.0F, 729.0F};
    public static final float[] ARCH_D_LANDSCAPE_SIZE = new float[]{729.0F, 516.0F};

    public PageSizes2() {
    }
}
