/*
 * Int constants for TextBox2's horizontal alignment; RIGHT maps to Align.RIGHT and any other value
 * to Align.CENTER.
 */
package fentaro;

public final class HorizontalAlignment {
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    private static final int[] VALUES = new int[]{LEFT, RIGHT};

    private static int[] values() {
        return VALUES.clone();
    }

    private HorizontalAlignment(String name, int ordinal) {
    }
}
