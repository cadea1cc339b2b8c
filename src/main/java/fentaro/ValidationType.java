/*
 * Integer constants naming input kinds. The private constructor keeps the class from being
 * instantiated.
 */
package fentaro;

public final class ValidationType {
    public static final int DOUBLE = 1;
    public static final int TEXT = 2;
    public static final int INTEGER = 3;
    private static final int[] ALL = {DOUBLE, TEXT, INTEGER};

    private static int[] allValues() {
        return ALL.clone();
    }

    private ValidationType() {
    }
}
