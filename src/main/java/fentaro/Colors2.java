/*
 * Holds an opaque black ARGB value and one shared, mutable static counter.
 */
package fentaro;

public final class Colors2 {
    public static final int BLACK_ARGB = 0xff000000;
    public static int counter = 0;
}
