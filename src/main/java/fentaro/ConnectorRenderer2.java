/*
 * Renders a node as a box with a text label and keeps it in step with a layout graph. updatePoints
 * writes the frame's corners into the presentation object's points, and syncPoints copies those
 * two points back as the node's layout rectangle. Bounds are cached in two fields. modelBounds is
 * read by fillViewBounds and built from the node layout or the stored size. computedBounds is read
 * by fillBounds and built from the first usable label placement, and both are reset through
 * setBounds and refreshBounds. The sync methods mirror the node or edge under the pointer into a
 * key property of the model object.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConnectorRenderer2 extends PresentationObjectRenderer
{
  /**
   * Shared by every instance; paintOutline rewrites its scale and size on each printed outline, so
   * the values set here hold only until the first print.
   */
  public static final Brush outlineStyle;
  /**
   * These three static scratch rectangles are overwritten by every paint or hit test on any
   * instance, so no caller may keep a reference to them across calls.
   */
  private static FloatRect scratchBounds;
  private static FloatRect handleBounds;
  private static FloatRect labelBounds;
  /**
   * While null, each graph-backed method below either falls back to the stored size or view bounds
   * or does nothing; refreshBounds sets it to null.
   */
  public Node2 diagram;
  public Node2 node;
  public Size2 size;
  /**
   * label, element, titleLabel and textBox all receive the same TextBox2 through setLabel;
   * assigning one directly leaves the others on the old box, and only label is read in this class.
   */
  public TextBox2 label;
  /**
   * The label under the names some subclasses use.
   */
  public TextBox2 element;
  public TextBox2 titleLabel;
  public TextBox2 textBox;
  /**
   * Cache behind fillViewBounds; while null, each call recomputes from the node layout or the
   * stored size.
   */
  private FloatRect modelBounds;
  /**
   * Cache behind fillBounds; setBounds nulls it so the next read recomputes the label-derived box.
   */
  private FloatRect computedBounds;
  static 
  {
    outlineStyle = new Brush();
    outlineStyle.scale = 3.0F;
    outlineStyle.setPaint(FillMode.FILL);
    outlineStyle.setSize(2.0F, 1.0F, -1.0F, -12303292);
    outlineStyle.setRotation(-12303292);
    
    scratchBounds = new FloatRect();
    handleBounds = new FloatRect();
    labelBounds = new FloatRect();
  }

  public ConnectorRenderer2(Node2 diagram, PresentationObject object) {
 	super(object);
    this.diagram = diagram;
    this.node = diagram;
  }

  @Override
  public void initialize() {
    // The size is set before the base initialisation runs, so a default 75 x 37.5 box exists and
    // reaches the layout graph when a diagram is present.
    setSize(new Size2(75.0F, 37.5F));
    super.initialize();
    // The stored frame (e.g. of a dragged node) becomes the node's layout before any layout runs.
    applyPoints();
    setLabel(new TextBox2());
    TextBox2 label = getLabel();
    // The label starts on the label-derived bounds, which fall back to the view bounds while no
    // label is placed.
    label.setBounds(getBounds());
    label.setText(getText());
    label.setOutlineColor(-16777216);
    setResizable(false);
    setRotatable(false);
    setStrokeWidth(1.0F);
  }

  /**
   * Writes the value for this node into the graph data map registered under id, which must be a
   * NodeMap or the cast fails; without a diagram nothing happens.
   */
  public final void applyValue(Insets2 value, Object id) {
    if (getDiagram() != null)
      ((NodeMap) getDiagram().graph.getDataMap(id)).setValue(getDiagram(), value);
  }

  public final void applyIntValue(int value, Object id) {
    if (getDiagram() != null)
      ((NodeMap) getDiagram().graph.getDataMap(id)).setInt(getDiagram(), value);
  }

  /**
   * Same as applyIntValue but keyed by a string; both store an int for this node.
   */
  public final void applyNamedValue(int value, String id) {
    if (getDiagram() != null)
      ((NodeMap) getDiagram().graph.getDataMap(id)).setInt(getDiagram(), value);
  }

  @Override
  public void updatePoints() {
    super.updatePoints();

    // The stored points become exactly two, the frame's top-left then bottom-right corner; e.g. a
    // frame from (10,20) to (85,57.5) gives [(10,20),(85,57.5)], the order syncPoints reads back.
    List points = new ArrayList(2);
    FloatRect bounds = getFrame();
    points.add(new MutablePoint(bounds.left, bounds.top));
    points.add(new MutablePoint(bounds.right, bounds.bottom));
    presentationObject.setPoints(points);

    // Both bound caches are recomputed once the new points are written.
    refreshBounds();
  }

  public void refreshBounds() {
    this.modelBounds = computeModelBounds();
    this.computedBounds = computeViewBounds();
    this.diagram = null;
  }

  /**
   * Returns left, top, right, bottom: with a diagram the node layout's x, y, x+width, y+height,
   * otherwise a box of the stored size at the origin, which needs setSize to have run.
   */
  private FloatRect computeModelBounds() {
    if (getDiagram() != null) {
      LayoutGraph g = (LayoutGraph)getDiagram().graph;
      Bounds4 bounds = g.getNodeLayout((Object) getDiagram());
      return new FloatRect((float)bounds.getX(), (float)bounds.getY(), (float)(bounds.getX() + bounds.getWidth()), (float)(bounds.getY() + bounds.getHeight()));
    }
    return new FloatRect(0.0F, 0.0F, this.size.width, this.size.height);
  }

  /**
   * Walks the node's label layouts and returns the axis-aligned box around the first label with a
   * usable placement; with no diagram or no usable label it returns the view bounds.
   */
  private FloatRect computeViewBounds() {
    if (getDiagram() == null) {
      return getViewBounds();
    }

    LayoutGraph g = (LayoutGraph)getDiagram().graph;
    Bounds4 b = g.getNodeLayout((Object) getDiagram());
    Label2[] labels = g.getLabelLayouts(getDiagram());
    for (Label2 label : labels) {
      // The label's oriented box is placed against the node layout b.
      LabelShape shape = transformOf(label, b);
      double w = shape.width;
      double h = shape.height;

      // corners of the oriented label box, spanned by the up vector and its perpendicular
      double x1 = shape.anchorX;
      double y1 = shape.anchorY;
      double x2 = shape.anchorX + shape.upX * h;
      double y2 = shape.anchorY + shape.upY * h;
      double x3 = shape.anchorX + shape.upX * h - shape.upY * w;
      double y3 = shape.anchorY + shape.upY * h + shape.upX * w;
      double x4 = shape.anchorX - shape.upY * w;
      double y4 = shape.anchorY + shape.upX * w;

      // E.g. anchor (10,20), up (0,-1), w 30, h 10 gives corners (10,20), (10,10), (40,10),
      // (40,20), so the box spans x 10..40 and y 10..20.
      double xmin = Math.min(Math.min(x1, x2), Math.min(x3, x4));
      double xmax = Math.max(Math.max(x1, x2), Math.max(x3, x4));
      double ymin = Math.min(Math.min(y1, y2), Math.min(y3, y4));
      double ymax = Math.max(Math.max(y1, y2), Math.max(y3, y4));

      // Math.min yields NaN if any x corner is NaN, so one test catches an unplaced label; boxes
      // under 1 unit wide are skipped too and the next label is tried.
      if ((Double.isNaN(xmin)) || (xmax - xmin < 1))
      {
        continue;
      }
      return new FloatRect((float)xmin, (float)ymin, (float)xmax, 
        (float)ymax); }
    return getViewBounds();
  }

  public void paintShape(PaintAdapter h, boolean printing) {
    // A fill color of 0 means no fill, so neither the fill nor its tint is drawn.
    if (fillColor == 0) {
      return;
    }
    if (!printing) getFillPaint();
    h.drawShape(getShape(), getFillPaint());
    // The gloss of a filled shape is a tint of the fill over it; the tint of paintOutline shows
    // only where nothing is filled.
    if (tinted) ShapeUtils.addTintedFill(h, getShape(), fillColor);
    if (!printing) getFillPaint();
  }

  public final void paintOutline(PaintAdapter h, boolean printing) {
    // A line color of 0 draws no outline at all, not even the print stroke.
    if (lineColor == 0) {
      return;
    }
    if (printing) {
      // When printing, a wider stroke is drawn first under the normal one, with scale strokeWidth
      // + 2, e.g. 3 for a 1-unit stroke; this changes the shared outlineStyle for all instances.
      outlineStyle.scale = (strokeWidth + 2.0F);
      outlineStyle.setSize(2.0F, strokeWidth / 2.0F + 1.0F, -strokeWidth / 2.0F - 1.0F, -7829368);
      h.drawShape(getShape(), outlineStyle);
    }
    // A bounded tint replaces the normal stroke entirely. A plain tint is added on top of the
    // stroke of an unfilled shape; it would cover what a renderer drew inside a filled one.
    if (boundedTinted)
      ShapeUtils.addBoundedTintedFill(h, getShape(), lineColor);
    else {
      h.drawShape(getShape(), getStrokePaint());
      if (tinted && fillColor == 0)
        ShapeUtils.addTintedFill(h, getShape(), lineColor);
    }
  }

  public void paintWithLabel(PaintAdapter h, boolean printing) {
    // The outline is painted before the fill, so the fill is drawn over it.
    paintOutline(h, (printing) && (lineColor != 0));
    paintShape(h, printing);
  }

  @Override
  public void draw(PaintAdapter h, boolean printing) {
    paintWithLabel(h, printing);
    // Text comes last so it stays on top of outline and fill.
    paintText(h, printing);
  }

  /**
   * Outline and fill, and the label, under the names NodeRenderer uses.
   */
  public void drawBackground(PaintAdapter h, boolean printing) {
    paintWithLabel(h, printing);
  }

  public void drawText(PaintAdapter h, boolean printing) {
    paintText(h, printing);
  }

  public final void setPreferredSize(Size2 size) {
    setSize(size);
  }

  public final void setTextPosition(int position, double offset) {
    updateConnection(position, offset);
  }

  public void paintText(PaintAdapter h, boolean printing) {
    if ((getLabel() == null) || (!getLabel().hasText())) {
      return;
    }
    // The label bounds are refreshed from the label-derived box on every paint, so a moved label
    // shows without a separate update.
    fillBounds(scratchBounds);

    getLabel().setBounds(scratchBounds);
    getLabel().draw(h, printing);
  }

  public final void updateConnection(int position, double offset) {
    // Nothing is placed for null or empty text, and without a diagram there is no graph to hold a
    // label.
    if ((getText() == null) || (getText().length() == 0)) {
      return;
    }
    FloatRect r = this.label.getBounds();

    if (getDiagram() != null) {
      // The label box is widened by 5 on each side horizontally and anchored at the origin, e.g.
      // 40 x 12 becomes 50 x 12.
      r.inset(-5.0F, 0.0F);
      LabelShape transform = new LabelShape(0.0D, 0.0D, r.getWidth(), 
        r.getHeight());
      Label2[] labels = ((CachedGraph)getDiagram().graph).getNodeLabels(getDiagram());
      // With no label on the node a new one is made from position and offset; otherwise only a
      // LabelImpl in slot 0 gets the new anchor and size, and position and offset are not applied
      // to it.
      if (labels == null || labels.length == 0) {
        LabelImpl labelImpl = new LabelImpl(new LabelInfo(position, offset), 
          transform, getDiagram());
        ((CachedGraph)getDiagram().graph).setNodeLabels(
          getDiagram(), new Label2[] { labelImpl });
      }
      else if (labels[0] instanceof LabelImpl) {
        LabelImpl labelImpl = (LabelImpl)labels[0];
        labelImpl.box.setAnchor(transform.getAnchor());
        LabelShape box = labelImpl.box; Size b = transform.getSize();
        box.width = b.width; box.height = b.height;
      }
    }
  }

  /**
   * Same placement as updateConnection, but for a rectangle passed in and without the text check;
   * r is widened in place.
   */
  private void updateConnectionBounds(int position, double offset, FloatRect r) {
    if (getDiagram() == null) {
      return;
    }

    r.inset(-5.0F, 0.0F);
    LabelShape transform = new LabelShape(0.0D, 0.0D, r.getWidth(), 
      r.getHeight());

    Label2[] labels = ((CachedGraph)getDiagram().graph).getNodeLabels(getDiagram());
    if (labels == null || labels.length == 0) {
      LabelImpl labelImpl = new LabelImpl(new LabelInfo(position, offset), 
        transform, getDiagram());
      ((CachedGraph)getDiagram().graph).setNodeLabels(getDiagram(), 
        new Label2[] { labelImpl });
    }
    else if (labels[0] instanceof LabelImpl) {
      LabelImpl labelImpl = (LabelImpl)labels[0];
      labelImpl.box.setAnchor(transform.getAnchor());
      LabelShape box = labelImpl.box; Size b = transform.getSize();
      box.width = b.width; box.height = b.height;
    }
  }

  /**
   * The label model computes where the label's box sits relative to the node bounds for the
   * label's model parameter.
   */
  private static LabelShape transformOf(Label2 label, Bounds4 bounds)
  {
    return label.getLabelModel().getPlacement(label.getOrientedBox().getSize(), bounds, 
      label.getModelParameter());
  }

  public void fillBounds(FloatRect bounds) {
    // Uses the cached label-derived bounds when present, otherwise recomputes them on every call
    // without storing the result.
    if (this.computedBounds == null)
      bounds.copyFrom(computeViewBounds());
    else
      bounds.copyFrom(this.computedBounds); 
  }

  public final FloatRect getBounds() {
    // A new rectangle per call, filled through fillBounds.
    FloatRect bounds = new FloatRect();
    fillBounds(bounds);
    return bounds;
  }

  @Override
  public void getSelectionBounds(FloatRect bounds) {
    fillShapeBounds(bounds);
    // Selection bounds are the shape bounds enlarged by 10 on every side.
    bounds.inset(-10.0F, -10.0F);
  }

  public final void setSize(Size2 size) {
    this.size = size;

    // The layout graph's node size follows the new box; without a diagram only the field changes.
    if (getDiagram() != null)
      ((LayoutGraph)getDiagram().graph).setNodeSize(getDiagram(), size.width, size.height);
  }

  @Override
  public List<MutablePoint> syncPoints() {
    List points = super.syncPoints();
    // A null list from the base class means nothing is synced.
    if (points == null) {
      return null;
    }

    if (getDiagram() != null) {
      // Points 0 and 1 are the frame corners from updatePoints; e.g. (10,20) and (85,57.5) give a
      // layout at (10,20) sized 75 x 37.5, created if missing, else moved and resized. With fewer
      // points only the stored size is pushed.
      if (points.size() > 1) {
        MutablePoint sp = (MutablePoint)points.get(0);
        MutablePoint ep = (MutablePoint)points.get(1);

        CachedGraph cg = (CachedGraph)getDiagram().graph;
        Bounds4 b = cg.getNodeLayout((Object) getDiagram());
        if (b == null) {
          RectangleLayout layout = new RectangleLayout(sp.x, sp.y, ep.x - sp.x, ep.y - sp.y);

          cg.setNodeLayout(getDiagram(), layout);
        }
        else {
          b.setLocation(sp.x, sp.y);
          b.setSize(ep.x - sp.x, ep.y - sp.y);
        }
      }
      else {
        ((LayoutGraph)getDiagram().graph).setNodeSize(getDiagram(), this.size.width, this.size.height);
      }
    }

    return points;
  }

  public final FloatRect getViewBounds()
  {
    FloatRect bounds = new FloatRect();
    fillViewBounds(bounds);
    return bounds;
  }

  public final void setBounds(FloatRect bounds)
  {
    this.modelBounds = new FloatRect(bounds);
    // Nulling computedBounds makes the next fillBounds recompute the label-derived box; render
    // data is rebuilt before the path.
    this.computedBounds = null;
    this.renderData = createRenderData();
    // The path is rebuilt only once a presentation object exists. It keeps the tag of the drawn
    // nodes, so that the animations (getIdentity) still find them after a drag.
    if (presentationObject != null) {
      String tag = getNodeTag();
      setShape(buildPath());
      getShape().id = tag;
    }
  }

  public void fillViewBounds(FloatRect bounds)
  {
    // Uses modelBounds when cached, else freshly computed model bounds; getViewBounds and the
    // BOUNDS hit test read this.
    if (this.modelBounds == null)
      bounds.copyFrom(computeModelBounds());
    else
      bounds.copyFrom(this.modelBounds); 
  }

  private FloatRect getPaddedBounds(boolean printing)
  {
    FloatRect bounds = getViewBounds();

    // When printing with a stroke wider than 1, each edge moves in by half the stroke, e.g. 1.5
    // for a stroke of 3.
    if ((printing) && (strokeWidth > 1.0F)) {
      bounds.inset(strokeWidth / 2.0F, strokeWidth / 2.0F);
    }
    return bounds;
  }

  @Override
  public boolean hitTest(FloatRect bounds, int flags) {
    // The BOUNDS test matches the view bounds grown by 10 on each side, then the label box if
    // there is text; other flags test the drawn shape, then the label box.
    if (flags == LayoutKind.BOUNDS) {
      fillViewBounds(handleBounds);
      handleBounds.inset(-10.0F, -10.0F);
      if (FloatRect.intersects(bounds, handleBounds)) {
        return true;
      }
      if ((getLabel() != null) && (getLabel().hasText())) {
        fillBounds(labelBounds);
        return FloatRect.intersects(bounds, labelBounds);
      }
      return false;
    }
    if ((getLabel() != null) && (getLabel().hasText())) {
      if (ShapeUtils.intersects(bounds, getShape(), true)) {
        return true;
      }
      fillBounds(labelBounds);
      return FloatRect.intersects(bounds, labelBounds);
    }
    return ShapeUtils.intersects(bounds, getShape(), true);
  }

  /**
   * Fixed answers: always visible, connectable and draggable; never locked, fixed, editable or
   * movable.
   */
  public boolean isVisible() {
    return true;
  }

  public boolean isLocked() {
    return false;
  }

  public boolean isFixed() {
    return false;
  }

  public boolean isEditable() {
    return false;
  }

  public boolean isMovable() {
    return false;
  }

  /**
   * The selection and lifecycle hooks do nothing in this class.
   */
  public void onSelect()
  {
  }

  public void onDeselect()
  {
  }

  public void onRemove()
  {
  }

  public void onAttach()
  {
  }

  private Node2 getDiagram()
  {
    return this.diagram;
  }

  private void setDiagram(Node2 diagram) {
    this.diagram = diagram;
  }

  private Size2 getSize() {
    return this.size;
  }

  private TextBox2 getLabel() {
    return this.label;
  }

  private void setLabel(TextBox2 label) {
    this.label = label;
    this.element = label;
    this.titleLabel = label;
    this.textBox = label;
  }

  public boolean isConnectable() {
    return true;
  }

  @Override
  public boolean isDraggable()
  {
    return true;
  }

  public void handleNodeEvent(VsmContainerBase nodeVSM)
  {
  }

  public void handleEdgeEvent(ChildListNode edgeVSM)
  {
  }

  /**
   * Mirrors the edge under the pointer into the first property of the type found for objectClass:
   * no edge deletes it, an edge whose type name equals edgeClass becomes its value, and any other
   * edge leaves it unchanged. With no property, one is created only for a matching edge.
   */
  public final void syncEdgeProperty(ChildListNode edgeVSM, String edgeClass, String objectClass) {
    PresentationObject edgeObject = null;
    if (edgeVSM != null) edgeObject = edgeVSM.presentationObject;

    PropertyType pt = presentationObject.getObject().getObjectType().getPropertyType(objectClass, "key");
    Iterator i = presentationObject.getObject().getE3Properties(pt).iterator();

    if (i.hasNext()) {
      E3Property property = (E3Property)i.next();
      if (edgeObject == null) property.deleteCascade();
      else if ((edgeClass.equals(edgeObject.getObject().getObjectType().getName("key")))) property.setObjectValue(edgeObject.getObject()); 
    }
    else if ((edgeObject != null) && (edgeClass.equals(edgeObject.getObject().getObjectType().getName("key")))) {
      E3Property.create(presentationObject.getObject(), pt, edgeObject.getObject());
    }
  }

  /**
   * Same rules as syncEdgeProperty, for the node under the pointer and nodeClass.
   */
  public final void syncNodeProperty(VsmContainerBase nodeVSM, String nodeClass, String objectClass) {
    PresentationObject nodeObject = null;
    if (nodeVSM != null) nodeObject = nodeVSM.presentationObject;

    PropertyType pt = presentationObject.getObject().getObjectType().getPropertyType(objectClass, "key");
    Iterator i = presentationObject.getObject().getE3Properties(pt).iterator();

    if (i.hasNext()) {
      E3Property property = (E3Property)i.next();
      if (nodeObject == null) property.deleteCascade();
      else if ((nodeClass.equals(nodeObject.getObject().getObjectType().getName("key")))) property.setObjectValue(nodeObject.getObject()); 
    }
    else if ((nodeObject != null) && (nodeClass.equals(nodeObject.getObject().getObjectType().getName("key")))) {
      E3Property.create(presentationObject.getObject(), pt, nodeObject.getObject());
    }
  }

  public void handleEvent(MutablePoint mousePoint, Layouter2 controller) {
    // Finds a renderer of each kind under the pointer with the BOUNDS test and hands both to the
    // hooks, which are empty here; overrides can pass them on to the sync methods.
    handleNodeEvent((VsmContainerBase) controller.findRendererAt(mousePoint, VsmContainerBase.class, LayoutKind.BOUNDS, this));
    handleEdgeEvent((ChildListNode) controller.findRendererAt(mousePoint, ChildListNode.class, LayoutKind.BOUNDS, this));
  }
}
