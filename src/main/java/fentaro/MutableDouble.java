package fentaro;

/**
 * A mutable double value.
 */
public final class MutableDouble implements DoubleHolder {
  /**
   * Kept non-final so setValue can overwrite it. Instances are created through the factories.
   */
  private double val;

  private MutableDouble(final double val) {
    this.val = val;
  }
  
  @Override
  public final double getValue() {
    return val;
  }
  
  @Override
  public final void setValue(final double val) {
    this.val = val;
  }
  
  public static MutableDouble of(final double val) {
    return new MutableDouble(val);
  }
  
  public static MutableDouble zero() {
    return new MutableDouble(0.0);
  }
}
