/*
 * Packs and unpacks 32-bit colours laid out as 0xAARRGGBB, and converts between that layout and
 * hue/saturation/brightness. The channel helpers shift and mask single bytes. rgb and argb
 * assemble a colour from its channels. toHsb hands the channels to java.awt.Color. hsbToArgb does
 * its own HSB conversion so it can keep an alpha chosen by the caller.
 */
package fentaro;

import java.awt.Color;

public final class ColorUtil {
    /**
     * Every constant except TRANSPARENT has alpha 0xFF, so each one is fully opaque.
     */
    public static final int BLACK      = 0xFF000000;
    public static final int DARK_GRAY  = 0xFF444444;
    public static final int GRAY       = 0xFF888888;
    public static final int LIGHT_GRAY = 0xFFCCCCCC;
    public static final int WHITE      = 0xFFFFFFFF;
    public static final int RED        = 0xFFFF0000;
    public static final int GREEN      = 0xFF00FF00;
    public static final int BLUE       = 0xFF0000FF;
    public static final int YELLOW     = 0xFFFFFF00;
    public static final int CYAN       = 0xFF00FFFF;
    public static final int MAGENTA    = 0xFFFF00FF;
    public static final int TRANSPARENT = 0x00000000;

    /**
     * Writes hue, saturation and brightness, each in 0..1, into hsb[0..2] of an array the caller
     * supplies; alpha is dropped.
     */
    public static void toHsb(int argb, float[] hsb) {
        Color.RGBtoHSB(red(argb), green(argb), blue(argb), hsb);
    }

    private static int alpha(int argb) {
        // The unsigned shift keeps alpha 0xFF at 255 rather than turning it into -1.
        return argb >>> 24;
    }

    public static int red(int argb) {
        // The signed shift extends the sign bit, so the mask is required: 0xFF336699 >> 16 is
        // 0xFFFFFF33, and & 0xFF leaves 0x33.
        return (argb >> 16) & 0xFF;
    }

    public static int green(int argb) {
        return (argb >> 8) & 0xFF;
    }

    private static int blue(int argb) {
        return argb & 0xFF;
    }

    private static int hsbToRgb(float[] hsb) {
        final float h = hsb[0];
        final float s = hsb[1];
        final float v = hsb[2];

        return Color.HSBtoRGB(h, s, v);
    }

    /**
     * Alpha is forced to 255; the channels are not masked, so callers must keep each within 0..255
     * or it overlaps the neighbouring byte.
     */
    public static int rgb(int red, int green, int blue) {
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * As rgb, but alpha comes from the caller and must also be within 0..255.
     */
    public static int argb(int alpha, int red, int green, int blue) {
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    public static int hsbToArgb(int a, float[] hsb) {
        int r = 0, g = 0, b = 0;
        float h = hsb[0];
        float s = hsb[1];
        float v = hsb[2];

        // Zero saturation is a grey, so all three channels are round(v*255); v=0.5 gives 128.
        if (s == 0) {
            int vint = ((int) (v * 255.0f + 0.5f));
            r = vint;
            g = vint;
            b = vint;
        } else {
            // Only the fractional part of the hue is used, scaled into six sectors; h=1.25 gives
            // 0.25*6=1.5, which is sector 1 with fraction h6fr=0.5.
            float h6 = (h - (float) Math.floor(h)) * 6.0f;
            float h6f = h6;
            float h6fr = h6 - (float) Math.floor(h6);

            // p is the lowest channel level, q falls and t rises across the sector as h6fr goes
            // from 0 to 1.
            float p = (v * (1.0f - s));
            float q = (v * (1.0f - s * h6fr));
            float t = (v * (1.0f - s * (1.0f - h6fr)));
            // The sector decides which channel receives v, p, q and t; for sector 1 with s=1, v=1
            // and h6fr=0.5, q=0.5, giving r=128, g=255, b=0.
            switch ((int) h6f) {
            case 0:
                r = ((int) (v * 255.0f + 0.5f));
                g = ((int) (t * 255.0f + 0.5f));
                b = ((int) (p * 255.0f + 0.5f));
                break;
            case 1:
                r = ((int) (q * 255.0f + 0.5f));
                g = ((int) (v * 255.0f + 0.5f));
                b = ((int) (p * 255.0f + 0.5f));
                break;
            case 2:
                r = ((int) (p * 255.0f + 0.5f));
                g = ((int) (v * 255.0f + 0.5f));
                b = ((int) (t * 255.0f + 0.5f));
                break;
            case 3:
                r = ((int) (p * 255.0f + 0.5f));
                g = ((int) (q * 255.0f + 0.5f));
                b = ((int) (v * 255.0f + 0.5f));
                break;
            case 4:
                r = ((int) (t * 255.0f + 0.5f));
                g = ((int) (p * 255.0f + 0.5f));
                b = ((int) (v * 255.0f + 0.5f));
                break;
            case 5:
                r = ((int) (v * 255.0f + 0.5f));
                g = ((int) (p * 255.0f + 0.5f));
                b = ((int) (q * 255.0f + 0.5f));
                break;
            }
        }
        return (a << 24) | (r << 16) | (g << 8) | (b << 0);
    }
}
