/*
 * Supplies the default behaviour that every renderer inherits: style taken from the presentation
 * object, the outline path, bounds measured from the points stored in that object, painting and
 * thumbnails, layering, hit tests and the relations offered by the handles. Most public methods
 * only forward to another name, so overriding one link in a chain changes every caller above it,
 * while an override placed below the link a subclass already replaces is never reached. initialize
 * must run before painting to set the default colours and create renderData, and applyObjectStyle
 * then lays the object's own style over those defaults. The outline is cached in shape until
 * setShape or dispose clears it.
 */
package de.selvira.fentaro.renderer;

import de.selvira.fentaro.e3.PresentationObject;
import fentaro.Bitmap;
import fentaro.Brush;
import fentaro.FillMode;
import fentaro.FloatRect;
import fentaro.MutablePoint;
import fentaro.NodeHolder;
import fentaro.ObjectRelation;
import fentaro.PaintAdapter;
import fentaro.RenderData;
import fentaro.ShapeFactory;
import fentaro.ShapeUtils;
import fentaro.Size2;
import fentaro.VectorPath;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.scene.Group;
import javafx.scene.SnapshotParameters;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Translate;

/**
 * Base of every renderer: draws one presentation object, answers hit tests and keeps its points in
 * the presentation object between layouts.
 *
 * Subclasses name several hooks differently; each such name is declared here and reached from the
 * name the callers use, so an override under any of the names takes effect: paint calls draw,
 * layout calls release which calls updatePoints, applyPoints calls syncPoints, hitTest calls hits,
 * buildPath walks the names of the path builders, getLayer calls getPriority.
 */
public abstract class PresentationObjectRenderer
{
  /**
   * Shared scratch rects of the canvas: each call overwrites them.
   */
  public static FloatRect currentBounds = new FloatRect();
  /**
   * Being static, these rects are shared by all renderers, so a value left by one renderer's call
   * is overwritten by the next; copy it before calling again.
   */
  public static FloatRect previousBounds = new FloatRect();
  public static FloatRect informationBounds = new FloatRect();

  /**
   * The constructor sets this field and its two aliases together; all three are public, so
   * assigning one of them later leaves the other two unchanged.
   */
  public PresentationObject presentationObject;
  /**
   * The same presentation object, under the names some subclasses use.
   */
  public PresentationObject presentation;
  public PresentationObject object;

  /**
   * ARGB colours; 0 means that part is not drawn.
   */
  public int fillColor;
  /**
   * setLineColor keeps lineColor, strokeColor, defaultColor and color equal; writing one field
   * directly breaks that, and the stroke brush and draw read only lineColor.
   */
  public int lineColor;
  public int strokeColor;
  /** The line colour under the name some renderers read it. */
  public int color;
  /**
   * setStrokeWidth keeps strokeWidth and lineWidth equal; the stroke brush reads strokeWidth.
   */
  public float strokeWidth;
  public float lineWidth;
  /**
   * draw fills only while this is true and fillColor is nonzero.
   */
  public boolean filled = true;
  /**
   * Set by setGlossy; setGradient sets boundedTinted. A null argument clears either flag.
   */
  public boolean tinted;
  public boolean boundedTinted;
  public boolean resizable = true;
  public boolean rotatable = true;
  public boolean autoSize;
  /**
   * The points stored in the presentation object before the last layout.
   */
  public List<MutablePoint> savedPoints;
  public List<MutablePoint> cachedPoints;
  public RenderData renderData;
  /**
   * -1 means unset, so getLayer falls back to getZOrder.
   */
  public int layer = -1;
  /**
   * Height of the end markers of a connector.
   */
  public float markerSize = 10.0F;
  /**
   * The line colour, under the name some subclasses use.
   */
  public int defaultColor;
  /**
   * Dash pattern of the line: dashEntries 0 is solid, 2 is dash and gap, 4 is dash, gap, dot and
   * gap.
   */
  public float dashOffset;
  public float dashLength;
  public float dashGap;
  public float dotLength;
  public float dotGap;
  /**
   * getLabelLayout dashes only for 2 or 4 entries and draws any other value solid. setDashPattern
   * sets 2; no method of this class sets 4, so dotLength and dotGap have to be assigned directly.
   */
  public int dashEntries;
  /**
   * Cached outline; null means getShape builds it again on its next call.
   */
  private VectorPath shape;
  private String nodeTag;

  /**
   * Only the object references are set here; colours, savedPoints and renderData wait for
   * initialize.
   */
  public PresentationObjectRenderer(PresentationObject presentationObject) {
    this.presentationObject = presentationObject;
    this.presentation = presentationObject;
    this.object = presentationObject;
  }

  /**
   * Black on white. The colours and stroke width of the presentation object (or its type) are
   * applied over the renderer's own ones when it is painted (applyObjectStyle).
   */
  public void initialize() {
    fillColor = -1;
    lineColor = -16777216;
    strokeWidth = 1.0F;
    if (presentationObject != null) {
      // Without an object, savedPoints keeps its current value, which is null on a new renderer.
      savedPoints = presentationObject.getPoints();
    }
    // Only strokeColor is synced here; defaultColor and color stay as they were until setLineColor
    // runs.
    strokeColor = lineColor;
    // Creates a new RenderData on every call, replacing the previous one.
    renderData = createRenderData();
  }

  /**
   * Colours, stroke width, gloss and gradient set on the presentation object or its type.
   */
  public void applyObjectStyle() {
    // Each derived value is applied only when it is non-null, so properties the object does not
    // set keep the defaults from initialize; a null fill, for example, leaves fillColor at -1.
    if (presentationObject == null) return;
    Integer fill = presentationObject.getDerivedFill();
    if (fill != null) setFillColor(fill.intValue());
    Integer stroke = presentationObject.getDerivedStroke();
    // Goes through setLineColor, so all four colour fields change together.
    if (stroke != null) setStrokeColor(stroke.intValue());
    Integer width = presentationObject.getDerivedStrokeWidth();
    if (width != null) setStrokeWidth(width.floatValue());
    Boolean glossy = presentationObject.getDerivedGlossy();
    if (glossy != null) setGlossy(glossy);
    Boolean gradient = presentationObject.getDerivedGradient();
    if (gradient != null) setGradient(gradient);
  }

  public RenderData createRenderData() {
    return new RenderData(this);
  }

  // ---- style

  public void setFillColor(int color) {
    fillColor = color;
  }

  public void setFillColor(Integer color) {
    // null maps to 0, which draw treats as no fill.
    fillColor = color == null ? 0 : color.intValue();
  }

  public void setLineColor(int color) {
    lineColor = color;
    strokeColor = color;
    defaultColor = color;
    this.color = color;
  }

  public void setGlossy(Boolean glossy) {
    tinted = glossy != null && glossy.booleanValue();
  }

  public void setGradient(Boolean gradient) {
    boundedTinted = gradient != null && gradient.booleanValue();
  }

  public void setDashPattern(float length, float gap) {
    // The offset is reset, so the pattern starts with a full dash; (4, 2) draws 4 on and 2 off.
    dashOffset = 0.0F;
    dashLength = length;
    dashGap = gap;
    dashEntries = 2;
  }

  // The name connector renderers use: setSize(4, 2) gives a dashed line, (2, 2) a dotted one.
  public void setSize(float length, float gap) {
    setDashPattern(length, gap);
  }

  // Line type 0 is a solid line: it clears the dash pattern.
  public void setLineType(int type) {
    // Any other type leaves the current dash pattern as it is.
    if (type == 0) {
      dashEntries = 0;
    }
  }

  public void setStrokeColor(int color) {
    setLineColor(color);
  }

  public void setLineStyle(int color) {
    setLineColor(color);
  }

  public void setBorderColor(int color) {
    setLineColor(color);
  }

  public void setColor(int color) {
    setLineColor(color);
  }

  public void setStrokeWidth(float width) {
    strokeWidth = width;
    lineWidth = width;
  }

  public void setLineWidth(float width) {
    setStrokeWidth(width);
  }

  public void setBorderWidth(float width) {
    setStrokeWidth(width);
  }

  public void setFilled(boolean filled) {
    this.filled = filled;
  }

  public void setResizable(boolean resizable) {
    this.resizable = resizable;
  }

  public void setRotatable(boolean rotatable) {
    this.rotatable = rotatable;
  }

  public void setAutoSize(boolean autoSize) {
    this.autoSize = autoSize;
  }

  /**
   * Fill brush: Brush keeps the fill colour in rotation and the stroke colour in index.
   */
  public Brush getFillPaint() {
    Brush brush = new Brush();
    brush.setPaint(FillMode.FILL);
    brush.setRotation(fillColor);
    return brush;
  }

  /**
   * Stroke brush of the outline. Renderers change it under their own names: a group or a
   * non-interrupting event overrides getLabelLayout, an event subprocess createLabelModel, both to
   * dash the outline.
   */
  public Brush getStrokePaint() {
    return createLabelModel();
  }

  protected Brush createLabelModel() {
    return getLabelLayout();
  }

  public Brush getLabelLayout() {
    // Builds a new brush on each call from the current width, lineColor and dash fields, so
    // changes to them apply at the next call.
    Brush brush = new Brush(strokeWidth, lineColor, FillMode.STROKE);
    if (dashEntries == 2) {
      brush.setGradient2(dashLength, dashGap, dashOffset);
    } else if (dashEntries == 4) {
      brush.setGradient4(dashLength, dashGap, dotLength, dotGap, dashOffset);
    }
    return brush;
  }

  /**
   * Brush of the markers and icons drawn inside a node. The body itself is filled with
   * getFillPaint; events and gateways override getDecoratorLayout, e.g. to fill the marker of a
   * throwing event with the line colour.
   */
  public Brush getFillBrush() {
    return getDecoratorLayout();
  }

  protected Brush getDecoratorLayout() {
    return getFillPaint();
  }

  public Brush getStrokeBrush() {
    return getStrokePaint();
  }

  public Brush getLineBrush() {
    return getStrokePaint();
  }

  public Brush getBrush() {
    return getStrokePaint();
  }

  public Brush getStyle() {
    return getStrokePaint();
  }

  public Brush getIconBrush() {
    return getStrokePaint();
  }

  public Brush getOutlineBrush() {
    return getStrokePaint();
  }

  /**
   * Goes through getIconBrush, so an override of getIconBrush changes this brush too; by default
   * both give the stroke brush.
   */
  public Brush getIconStyle() {
    return getIconBrush();
  }

  // ---- text

  /**
   * The object's name, or null without an object.
   */
  public String getText() {
    // Both the presentation object and its model object must exist, otherwise the result is null.
    if (presentationObject == null || presentationObject.getObject() == null) return null;
    return presentationObject.getObject().getName();
  }

  public String getTitle() {
    return getText();
  }

  public String getDisplayName() {
    return getText();
  }

  public String getCaption() {
    return getText();
  }

  public String getLabelText() {
    return getText();
  }

  public String getSourceText() {
    return getText();
  }

  public String getKey() {
    return getText();
  }

  public String getDefaultText() {
    return getText();
  }

  // ---- path and bounds

  /**
   * The outline, built on first use and again after setBounds.
   */
  public VectorPath getShape() {
    // Built once and then reused; a renderer whose geometry changes has to call setShape(null) to
    // get a new outline.
    if (shape == null) shape = buildPath();
    return shape;
  }

  public void setShape(VectorPath shape) {
    this.shape = shape;
  }

  public VectorPath getPath() {
    return getShape();
  }

  public VectorPath getOutline() {
    return getShape();
  }

  public VectorPath getEdgePath() {
    return getPath();
  }

  public VectorPath buildPath() {
    return createShape();
  }

  public VectorPath createShape() {
    return createShapePath();
  }

  public VectorPath createShapePath() {
    return createShapeModel();
  }

  public VectorPath createShapeModel() {
    return createOutline();
  }

  public VectorPath createOutline() {
    return createBounds();
  }

  public VectorPath createBounds() {
    return createGeometry();
  }

  public VectorPath createGeometry() {
    return createState();
  }

  public VectorPath createState() {
    return createLayoutPolicy();
  }

  public VectorPath createLayoutPolicy() {
    return createPath();
  }

  public VectorPath createPath() {
    return getShapeGeometry();
  }

  /**
   * Last of the path builders: the frame as a rectangle.
   */
  public VectorPath getShapeGeometry() {
    // The frame comes straight from the stored points, so with no points the rect is built from
    // EMPTY_BOUNDS.
    return ShapeFactory.rect(getFrame());
  }

  public FloatRect getBounds() {
    // A new rect on each call, so the caller may keep it; computeBounds is the hook that
    // subclasses can override.
    FloatRect bounds = new FloatRect();
    computeBounds(bounds);
    return bounds;
  }

  public FloatRect getContentBounds() {
    return getBounds();
  }

  public FloatRect getModelBounds() {
    return getBounds();
  }

  public void computeBounds(FloatRect bounds) {
    fillViewBounds(bounds);
  }

  /**
   * Bounds of the points stored before the last layout; EMPTY_BOUNDS without any.
   */
  public void computeSavedBounds(FloatRect bounds) {
    ShapeUtils.computeBounds(savedPoints, bounds);
  }

  /**
   * Bounds of the points stored in the presentation object; EMPTY_BOUNDS without any.
   */
  public void fillViewBounds(FloatRect bounds) {
    // Without an object, null is passed on and treated like a list with no points.
    List<MutablePoint> points = presentationObject == null ? null : presentationObject.getPoints();
    ShapeUtils.computeBounds(points, bounds);
  }

  public void fillShapeBounds(FloatRect bounds) {
    fillViewBounds(bounds);
  }

  public void applyBounds(FloatRect bounds) {
    fillShapeBounds(bounds);
  }

  /**
   * The frame under the names subclasses use.
   */
  public FloatRect bounds() {
    return getFrame();
  }

  public FloatRect getNodeBounds() {
    return getFrame();
  }

  public FloatRect getLayoutBounds() {
    return getFrame();
  }

  public FloatRect getRenderBounds() {
    return getFrame();
  }

  public FloatRect getFrame() {
    // Reads the stored points directly rather than through computeBounds, so an override of
    // computeBounds moves neither the frame nor the default outline.
    FloatRect bounds = new FloatRect();
    fillViewBounds(bounds);
    return bounds;
  }

  public void getSelectionBounds(FloatRect bounds) {
    computeBounds(bounds);
  }

  public void getCurrentBounds(FloatRect bounds) {
    computeBounds(bounds);
  }

  public void getPreviousBounds(FloatRect bounds) {
    computeSavedBounds(bounds);
  }

  /**
   * The box of the description text: 200 wide, under the bounds with a gap of 5. Empty bounds
   * give EMPTY_BOUNDS.
   */
  public void getInformationBounds(FloatRect bounds) {
    computeBounds(bounds);
    // Returns early so that an object without points gets no box placed against empty bounds.
    if (ShapeUtils.EMPTY_BOUNDS.equals(bounds)) return;
    // With left 10 and bottom 50, the box runs from (10, 55) to (210, 115) and is 60 high.
    float top = bounds.bottom + 5.0F;
    bounds.setBounds(bounds.left, top, bounds.left + 200.0F, top + 60.0F);
  }

  // ---- painting

  public void paint(PaintAdapter g, boolean selected) {
    draw(g, selected);
  }

  /**
   * Fills, then strokes the outline.
   */
  public void draw(PaintAdapter g, boolean selected) {
    VectorPath path = getShape();
    // A null path draws nothing, neither fill nor outline.
    if (path == null) return;
    // The fill is drawn first so the outline lies over it.
    if (filled && fillColor != 0) g.drawPath(path, getFillPaint());
    // Only lineColor is checked, so a value written straight into strokeColor does not bring the
    // outline back.
    if (lineColor != 0) g.drawPath(path, getStrokePaint());
  }

  /**
   * A thumbnail of size: the renderer, initialized on its own, drawn to fit with a margin of 2
   * and snapshot on a transparent background. The graphics argument is not used.
   */
  public Bitmap render(PaintAdapter unused, float scale, Size2 size) {
    // This also resets the colours, stroke width and renderData of this renderer, so a style
    // applied before the call is lost.
    initialize();
    Group group = new Group();
    // The transparent rect of the output size keeps the group at least that large, so the snapshot
    // covers the whole viewport.
    Rectangle frame = new Rectangle(0.0, 0.0, size.width, size.height);
    frame.setFill(Color.TRANSPARENT);
    Group drawing = new Group();
    draw(new NodeHolder(drawing), false);
    Bounds b = drawing.getBoundsInLocal();
    // The scale is the smaller axis ratio, with 4 taken off for a margin of 2 on each side, then
    // multiplied by scale; Math.max(1, ...) avoids division by zero for an empty drawing. For size
    // 64 by 64 and a drawing of 120 by 60: min(60/120, 60/60) = 0.5.
    double fit = Math.min((size.width - 4.0) / Math.max(1.0, b.getWidth()), (size.height - 4.0) / Math.max(1.0, b.getHeight())) * scale;
    drawing.getTransforms().add(new Scale(fit, fit, 0.0, 0.0));
    // Because the Translate comes after the Scale in the list, it acts in unscaled units, so the
    // margin is divided by fit to end up as 2 pixels; it moves the drawing's top left corner to
    // the margin.
    drawing.getTransforms().add(new Translate(-b.getMinX() + 2.0 / fit, -b.getMinY() + 2.0 / fit));
    group.getChildren().addAll(frame, drawing);
    SnapshotParameters parameters = new SnapshotParameters();
    parameters.setFill(Color.TRANSPARENT);
    parameters.setViewport(new Rectangle2D(0.0, 0.0, size.width, size.height));
    // A null image lets snapshot create an image the size of the viewport.
    return new Bitmap(group.snapshot(parameters, null));
  }

  /**
   * The tag of the scene nodes drawn for this renderer: the id of its first outline, kept, since
   * some renderers build a new outline on every getShape.
   */
  public String getNodeTag() {
    if (nodeTag == null) {
      VectorPath path = getShape();
      // A null outline leaves the tag null, so the next call tries again.
      nodeTag = path == null ? null : path.id;
    }
    return nodeTag;
  }

  public VectorPath getIdentity() {
    return getShape();
  }

  // ---- layout

  /**
   * After a layout: keeps the laid out points in the presentation object.
   */
  public void layout() {
    release();
  }

  public void release() {
    updatePoints();
  }

  /**
   * Empty by default; renderers that move points during layout override it.
   */
  public void updatePoints() {
  }

  /**
   * Before a layout: the points stored in the presentation object, or null without any.
   */
  public List<MutablePoint> applyPoints() {
    return syncPoints();
  }

  public List<MutablePoint> syncPoints() {
    if (presentationObject == null) return null;
    List<MutablePoint> points = presentationObject.getPoints();
    // An empty list is also reported as null, so callers only need a null check.
    if (points == null || points.isEmpty()) return null;
    return points;
  }

  public int getPriority() {
    return getKind();
  }

  /**
   * Codes the layouters read for the kind of node or connector; 0 is plain.
   */
  public int getLayoutType() {
    return 0;
  }

  /**
   * Canvas layer of a plain node: containers that override it (pools 1, lanes 2) or have a layout
   * type (partitions 2, regions and system boundaries 3) lie below it, connectors (5) above.
   */
  public int getKind() {
    // A layout type of 3 gives layer 3, while 0 gives the plain node layer 4.
    return getLayoutType() > 0 ? getLayoutType() : 4;
  }

  public int getShapeType() {
    return 0;
  }

  public int getNodeType() {
    return 0;
  }

  public int getZOrder() {
    return getPriority();
  }

  /**
   * The points stored in the presentation object, or null.
   */
  public List<MutablePoint> getPoints() {
    return presentationObject == null ? null : presentationObject.getPoints();
  }

  /**
   * Layer of the canvas (0 to 9): the one set, else the priority. A negative layer means unset.
   */
  public int getLayer() {
    // A set layer above 9 is cut to 9; the priority is clamped to 0 to 9, so 12 gives 9 and -2
    // gives 0.
    if (layer >= 0) return Math.min(9, layer);
    return Math.max(0, Math.min(9, getZOrder()));
  }

  public void setLayer(int layer) {
    this.layer = layer;
  }

  public void setRenderLevel(int layer) {
    setLayer(layer);
  }

  public boolean hitTest(FloatRect bounds, int flags) {
    return hits(bounds, flags);
  }

  public boolean hits(FloatRect bounds, int flags) {
    FloatRect own = getBounds();
    // Objects without points never hit; the test compares bounding rects, not the outline path.
    return !ShapeUtils.EMPTY_BOUNDS.equals(own) && FloatRect.intersects(bounds, own);
  }

  public boolean isDraggable() {
    return false;
  }

  public void dispose() {
    // The outline is rebuilt by getShape if the renderer is used again, but renderData stays null
    // until initialize runs.
    shape = null;
    renderData = null;
  }

  /**
   * Deletes the presentation object; the caller holds the transaction.
   */
  public void remove() {
    detach();
  }

  /**
   * Subclasses that keep a chain of objects linked relink it first.
   */
  public void detach() {
    // Without a presentation object this does nothing.
    if (presentationObject != null) presentationObject.deleteCascade();
  }

  // ---- ends of a connector

  /**
   * The object a connector starts at; null for renderers that are no connectors.
   */
  public PresentationObject getSourceObject(PresentationObject owner) {
    // Connector renderers override both ends; the input and output names below forward to them.
    return null;
  }

  public PresentationObject getTargetObject(PresentationObject owner) {
    return null;
  }

  public PresentationObject getInputObject(PresentationObject owner) {
    return getSourceObject(owner);
  }

  public PresentationObject getOutputObject(PresentationObject owner) {
    return getTargetObject(owner);
  }

  // ---- relations offered by the handles

  /**
   * The objects that can follow this one in its presentation.
   */
  public List<ObjectRelation> getRelations() {
    // Requires presentationObject and its presentation to be set; the lookup uses the
    // presentation's type and the object's own type.
    return ObjectRelation.findRelations(presentationObject.getPresentation().getPresentationType(), presentationObject.getPresentationObjectType(), presentationObject);
  }

  /**
   * The connections that can join this object to target.
   */
  public List<ObjectRelation> getPropertyRelations(PresentationObjectRenderer target) {
    return ObjectRelation.findInsertLinks(this, target);
  }

  public List<ObjectRelation> getConnectionTypesTo(PresentationObjectRenderer target) {
    return getPropertyRelations(target);
  }

  /**
   * The connections that can start at this object, to any type.
   */
  public List<ObjectRelation> getConnectionTypes() {
    List<ObjectRelation> result = new ArrayList<ObjectRelation>();
    // Keeps only relations that carry a presentation property, meaning connections; the result is
    // always a new list, empty when none match.
    for (ObjectRelation relation : getRelations()) {
      if (relation.presentationProperty != null) result.add(relation);
    }
    return result;
  }

  /**
   * For a connector (the split handle): the objects that can be put between its two ends.
   */
  public List<ObjectRelation> getReplacementRelations() {
    return ObjectRelation.findRelatedLinks(this);
  }
}
