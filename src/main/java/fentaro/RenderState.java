/*
 * Holds drawing settings that can be changed: geometry (width, depth, height, flags), scale,
 * layer, opacity and alpha, and the brush, stroke, fill, joint, paint and cap objects. Most fields
 * are public and are read or written directly; apart from setPaint, setLayer, resetGeometry and
 * setSize, the accessors are private wrappers around single fields.
 */
package fentaro;

public class RenderState {
  public LineCap brush;

  public JoinStyle stroke;

  public float width;

  public float height;

  public float depth;

  public int flags;

  public ScaledVector fill;

  public Placeholder joint;

  public FillMode paint;

  public FontStyle cap;

  /**
   * Starts at 1 so that a new state applies no scaling; every other number starts at 0 and every
   * reference at null.
   */
  public float scale = 1.0F;

  public int layer;

  /**
   * Unlike opacity, alpha is private and can be reached only through its private accessors.
   */
  private float alpha;

  public float opacity;

  public RenderState() {
  }

  /**
   * The byte argument is not read; the only difference from the default constructor is that cap is
   * set to FontStyle.DEFAULT.
   */
  public RenderState(byte b) {
    cap = FontStyle.DEFAULT;
  }

  public void setPaint(FillMode fillMode) {
    paint = fillMode;
  }

  public void setLayer(int layer) {
    this.layer = layer;
  }

  /**
   * Only the geometry fields are zeroed; scale, layer, opacity and the style objects keep their
   * values.
   */
  public void resetGeometry() {
    this.width = 0;
    this.depth = 0;
    this.height = 0;
    this.flags = 0;
  }

  /**
   * The argument order is width, depth, height, flags, with depth before height.
   */
  public void setSize(float width, float depth, float height, int flags) {
    this.width = width;
    this.depth = depth;
    this.height = height;
    this.flags = flags;
  }

  private static void initDefaults() {
  }

  private FontStyle getCap() {
    return cap;
  }

  private void setCap(FontStyle cap) {
    this.cap = cap;
  }

  private float getAlpha() {
    return alpha;
  }

  private void setAlpha(float alpha2) {
    alpha = alpha2;
  }

  private void setScale(float i) {
    scale = i;
  }

  private float getScale() {
    return scale;
  }

  private void setOpacity(float i) {
    opacity = i;
  }

  private float getOpacity() {
    return opacity;
  }

  private void setBrush(LineCap obj) {
    brush = obj;
  }

  private LineCap getBrush() {
    return brush;
  }

  private Placeholder setJoint(Placeholder joint2) {
    joint = joint2;
    return joint2;
  }

  private Placeholder getJoint() {
    return joint;
  }

  private void setStroke(JoinStyle jbs) {
    stroke = jbs;
  }

  private JoinStyle getStroke() {
    return stroke;
  }

  private void setFill(ScaledVector vector) {
    fill = vector;
  }

  private ScaledVector getFill() {
    return fill;
  }

  private FillMode getPaint() {
    return paint;
  }

  private float getWidth() {
    return width;
  }

  private float getHeight() {
    return height;
  }

  private float getDepth() {
    return depth;
  }

  private int getFlags() {
    return flags;
  }

  private int getLayer() {
    return layer;
  }
}
