/*
 * Int constants for TextBox2's vertical placement: CENTER centers the text, ABOVE works from the
 * bottom edge, and any other value, BELOW included, starts at the top.
 */
package fentaro;

public final class VerticalPlacement {
    public static final int CENTER = 1;
    public static final int ABOVE = 2;
    public static final int BELOW = 3;
    private static final int[] VALUES = new int[]{CENTER, ABOVE, BELOW};

    private static int[] values() {
        return VALUES.clone();
    }

    private VerticalPlacement(String name, int ordinal) {
    }
}
