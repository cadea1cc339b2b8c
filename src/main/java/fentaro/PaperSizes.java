package fentaro;

/**
 * Definition of portrait and landscape paper sizes, specified in points
 */
public final class PaperSizes {

  /** Paper size a4 (portrait) */
  public static final float[] portraitSize = new float[] { 842.0f, 1191.0f };

  /** Paper size a4 (landscape) */
  public static final float[] landscapeSize = new float[] { 1191.0f, 842.0f };
}
