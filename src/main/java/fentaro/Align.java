/*
 * Integer codes for left, centred and right horizontal text alignment.
 */
package fentaro;

/**
 * Horizontal text alignment codes of the text boxes.
 */
public final class Align {
   public static final int LEFT = 0;
   public static final int CENTER = 1;
   public static final int RIGHT = 2;

   private Align() {
   }
}
