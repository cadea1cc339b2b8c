/*
 * Only stores values: the public fields are written and read directly, the two modes only through
 * their setters, and nothing here checks any value.
 */
package fentaro;

/**
 * Settings of the compaction (metrics) stage of the orthogonal layout. In the simplified
 * LayoutPipeline it does no work of its own: the pipeline takes spacing as the distance of edge
 * segments and, with extraSpace, as a margin around the nodes, while active is set.
 */
public final class LabelLayouter implements LayoutModes
{
  /**
   * Key of the node map that tells which nodes belong to the core of the layout.
   */
  public static final Object INCLUSION_FLAG_KEY = "LabelLayouter.INCLUSION_FLAG_KEY";

  public boolean active;
  public boolean extraSpace;
  public short portMode = PORT_NONE;
  /**
   * Defaults to 25; any int is accepted, including zero or a negative value.
   */
  public int spacing = 25;
  private short layoutMode = LAYOUT_NONE;
  private short routeMode = ROUTE_SECOND;

  public LabelLayouter()
  {
  }

  public final void setLayoutMode(short mode)
  {
    layoutMode = mode;
  }

  public final void setRouteMode(short mode)
  {
    routeMode = mode;
  }
}
