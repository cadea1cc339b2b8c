package fentaro;

/**
  * Set of supported types of end of line cap in graphics processing.
  */
public enum LineCap
{
  /**
   * The definition for a flat line cap style.<br>
   * The line does not stick out over the line's endpoint.
   */
  BUTT (0),
  /**
   * The definition for a round line cap style.
   */
  ROUND (1),
  /**
   * The definition for a square line cap style.
   */
  SQUARE (2);

  /**
   * The codes 0, 1 and 2 match the ordinals now, but reordering the constants changes ordinal, not
   * value.
   */
  final int value;

  private static LineCap[] copyValues() { return values().clone(); }

  private static LineCap parseName(String name)
  {
    // Enum.valueOf throws for a null name or a name matching no constant.
    return Enum.valueOf(LineCap.class, name);
  }

  private LineCap(int value)
  {
    this.value = value;
  }
}
