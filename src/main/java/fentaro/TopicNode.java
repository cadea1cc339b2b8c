/*
 * Renders one mind-map topic as a shaped node with a label, an optional icon and a collapse
 * marker, plus the connector back to its parent. Most style values are looked up first on the
 * topic itself and then on its ancestors, reached through the MM2_TOPIC_SOURCE link in
 * createPresentation; a visited set stops each walk if an ancestor repeats. initialize must run
 * before drawing, because it sets the fill, the stroke, the shape name, the size, the flags and
 * the style of the tail connector, and draw reads all of these. When the hull flag is set, a
 * rounded convex outline around the topic and its child subtree can be built from the children
 * list and painted with lighter brushes derived from the fill. isVisibleTopic tells whether any
 * ancestor of a topic is collapsed.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TopicNode extends ExtendedConnectorRenderer {

    private String shapeName;
    private String iconName;
    /**
     * Package-visible list of the topic's subtree. Weight, outline points and the hull all recurse
     * through it.
     */
    List<TopicNode> children = new ArrayList<TopicNode>();

    /**
     * Comes from MM2_TOPIC_HULL. When true, the hull can be painted and the topic adds 5 to the
     * hull weight.
     */
    boolean styleFlag;
    private boolean collapsed;
    /**
     * Selects which end of the tail connector computeModelBounds returns.
     */
    private boolean leftToRight;

    public TopicNode(PresentationObject po) {
        super(po);
    }

    public TopicNode(Edge binding, Node2 parent, PresentationObject po) {
        super(binding, parent, po);
    }

    @Override
    public final void initialize() {
        super.initialize();

        // The derived fill of this topic, or of its nearest ancestor that has one.
        Integer normalTone = getLabel();

        if (normalTone == null) {
            setFillColor(ColorConverter.rgbFromSquared(255.0F, 240.0F, 240.0F));
        } else {
            setFillColor(normalTone);
        }
        // The stroke is the fill darkened twice.
        setStrokeColor(ColorConverter.darken(ColorConverter.darken(fillColor)));

        leftToRight = false;
        // This value is inherited from ancestors. Reversal needs a non-null tail, and it flips the
        // connection inside its own graph only when both the connection and its graph exist.
        Boolean drawbackDirection = findBooleanValue("MM2_TOPIC_L2R", "key");
        if ((drawbackDirection != null) && drawbackDirection && (tailRenderer != null)) {
            leftToRight = true;
            ConnectorRenderer tr = tailRenderer;
            if ((tr.connection != null) && (tr.connection.graph != null)) {
                tr.connection.graph.reverseEdge(tr.connection);
            }
        }

        // A later call in this method sets the width to 2.0, so 2.0 is the value in force once
        // initialize returns.
        setLineWidth(1.0F);
        styleFlag = false;
        if (presentationObject != null) {
            // Unlike the direction and the shape, the hull and collapsed flags are read only from
            // this topic's own object and are not inherited.
            Boolean flag = presentationObject.getObject().getFirstBooleanValue("MM2_TOPIC_HULL", "key");
            if (flag != null) {
                styleFlag = flag;
            }
        }

        collapsed = false;
        if (presentationObject != null) {
            Boolean flag = presentationObject.getObject().getFirstBooleanValue("MM2_TOPIC_COLLAPSED", "key");
            if (flag != null) {
                collapsed = flag;
            }
        }

        de.selvira.fentaro.e3.Object shape = findObjectValue("MM2_NODE_LAYOUT__SHAPE", "key");
        shapeName = (shape == null) ? null : shape.getName("key");
        // Layout box for the label text: 100x50 by default, 75x75 for Circle and Hexagon.
        Size2 size = new Size2(100, 50);
        if ("Circle".equals(shapeName) || "Hexagon".equals(shapeName)) {
            size = new Size2(75, 75);
        }
        setLineWidth(2.0F);
        textBox.setText(getLabelText(), size);
        textBox.setTextColor(ColorConverter.contrastColor(Integer.valueOf(fillColor)).intValue());
        Size2 metrics = textBox.getSize();
        if ("Circle".equals(shapeName) || "Hexagon".equals(shapeName)) {
            // Round shapes are made square on the larger side. For example, text measuring 120x40
            // gives 120x120.
            metrics = new Size2(Math.max(metrics.height, metrics.width), Math.max(metrics.height, metrics.width));
        }
        setSize(metrics);
        if (presentationObject != null) {
            de.selvira.fentaro.e3.Object icon = presentationObject.getObject().getFirstObjectValue("MM2_NODE_LAYOUT__ICON", "key");
            if (icon != null) {
                iconName = icon.getInformation("icon");
            }
        }

        // A connected tail is drawn 3.0 wide in the stroke colour, with width 100 and corner
        // radius 10. Otherwise its line width and colour are set to zero.
        if (tailRenderer.connection != null) {
            tailRenderer.setLineWidth(3.0F);
            tailRenderer.width = 100;
            tailRenderer.cornerRadius = 10;
            tailRenderer.setColor(strokeColor);
        } else {
            tailRenderer.setLineWidth(0.0F);
            tailRenderer.setColor(0);
        }

    }

    /**
     * Walks from this topic up through createPresentation until a derived fill is found. It stops
     * at a null parent or at one already seen and returns null when no level has a fill.
     */
    private Integer getLabel() {
        HashSet s = new HashSet();
        PresentationObject po = presentationObject;
        Integer nt = null;
        while ((po != null) && (nt == null)) {
            nt = po.getDerivedFill();
            if (nt == null) {
                po = createPresentation(po);
                if ((po == null) || (s.contains(po))) {
                    break;
                }
                s.add(po);
            }
        }
        return nt;
    }

    @Override
    public final int getZOrder() {
        // Fixed z order value of 5 for every topic.
        return 5;
    }

    @Override
    public final VectorPath createState() {
        return createShapeByName(shapeName, getBounds());
    }

    /**
     * Maps a shape name to a ShapeFactory path over the given bounds. Null or any unknown name
     * falls through to a rounded rectangle with corner radius width/10, so a 100-wide box gets
     * radius 10.
     */
    public static VectorPath createShapeByName(String shapeName, FloatRect fb) {
        if ("Circle".equals(shapeName)) {
            return ShapeFactory.circle(fb);
        } else if ("Ellipse".equals(shapeName)) {
            return ShapeFactory.arc(fb);
        } else if ("Diamond".equals(shapeName)) {
            return ShapeFactory.diamond(fb);
        } else if ("Rectangle".equals(shapeName)) {
            return ShapeFactory.rect(fb);
        } else if ("RoundedRectangle".equals(shapeName)) {
            return ShapeFactory.roundedRect(fb, fb.getWidth() / 10);
        } else if ("House".equals(shapeName)) {
            return ShapeFactory.pentagonUp(fb);
        } else if ("UpsideDownHouse".equals(shapeName)) {
            return ShapeFactory.pentagonDown(fb);
        } else if ("Parallelogram".equals(shapeName)) {
            return ShapeFactory.slant(fb);
        } else if ("Barrel".equals(shapeName)) {
            return ShapeFactory.curvedRect(fb);
        } else if ("PaperSheet".equals(shapeName)) {
            return ShapeFactory.speechBubble(fb);
        } else if ("Bullet".equals(shapeName)) {
            return ShapeFactory.pennant(fb);
        } else if ("SignWithTip".equals(shapeName)) {
            return ShapeFactory.arrowTail(fb);
        } else if ("MainProcessArrow".equals(shapeName)) {
            return ShapeFactory.hexagon(fb);
        } else if ("TopDownArrow".equals(shapeName)) {
            return ShapeFactory.shield(fb);
        } else if ("BottomUpArrow".equals(shapeName)) {
            return ShapeFactory.badge(fb);
        } else if ("Hexagon".equals(shapeName)) {
            return ShapeFactory.regularHexagon(fb);
        } else if ("IrregularHexagon".equals(shapeName)) {
            return ShapeFactory.hexagonFlat(fb);
        }
        return ShapeFactory.roundedRect(fb, fb.getWidth() / 10);
    }

    /**
     * Adds 5 when this topic has the hull flag, plus the largest weight among its children, giving
     * 5 per flagged topic along the heaviest downward path. For example, a flagged A over a
     * flagged B over an unflagged C gives 10. A node already in traced contributes 0, so each node
     * counts once per call.
     */
    private float computeWeight(Set<TopicNode> traced) {
        float weight = 0f;
        if (traced.contains(this)) {
            return weight;
        }
        traced.add(this);
        if (styleFlag) {
            weight = 5f;
        }
        if (children != null) {
            float max = 0f;
            for (TopicNode child : children) {
                float childWeight = child.computeWeight(traced);
                if (childWeight > max) {
                    max = childWeight;
                }
            }
            weight += max;
        }
        return weight;
    }

    /**
     * Collects the corners of this topic's bounds, grown by the weight, together with those of
     * every descendant. The weight is computed once, where it arrives as 0, and then passed down
     * unchanged, so a whole subtree shares its root's margin. If that weight is itself 0, each
     * child computes its own.
     */
    private List<MutablePoint> collectOutlinePoints(Set<TopicNode> traitementMark, float weight) {
        List<MutablePoint> points = new ArrayList<MutablePoint>();
        if (traitementMark.contains(this)) {
            return points;
        }
        traitementMark.add(this);
        if (weight == 0) {
            weight = computeWeight(new HashSet<TopicNode>());
        }
        FloatRect fb = getBounds();
        // Negative insets grow the rectangle. Weight 10 turns a 100x50 box into 120x70.
        fb.inset(-weight, -weight);
        points.add(new MutablePoint(fb.left, fb.top));
        points.add(new MutablePoint(fb.right, fb.top));
        points.add(new MutablePoint(fb.left, fb.bottom));
        points.add(new MutablePoint(fb.right, fb.bottom));
        // Tail connector points are added only for topics without the hull flag, so the hull also
        // wraps the connectors of unflagged topics.
        if ((!styleFlag) && (tailRenderer != null)) {
            List<MutablePoint> edgePoints = tailRenderer.getPoints();
            if ((edgePoints != null) && (edgePoints.size() > 0)) {
                points.addAll(edgePoints);
            }
        }
        if (children != null) {
            for (TopicNode child : children) {
                points.addAll(child.collectOutlinePoints(traitementMark, weight));
            }
        }
        return points;
    }

    /**
     * Filled on the first computeViewBounds call and returned unchanged by every later call.
     */
    private VectorPath cachedVp;

    // Rounded outline around the convex hull of this topic and its subtree
    final VectorPath computeViewBounds() {
        // Corners are rounded by starting from a point between vertices 0 and 1. For each vertex,
        // the path runs to a point next to it toward the previous vertex, then draws a quadratic
        // curve with the vertex as control to a point toward the next vertex. The interpolation
        // uses 10 for both points. At least two hull points are needed for these lookups.
        if (cachedVp == null) {
            List<MutablePoint> points = collectOutlinePoints(new HashSet<TopicNode>(), 0);
            ConvexHull2 hull = new ConvexHull2();
            // The first len entries of points are taken, in order, as the hull vertices.
            int len = hull.computeHull(points);
            points = points.subList(0, len);

            VectorPath vp = new VectorPath();

            MutablePoint end;
            MutablePoint off = ShapeUtils.interpolatePoint(points.get(0), points.get(1), 10);
            vp.setSize(off.x, off.y);
            for (int i = 1; i < points.size(); i++) {
                MutablePoint sta = points.get(i);
                int iNext = i + 1;
                // The last vertex wraps around so that its next neighbour is vertex 0. With 5 hull
                // points, i=4 uses next index 0.
                if (iNext > (points.size() - 1)) {
                    iNext = 0;
                }
                int iPrev = i - 1;
                if (iPrev < 0) {
                    iPrev = points.size() - 1;
                }
                MutablePoint pPrev = points.get(iPrev);
                MutablePoint pNext = points.get(iNext);
                end = ShapeUtils.interpolatePoint(sta, pPrev, 10);
                off = ShapeUtils.interpolatePoint(sta, pNext, 10);
                vp.setOffset(end.x, end.y);
                vp.quadTo(sta.x, sta.y, off.x, off.y);
            }
            // Vertex 0 is rounded last, using the last vertex and vertex 1, which closes the
            // outline at the starting point.
            MutablePoint sta = points.get(0);
            MutablePoint pPrev = points.get(points.size() - 1);
            MutablePoint pNext = points.get(1);
            end = ShapeUtils.interpolatePoint(sta, pPrev, 10);
            off = ShapeUtils.interpolatePoint(sta, pNext, 10);
            vp.setOffset(end.x, end.y);
            vp.quadTo(sta.x, sta.y, off.x, off.y);

            vp.reset();
            cachedVp = vp;
        }
        return cachedVp;
    }

    /**
     * Same construction as computeViewBounds, but it builds a new path on each call and does not
     * touch the cache.
     */
    private VectorPath buildOutline() {
        List<MutablePoint> points = collectOutlinePoints(new HashSet<TopicNode>(), 0);
        ConvexHull2 hull = new ConvexHull2();
        int len = hull.computeHull(points);
        points = points.subList(0, len);

        VectorPath vp = new VectorPath();

        MutablePoint end;
        MutablePoint off = ShapeUtils.interpolatePoint(points.get(0), points.get(1), 10);
        vp.setSize(off.x, off.y);
        for (int i = 1; i < points.size(); i++) {
            MutablePoint sta = points.get(i);
            int iNext = i + 1;
            if (iNext > (points.size() - 1)) {
                iNext = 0;
            }
            int iPrev = i - 1;
            if (iPrev < 0) {
                iPrev = points.size() - 1;
            }
            MutablePoint pPrev = points.get(iPrev);
            MutablePoint pNext = points.get(iNext);
            end = ShapeUtils.interpolatePoint(sta, pPrev, 10);
            off = ShapeUtils.interpolatePoint(sta, pNext, 10);
            vp.setOffset(end.x, end.y);
            vp.quadTo(sta.x, sta.y, off.x, off.y);
        }
        MutablePoint sta = points.get(0);
        MutablePoint pPrev = points.get(points.size() - 1);
        MutablePoint pNext = points.get(1);
        end = ShapeUtils.interpolatePoint(sta, pPrev, 10);
        off = ShapeUtils.interpolatePoint(sta, pNext, 10);
        vp.setOffset(end.x, end.y);
        vp.quadTo(sta.x, sta.y, off.x, off.y);

        vp.reset();
        return vp;
    }

    private Brush fillPaint;
    private Brush strokePaint;

    final Brush getHullFillBrush() {
        // Built once and kept. It stays null while fillColor is 0.
        if ((fillPaint == null) && (fillColor != 0)) {
            fillPaint = new Brush();
            int color = fillColor;
            // lighter, less saturated variant of the fill color
            float[] hsv = new float[3];
            ColorUtil.toHsb(color, hsv);
            // Saturation is halved and brightness is raised by half, capped at 1. Brightness 0.4
            // becomes 0.6, and 0.8 is capped at 1.0. The alpha comes from the top byte of the
            // fill.
            hsv[1] *= 0.5F;
            hsv[2] = Math.min(hsv[2] * 1.5F, 1.0F);
            fillPaint.setRotation(ColorUtil.hsbToArgb(color >>> 24, hsv));
            fillPaint.setPaint(FillMode.FILL);
        }
        return fillPaint;
    }

    final Brush getHullStrokeBrush() {
        // Built once, stays null while fillColor is 0, and uses the fill darkened once.
        if ((strokePaint == null) && (fillColor != 0)) {
            strokePaint = new Brush();
            strokePaint.setIndex(ColorConverter.darken(fillColor));
            strokePaint.setPaint(FillMode.STROKE);
        }
        return strokePaint;
    }

    private void drawPaintedOutline(PaintAdapter painter) {
        // Paints only for topics with the hull flag and a non-zero fill. The fill is drawn before
        // the stroke, so the outline edge sits on top.
        if ((fillColor != 0) && (styleFlag)) {
            if (getHullFillBrush() != null) {
                painter.drawPath(computeViewBounds(), getHullFillBrush());
            }
            if (getHullStrokeBrush() != null) {
                painter.drawPath(computeViewBounds(), getHullStrokeBrush());
            }
        }
    }

    @Override
    public final void draw(PaintAdapter painter, boolean selected) {
        FloatRect fb = getBounds();

        // The tail is drawn first, so the shape drawn next covers the connector's end.
        if (tailRenderer != null) {
            tailRenderer.draw(painter, selected);
        }

        // With fill -1 and line width 0, the shape is painted without its selected state.
        if ((fillColor == -1) && (lineWidth == 0)) {
            paintWithLabel(painter, false);
        } else {
            paintWithLabel(painter, selected);
        }

        // Barrel gets an extra stroked curve that starts and ends 5 below the top corners and
        // passes through points 10 below the top, meeting at mid-width.
        if ("Barrel".equals(shapeName)) {
            VectorPath rawShape = new VectorPath();
            rawShape.setSize(fb.left, fb.top + 5);
            rawShape.setTransform(fb.left, fb.top + 5, fb.left, fb.top + 10, fb.left + fb.getWidth() / 2, fb.top + 10);
            rawShape.setTransform(fb.left + fb.getWidth() / 2, fb.top + 10, fb.left + fb.getWidth(), fb.top + 10, fb.left + fb.getWidth(), fb.top + 5);
            painter.drawPath(rawShape, getStrokeBrush());

        }

        // Icons are 20x20 inside bounds inset by 5. Listed shapes centre the icon at the bottom:
        // for a 100x50 box it sits at left+40, top+25. The two arrow-like shapes shift it right by
        // 10, and all others place it bottom-left.
        if (iconName != null) {
            Brush iconBrush = new Brush();
            iconBrush.setIndex(strokeColor);
            iconBrush.width = 1.0F;
            Size2 iconSize = new Size2(20, 20);
            FloatRect bnds = new FloatRect(fb);
            bnds.inset(5, 5);
            MutablePoint off = new MutablePoint(bnds.left, bnds.top);
            if ("Circle".equals(shapeName) || "Ellipse".equals(shapeName) || "Diamond".equals(shapeName) || "UpsideDownHouse".equals(shapeName) || "SignWithTip".equals(shapeName) || "TopDownArrow".equals(shapeName) || "Hexagon".equals(shapeName)) {
                off.translate(bnds.getWidth() / 2f - iconSize.width / 2, bnds.getHeight() - iconSize.height);
            } else if ("MainProcessArrow".equals(shapeName) || "IrregularHexagon".equals(shapeName)) {
                off.translate(iconSize.width / 2, bnds.getHeight() - iconSize.height);
            } else {
                off.translate(0f, bnds.getHeight() - iconSize.height);
            }
            IconPainter.drawIcons(iconName, painter, off, iconSize, this.fillColor, this.strokeColor);
        }

        Size2 indicatorLength = new Size2(10, 10);
        MutablePoint indicatorOffset = new MutablePoint(fb.left + fb.getWidth() / 2 - indicatorLength.width / 2, fb.top + fb.getHeight() - indicatorLength.height);

        // The 15x15 collapse marker goes bottom-right by default. Round shapes centre it
        // vertically on the right, Diamond moves it 3 further in, and the other listed shapes pull
        // it in by half a marker width or height.
        if (collapsed) {
            FloatRect bnds = new FloatRect(fb);
            bnds.inset(5, 5);
            Size2 s = new Size2(15, 15);
            MutablePoint pos = new MutablePoint(bnds.left, bnds.top);
            if ("Circle".equals(shapeName) || "Ellipse".equals(shapeName) || "Hexagon".equals(shapeName)) {
                pos.translate(bnds.getWidth() - s.width, bnds.getHeight() / 2f - s.height / 2);
            } else if ("Diamond".equals(shapeName)) {
                pos.translate(bnds.getWidth() - s.width - 3, bnds.getHeight() / 2f - s.height / 2);
            } else if ("UpsideDownHouse".equals(shapeName)) {
                pos.translate(bnds.getWidth() - s.width, 0);
            } else if ("Parallelogram".equals(shapeName) || "Bullet".equals(shapeName) || "SignWithTip".equals(shapeName) || "MainProcessArrow".equals(shapeName) || "IrregularHexagon".equals(shapeName)) {
                pos.translate(bnds.getWidth() - s.width * 1.5f, bnds.getHeight() - s.height);
            } else if ("TopDownArrow".equals(shapeName) || "PaperSheet".equals(shapeName)) {
                pos.translate(bnds.getWidth() - s.width, bnds.getHeight() - s.height * 1.5f);
            } else {
                pos.translate(bnds.getWidth() - s.width, bnds.getHeight() - s.height);
            }
            CrossedSquareShapeFactory.getInstance().drawIcon(painter, pos, s, false, new Matrix(), this.getIconBrush());
        }

        // Text is painted last so that it stays above the shape, the icon and the marker.
        paintText(painter, selected);
    }

    /**
     * Same ancestor walk as findObjectValue, but it returns the found object's name under
     * filedname, or null when no level has the value.
     */
    private String findStringValue(String key, String filedname) {
        HashSet s = new HashSet();
        PresentationObject po = presentationObject;
        de.selvira.fentaro.e3.Object obj = null;
        while ((po != null) && (obj == null)) {
            obj = po.getObject().getFirstObjectValue(key, filedname);
            if (obj == null) {
                po = createPresentation(po);
                if ((po == null) || (s.contains(po))) {
                    break;
                }
                s.add(po);
            }
        }
        if (obj == null) {
            return null;
        }
        return obj.getName(filedname);
    }

    /**
     * Looks up the value on this topic first and then on each ancestor in turn. It stops at the
     * first hit, at a missing parent or at a parent already visited.
     */
    private de.selvira.fentaro.e3.Object findObjectValue(String key, String filedname) {
        HashSet s = new HashSet();
        PresentationObject po = presentationObject;
        de.selvira.fentaro.e3.Object obj = null;
        while ((po != null) && (obj == null)) {
            obj = po.getObject().getFirstObjectValue(key, filedname);
            if (obj == null) {
                po = createPresentation(po);
                if ((po == null) || (s.contains(po))) {
                    break;
                }
                s.add(po);
            }
        }
        return obj;
    }

    /**
     * Same walk for a boolean value. Null means that no level set it.
     */
    private Boolean findBooleanValue(String key, String filedname) {
        HashSet s = new HashSet();
        PresentationObject po = presentationObject;
        Boolean b = null;
        while ((po != null) && (b == null)) {
            b = po.getObject().getFirstBooleanValue(key, filedname);
            if (b == null) {
                po = createPresentation(po);
                if ((po == null) || (s.contains(po))) {
                    break;
                }
                s.add(po);
            }
        }
        return b;
    }

    @Override
    public final PresentationObject createPresentation(PresentationObject po) {
        return ConnectorRenderer.findDestination("MM2_TOPIC_SOURCE", po);
    }

    @Override
    public final MutablePoint computeModelBounds() {
        // A reversed (left-to-right) tail anchors at its end point and a normal one at its start.
        // With no tail, the result is the origin.
        if (tailRenderer != null) {
            if (leftToRight) {
                return tailRenderer.getEndPoint();
            } else {
                return tailRenderer.getStartPoint();
            }
        } else {
            return new MutablePoint(0, 0);
        }
    }

    /**
     * Non-MM2_TOPIC objects are never visible topics. The topic's own collapsed flag is not
     * checked; only its ancestors' flags are. The walk returns true on reaching the root or an
     * ancestor seen before.
     */
    public static boolean isVisibleTopic(PresentationObject po) {
        if (!"MM2_TOPIC".equals(po.getPresentationObjectType().getName("key"))) {
            return false;
        }
        HashSet traced = new HashSet();
        while (po != null) {
            PresentationObject po_ = ConnectorRenderer.findDestination("MM2_TOPIC_SOURCE", po);
            if ((po_ == null) || (traced.contains(po_))) {
                return true;
            }
            traced.add(po_);
            po = po_;
            Boolean b = po_.getObject().getFirstBooleanValue("MM2_TOPIC_COLLAPSED", "key");
            if ((b != null) && (b)) {
                return false;
            }
        }
        return true;
    }

    private List<TopicNode> getChildren() {
        return children;
    }

    /**
     * Stores the given list itself, so later changes made through the caller's reference also
     * affect this topic.
     */
    private void setChildren(List<TopicNode> children) {
        this.children = children;
    }
}
