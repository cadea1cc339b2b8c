/*
 * Collects string keys under the NE_ prefix as compile-time constants: a model type key, element
 * keys for nodes, edges and their layouts, property keys that join an owner to a member with a
 * double underscore, and color and position value keys. Because these values are inlined into
 * callers at compile time, changing one requires recompiling every class that uses it.
 */
package fentaro;

public final class NeKeys {
  /**
   * The model type key uses an MM_ prefix rather than the class's NE_ prefix, the same form as the
   * "MM_EPK" key passed to getVersion by the version upgrader.
   */
  public static final String modelType = "MM_NE";
  public static final String presentation = "NE_PRESENTATION";
  public static final String edge = "NE_EDGE";
  public static final String node = "NE_NODE";
  /**
   * The value does not spell out the constant name word for word, so look values up here rather
   * than deriving them from names.
   */
  public static final String objectTypeShape = "NE_OT_SHAPE";
  public static final String edgeSource = "NE_EDGE__SOURCE";
  public static final String edgeDrain = "NE_EDGE__DRAIN";
  public static final String nodeLayout = "NE_NODE_LAYOUT";
  public static final String edgeLayout = "NE_EDGE_LAYOUT";
  public static final String colorRed = "NE_COLOR__RED";
  public static final String colorGreen = "NE_COLOR__GREEN";
  public static final String colorBlue = "NE_COLOR__BLUE";
  public static final String nodeIncoming = "NE_NODE__INCOMING";
  public static final String nodeOutgoing = "NE_NODE__OUTGOING";
  public static final String nodeLayoutForeground = "NE_NODE_LAYOUT__FOREGROUND";
  public static final String nodeLayoutLinewidth = "NE_NODE_LAYOUT__LINEWIDTH";
  public static final String nodeLayoutBackground = "NE_NODE_LAYOUT__BACKGROUND";
  public static final String nodeLayoutGlossy = "NE_NODE_LAYOUT__GLOSSY";
  public static final String nodeLayoutGradient = "NE_NODE_LAYOUT__GRADIENT";
  public static final String nodeLayoutShape = "NE_NODE_LAYOUT__SHAPE";
  public static final String nodeLayoutTextOutside = "NE_NODE_LAYOUT__TEXT_OUTSIDE";
  public static final String nodeLayoutMinWidth = "NE_NODE_LAYOUT__MIN_WIDTH";
  public static final String nodeLayoutMinHeight = "NE_NODE_LAYOUT__MIN_HEIGHT";
  public static final String nodeLayoutFlexibleWidth = "NE_NODE_LAYOUT__FLEXIBLE_WIDTH";
  public static final String nodeLayoutFlexibleHeight = "NE_NODE_LAYOUT__FLEXIBLE_HEIGHT";
  public static final String nodeLayoutIcon = "NE_NODE_LAYOUT__ICON";
  public static final String nodeLayoutIconSize = "NE_NODE_LAYOUT__ICON_SIZE";
  public static final String nodeLayoutIconPosition = "NE_NODE_LAYOUT__ICON_POSITION";
  public static final String edgeLayoutWeight = "NE_EDGE_LAYOUT__WEIGHT";
  /**
   * Unlike the edge layout keys around it, this value has no double underscore and no LAYOUT
   * segment.
   */
  public static final String edgeReturnJump = "NE_EDGE_RETURN_JUMP";
  public static final String edgeLayoutLinestyle = "NE_EDGE_LAYOUT__LINESTYLE";
  public static final String edgeLayoutForeground = "NE_EDGE_LAYOUT__FOREGROUND";
  public static final String edgeLayoutLinewidth = "NE_EDGE_LAYOUT__LINEWIDTH";
  /**
   * The arrow constants drop "Layout" from their names but keep EDGE_LAYOUT in their values, with
   * a second double underscore before the style, size or color part; the right-arrow group repeats
   * these five keys with RIGHT in place of LEFT.
   */
  public static final String edgeArrowLeftStyle = "NE_EDGE_LAYOUT__ARROW_LEFT__STYLE";
  public static final String edgeArrowLeftWidth = "NE_EDGE_LAYOUT__ARROW_LEFT__WIDTH";
  public static final String edgeArrowLeftHeight = "NE_EDGE_LAYOUT__ARROW_LEFT__HEIGHT";
  public static final String edgeArrowLeftFillColor = "NE_EDGE_LAYOUT__ARROW_LEFT__FILL_COLOR";
  public static final String edgeArrowLeftStrokeColor = "NE_EDGE_LAYOUT__ARROW_LEFT__STROKE_COLOR";
  public static final String edgeArrowRightStyle = "NE_EDGE_LAYOUT__ARROW_RIGHT__STYLE";
  public static final String edgeArrowRightWidth = "NE_EDGE_LAYOUT__ARROW_RIGHT__WIDTH";
  public static final String edgeArrowRightHeight = "NE_EDGE_LAYOUT__ARROW_RIGHT__HEIGHT";
  public static final String edgeArrowRightFillColor = "NE_EDGE_LAYOUT__ARROW_RIGHT__FILL_COLOR";
  public static final String edgeArrowRightStrokeColor = "NE_EDGE_LAYOUT__ARROW_RIGHT__STROKE_COLOR";
  /**
   * The five position keys share NE_POSITION_ and use single underscores only, so unlike the
   * property keys they carry no owner-member separator.
   */
  public static final String positionNe = "NE_POSITION_NE";
  public static final String positionSe = "NE_POSITION_SE";
  public static final String positionSw = "NE_POSITION_SW";
  public static final String positionCenter = "NE_POSITION_CENTER";
  public static final String positionNw = "NE_POSITION_NW";
}
