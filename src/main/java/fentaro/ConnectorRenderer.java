/*
 * Draws a connector as a path through a list of points, optionally rounding interior corners,
 * capping both ends with markers and drawing up to three text labels. getPoints returns the cached
 * local list when it is non-empty; otherwise it reads the route from the edge's layout graph as
 * source point, bends and target point. applyPoints writes edited points back into that graph.
 * createHandles registers the label shapes with the graph as edge ports, and detachHandles later
 * stores their computed bounds in fields so the labels can still be drawn and hit-tested after the
 * connection is cleared. createHandles expects initialize to have run first, because it reads the
 * text boxes that initialize creates for non-empty texts.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.e3.PresentationProperty;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a connector as a polyline with optional rounded corners, end markers and labels.
 */
public class ConnectorRenderer extends PresentationObjectRenderer
{
    /**
     * Width of the default line used when no points are known.
     */
    public float width;

    /**
     * Label shapes handed to the graph as edge ports by createHandles. Each is null when its text
     * is empty, and all are set to null by detachHandles once their bounds have been stored.
     */
    private Arc startLabelShape;
    private Arc sourceLabelShape;
    private Arc targetLabelShape;

    /**
     * Way the label is aligned and laid out in regard to the edge line.
     */
    public LabelPlacementStrategy lineStyle;

    /**
     * Cached polyline. initialize resets it to an empty list, and getPoints fills it either from
     * the graph route or with a default segment.
     */
    private List<MutablePoint> points;

    /**
     * Corner radius. 0 means, no rounded edges.
     */
    public float cornerRadius;

    /**
     * The owning edge.
     */
    public Edge connection;

    /**
     * Optional marker at start.
     */
    public Marker startDecoration;

    /**
     * Optional marker at end.
     */
    public Marker endDecoration;
    /**
     * Created only by initialize, and only when getStartText returns non-empty text. While it is
     * null, painting and hit-testing skip it.
     */
    private TextBox2 startLabel;

    /**
     * Attached label showing the source text.
     */
    public TextBox2 sourceLabel;

    /**
     * Attached label showing the end text.
     */
    public TextBox2 targetLabel;
    /**
     * Bounds stored by detachHandles from the matching label shapes; nameBounds belongs to the
     * start label. While a field is null, the bounds are computed live from the graph instead.
     */
    private FloatRect sourceBounds;
    private FloatRect targetBounds;
    private FloatRect nameBounds;

    /**
     * Static, so every instance shares them. paintLabels and hits overwrite them on each call, so
     * their contents mean something only right after they are filled.
     */
    private static FloatRect scratchBounds = new FloatRect();
    private static FloatRect hitBounds = new FloatRect();

    /**
     * The connection stays set until detachHandles clears it, and while it is set getPoints reads
     * the route from its graph.
     */
    public ConnectorRenderer(Edge connection, PresentationObject presentationObject)
    {
        super(presentationObject);
        this.connection = connection;
    }

    /**
     * Returns null for null or empty text. Otherwise it builds a shape sized from the text box
     * bounds after an inset of -5 horizontally, and pairs that shape with the given placement
     * strategy.
     */
    private static LabelContext createLabelShape(String label, TextBox2 box, LabelPlacementStrategy placer)
    {
        if (label != null && label.length() > 0)
        {
            FloatRect bounds = box.getBounds();
            bounds.inset(-5.0F, 0.0F);
            LabelShape shape = new LabelShape(0.0, 0.0, bounds.getWidth(), bounds.getHeight());

            LabelContext context = new LabelContext();

            context.setShape(shape);
            context.placement = placer;
            return context;
        }
        return null;
    }

    private void setLineStyle(HandleType lineStyle)
    {
        this.lineStyle = lineStyle;
    }

    /**
     * Registers the labels that have text as graph ports, in the order source, start, target; when
     * no label has text, setEdgePorts is not called at all. The source label uses the strategy in
     * lineStyle, which initialize sets only when source text exists.
     */
    public final void createHandles()
    {
        List<Arc> layoutPortedLabels = new ArrayList<Arc>(0);

        sourceLabelShape = createLabelShape(getSourceText(), sourceLabel, lineStyle);
        if (sourceLabelShape != null)
        {
            layoutPortedLabels.add(sourceLabelShape);
        }
        startLabelShape = createLabelShape(getStartText(), startLabel, new HandleType(9));
        if (startLabelShape != null)
        {
            layoutPortedLabels.add(startLabelShape);
        }
        targetLabelShape = createLabelShape(getEndText(), targetLabel, new HandleType(36));
        if (targetLabelShape != null)
        {
            layoutPortedLabels.add(targetLabelShape);
        }

        if (layoutPortedLabels.size() > 0)
        {
            Arc[] arcs = new Arc[layoutPortedLabels.size()];
            layoutPortedLabels.toArray(arcs);

            ((CachedGraph) connection.graph).setEdgePorts(connection, arcs);
        }
    }

    /**
     * Override this method to supply the text of the start label.
     */
    public String getStartText()
    {
        // The base implementation has no start text, so initialize and createHandles create
        // neither a text box nor a port for it unless a subclass returns text.
        return null;
    }

    public String getEndText()
    {
        return null;
    }

    /**
     * Stores the current points in the presentation object and releases the layout references.
     */
    @Override
    public void release()
    {
        // The object's previously stored points are kept in savedPoints before the current ones
        // are written, which lets computeSavedBounds report the area covered before.
        savedPoints = presentationObject.getPoints();
        presentationObject.setPoints(getPoints());
        // This must come after getPoints, because detachHandles clears connection and getPoints
        // would then fall back to the local list or the default segment.
        detachHandles();
    }

    /**
     * Stores each label's placement as a rectangle while connection.graph is still reachable,
     * because fillBounds needs the graph. After this, the fill*Bounds methods copy the stored
     * rectangles instead of asking the graph.
     */
    public final void detachHandles()
    {
        if (targetLabelShape != null)
        {
            targetBounds = boundsOf(targetLabelShape);
            targetLabelShape = null;
        }
        if (sourceLabelShape != null)
        {
            sourceBounds = boundsOf(sourceLabelShape);
            sourceLabelShape = null;
        }
        if (startLabelShape != null)
        {
            nameBounds = boundsOf(startLabelShape);
            startLabelShape = null;
        }

        // With connection cleared, later calls to applyPoints, setStyle and notifyConnection skip
        // the graph.
        lineStyle = null;
        connection = null;
    }

    /**
     * Delegates to the base class, and when that returns points and the local list holds at least
     * two, copies them into the graph. The first point becomes the source point, interior points
     * become bends and the last point becomes the target point; for example, four points yield a
     * source, two bends and a target.
     */
    @Override
    public final List<MutablePoint> applyPoints()
    {
        List<MutablePoint> points = super.applyPoints();
        if (points == null)
        {
            return null;
        }

        if (connection != null && this.points.size() > 1)
        {
            LayoutGraph cachedGraph = (LayoutGraph) connection.graph;
            BendList bends = cachedGraph.getBends((Object) connection);
            // The bends are rebuilt from scratch, so bends from the previous route do not survive.
            bends.clear();

            MutablePoint pa = points.get(0);
            cachedGraph.setSourcePoint(
                    connection,
                    new Point(pa.x, pa.y));
            // Only interior indices are visited, so a two-point route leaves the bend list empty.
            for (int i = 1; i < points.size() - 1; i++)
            {
                MutablePoint point = points.get(i);
                bends.add(point.x, point.y);
            }
            MutablePoint pb = points.get(points.size() - 1);
            cachedGraph.setTargetPoint(
                    connection,
                    new Point(pb.x, pb.y));
        }

        return points;
    }

    private void setWidth(float newWidth)
    {
        width = newWidth;
    }

    /**
     * Resets the point list before the base initialization runs. It then sets the defaults and
     * creates a left-aligned text box, wrapped at width 100, for each label whose text is
     * non-empty.
     */
    @Override
    public void initialize()
    {
        points = new ArrayList<MutablePoint>();
        super.initialize();
        // The width only shapes the default segment that getPoints builds when there is neither a
        // point list nor a connection.
        width = 35.0F;
        setStrokeWidth(1.0F);
        cornerRadius = 0;

        String startText = getStartText();
        if (startText != null && startText.length() > 0)
        {
            startLabel = new TextBox2();
            startLabel.setHorizontalAlignment(HorizontalAlignment.LEFT);
            startLabel.setTextWithinWidth(startText, 100);
        }

        String targetText = getEndText();
        if (targetText != null && targetText.length() > 0)
        {
            targetLabel = new TextBox2();
            targetLabel.setHorizontalAlignment(HorizontalAlignment.LEFT);
            targetLabel.setTextWithinWidth(targetText, 100);
        }

        String sourceText = getSourceText();
        if (sourceText != null && sourceText.length() > 0)
        {
            sourceLabel = new TextBox2();
            sourceLabel.setHorizontalAlignment(HorizontalAlignment.LEFT);
            sourceLabel.setTextWithinWidth(sourceText, 100);

            // Only the source label gets a placement strategy here; the start and target ports get
            // theirs in createHandles.
            lineStyle = new LineLabelPlacer((byte) 0);
        }
    }

    /**
     * Stores the style as an int for this connection in the graph's property store named by
     * className. Once the connection is detached, it does nothing.
     */
    public final void setStyle(byte style, String className)
    {
        if (connection != null)
        {
            PropertyStore ps = (PropertyStore) connection.graph.getPropertyStore(className);
            ps.put(connection, (int) style);
        }
    }

    public final void applyStyle(byte style, String className)
    {
        setStyle(style, className);
    }

    @Override
    public int getPriority()
    {
        return 5;
    }

    /**
     * Enlarges the rectangle so that markers fit: the inset is minus the stroke width horizontally
     * and minus half the marker height vertically. The start marker's height replaces the default
     * outright, while the end marker's height replaces it only if larger. For example, a flat line
     * with no start marker and an end marker of height 9 starts at max(0, 2) = 2, becomes 9, and
     * gets a vertical inset of -9 / 2 = -4 in integer arithmetic.
     */
    private FloatRect offsetForDecoration(FloatRect bounds)
    {
        int decorationHeight = (int) (Math.max(bounds.getHeight(), 2.0F));
        if (startDecoration != null)
        {
            decorationHeight = (int) startDecoration.height;
        }
        if (endDecoration != null)
        {
            if (endDecoration.height > decorationHeight)
            {
                decorationHeight = (int) endDecoration.height;
            }
        }
        bounds.inset(-strokeWidth, -decorationHeight / 2);
        return bounds;
    }

    @Override
    public final void computeBounds(FloatRect targetRect)
    {
        ShapeUtils.computeBounds(getPoints(), targetRect);
        // Bounds use the same points as painting, so redraw areas include the markers.
        offsetForDecoration(targetRect);
    }

    @Override
    public final void computeSavedBounds(FloatRect targetRect)
    {
        ShapeUtils.computeBounds(savedPoints, targetRect);
        // An empty saved path gives the empty sentinel, which is returned without enlargement so
        // callers can still recognize it.
        if (ShapeUtils.EMPTY_BOUNDS.equals(targetRect))
        {
            return;
        }
        offsetForDecoration(targetRect);
    }

    /**
     * Draws a marker at pa, rotated toward pb. The marker's path and paints are created once and
     * cached on the Marker object itself. The stroke width is reassigned on every call, because it
     * comes from this renderer rather than from the marker.
     */
    private void drawDecoration(PaintAdapter g, MutablePoint pa, MutablePoint pb, Marker decoration)
    {
        Matrix tx = ShapeUtils.rotateAndTranslate(pa.x, pa.y, pb.x, pb.y, pa.x, pa.y);

        // 1. fill
        if (decoration.cachedPath == null)
        {
            decoration.cachedPath = decoration.createPath();
        }

        // The cached path stays in marker coordinates, and a transformed copy is drawn, so the
        // cache works for any orientation.
        VectorPath path = decoration.cachedPath.transformedCopy(tx);
        // A zero color skips this step; the same rule applies to the stroke below.
        if (decoration.fillColor != 0)
        {
            if (decoration.fillPaint == null)
            {
                decoration.fillPaint = new Brush();
                decoration.fillPaint.setPaint(FillMode.FILL);
                decoration.fillPaint.setRotation(decoration.fillColor);
                decoration.fillPaint.stroke = JoinStyle.MITER;
            }

            g.drawPath(path, decoration.fillPaint);
        }

        // 2. stroke
        if (decoration.strokeColor != 0)
        {
            float width = strokeWidth;
            if (decoration.strokePaint == null)
            {
                decoration.strokePaint = new Brush();
                decoration.strokePaint.setPaint(FillMode.STROKE);
                decoration.strokePaint.setIndex(decoration.strokeColor);
                decoration.strokePaint.stroke = JoinStyle.MITER;
            }
            decoration.strokePaint.width = width;

            g.drawPath(path, decoration.strokePaint);
        }
    }

    /**
     * Each marker is oriented using an end point and its neighbour, so at least two points are
     * needed.
     */
    public final void drawDecorations(PaintAdapter g)
    {
        if (startDecoration != null)
        {
            List<MutablePoint> pts = getPoints();

            drawDecoration(g, pts.get(0), pts.get(1), startDecoration);
        }

        if (endDecoration != null)
        {
            List<MutablePoint> pts = getPoints();

            // The end marker is anchored at the last point and turned toward the second to last
            // point, mirroring the start marker.
            drawDecoration(g, pts.get(pts.size() - 1), pts.get(pts.size() - 2), endDecoration);
        }
    }

    /**
     * The line is drawn only when lineColor is non-zero, but markers and labels are always drawn,
     * in that order, so the labels are painted last.
     */
    @Override
    public void paint(PaintAdapter g, boolean mouseOver)
    {
        if (lineColor != 0)
        {
            g.drawPath(getPath(), getStyle());
        }
        drawDecorations(g);
        paintLabels(g, mouseOver);
    }

    /**
     * A label is drawn only if it exists and its bounds differ from the empty sentinel, which
     * fillBounds produces when the label has no port shape.
     */
    public void paintLabels(PaintAdapter g, boolean mouseOver)
    {
        if (sourceLabel != null)
        {
            fillSourceBounds(scratchBounds);
            if (!ShapeUtils.EMPTY_BOUNDS.equals(scratchBounds))
            {
                sourceLabel.setBounds(scratchBounds);
                sourceLabel.draw(g, mouseOver);
            }
        }

        if (startLabel != null)
        {
            fillStartBounds(scratchBounds);
            if (!ShapeUtils.EMPTY_BOUNDS.equals(scratchBounds))
            {
                startLabel.setBounds(scratchBounds);
                startLabel.draw(g, mouseOver);
            }
        }

        if (targetLabel != null)
        {
            fillEndBounds(scratchBounds);
            if (!ShapeUtils.EMPTY_BOUNDS.equals(scratchBounds))
            {
                targetLabel.setBounds(scratchBounds);
                targetLabel.draw(g, mouseOver);
            }
        }
    }

    /**
     * Returns the stored bounds after detachHandles; before that, it returns a new rectangle
     * computed from the live port shape.
     */
    private FloatRect getSourceBounds()
    {
        if (sourceBounds == null)
        {
            return boundsOf(sourceLabelShape);
        }
        return sourceBounds;
    }

    /**
     * Does the same as getSourceBounds but writes into a caller-supplied rectangle, which is what
     * paintLabels uses.
     */
    private void fillSourceBounds(FloatRect result)
    {
        if (sourceBounds == null)
        {
            fillBounds(sourceLabelShape, result);
        }
        else
        {
            result.copyFrom(sourceBounds);
        }
    }

    private FloatRect getStartBounds()
    {
        if (nameBounds == null)
        {
            return boundsOf(startLabelShape);
        }
        return nameBounds;
    }

    private void fillStartBounds(FloatRect result)
    {
        if (nameBounds == null)
        {
            fillBounds(startLabelShape, result);
        }
        else
        {
            result.copyFrom(nameBounds);
        }
    }

    private FloatRect getEndBounds()
    {
        if (targetBounds == null)
        {
            return boundsOf(targetLabelShape);
        }
        return targetBounds;
    }

    public final void fillEndBounds(FloatRect result)
    {
        if (targetBounds == null)
        {
            fillBounds(targetLabelShape, result);
        }
        else
        {
            result.copyFrom(targetBounds);
        }
    }

    private FloatRect boundsOf(Arc arc)
    {
        FloatRect result = new FloatRect();
        fillBounds(arc, result);
        return result;
    }

    /**
     * Turns the placement from computeTransform into an axis-aligned box. The label is a rectangle
     * anchored at (x, y), with its height along the direction vector and its width along (-dirY,
     * dirX); the four corners are computed and their extremes taken. For example, anchor (10, 20),
     * direction (1, 0), width 30 and height 8 give corners (10,20), (18,20), (18,50) and (10,50),
     * so the bounds run from (10,20) to (18,50).
     */
    private void fillBounds(Arc arc, FloatRect result)
    {
        // A missing port gives the empty sentinel instead of reaching the graph below.
        if (arc == null)
        {
            result.copyFrom(ShapeUtils.EMPTY_BOUNDS);
            return;
        }

        LayoutGraph cachedGraph = (LayoutGraph) connection.graph;
        Edge edge = connection;
        Arc aport = arc;
        LayoutGraph graph = cachedGraph;
        LabelShape transform = computeTransform(graph, edge, aport);

        double w = transform.width;
        double h = transform.height;
        double cx = transform.x;
        double cy = transform.y;
        double dxPt = cx + transform.directionX * h;
        double dyPt = cy + transform.directionY * h;
        double aya = dxPt - transform.directionY * w;
        double axa = dyPt + transform.directionX * w;
        double xya = cx - transform.directionY * w;
        double yxa = cy + transform.directionX * w;

        double minX = Math.min(Math.min(cx, dxPt), Math.min(aya, xya));
        double maxX = Math.max(Math.max(cx, dxPt), Math.max(aya, xya));
        double minY = Math.min(Math.min(cy, dyPt), Math.min(axa, yxa));
        double maxY = Math.max(Math.max(cy, dyPt), Math.max(axa, yxa));

        result.setBounds((float) minX, (float) minY, (float) maxX, (float) maxY);
    }

    /**
     * Asks the port's placement strategy to position the label box against the edge's bends and
     * the layouts of both end nodes.
     */
    private static LabelShape computeTransform(LayoutGraph graph, Edge edge, Arc aport)
    {
        return aport.getStrategy().place(
                aport.getLabelBox().getSize(),
                graph.getBends((Object) edge),
                graph.getNodeLayout((Object) edge.source),
                graph.getNodeLayout((Object) edge.target),
                aport.getModelParameter());
    }

    private void notifyConnection()
    {
        if (connection != null && connection.graph != null)
        {
            connection.graph.notifyChanged(connection);
        }
    }

    /**
     * The first point goes to setSize, and each later point extends the path. With a positive
     * cornerRadius, each interior point becomes a quadratic curve whose control point is the
     * corner, starting and ending rad along the two adjacent segments. rad is clamped to half the
     * shorter adjacent segment, so curves at neighbouring corners cannot overlap. For example,
     * radius 10 at a corner whose segments are 30 and 12 long gives rad = min(10, 15, 6) = 6.
     */
    @Override
    public final VectorPath createPath()
    {
        List<MutablePoint> points = getPoints();

        VectorPath path = new VectorPath();

        for (int i = 0; i < points.size(); i++)
        {
            MutablePoint point = points.get(i);
            if (i == 0)
            {
                path.setSize(point.x, point.y);
            }
            else
            {
                // The last point has no next segment, so it is always joined straight.
                if (i + 1 < points.size() && cornerRadius > 0)
                {
                    MutablePoint prev = points.get(i - 1);
                    MutablePoint next = points.get(i + 1);

                    float distA = (float) Math.sqrt(Math.pow(prev.x - point.x, 2) + Math.pow(prev.y - point.y, 2)) / 2;
                    float distB = (float) Math.sqrt(Math.pow(next.x - point.x, 2) + Math.pow(next.y - point.y, 2)) / 2;

                    float maxRad = Math.min(distA, distB);

                    float rad = Math.min(cornerRadius, maxRad);
                    MutablePoint p1 = ShapeUtils.interpolatePoint(point, prev, rad);
                    MutablePoint p2 = ShapeUtils.interpolatePoint(point, next, rad);

                    path.setOffset(p1.x, p1.y);
                    path.quadTo(point.x, point.y, p2.x, p2.y);
                }
                else
                {
                    path.setOffset(point.x, point.y);
                }
            }
        }

        return path;
    }

    /**
     * Takes points from three sources in order of priority. The first is the cached list when
     * non-empty. The second is the graph route (absolute source point, bends, absolute target
     * point), passed through simplifyPath and cached. The last is a default horizontal segment
     * from (5, 15) to (width - 5, 15), which with the default width 35 is (5, 15) to (30, 15).
     * Because the result is cached, later graph changes are not seen until the list is emptied.
     */
    public final List<MutablePoint> getPoints()
    {
        if (points != null && points.size() > 0)
        {
            return points;
        }

        if (connection != null)
        {
            List<MutablePoint> result = new ArrayList<MutablePoint>();

            LayoutGraph cachedGraph = (LayoutGraph) connection.graph;
            BendList bends = cachedGraph.getBends((Object) connection);

            Point pa = cachedGraph.getSourcePointAbs(connection);
            result.add(new MutablePoint((float) pa.x, (float) pa.y));
            for (int i = 0; i < bends.size(); i++)
            {
                Point bend = bends.get(i);
                result.add(new MutablePoint((float) bend.x, (float) bend.y));
            }
            Point pb = cachedGraph.getTargetPointAbs(connection);
            result.add(new MutablePoint((float) pb.x, (float) pb.y));
            points = ShapeUtils.simplifyPath(result);
            return points;
        }

        if (points == null)
        {
            points = new ArrayList<MutablePoint>();
        }
        if (points.size() == 0)
        {
            points.add(new MutablePoint(5, 15));
            points.add(new MutablePoint(width - 5, 15));
        }
        return points;
    }

    /**
     * Only labels that have text can be hit.
     */
    private static boolean hitsLabel(FloatRect frame, TextBox2 label)
    {
        if (label == null)
        {
            return false;
        }
        if (label.hasText() && FloatRect.intersects(frame, label.getBounds()))
        {
            return true;
        }
        return false;
    }

    /**
     * Labels are tested first in every mode. For the EDGE portion, the frame is tested against the
     * connector bounds enlarged by an inset of -10; otherwise it is tested against the drawn path.
     */
    @Override
    public final boolean hits(FloatRect frame, int portion)
    {
        if (hitsLabel(frame, sourceLabel))
        {
            return true;
        }
        if (hitsLabel(frame, startLabel))
        {
            return true;
        }
        if (hitsLabel(frame, targetLabel))
        {
            return true;
        }
        if (portion == LayoutKind.EDGE)
        {
            computeBounds(hitBounds);
            hitBounds.inset(-10, -10);

            return (FloatRect.intersects(frame, hitBounds));
        }
        return ShapeUtils.intersects(frame, getPath(), false);
    }

    /**
     * Returns the object at the far end of the first property of owner whose type's "key" name
     * equals key and which has a destination. Returns null for a null owner or when nothing
     * matches; key itself must not be null.
     */
    public static PresentationObject findDestination(String key, PresentationObject owner)
    {
        if (owner == null)
        {
            return null;
        }
        for (PresentationProperty presentationProperty : owner.getPresentationProperties())
        {
            if (key.equals(presentationProperty.getPresentationPropertyType().getName("key")))
            {
                if (presentationProperty.getDestination() != null)
                {
                    return presentationProperty.getDestination().getPresentationObject();
                }
            }
        }
        return null;
    }

    public PresentationObject getSourceObject(PresentationObject owner)
    {
        return null;
    }

    public PresentationObject getTargetObject(PresentationObject owner)
    {
        return null;
    }

    public boolean isHitTestable()
    {
        return false;
    }

    /**
     * The origin is returned as a new point only if getPoints yields nothing. Otherwise the cached
     * list element itself is returned, so changing it moves the connector; the same holds for
     * getEndPoint.
     */
    public final MutablePoint getStartPoint()
    {
        List<MutablePoint> points = getPoints();
        if (points != null && points.size() > 0)
        {
            return points.get(0);
        }
        return new MutablePoint(0.f, 0.f);
    }

    public final MutablePoint getEndPoint()
    {
        List<MutablePoint> points = getPoints();
        if (points != null && points.size() > 0)
        {
            return points.get(points.size() - 1);
        }
        return new MutablePoint(0.f, 0.f);
    }

    public void onReset()
    {
    }

    private Edge getOwner()
    {
        return connection;
    }

    private void setCornerRadius(int i)
    {
        cornerRadius = i;
    }

    private void setOwner(Edge owner)
    {
        this.connection = owner;
    }

    private void setEndDecoration(Marker endDecoration)
    {
        this.endDecoration = endDecoration;
    }

    private Marker getEndDecoration()
    {
        return endDecoration;
    }

    private void setStartDecoration(Marker startDecoration)
    {
        this.startDecoration = startDecoration;
    }

    private Marker getStartDecoration()
    {
        return startDecoration;
    }

    private TextBox2 getSourceLabel()
    {
        return sourceLabel;
    }

    private TextBox2 getTargetLabel()
    {
        return targetLabel;
    }

    /**
     * Collects the relations that the presentation type allows from this object's type. It then
     * keeps only those whose target type has a relation leading back to this type, adding the
     * matching back-relations as children. A relation with several matching back-relations is
     * added to the result once for each match.
     */
    @Override
    public final List<ObjectRelation> getRelations()
    {
        PresentationObjectRenderer renderer = this;
        List<ObjectRelation> result = new ArrayList<ObjectRelation>();
        PresentationObjectType type = renderer.presentationObject.getPresentationObjectType();

        List<ObjectRelation> relations = new ArrayList<ObjectRelation>();
        ObjectRelation.collectPresentationRelations(
                renderer.presentationObject.getPresentation().
                getPresentationType(),
                type,
                renderer.presentationObject,
                relations);

        for (ObjectRelation relation : relations)
        {
            // children is replaced here, so back-relations from an earlier call are not kept.
            relation.children = new ArrayList<ObjectRelation>();
            PresentationObjectType targetType = relation.objectType;
            List<ObjectRelation> backRelations = new ArrayList<ObjectRelation>();
            ObjectRelation.collectPresentationRelations(
                    renderer.presentationObject.getPresentation().
                    getPresentationType(),
                    targetType,
                    null,
                    backRelations);
            for (ObjectRelation backRelation : backRelations)
            {
                if (type == backRelation.objectType)
                {
                    result.add(relation);
                    relation.children.add(backRelation);
                }
            }
        }
        return result;
    }
}
