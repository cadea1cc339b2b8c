/*
 * Converts between packed ARGB ints and JavaFX Color values, and derives shaded or contrasting
 * colours by round-tripping through ColorUtil's HSB form. The HSB helpers pass the input's alpha
 * byte (c >>> 24) back unchanged. toColor and toArgb are near inverses, with null on the Integer
 * side standing for a fully transparent colour.
 */
package fentaro;

import javafx.scene.paint.Color;

public final class ColorConverter {
    public static final int TRANSPARENT = 0;
    public static final int BLACK = -16777216;
    public static final int DARK_GRAY = -12303292;
    public static final int GRAY = -7829368;
    public static final int WHITE = -1;

    /**
     * Thin black line of the time lines and bars.
     */
    public static final Brush strokeStyle = new Brush(1.0F, BLACK, FillMode.STROKE);

    /**
     * Squaring each 0..255 channel and dividing by 255 keeps 0 and 255 fixed but pulls middle
     * values down: 128 becomes 16384 / 255 = 64 after truncation.
     */
    public static int rgbFromSquared(final float r, final float g, final float b) {
        return ColorUtil.rgb((int) (r * r / 255.0f), (int) (g * g / 255.0f), (int) (b * b / 255.0f));
    }


    /**
     * Raises saturation by a fifth, capped at 1, and cuts brightness to 70 percent, so brightness
     * 1.0 becomes 0.7.
     */
    public static int darken(final int c) {
        final float[] hsb = new float[3];
        ColorUtil.toHsb(c, hsb);
        hsb[1] = Math.min(hsb[1] * 1.2f, 1.0f);
        final float[] array = hsb;
        final int n = 2;
        array[n] *= 0.7f;
        return ColorUtil.hsbToArgb(c >>> 24, hsb);
    }

    /**
     * Halves saturation and raises brightness by half, capped at 1, so brightness 0.6 becomes 0.9
     * and 0.8 becomes 1.0.
     */
    private static int lighten(final int c) {
        final float[] hsb = new float[3];
        ColorUtil.toHsb(c, hsb);
        final float[] array = hsb;
        final int n = 1;
        array[n] *= 0.5f;
        hsb[2] = Math.min(hsb[2] * 1.5f, 1.0f);
        return ColorUtil.hsbToArgb(c >>> 24, hsb);
    }

    public static Color toColor(final int argb) {
        return new Color(ColorUtil.red(argb) / 255.0f, ColorUtil.green(argb) / 255.0f, (argb & 0xff) / 255.0f, (argb >>> 24) / 255.0f);
    }

    /**
     * Null gives a transparent colour.
     */
    public static Color toColor(final Integer argb) {
        return argb == null ? Color.TRANSPARENT : toColor(argb.intValue());
    }

    private static int toArgbComponents(Color fxColor) {
        return ColorUtil.argb((int) (fxColor.getOpacity() * 255.0), (int) (fxColor.getRed() * 255.0), (int) (fxColor.getGreen() * 255.0),
                (int) (fxColor.getBlue() * 255.0));
    }

    /**
     * Channels are scaled by 255 and truncated, so opacity 0.5 becomes alpha 127; opacity exactly
     * 0 returns null, matching toColor(Integer).
     */
    public static Integer toArgb(Color color) {
        if (color.getOpacity() == 0) {
            return null;
        }
        return ColorUtil.argb((int) (color.getOpacity() * 255.0), (int) (color.getRed() * 255.0), (int) (color.getGreen() * 255.0),
                (int) (color.getBlue() * 255.0));
    }

    /**
     * Null and 0 give BLACK. Otherwise the colour is desaturated and its red channel compared with
     * 102, so darker tones get WHITE and lighter ones BLACK.
     */
    public static Integer contrastColor(final Integer c) {
        if (c != null && c != 0) {
            final float[] hsb = new float[3];
            ColorUtil.toHsb(c, hsb);
            final float[] array = hsb;
            final int n = 1;
            array[n] = 0.0f;
            final int gray = ColorUtil.hsbToArgb(c >>> 24, hsb);
            if (ColorUtil.red(gray) < 102.0f) {
                return ColorConverter.WHITE;
            }
            return ColorConverter.BLACK;
        } else {
            return ColorConverter.BLACK;
        }
    }

}
