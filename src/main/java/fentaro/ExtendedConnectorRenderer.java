/*
 * Extends the box renderer with a tail connector built on the same presentation object. The
 * object's point list holds the box's two frame corners followed by the tail's points. getPoints
 * and updatePoints split it at index 2, updatePoints rebuilds it, and syncPoints writes the tail
 * part back as the tail connection's source, bends and target. Initialisation, hit testing and
 * drawing handle the box first and then the tail.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.util.ArrayList;
import java.util.List;

public class ExtendedConnectorRenderer extends ConnectorRenderer2
{
  /**
   * Set in both constructors; getPoints and updatePoints use it without a null check.
   */
  public ConnectorRenderer tailRenderer;

  public ExtendedConnectorRenderer(PresentationObject object)
  {
    // No diagram: the box falls back to its stored size and view bounds.
    super(null, object);
    this.tailRenderer = new ConnectorRenderer(null, presentationObject);
  }

  public ExtendedConnectorRenderer(Edge edge, Node2 diagram, PresentationObject object) {
    super(diagram, object);
    this.tailRenderer = new ConnectorRenderer(edge, presentationObject);
  }

  @Override
  public void initialize()
  {
    super.initialize();
    if (this.tailRenderer != null)
      this.tailRenderer.initialize(); 
  }

  @Override
  public final void refreshBounds() {
    // The tail lets go of its layout (its points are already cached) before this renderer's
    // bounds are refreshed; the stored points stay those updatePoints wrote.
    if (this.tailRenderer != null)
      this.tailRenderer.detachHandles(); 
    super.refreshBounds();
  }

  @Override
  public final boolean hitTest(FloatRect bounds, int flags) {
    // The box is tested first, and the tail only on a miss.
    if (super.hitTest(bounds, flags)) {
      return true;
    }
    if (this.tailRenderer == null) {
      return false;
    }
    return this.tailRenderer.hitTest(bounds, flags);
  }

  @Override
  public final List<MutablePoint> getPoints() {
    List points;
     
	// Only lists longer than two are split, indices 0-1 to the box and the rest to the tail, as
	// subList views of the stored list; otherwise the earlier cached points are returned.
	if ((presentationObject != null) && ((points = presentationObject.getPoints()) != null) && (points.size() > 2)) {
      cachedPoints = points.subList(0, 2);
      this.tailRenderer.cachedPoints = points.subList(2, points.size());
    }
    return cachedPoints;
  }

  @Override
  public RenderData createRenderData()
  {
    if (this.tailRenderer != null)
      this.tailRenderer.setShape(null);
    return super.createRenderData();
  }

  @Override
  public void updatePoints()
  {
    List points;
    // The split refreshes both caches before the list is rebuilt from the new frame corners
    // followed by the tail's getPoints, e.g. 5 stored points give the tail indices 2 to 4.
    if ((presentationObject != null) && ((points = presentationObject.getPoints()) != null) && (points.size() > 2)) {
      cachedPoints = points.subList(0, 2);
      this.tailRenderer.cachedPoints = points.subList(2, points.size());
    }
    List newPoints = new ArrayList(2);

    FloatRect bounds = getFrame();
    newPoints.add(new MutablePoint(bounds.left, bounds.top));
    newPoints.add(new MutablePoint(bounds.right, bounds.bottom));

    newPoints.addAll(this.tailRenderer.getPoints());
    presentationObject.setPoints(newPoints);

    refreshBounds();
  }

  @Override
  public final List<MutablePoint> syncPoints() {
    List points = super.syncPoints();
    if (points == null) {
      return points;
    }
    if ((this.tailRenderer != null) && (this.tailRenderer.connection != null)) {
      // Point 2 is the tail's source and the last point is its target. Bends are taken from index
      // 3 while i is below size - 1.
      if (points.size() > 2) {
        // E.g. with 6 points, index 2 is the source, 3 and 4 are bends and 5 the target; with
        // exactly 3, point 2 is both source and target and no bend is added.
        LayoutGraph g = (LayoutGraph)this.tailRenderer.connection.graph;
        BendList bendList = g.getEdgeLayout((Object) this.tailRenderer.connection);
        if (bendList == null) {
          bendList = new EdgeLayoutImpl();
        }
        // Old bends are dropped so only those from the current points remain.
        bendList.clear();

        MutablePoint sp = (MutablePoint)points.get(2);
        g.setSourcePoint(this.tailRenderer.connection, new Point(sp.x, sp.y));

        for (int i = 3; i < points.size() - 1; i++) {
          MutablePoint mp = (MutablePoint)points.get(i);
          bendList.addBend(mp.x, mp.y);
        }

        MutablePoint ep = (MutablePoint)points.get(points.size() - 1);
        g.setTargetPoint(this.tailRenderer.connection, new Point(ep.x, ep.y));
      }
      else
      {
        ((LayoutGraph)this.tailRenderer.connection.graph).setNodeSize(this.diagram, this.size.width, this.size.height);
      }
    }

    return points;
  }

  @Override
  public void draw(PaintAdapter h, boolean printing) {
    // The tail is drawn after the box, so it lies on top.
    super.draw(h, printing);
    if (this.tailRenderer != null)
      this.tailRenderer.draw(h, printing); 
  }

  public PresentationObject createPresentation(PresentationObject object)
  {
    return null;
  }

  /**
   * Where the move handle of the tail sits: the tail's end point, or the origin without a tail.
   */
  public MutablePoint computeModelBounds() {
    if (this.tailRenderer != null)
      return this.tailRenderer.getEndPoint();
    return new MutablePoint(0.0F, 0.0F);
  }

  /**
   * The origin when there is no tail, as for the end point.
   */
  public MutablePoint getTailStartPoint() {
    if (this.tailRenderer != null)
      return this.tailRenderer.getStartPoint();
    return new MutablePoint(0.0F, 0.0F);
  }

  private ConnectorRenderer getTailRenderer()
  {
    return this.tailRenderer;
  }
}
