/*
 * Holds two width and height pairs; the landscape pair is the portrait pair swapped.
 */
package fentaro;

public final class PageSizes {
    public static final float[] portraitSize = {
        595f, 842f
    };
    public static final float[] landscapeSize = {
        842f, 595f
    };
}
