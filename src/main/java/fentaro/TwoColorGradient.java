/*
 * Holds the two ARGB colours of a top-to-bottom gradient in final fields.
 */
package fentaro;

/**
 * A vertical gradient joint from the top colour to the bottom colour, both ARGB.
 */
public final class TwoColorGradient extends Placeholder {
   public final int topColor;
   public final int bottomColor;

   public TwoColorGradient(int topColor, int bottomColor) {
      this.topColor = topColor;
      this.bottomColor = bottomColor;
   }
}
