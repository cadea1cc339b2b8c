package fentaro;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.HashMap;

import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Group;

/**
 * The drawing of one presentation: lays the presentation out with the layouter of its type and
 * draws every renderer into this group. Model coordinates go through the layouter's matrix, and
 * the group's scale is the zoom.
 */
public final class PresentationCanvas extends Group implements EditorView {
   public PresentationEditor editor;
   /**
    * The layouter of the current presentation, null before the first setPresentation or for a
    * presentation type without one.
    */
   public Layouter2 presentation;
   /**
    * True while the descriptions are drawn.
    */
   public boolean previewMode;
   public SnapHelper snapState = new SnapHelper();
   private final AttributeHolder context = new AttributeHolder();
   private NodeHolder holder;
   private boolean modified;

   public PresentationCanvas() {
      super();
      snapState.clearBounds();
   }

   public final double getScale() {
      return getScaleX();
   }

   public final void setScale(double scale) {
      setScaleX(scale);
      setScaleY(scale);
   }

   /**
    * Builds the layouter for the presentation's type (keeping the current one when it fits),
    * lays it out and draws it.
    */
   @Override
   public final void setPresentation(Presentation presentation) {
      if (presentation == null) {
         if (this.presentation != null) this.presentation.clearLayers();
         this.presentation = null;
         getChildren().clear();
         return;
      }
      this.presentation = RendererFactory.applyPresentationType(this.presentation, presentation, context, false);
      refresh();
   }

   /**
    * Lays the current presentation out again and draws it, with the snap guides on top.
    */
   @Override
   public final void refresh() {
      getChildren().clear();
      if (presentation == null) return;
      presentation.relayout();
      holder = new NodeHolder(this);
      presentation.render(holder);
      if (previewMode) {
         presentation.drawInformation(holder);
      }
      holder.nodeTag = null;
      showGuides();
      getChildren().add(snapState.horizontalGuide);
      getChildren().add(snapState.verticalGuide);
   }

   /**
    * Puts the guides on the lines snapped to (snapX, snapY of the snap state, in model units)
    * through the layout matrix, and hides the guide of an axis that did not snap. They are hidden
    * while they move and span the drawing, so that they never make this group larger than the
    * drawing.
    */
   public final void showGuides() {
      snapState.horizontalGuide.setVisible(false);
      snapState.verticalGuide.setVisible(false);
      Bounds drawing = getLayoutBounds();
      snapState.horizontalGuide.setStartX(drawing.getMinX());
      snapState.horizontalGuide.setEndX(drawing.getMaxX());
      snapState.verticalGuide.setStartY(drawing.getMinY());
      snapState.verticalGuide.setEndY(drawing.getMaxY());
      float[] p = fromModel(snapState.snapX, snapState.snapY);
      snapState.horizontalGuide.setStartY(p[1]);
      snapState.horizontalGuide.setEndY(p[1]);
      snapState.verticalGuide.setStartX(p[0]);
      snapState.verticalGuide.setEndX(p[0]);
      snapState.horizontalGuide.setVisible(snapState.snapY != Float.MAX_VALUE);
      snapState.verticalGuide.setVisible(snapState.snapX != Float.MAX_VALUE);
   }

   /**
    * Reads the presentation from its objects again, e.g. after a change, undo or redo, and draws
    * it.
    */
   @Override
   public final void close() {
      if (presentation == null) return;
      Presentation current = presentation.presentation;
      if (current == null || current.isDeleted()) {
         setPresentation(null);
         return;
      }
      presentation.setPresentation(current);
      refresh();
   }

   /**
    * Shifts the drawn nodes of a renderer by dx, dy model units while it is dragged.
    */
   public final void moveRenderer(PresentationObjectRenderer renderer, float dx, float dy) {
      if (holder == null || renderer == null) return;
      float[] m = layoutValues();
      holder.shiftById(renderer.getNodeTag(), dx * m[0], dy * m[4]);
   }

   // ---- coordinates: parent (pane content) <-> local (group) <-> model (layouter matrix)

   private float[] layoutValues() {
      float[] values = new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1};
      if (presentation != null && presentation.layout != null) presentation.layout.copyTo(values);
      return values;
   }

   private float[] toModel(double x, double y) {
      float[] m = layoutValues();
      double det = m[0] * m[4] - m[1] * m[3];
      double px = x - m[2];
      double py = y - m[5];
      return new float[]{(float)((m[4] * px - m[1] * py) / det), (float)((m[0] * py - m[3] * px) / det)};
   }

   private float[] fromModel(float x, float y) {
      float[] m = layoutValues();
      return new float[]{m[0] * x + m[1] * y + m[2], m[3] * x + m[4] * y + m[5]};
   }

   /**
    * A point of the pane content in model coordinates.
    */
   public final MutablePoint toLocalPoint(double x, double y) {
      Point2D local = parentToLocal(x, y);
      float[] p = toModel(local.getX(), local.getY());
      return new MutablePoint(p[0], p[1]);
   }

   /**
    * A model point in coordinates of the pane content.
    */
   public final MutablePoint toParentPoint(MutablePoint point) {
      float[] p = fromModel(point.x, point.y);
      Point2D parent = localToParent(p[0], p[1]);
      return new MutablePoint((float)parent.getX(), (float)parent.getY());
   }

   public final MutablePoint toParentPoint(FloatRect rect) {
      return toParentPoint(new MutablePoint(rect.centerX(), rect.centerY()));
   }

   /**
    * A rectangle of the pane content in model coordinates.
    */
   public final FloatRect toLocalRect(FloatRect rect) {
      MutablePoint a = toLocalPoint(rect.left, rect.top);
      MutablePoint b = toLocalPoint(rect.right, rect.bottom);
      return new FloatRect(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
   }

   /**
    * A model rectangle in coordinates of the pane content.
    */
   @Override
   public final FloatRect addObject(FloatRect rect) {
      MutablePoint a = toParentPoint(new MutablePoint(rect.left, rect.top));
      MutablePoint b = toParentPoint(new MutablePoint(rect.right, rect.bottom));
      return new FloatRect(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
   }

   /**
    * Scrolls the editor so that a rectangle of the pane content (as addObject gives it) is in view.
    */
   @Override
   public final void removeObject(FloatRect rect) {
      if (editor != null) editor.scrollToBounds(new BoundingBox(rect.left, rect.top, rect.getWidth(), rect.getHeight()));
   }

   @Override
   public final FloatRect getCanvasBounds() {
      return presentation == null ? new FloatRect(0.0F, 0.0F, 1.0F, 1.0F) : presentation.getBounds();
   }

   @Override
   public final Layouter2 getDocument() {
      return presentation;
   }

   /**
    * The node or connector renderer class the layouter registers for the type's key, or null.
    */
   @Override
   public final Class<? extends PresentationObjectRenderer> getRendererClass(PresentationObjectType type) {
      if (presentation == null || type == null) return null;
      String key = type.getName("key");
      HashMap<String, Class<? extends PresentationObjectRenderer>> nodes = presentation.getRendererClasses();
      if (nodes != null && nodes.containsKey(key)) return nodes.get(key);
      HashMap<String, Class<? extends PresentationObjectRenderer>> edges = presentation.getEdgeRendererClasses();
      if (edges != null && edges.containsKey(key)) return edges.get(key);
      return null;
   }

   @Override
   public final void setModified(boolean modified) {
      this.modified = modified;
   }
}
