package fentaro;

import javafx.scene.paint.Color;

/**
 * Colour helpers of the renderers. Colours are ARGB ints.
 */
public final class Colors {
   /**
    * Thin black line used for time lines and bars.
    */
   public static final Brush strokeStyle = new Brush(1.0F, ColorUtil.BLACK, FillMode.STROKE);

   private Colors() {
   }

   /**
    * An opaque colour from channels in 0..255; values are rounded and clamped.
    */
   public static int rgbFromSquared(float red, float green, float blue) {
      return ColorUtil.rgb(channel(red), channel(green), channel(blue));
   }

   public static int rgbFromSquared(int red, int green, int blue) {
      return rgbFromSquared((float) red, (float) green, (float) blue);
   }

   private static int channel(float value) {
      return Math.max(0, Math.min(255, Math.round(value)));
   }

   /**
    * Black on light colours and white on dark ones, by perceived brightness. Null counts as
    * white, so it gives black.
    */
   public static Integer contrastColor(Integer color) {
      if (color == null) {
         return Integer.valueOf(ColorUtil.BLACK);
      }
      int c = color.intValue();
      int r = (c >> 16) & 0xFF;
      int g = (c >> 8) & 0xFF;
      int b = c & 0xFF;
      int brightness = (r * 299 + g * 587 + b * 114) / 1000;
      return Integer.valueOf(brightness >= 128 ? ColorUtil.BLACK : ColorUtil.WHITE);
   }

   /**
    * Keeps hue, saturation and alpha and takes 20% off the brightness.
    */
   public static int darken(int color) {
      float[] hsb = new float[3];
      ColorUtil.toHsb(color, hsb);
      hsb[2] *= 0.8F;
      return ColorUtil.hsbToArgb(color >>> 24, hsb);
   }

   /**
    * Null gives a transparent colour.
    */
   public static Color toColor(Integer color) {
      if (color == null) {
         return Color.TRANSPARENT;
      }
      int c = color.intValue();
      return Color.rgb((c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF, ((c >>> 24) & 0xFF) / 255.0);
   }
}
