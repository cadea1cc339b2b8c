/*
 * Geometry helpers for a LayoutGraph and for plain rectangle arrays, all static on a class that
 * cannot be instantiated. Edge helpers read a path through getPath, getBendList or getBendsFor,
 * and then either measure it (direction counts, straightness, length, bounds) or write a new one
 * back through setBends, the anchors and the end points. routeEdge and rerouteEdge clip a bend
 * list against the two node boxes, while routeBetweenDetailed and offsetEdgeBendsDetailed fan a
 * set of edges out parallel to a reference edge. Node helpers shift, round or align node boxes in
 * place, and packRects and gridPack move the rects of a Bounds2 array without any graph. Cursors
 * and iterators handed in are walked to their end, so boundsWithLabels resets them before its
 * second pass. The only shared state is EMPTY_PATH and DEFAULT_ANCHOR, set once by the static
 * initializer.
 */
package fentaro;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public final class GraphLayoutUtils
{
    /**
     * Alignment codes read by the switch in packRects. ALIGN_START has no case there, so it leaves
     * every row flush at x = 0; layoutRectsGrid passes it.
     */
    public static final int ALIGN_START = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_END = 3;
    public static final int ALIGN_JUSTIFY = 4;
    private static final double HALF_FACTOR = 0.5;
    /**
     * These values equal the slot indices that countDirection fills and pickDominantDirection
     * returns, so the byte from dominantDirection can be compared with them directly. SIDE_NONE
     * matches the -1 returned when no direction is dominant.
     */
    public static final byte SIDE_BOTTOM = 2;
    public static final byte SIDE_TOP = 0;
    public static final byte SIDE_LEFT = 3;
    public static final byte SIDE_RIGHT = 1;
    public static final byte SIDE_NONE = -1;
    /**
     * A single empty path instance passed to setBends for every edge that resetEdges or
     * resetEdgeSides clears.
     */
    private static final PointPath EMPTY_PATH;
    /**
     * End anchor used when edges are reset; the static initializer sets it to Point.ORIGIN.
     */
    private static final Point DEFAULT_ANCHOR;
    
    /**
     * Only edges for which propertyReader.getBoolean is true take part, and the reader is
     * dereferenced for each edge, so it must not be null here. Each selected segment adds to the
     * direction slots, and the total segment count is the threshold base for
     * pickDominantDirection.
     */
    public static byte dominantDirection(final LayoutGraph layoutGraph, final PropertyReader propertyReader) {
        int segmentCount = 0;
        // Four direction counters indexed as in countDirection: 0 for y increasing, 1 for x
        // increasing, 2 for y decreasing, 3 for x decreasing.
        final int[] a = new int[4];
        final EdgeCursor cursor = layoutGraph.edges.cursor();
        while (cursor.hasCurrent()) {
            final Edge current = cursor.current();
            if (propertyReader.getBoolean(current)) {
                final PointPath path = layoutGraph.getPath(current);
                // A path of n points has n - 1 segments. Zero-length or axis-parallel segments
                // still count here, even though they add nothing to one or both axes in the
                // counters.
                segmentCount += path.points.size() - 1;
                final EdgeIterator segments = path.segments();
                while (segments.hasCurrent()) {
                    final Line3 segment = segments.segment();
                    // A diagonal segment raises one x slot and one y slot, so the slot totals can
                    // exceed segmentCount.
                    countDirection(segment, a);
                    segments.advance();
                }
            }
            cursor.advance();
        }
        return pickDominantDirection(a, segmentCount);
    }
    
    /**
     * Decides whether the selected edges are mostly routed with axis-parallel segments. A null
     * propertyReader selects every edge. An edge counts as straight when none of its segments
     * changes both x and y.
     */
    public static boolean isStraightLayout(final LayoutGraph layoutGraph, final PropertyReader propertyReader) {
        int selectedCount = 0;
        int straightCount = 0;
        int twoPointCount = 0;
        final int[] a = new int[4];
        final EdgeCursor cursor = layoutGraph.edges.cursor();
        while (cursor.hasCurrent()) {
            final Edge current = cursor.current();
            // The null test comes first, so a missing reader means every edge is selected.
            if (propertyReader == null || propertyReader.getBoolean(current)) {
                ++selectedCount;
                final PointPath path = layoutGraph.getPath(current);
                // Two-point paths are single segments, and they are counted separately so that
                // trivially short edges alone cannot decide the result.
                if (path.points.size() == 2) {
                    ++twoPointCount;
                }
                boolean straight = true;
                final EdgeIterator segments = path.segments();
                while (segments.hasCurrent()) {
                    final Line3 segment = segments.segment();
                    countDirection(segment, a);
                    // Only a segment that changes both coordinates breaks straightness; a
                    // zero-length segment keeps the edge straight.
                    if (segment.start.x != segment.end.x && segment.start.y != segment.end.y) {
                        straight = false;
                    }
                    segments.advance();
                }
                if (straight) {
                    ++straightCount;
                }
            }
            cursor.advance();
        }
        // True when all selected edges are straight, or when the straight edges outnumber the
        // two-point edges and form more than half. Example: 10 selected, 6 straight, 3 two-point
        // gives 6 > 3 and 6 > 5, so true. With no selected edges, 0 == 0 also yields true.
        return straightCount == selectedCount || (straightCount > twoPointCount && straightCount > 0.5 * selectedCount);
    }
    
    // Picks the direction opposite to the least used one, provided it clearly dominates the segment counts.
    private static byte pickDominantDirection(final int[] array, final int segmentCount) {
        // The three comparisons search the slots in the order 2, 0, 3, 1 for the smallest count,
        // using strict greater-than so ties keep the earlier slot. dominant is always set to the
        // slot opposite leastUsed (0 with 2, 1 with 3).
        byte leastUsed = 2;
        byte dominant = 0;
        if (array[2] > array[0]) {
            leastUsed = 0;
            dominant = 2;
        }
        if (array[leastUsed] > array[3]) {
            leastUsed = 3;
            dominant = 1;
        }
        if (array[leastUsed] > array[1]) {
            leastUsed = 1;
            dominant = 3;
        }
        // The opposite slot must hold more than 30 percent of all segments and more than five
        // times the least used count. Example: 10 segments with counts [8, 0, 0, 2] keep slot 2 as
        // leastUsed, so dominant is 0, and 8 > 3 and 8 > 0 return 0. A least count of 2 would
        // require more than 10 in the opposite slot.
        if (array[dominant] <= 0.3 * segmentCount || array[dominant] <= 5 * array[leastUsed]) {
            dominant = -1;
        }
        return dominant;
    }
    
    /**
     * True for a horizontal, vertical or zero-length segment; this is the same test that
     * isStraightLayout applies inline, negated.
     */
    private static boolean sharesCoordinate(final Line3 segment) {
        return segment.start.x == segment.end.x || segment.start.y == segment.end.y;
    }
    
    /**
     * Adds at most one to an x slot and at most one to a y slot; an axis with no change adds
     * nothing. Example: (0,0) to (5,-3) raises slot 1 (x increasing) and slot 2 (y decreasing).
     */
    private static void countDirection(final Line3 segment, final int[] array) {
        if (segment.start.x < segment.end.x) {
            final int[] counts = array;
            final int rightwardSlot = 1;
            ++counts[rightwardSlot];
        }
        else if (segment.start.x > segment.end.x) {
            final int[] counts = array;
            final int leftwardSlot = 3;
            ++counts[leftwardSlot];
        }
        if (segment.start.y < segment.end.y) {
            final int[] counts = array;
            final int yIncreasingSlot = 0;
            ++counts[yIncreasingSlot];
        }
        else if (segment.start.y > segment.end.y) {
            final int[] counts = array;
            final int yDecreasingSlot = 2;
            ++counts[yDecreasingSlot];
        }
    }
    
    /**
     * Euclidean distance between the coordinates that getNodeX and getNodeY report for the two
     * nodes.
     */
    public static double distanceBetweenNodes(final LayoutGraph layoutGraph, final Node2 first, final Node2 second) {
        return Point.distance(layoutGraph.getNodeX(first), layoutGraph.getNodeY(first), layoutGraph.getNodeX(second), layoutGraph.getNodeY(second));
    }
    
    /**
     * Sums the polyline from the source point through each bend in order to the target point.
     * Example: source (0,0), one bend (3,0), target (3,4) gives 3 + 4 = 7. With no bends, it is
     * the straight distance between the two end points.
     */
    public static double edgeLength(final LayoutGraph layoutGraph, final Edge edge) {
        final Point sourcePoint = layoutGraph.getSourcePoint(edge);
        double previousX = sourcePoint.x;
        double previousY = sourcePoint.y;
        final BendList bendList = layoutGraph.getBendList(edge);
        double length = 0.0;
        for (int i = 0; i < bendList.size(); ++i) {
            final Point pointAt = bendList.pointAt(i);
            final double x = pointAt.x;
            final double y = pointAt.y;
            length += Point.distance(previousX, previousY, x, y);
            previousX = x;
            previousY = y;
        }
        final Point targetPoint = layoutGraph.getTargetPoint(edge);
        return length + Point.distance(previousX, previousY, targetPoint.x, targetPoint.y);
    }
    
    /**
     * Reverses the bend order in place. The points are copied into a temporary list first, because
     * the BendList is cleared before they are added back.
     */
    public static void reverseBends(final BendList bendList) {
        if (bendList.size() > 0) {
            final ArrayList<Point> list = new ArrayList<Point>(bendList.size());
            for (int i = bendList.size() - 1; i >= 0; --i) {
                list.add(bendList.pointAt(i));
            }
            bendList.clear();
            for (int j = 0; j < list.size(); ++j) {
                final Point point = list.get(j);
                bendList.addPoint(point.x, point.y);
            }
        }
        // first() is saved before setFirst overwrites it, so the two values can be exchanged. This
        // swap runs even when the list has no bends.
        final Point first = bendList.first();
        bendList.setFirst(bendList.last());
        bendList.setLast(first);
    }
    
    /**
     * Clears every edge's bends and also returns both anchors to DEFAULT_ANCHOR.
     */
    public static void resetAllEdges(final LayoutGraph layoutGraph) {
        resetEdges(layoutGraph, true);
    }
    
    /**
     * With resetAnchors the end anchors return to the origin as well; without it only the bends are cleared.
     * The same EMPTY_PATH instance is passed for every edge.
     */
    public static void resetEdges(final LayoutGraph layoutGraph, final boolean resetAnchors) {
        // The flag is tested once, outside the loops, and each branch walks the full edge list
        // with its own cursor.
        if (resetAnchors) {
            final EdgeCursor cursor = layoutGraph.edges.cursor();
            while (cursor.hasCurrent()) {
                final Edge current = cursor.current();
                layoutGraph.setSourceAnchor(current, GraphLayoutUtils.DEFAULT_ANCHOR);
                layoutGraph.setTargetAnchor(current, GraphLayoutUtils.DEFAULT_ANCHOR);
                layoutGraph.setBends(current, GraphLayoutUtils.EMPTY_PATH);
                cursor.advance();
            }
        }
        else {
            final EdgeCursor cursor = layoutGraph.edges.cursor();
            while (cursor.hasCurrent()) {
                layoutGraph.setBends(cursor.current(), GraphLayoutUtils.EMPTY_PATH);
                cursor.advance();
            }
        }
    }
    
    /**
     * Single-edge form of resetAllEdges: both anchors and the bends are reset.
     */
    public static void resetEdge(final LayoutGraph layoutGraph, final Edge edge) {
        resetEdgeSides(layoutGraph, edge, true);
    }
    
    /**
     * Performs for one edge what one iteration of resetEdges does for all of them.
     */
    public static void resetEdgeSides(final LayoutGraph layoutGraph, final Edge edge, final boolean resetAnchors) {
        if (resetAnchors) {
            layoutGraph.setSourceAnchor(edge, GraphLayoutUtils.DEFAULT_ANCHOR);
            layoutGraph.setTargetAnchor(edge, GraphLayoutUtils.DEFAULT_ANCHOR);
        }
        layoutGraph.setBends(edge, GraphLayoutUtils.EMPTY_PATH);
    }
    
    // Drops consecutive duplicate points from edges that have bends and a repeated point.
    public static void removeRedundantBends(final LayoutGraph layoutGraph) {
        final EdgeCursor cursor = layoutGraph.edges.cursor();
        while (cursor.hasCurrent()) {
            final Edge current = cursor.current();
            // The bends are scanned first to decide cheaply whether a rewrite is needed at all.
            final BendList bendsFor = layoutGraph.getBendsFor((Object) current);
            boolean foundDuplicate = false;
            // The scan starts from the source point, so a first bend that equals the source counts
            // as a duplicate too.
            Point point = layoutGraph.getSourcePoint(current);
            // Edges without bends are skipped even when their source and target points coincide.
            if (bendsFor.size() > 0) {
                for (int i = 0; i < bendsFor.size(); ++i) {
                    final Point pointAt = bendsFor.pointAt(i);
                    if (point.equals(pointAt)) {
                        foundDuplicate = true;
                        break;
                    }
                    point = pointAt;
                }
                // After a full scan without a break, point holds the last bend, so a last bend
                // equal to the target point also triggers the rewrite.
                if (foundDuplicate || point.equals(layoutGraph.getTargetPoint(current))) {
                    final LinkedNodeList pointList = layoutGraph.getPointList(current);
                    // value is the last kept point. A removed node's value equals it, so assigning
                    // value from a removed node keeps the same coordinates for the next
                    // comparison.
                    Point value = (Point) pointList.head.value;
                    // Only nodes strictly between head and tail are candidates; the head and tail
                    // nodes stay in the list.
                    for (ListNode2 pointNode = pointList.head.next; pointNode != pointList.tail; pointNode = pointNode.next) {
                        if (pointNode.value.equals(value)) {
                            pointList.removeNode(pointNode);
                        }
                        value = (Point) pointNode.value;
                    }
                    // The edited list is written back, because the changes were made on the list
                    // returned by getPointList.
                    layoutGraph.setPointList(current, pointList);
                }
            }
            cursor.advance();
        }
    }
    
    /**
     * The per-edge body of removeRedundantBends, with the same scan-then-rewrite logic.
     */
    private static void removeRedundantBend(final LayoutGraph layoutGraph, final Edge edge) {
        final BendList bendsFor = layoutGraph.getBendsFor((Object) edge);
        boolean foundDuplicate = false;
        Point point = layoutGraph.getSourcePoint(edge);
        if (bendsFor.size() > 0) {
            for (int i = 0; i < bendsFor.size(); ++i) {
                final Point pointAt = bendsFor.pointAt(i);
                if (point.equals(pointAt)) {
                    foundDuplicate = true;
                    break;
                }
                point = pointAt;
            }
            if (foundDuplicate || point.equals(layoutGraph.getTargetPoint(edge))) {
                final LinkedNodeList pointList = layoutGraph.getPointList(edge);
                Point value = (Point) pointList.head.value;
                for (ListNode2 pointNode = pointList.head.next; pointNode != pointList.tail; pointNode = pointNode.next) {
                    if (pointNode.value.equals(value)) {
                        pointList.removeNode(pointNode);
                    }
                    value = (Point) pointNode.value;
                }
                layoutGraph.setPointList(edge, pointList);
            }
        }
    }
    
    /**
     * Moves every bend by (dx, dy) through the BendList from getBendsFor; the end points and
     * anchors are not touched.
     */
    private static void shiftBends(final LayoutGraph layoutGraph, final Edge edge, final double dx, final double dy) {
        final BendList bendsFor = layoutGraph.getBendsFor((Object) edge);
        for (int i = bendsFor.size() - 1; i >= 0; --i) {
            final Point pointAt = bendsFor.pointAt(i);
            bendsFor.setPoint(i, pointAt.x + dx, pointAt.y + dy);
        }
    }
    
    /**
     * Applies the shiftBends translation to each edge the cursor yields, and leaves the cursor at
     * its end.
     */
    private static void shiftEdgeBends(final LayoutGraph layoutGraph, final EdgeCursor edgeCursor, final double dx, final double dy) {
        while (edgeCursor.hasCurrent()) {
            final BendList bendsFor = layoutGraph.getBendsFor((Object) edgeCursor.current());
            for (int i = bendsFor.size() - 1; i >= 0; --i) {
                final Point pointAt = bendsFor.pointAt(i);
                bendsFor.setPoint(i, pointAt.x + dx, pointAt.y + dy);
            }
            edgeCursor.advance();
        }
    }
    
    /**
     * Moves the node box by (dx, dy) without touching any edge geometry.
     */
    private static void shiftNode(final LayoutGraph layoutGraph, final Node2 node, final double dx, final double dy) {
        final Bounds4 nodeBox = layoutGraph.getNodeBox((Object) node);
        nodeBox.setPosition(nodeBox.x() + dx, nodeBox.y() + dy);
    }
    
    /**
     * Same as shiftNode for each node the iterator yields; a node yielded twice is moved twice.
     */
    private static void shiftNodes(final LayoutGraph layoutGraph, final NodeIterator nodeIterator, final double dx, final double dy) {
        while (nodeIterator.hasCurrent()) {
            final Bounds4 nodeBox = layoutGraph.getNodeBox((Object) nodeIterator.current());
            nodeBox.setPosition(nodeBox.x() + dx, nodeBox.y() + dy);
            nodeIterator.advance();
        }
    }
    
    /**
     * The endpoints are gathered into a set so that a node shared by several edges moves only
     * once. Example: edges a-b and b-c shift a, b and c once each, while the bends of both edges
     * move.
     */
    private static void shiftEdgesAndNodes(final LayoutGraph layoutGraph, final EdgeCursor edgeCursor, final double dx, final double dy) {
        final Set<Node2> set = new HashSet<Node2>();
        while (edgeCursor.hasCurrent()) {
            final Edge current = edgeCursor.current();
            set.add(current.source);
            set.add(current.target);
            shiftBends(layoutGraph, current, dx, dy);
            edgeCursor.advance();
        }
        for (final Node2 node : set) {
            shiftNode(layoutGraph, node, dx, dy);
        }
    }
    
    /**
     * Moves the given nodes, then shifts the bends only of edges whose source and target were both
     * moved. Edges with one moved end keep their bends, so they stretch.
     */
    public static void shiftNodesWithEdges(final LayoutGraph layoutGraph, final NodeIterator nodeIterator, final double dx, final double dy) {
        final Set<Node2> set = new HashSet<Node2>();
        while (nodeIterator.hasCurrent()) {
            shiftNode(layoutGraph, nodeIterator.current(), dx, dy);
            set.add(nodeIterator.current());
            nodeIterator.advance();
        }
        final EdgeCursor cursor = layoutGraph.edges.cursor();
        while (cursor.hasCurrent()) {
            final Edge current = cursor.current();
            // Membership is tested against the set of moved nodes, so a node the iterator yields
            // twice is still tested once.
            if (set.contains(current.source) && set.contains(current.target)) {
                shiftBends(layoutGraph, current, dx, dy);
            }
            cursor.advance();
        }
    }
    
    /**
     * Returns the union of the node box extent and the absolute edge point extent; a rectangle
     * with negative width stands for an empty part. Both cursors are walked to their end.
     */
    public static Bounds2 boundsOfSelection(final LayoutGraph layoutGraph, final NodeIterator nodeIterator, final EdgeCursor edgeCursor) {
        final Bounds2 nodesBounds = nodesBounds(layoutGraph, nodeIterator);
        Bounds2 edgeExtent;
        if (!edgeCursor.hasCurrent()) {
            // Width and height of -1 mark "no edges" for the checks below.
            edgeExtent = new Rectangle3(0.0, 0.0, -1.0, -1.0);
        }
        else {
            // min and max are seeded from a real point of the first edge, so no sentinel values
            // are needed.
            final Point sourcePoint = layoutGraph.getSourcePointAbs(edgeCursor.current());
            double minX;
            double maxX = minX = sourcePoint.x;
            double minY;
            double maxY = minY = sourcePoint.y;
            while (edgeCursor.hasCurrent()) {
                final Edge current = edgeCursor.current();
                final BendList bendList = layoutGraph.getBendList(current);
                for (int i = bendList.size() - 1; i >= 0; --i) {
                    final Point pointAt = bendList.pointAt(i);
                    minX = Math.min(minX, pointAt.x);
                    maxX = Math.max(maxX, pointAt.x);
                    minY = Math.min(minY, pointAt.y);
                    maxY = Math.max(maxY, pointAt.y);
                }
                // Source and target points come from the Abs getters here, unlike edgesBounds,
                // which uses getSourcePoint and getTargetPoint.
                final Point currentSource = layoutGraph.getSourcePointAbs(current);
                minX = Math.min(minX, currentSource.x);
                maxX = Math.max(maxX, currentSource.x);
                minY = Math.min(minY, currentSource.y);
                maxY = Math.max(maxY, currentSource.y);
                final Point targetPoint = layoutGraph.getTargetPointAbs(current);
                minX = Math.min(minX, targetPoint.x);
                maxX = Math.max(maxX, targetPoint.x);
                minY = Math.min(minY, targetPoint.y);
                maxY = Math.max(maxY, targetPoint.y);
                edgeCursor.advance();
            }
            edgeExtent = new Rectangle3(minX, minY, maxX - minX, maxY - minY);
        }
        final Bounds2 edgeBox = edgeExtent;
        // If there are no nodes, the edge box is returned, and it may itself be the empty marker.
        if (nodesBounds.getWidth() < 0.0) {
            return edgeBox;
        }
        if (edgeBox.getWidth() < 0.0) {
            return nodesBounds;
        }
        // The union is written into nodesBounds, and that object is returned.
        Bounds2.union(nodesBounds, edgeBox, nodesBounds);
        return nodesBounds;
    }
    
    /**
     * Copies the node's box into a new Rectangle3.
     */
    private static Bounds2 nodeBounds(final LayoutGraph layoutGraph, final Node2 node) {
        final Bounds4 nodeBox = layoutGraph.getNodeBox(node);
        return new Rectangle3(nodeBox.x(), nodeBox.y(), nodeBox.width(), nodeBox.height());
    }
    
    /**
     * Bounding box of the node boxes the iterator yields; an exhausted iterator gives the -1 width
     * marker. The right and bottom sides come from x + width and y + height.
     */
    public static Bounds2 nodesBounds(final LayoutGraph layoutGraph, final NodeIterator nodeIterator) {
        if (!nodeIterator.hasCurrent()) {
            return new Rectangle3(0.0, 0.0, -1.0, -1.0);
        }
        double minY;
        // min starts at Double.MAX_VALUE and max at its negation, so the first box replaces both.
        double minX = minY = Double.MAX_VALUE;
        double maxY;
        double maxX = maxY = -1.7976931348623157E308;
        while (nodeIterator.hasCurrent()) {
            final Bounds4 nodeBox = layoutGraph.getNodeBox(nodeIterator.current());
            minX = Math.min(minX, nodeBox.x());
            minY = Math.min(minY, nodeBox.y());
            maxX = Math.max(maxX, nodeBox.x() + nodeBox.width());
            maxY = Math.max(maxY, nodeBox.y() + nodeBox.height());
            nodeIterator.advance();
        }
        return new Rectangle3(minX, minY, maxX - minX, maxY - minY);
    }
    
    /**
     * Bounding box of one edge's source point, target point and bends, read with the non-Abs
     * getters.
     */
    private static Bounds2 edgeBounds(final LayoutGraph layoutGraph, final Edge edge) {
        final Point sourcePoint = layoutGraph.getSourcePoint(edge);
        double x;
        double sourceX = x = sourcePoint.x;
        double y;
        double sourceY = y = sourcePoint.y;
        final Point targetPoint = layoutGraph.getTargetPoint(edge);
        double min = Math.min(x, targetPoint.x);
        double max = Math.max(sourceX, targetPoint.x);
        double minY = Math.min(y, targetPoint.y);
        double maxY = Math.max(sourceY, targetPoint.y);
        final BendList bendList = layoutGraph.getBendList(edge);
        for (int i = bendList.size() - 1; i >= 0; --i) {
            final Point pointAt = bendList.pointAt(i);
            min = Math.min(min, pointAt.x);
            max = Math.max(max, pointAt.x);
            minY = Math.min(minY, pointAt.y);
            maxY = Math.max(maxY, pointAt.y);
        }
        return new Rectangle3(min, minY, max - min, maxY - minY);
    }
    
    /**
     * Same accumulation as the edge part of boundsOfSelection, but through getSourcePoint and
     * getTargetPoint rather than the Abs variants. The cursor is walked to its end.
     */
    private static Bounds2 edgesBounds(final LayoutGraph layoutGraph, final EdgeCursor edgeCursor) {
        if (!edgeCursor.hasCurrent()) {
            return new Rectangle3(0.0, 0.0, -1.0, -1.0);
        }
        final Point sourcePoint = layoutGraph.getSourcePoint(edgeCursor.current());
        double x;
        double maxX = x = sourcePoint.x;
        double y;
        double maxY = y = sourcePoint.y;
        while (edgeCursor.hasCurrent()) {
            final Edge current = edgeCursor.current();
            final BendList bendList = layoutGraph.getBendList(current);
            for (int i = bendList.size() - 1; i >= 0; --i) {
                final Point pointAt = bendList.pointAt(i);
                x = Math.min(x, pointAt.x);
                maxX = Math.max(maxX, pointAt.x);
                y = Math.min(y, pointAt.y);
                maxY = Math.max(maxY, pointAt.y);
            }
            final Point currentSource = layoutGraph.getSourcePoint(current);
            x = Math.min(x, currentSource.x);
            maxX = Math.max(maxX, currentSource.x);
            y = Math.min(y, currentSource.y);
            maxY = Math.max(maxY, currentSource.y);
            final Point targetPoint = layoutGraph.getTargetPoint(current);
            x = Math.min(x, targetPoint.x);
            maxX = Math.max(maxX, targetPoint.x);
            y = Math.min(y, targetPoint.y);
            maxY = Math.max(maxY, targetPoint.y);
            edgeCursor.advance();
        }
        return new Rectangle3(x, y, maxX - x, maxY - y);
    }
    
    /**
     * Extends boundsOfSelection by the placed node and edge labels when includeLabels is set. The
     * cursors must support reset(), because boundsOfSelection has already walked them to the end.
     */
    public static Bounds2 boundsWithLabels(final LayoutGraph layoutGraph, final NodeIterator nodeIterator, final EdgeCursor edgeCursor, final boolean includeLabels) {
        final Bounds2 boundsOfSelection = boundsOfSelection(layoutGraph, nodeIterator, edgeCursor);
        if (includeLabels) {
            nodeIterator.reset();
            while (nodeIterator.hasCurrent()) {
                final Label2[] labels = layoutGraph.getLabels(nodeIterator.current());
                final Bounds4 nodeBox = layoutGraph.getNodeBox(nodeIterator.current());
                if (labels != null && labels.length > 0) {
                    for (int i = 0; i < labels.length; ++i) {
                        // Each node label is placed by its own model from its size, the node box
                        // and its user data; both corners of the result are then fed to extend, so
                        // the whole label box is enclosed.
                        final Bounds3 nodeLabelBox = labels[i].getModel().place(labels[i].getLayout().getSize(), nodeBox, labels[i].getUserData()).getBounds();
                        boundsOfSelection.extend(nodeLabelBox.originX, nodeLabelBox.originY);
                        boundsOfSelection.extend(nodeLabelBox.originX + nodeLabelBox.width, nodeLabelBox.originY + nodeLabelBox.height);
                    }
                }
                nodeIterator.advance();
            }
            edgeCursor.reset();
            while (edgeCursor.hasCurrent()) {
                // Edge labels are read as Arc objects, and each one is placed by its strategy from
                // the bends and both end node boxes.
                final Arc[] paths = layoutGraph.getArcs((Object) edgeCursor.current());
                final BendList bendsFor = layoutGraph.getBendsFor((Object) edgeCursor.current());
                final Bounds4 sourceBox = layoutGraph.getNodeBox((Object) edgeCursor.current().source);
                final Bounds4 targetBox = layoutGraph.getNodeBox((Object) edgeCursor.current().target);
                if (paths != null && paths.length > 0) {
                    for (int j = 0; j < paths.length; ++j) {
                        final Bounds3 edgeLabelBox = paths[j].getStrategy().place(paths[j].getLayout().getSize(), bendsFor, sourceBox, targetBox, paths[j].getUserData()).getBounds();
                        boundsOfSelection.extend(edgeLabelBox.originX, edgeLabelBox.originY);
                        boundsOfSelection.extend(edgeLabelBox.originX + edgeLabelBox.width, edgeLabelBox.originY + edgeLabelBox.height);
                    }
                }
                edgeCursor.advance();
            }
        }
        return boundsOfSelection;
    }
    
    /**
     * Origin corner of the box that the label model places for this size, node box and data.
     */
    private static Point labelAnchorPoint(final LabelModel labelModel, final Size size, final Bounds4 nodeBox, final Object o) {
        return labelModel.place(size, nodeBox, o).getBounds().origin();
    }
    
    /**
     * Origin corner of the box that the placement strategy computes from the bends and the two end
     * node boxes.
     */
    private static Point placementPoint(final LabelPlacementStrategy labelPlacementStrategy, final Size size, final BendList list, final Bounds4 sourceBox, final Bounds4 targetBox, final Object o) {
        return labelPlacementStrategy.place(size, list, sourceBox, targetBox, o).getBounds().origin();
    }
    
    /**
     * Moves both anchors of every edge to Point.ORIGIN. Unlike resetAllEdges, the bends are kept.
     */
    public static void centerAllEdgeEnds(final LayoutGraph layoutGraph) {
        final Point origin = Point.ORIGIN;
        final EdgeCursor cursor = layoutGraph.edges.cursor();
        while (cursor.hasCurrent()) {
            final Edge current = cursor.current();
            layoutGraph.setSourceAnchor(current, origin);
            layoutGraph.setTargetAnchor(current, origin);
            cursor.advance();
        }
    }
    
    /**
     * buildRouteWithMargin with no enlargement of the node boxes.
     */
    private static PointPath buildRoute(final BendList list, final Bounds4 sourceBox, final Bounds4 targetBox) {
        return buildRouteWithMargin(list, sourceBox, targetBox, 0.0);
    }
    
    /**
     * Clipped route for an edge, built from its bend list and the boxes of its source and target
     * nodes, with margin 0.
     */
    public static PointPath routeEdge(final LayoutGraph layoutGraph, final Edge edge) {
        return buildRouteWithMargin(layoutGraph.getBendList(edge), layoutGraph.getNodeBox(edge.source), layoutGraph.getNodeBox(edge.target), 0.0);
    }
    
    // Builds the route between the node centers, clipped at the borders of both (enlarged) node boxes.
    public static PointPath buildRouteWithMargin(final BendList list, final Bounds4 sourceBox, final Bounds4 targetBox, final double margin) {
        // Each box grows by margin on all four sides. Example: box (10,10,40,20) with margin 5
        // becomes origin (5,5) and size 50x30.
        final Point sourceOrigin = new Point(sourceBox.x() - margin, sourceBox.y() - margin);
        final Size sourceSize = new Size(sourceBox.width() + 2.0 * margin, sourceBox.height() + 2.0 * margin);
        final Point targetOrigin = new Point(targetBox.x() - margin, targetBox.y() - margin);
        final Size targetSize = new Size(targetBox.width() + 2.0 * margin, targetBox.height() + 2.0 * margin);
        final ArrayList<Point> points = new ArrayList<Point>(list.size() + 2);
        // The list's source value is taken as an offset from the enlarged box center. Example:
        // with the enlarged box above, center (30,20) and offset (0,0) give the first point
        // (30,20).
        points.add(new Point(list.getSource().x + sourceOrigin.x + sourceSize.width / 2.0, list.getSource().y + sourceOrigin.y + sourceSize.height / 2.0));
        for (int i = 0; i < list.size(); ++i) {
            points.add(list.pointAt(i));
        }
        points.add(new Point(list.getTarget().x + targetOrigin.x + targetSize.width / 2.0, list.getTarget().y + targetOrigin.y + targetSize.height / 2.0));
        points.get(0);
        points.get(points.size() - 1);
        ArrayList<Point> clipped = new ArrayList<Point>();
        // j skips the leading points that lie inside the source box. If every point is inside, the
        // route is empty.
        int j = 0;
        while (isPointInside(sourceOrigin, sourceSize, points.get(j))) {
            ++j;
            if (j == points.size()) {
                return new PointPath();
            }
        }
        // When points were skipped, the route starts where the segment from the last inside point
        // to the first outside point leaves the source box. If the first point was already
        // outside, nothing is added and that point starts the route.
        if (j > 0) {
            clipped.add(clipSegmentToRect(sourceOrigin, sourceSize, points.get(j - 1), points.get(j)));
        }
        int k;
        // k skips the trailing points inside the target box, but never goes below j.
        for (k = points.size() - 1; k >= j && isPointInside(targetOrigin, targetSize, points.get(k)); --k) {}
        while (j <= k) {
            clipped.add(points.get(j));
            ++j;
        }
        // If the last point lies outside the target box, no target clipping is needed.
        if (k == points.size() - 1) {
            return new PointPath(clipped);
        }
        if (!clipped.isEmpty()) {
            // The route ends where the segment from the first trailing inside point towards the
            // last kept point leaves the target box, which is where the route enters that box.
            clipped.add(clipSegmentToRect(targetOrigin, targetSize, points.get(k + 1), clipped.get(clipped.size() - 1)));
        }
        else {
            // clipped is empty only when the first point lies outside the source box and every
            // point lies inside the target box; the unclipped point list is used then.
            clipped = points;
        }
        return new PointPath(clipped);
    }
    
    /**
     * Applies crossesBothNodesOf to the edge's bend list and the boxes of its source and target
     * nodes.
     */
    private static boolean crossesBothNodes(final LayoutGraph layoutGraph, final Edge edge) {
        return crossesBothNodesOf(layoutGraph.getBendList(edge), layoutGraph.getNodeBox(edge.source), layoutGraph.getNodeBox(edge.target));
    }
    
    // True if the route has points outside the source box and points outside the target box.
    private static boolean crossesBothNodesOf(final BendList list, final Bounds4 sourceBox, final Bounds4 targetBox) {
        final Point sourceOrigin = new Point(sourceBox.x(), sourceBox.y());
        final Size sourceSize = new Size(sourceBox.width(), sourceBox.height());
        final Point targetOrigin = new Point(targetBox.x(), targetBox.y());
        final Size targetSize = new Size(targetBox.width(), targetBox.height());
        final ArrayList<Point> points = new ArrayList<Point>(list.size() + 2);
        // The end points are built the same way as in buildRouteWithMargin, as offsets from each
        // box center, but without any margin.
        points.add(new Point(list.getSource().x + sourceOrigin.x + sourceSize.width / 2.0, list.getSource().y + sourceOrigin.y + sourceSize.height / 2.0));
        for (int i = 0; i < list.size(); ++i) {
            points.add(list.pointAt(i));
        }
        points.add(new Point(list.getTarget().x + targetOrigin.x + targetSize.width / 2.0, list.getTarget().y + targetOrigin.y + targetSize.height / 2.0));
        final Point first = points.get(0);
        final Point last = points.get(points.size() - 1);
        // A start point outside its box gets the box center prepended, and the same is done for
        // the target. The added centers lie inside their own box, so they only affect the other
        // box's flag.
        if (!isPointInside(sourceOrigin, sourceSize, first)) {
            points.add(0, new Point(sourceOrigin.x + sourceSize.width / 2.0, sourceOrigin.y + sourceSize.height / 2.0));
        }
        if (!isPointInside(targetOrigin, targetSize, last)) {
            points.add(new Point(targetOrigin.x + targetSize.width / 2.0, targetOrigin.y + targetSize.height / 2.0));
        }
        boolean outsideSource = false;
        boolean outsideTarget = false;
        for (int j = 0; j < points.size(); ++j) {
            final Point routePoint = points.get(j);
            if (!isPointInside(sourceOrigin, sourceSize, routePoint)) {
                outsideSource = true;
            }
            if (!isPointInside(targetOrigin, targetSize, routePoint)) {
                outsideTarget = true;
            }
        }
        // Both flags are needed. Example: a route whose points all lie inside both overlapping
        // boxes returns false.
        return outsideTarget && outsideSource;
    }
    
    /**
     * Replaces every edge's geometry with its clipped route, using rerouteEdge.
     */
    public static void rerouteAll(final LayoutGraph layoutGraph) {
        final EdgeCursor cursor = layoutGraph.edges.cursor();
        while (cursor.hasCurrent()) {
            rerouteEdge(layoutGraph, cursor.current());
            cursor.advance();
        }
    }
    
    /**
     * The first and last points of the clipped route become the absolute source and target points,
     * and the points between them become the bends. An empty route leaves the edge unchanged.
     */
    public static void rerouteEdge(final LayoutGraph layoutGraph, final Edge edge) {
        final List list = routeEdge(layoutGraph, edge).toList();
        if (!list.isEmpty()) {
            layoutGraph.setSourcePointAbs(edge, (Point) list.get(0));
            layoutGraph.setTargetPointAbs(edge, (Point) list.get(list.size() - 1));
            // Both ends are read before they are removed, so the bend list holds only interior
            // points.
            list.remove(list.size() - 1);
            list.remove(0);
            layoutGraph.setBends(edge, new PointPath(list));
        }
    }
    
    /**
     * One line per point of the path copy, in the form "X: <x> Y: <y>".
     */
    private static String describeBends(final LayoutGraph layoutGraph, final Edge edge) {
        final StringBuffer sb = new StringBuffer();
        final ListCursor cursor = layoutGraph.getPathCopy(edge).points.cursor();
        while (cursor.hasCurrent()) {
            final Point point = (Point) cursor.current();
            sb.append("X: " + point.x + " Y: " + point.y + "\n");
            cursor.advance();
        }
        return sb.toString();
    }
    
    /**
     * Rounds the node's width, height and position half up, with size set before position.
     */
    private static void roundNodeSize(final LayoutGraph layoutGraph, final Node2 node) {
        final Size nodeSize = layoutGraph.getNodeSize(node);
        layoutGraph.setNodeSize(node, new Size(roundHalfUp(nodeSize.width), roundHalfUp(nodeSize.height)));
        layoutGraph.setNodePosition(node, roundPoint(layoutGraph.getNodePosition(node)));
    }
    
    /**
     * Rounds every path point and stores them as the new bends. The anchors are then taken from
     * getSourceLabel and getTargetLabel, rounded.
     */
    private static void roundEdgeBends(final LayoutGraph layoutGraph, final Edge edge) {
        final List list = layoutGraph.getPathCopy(edge).toList();
        final ArrayList<Point> rounded = new ArrayList<Point>(list.size());
        for (int i = 0; i < list.size(); ++i) {
            rounded.add(roundPoint((Point) list.get(i)));
        }
        layoutGraph.setBends(edge, new PointPath(rounded));
        layoutGraph.setSourceAnchor(edge, roundPoint(layoutGraph.getSourceLabel(edge)));
        layoutGraph.setTargetAnchor(edge, roundPoint(layoutGraph.getTargetLabel(edge)));
    }
    
    /**
     * Applies the same rounding as roundEdgeBends to every edge, then the same rounding as
     * roundNodeSize to every node.
     */
    private static void roundAllLayout(final LayoutGraph layoutGraph) {
        final EdgeCursor cursor = layoutGraph.edges.cursor();
        while (cursor.hasCurrent()) {
            final Edge current = cursor.current();
            final List list = layoutGraph.getPathCopy(current).toList();
            final ArrayList<Point> rounded = new ArrayList<Point>(list.size());
            for (int i = 0; i < list.size(); ++i) {
                rounded.add(roundPoint((Point) list.get(i)));
            }
            layoutGraph.setBends(current, new PointPath(rounded));
            layoutGraph.setSourceAnchor(current, roundPoint(layoutGraph.getSourceLabel(current)));
            layoutGraph.setTargetAnchor(current, roundPoint(layoutGraph.getTargetLabel(current)));
            cursor.advance();
        }
        final NodeIterator nodeIterator = layoutGraph.nodes.cursor();
        while (nodeIterator.hasCurrent()) {
            final Node2 node = nodeIterator.current();
            final Size nodeSize = layoutGraph.getNodeSize(node);
            layoutGraph.setNodeSize(node, new Size(roundHalfUp(nodeSize.width), roundHalfUp(nodeSize.height)));
            layoutGraph.setNodePosition(node, roundPoint(layoutGraph.getNodePosition(node)));
            nodeIterator.advance();
        }
    }
    
    /**
     * routeBetweenDetailed with the ends offset too and no extra end bends.
     */
    private static void routeBetween(final LayoutGraph layoutGraph, final Edge edge, final Edge parallelEdge, final double distance) {
        routeBetweenDetailed(layoutGraph, edge, parallelEdge, distance, false, 0.0, 0.0);
    }
    
    /**
     * Makes parallelEdge run parallel to edge's path at distance. Each segment of the path is offset
     * along its perpendicular, and the new bends are where consecutive offset lines meet. With keepEnds
     * set, parallelEdge keeps edge's end points and gets an extra bend near each end instead; bendFraction and bendLength
     * set how far along the first or last segment that bend sits.
     */
    public static void routeBetweenDetailed(final LayoutGraph layoutGraph, final Edge edge, final Edge parallelEdge, final double distance, final boolean keepEnds, final double bendFraction, final double bendLength) {
        // The array is sized to the raw point count; the deduplication and merging below can only
        // shrink the used part, so count never passes its length.
        final Point[] array = new Point[layoutGraph.getPath(edge).points.size()];
        int count = 0;
        final ListCursor cursor = layoutGraph.getPath(edge).points.cursor();
        while (cursor.hasCurrent()) {
            final Point point = (Point) cursor.current();
            // A point equal to the previous one is skipped. If the last two kept points and the
            // new one are collinear, the new one replaces the last, so straight runs collapse to
            // their ends. Example: (0,0), (5,0), (10,0) becomes (0,0), (10,0).
            if (count <= 0 || !point.equals(array[count - 1])) {
                if (count > 1 && GeometryUtil.isCollinear(array[count - 2], array[count - 1], point)) {
                    array[count - 1] = new Point(point.x, point.y);
                }
                else {
                    array[count++] = new Point(point.x, point.y);
                }
            }
            cursor.advance();
        }
        final int pointCount = count;
        // A path that reduces to fewer than two distinct points gives no direction to offset
        // along, and parallelEdge is left unchanged.
        if (count < 2) {
            return;
        }
        final LinkedNodeList list = new LinkedNodeList();
        // The first segment's vector is built from array[1] and array[0]. Its perpendicular,
        // scaled by distance, is the sideways offset for that segment.
        final Vector2D firstSegment = new Vector2D(array[1], array[0]);
        final Vector2D perpendicular = Vector2D.perpendicular(firstSegment);
        perpendicular.scale(distance);
        // translate is the far end of the offset first segment, and it also serves as the second
        // point of the first offset line below.
        Point translate = Vector2D.translate(array[1], perpendicular);
        Point startPoint;
        if (keepEnds) {
            final Vector2D startBendOffset = new Vector2D(firstSegment);
            boolean addStartBend = true;
            double firstLength = startBendOffset.length();
            // startFraction is a fraction of the first segment's length: bendFraction plus bendLength divided by the
            // length. Example: length 100, bendFraction 0.1 and bendLength 10 give 0.2, so the bend sits a fifth of
            // the way along, shifted by the offset.
            double startFraction = (bendFraction * firstLength + bendLength) / firstLength;
            // On a two-point path the start fraction is capped at one half, so the start bend
            // never passes the middle of the only segment.
            if (pointCount == 2 && startFraction > 0.5) {
                startFraction = 0.5;
            }
            startBendOffset.scale(startFraction);
            startBendOffset.add(perpendicular);
            // With a third point, the corner of the first two offset segments is known. If the
            // planned start bend would sit farther from array[0] than that corner, the bend is
            // dropped and the corner becomes the end of the first offset line.
            if (pointCount > 2) {
                final Line2 firstOffsetLine = new Line2(Vector2D.translate(array[1], perpendicular), Vector2D.translate(array[0], perpendicular));
                final Vector2D secondPerpendicular = Vector2D.perpendicular(new Vector2D(array[2], array[1]));
                secondPerpendicular.scale(distance);
                final Point intersection = Line2.intersect(firstOffsetLine, new Line2(Vector2D.translate(array[2], secondPerpendicular), Vector2D.translate(array[1], secondPerpendicular)));
                if (intersection != null && startBendOffset.length() > new Vector2D(intersection, array[0]).length()) {
                    addStartBend = false;
                    translate = intersection;
                }
            }
            if (addStartBend) {
                list.add(Vector2D.translate(array[0], startBendOffset));
            }
            // With keepEnds, parallelEdge starts at the reference edge's own first point.
            startPoint = array[0];
        }
        else {
            startPoint = Vector2D.translate(array[0], perpendicular);
        }
        // offsetLine always holds the previous segment's offset line, so each interior point
        // yields the corner where two consecutive offset lines meet.
        Line2 offsetLine = new Line2(startPoint, translate);
        for (int i = 1; i < pointCount - 1; ++i) {
            final Line2 previousLine = offsetLine;
            final Vector2D segmentPerpendicular = Vector2D.perpendicular(new Vector2D(array[i + 1], array[i]));
            segmentPerpendicular.scale(distance);
            offsetLine = new Line2(Vector2D.translate(array[i], segmentPerpendicular), Vector2D.translate(array[i + 1], segmentPerpendicular));
            final Point corner = Line2.intersect(previousLine, offsetLine);
            // When Line2.intersect returns null, no corner is added for that point.
            if (corner != null) {
                list.add(corner);
            }
        }
        final Vector2D lastSegment = new Vector2D(array[pointCount - 1], array[pointCount - 2]);
        final Vector2D lastPerpendicular = Vector2D.perpendicular(lastSegment);
        lastPerpendicular.scale(distance);
        Point endPoint;
        if (keepEnds) {
            final Vector2D endBendOffset = new Vector2D(lastSegment);
            double lastLength = endBendOffset.length();
            // The end bend uses the same fraction formula, applied to the last segment's length.
            double endFraction = (bendFraction * lastLength + bendLength) / lastLength;
            boolean addEndBend = true;
            // On a two-point path whose fraction exceeds one half, the end bend is left out, while
            // the start bend above is still added at the capped half.
            if (pointCount == 2 && endFraction > 0.5) {
                addEndBend = false;
                endFraction = 0.5;
            }
            // The negative scale measures the end bend back from the last point towards the
            // previous one, before the perpendicular offset is added.
            endBendOffset.scale(-endFraction);
            endBendOffset.add(lastPerpendicular);
            if (pointCount > 2) {
                final Vector2D penultimatePerpendicular = Vector2D.perpendicular(new Vector2D(array[pointCount - 2], array[pointCount - 3]));
                penultimatePerpendicular.scale(distance);
                final Point endIntersection = Line2.intersect(new Line2(Vector2D.translate(array[pointCount - 2], penultimatePerpendicular), Vector2D.translate(array[pointCount - 3], penultimatePerpendicular)), new Line2(Vector2D.translate(array[pointCount - 1], lastPerpendicular), Vector2D.translate(array[pointCount - 2], lastPerpendicular)));
                // The end bend is dropped when it would lie farther from the last point than the
                // corner of the last two offset segments.
                if (endIntersection != null && endBendOffset.length() > new Vector2D(endIntersection, array[pointCount - 1]).length()) {
                    addEndBend = false;
                }
            }
            if (addEndBend) {
                // The list now holds, in order, the optional start bend, the interior corners and
                // the optional end bend.
                list.add(Vector2D.translate(array[pointCount - 1], endBendOffset));
            }
            endPoint = array[pointCount - 1];
        }
        else {
            endPoint = Vector2D.translate(array[pointCount - 1], lastPerpendicular);
        }
        // The bends were built in edge's direction. When parallelEdge starts at the other node, the bends
        // are reversed and the two ends swapped so they follow parallelEdge's own direction.
        if (edge.source.equals(parallelEdge.source)) {
            layoutGraph.setBends(parallelEdge, list);
            layoutGraph.setSourceAnchor(parallelEdge, startPoint, endPoint);
        }
        else {
            list.reverse();
            layoutGraph.setBends(parallelEdge, list);
            layoutGraph.setSourceAnchor(parallelEdge, endPoint, startPoint);
        }
    }
    
    /**
     * offsetEdgeBendsDetailed with no centering, no kept ends and no extra end bends.
     */
    private static void offsetEdgeBends(final LayoutGraph layoutGraph, final Edge edge, final EdgeList list, final double spacing) {
        offsetEdgeBendsDetailed(layoutGraph, edge, list, spacing, false, false, 0.0, 0.0);
    }
    
    /**
     * Routes every edge in list parallel to edge, alternating sides with growing distance. For
     * spacing 10 the offsets are 10, -10, 20, -20 and so on. With centerBundle and an odd count, all offsets
     * shift by half a step and edge itself moves too, so the bundle stays centred. Example for 3
     * edges: 5, -15, 15, and edge at -5.
     */
    public static void offsetEdgeBendsDetailed(final LayoutGraph layoutGraph, final Edge edge, final EdgeList list, double spacing, final boolean centerBundle, final boolean keepEnds, final double bendFraction, final double bendLength) {
        // step keeps the original spacing while spacing itself alternates in sign and grows.
        final double step = spacing;
        double shift = 0.0;
        if (centerBundle) {
            if (list.size() % 2 == 1) {
                // Only an odd bundle in centering mode is shifted, by half a step towards the
                // negative side.
                shift = 0.0 - spacing * 0.5;
            }
        }
        final EdgeCursor cursor = list.edgeCursor();
        while (cursor.hasCurrent()) {
            routeBetweenDetailed(layoutGraph, edge, cursor.current(), spacing + shift, keepEnds, bendFraction, bendLength);
            // spacing grows only after a negative offset, so each magnitude is used once on each
            // side: 10, then -10, then 20, then -20.
            if (spacing < 0.0) {
                spacing -= step;
            }
            spacing = -spacing;
            cursor.advance();
        }
        if (centerBundle && list.size() % 2 == 1) {
            // The reference edge is rerouted onto itself. This works because routeBetweenDetailed
            // copies the path into its array before writing any bends.
            routeBetweenDetailed(layoutGraph, edge, edge, -step * 0.5, keepEnds, bendFraction, bendLength);
        }
    }
    
    /**
     * Gives the edge a fixed loop around the source node alone; the target node is not read.
     * Example: position (100,50) and size 40x20 give bends (110,30), (80,30), (80,55), with both
     * end points at (110,55).
     */
    private static void placeDefaultBends(final LayoutGraph layoutGraph, final Edge edge) {
        final ArrayList list = new ArrayList<Point>();
        final Point nodePosition = layoutGraph.getNodePosition(edge.source);
        final Size nodeSize = layoutGraph.getNodeSize(edge.source);
        // Both end points sit at a quarter of the size from the node position, so the loop starts
        // and ends at the same point.
        final Point point = new Point(nodePosition.x + nodeSize.width / 4.0, nodePosition.y + nodeSize.height / 4.0);
        list.add(new Point(nodePosition.x + nodeSize.width / 4.0, nodePosition.y - 20.0));
        list.add(new Point(nodePosition.x - 20.0, nodePosition.y - 20.0));
        list.add(new Point(nodePosition.x - 20.0, nodePosition.y + nodeSize.height / 4.0));
        layoutGraph.setBends(edge, new PointPath(list));
        layoutGraph.setSourcePoint(edge, point);
        layoutGraph.setTargetPoint(edge, point);
    }
    
    /**
     * edge takes original's geometry run backwards: its source point is original's target point, and its
     * bends are original's path reversed.
     */
    public static void copyEdgeLayout(final LayoutGraph layoutGraph, final Edge edge, final Edge original) {
        // If edge and original are the same edge, the second call reads the source point just
        // overwritten, so both ends end up at the former target point.
        layoutGraph.setSourcePoint(edge, layoutGraph.getTargetPoint(original));
        layoutGraph.setTargetPoint(edge, layoutGraph.getSourcePoint(original));
        layoutGraph.setBends(edge, layoutGraph.getPathCopy(original).reverse());
    }
    
    /**
     * A "Node Positions:" header, then one line per node with the node's string form and its
     * position.
     */
    private static String describeNodePositions(final LayoutGraph layoutGraph) {
        final StringBuffer sb = new StringBuffer("Node Positions:\n");
        final NodeIterator cursor = layoutGraph.nodes.cursor();
        while (cursor.hasCurrent()) {
            sb.append(cursor.current() + " " + layoutGraph.getNodePosition(cursor.current()) + "\n");
            cursor.advance();
        }
        return sb.toString();
    }
    
    /**
     * Moves every node to (0,0), then clears all bends and anchors through resetAllEdges.
     */
    private static void resetNodePositions(final LayoutGraph layoutGraph) {
        final NodeIterator cursor = layoutGraph.nodes.cursor();
        while (cursor.hasCurrent()) {
            layoutGraph.setNodePosition(cursor.current(), new Point(0.0, 0.0));
            cursor.advance();
        }
        resetAllEdges(layoutGraph);
    }
    
    /**
     * The test includes the borders. Example: with origin (0,0) and size 10x10, the point (10,5)
     * counts as inside.
     */
    private static boolean isPointInside(final Point point, final Size size, final Point candidate) {
        return candidate.x >= point.x && candidate.y >= point.y && candidate.x <= point.x + size.width && candidate.y <= point.y + size.height;
    }
    
    // Returns where the segment from start towards end leaves the rectangle, or start itself if it lies outside.
    private static Point clipSegmentToRect(final Point point, final Size size, final Point start, final Point end) {
        final double x = point.x;
        final double y = point.y;
        final double width = size.width;
        final double height = size.height;
        final double x2 = start.x;
        final double y2 = start.y;
        final double x3 = end.x;
        final double y3 = end.y;
        final PointResult pointResult = new PointResult();
        // A start outside the rectangle is returned unchanged.
        if (!(x2 >= x && y2 >= y && x2 <= x + width && y2 <= y + height)) {
            pointResult.x = x2;
            pointResult.y = y2;
        }
        else {
            final double dx = x3 - x2;
            final double dy = y3 - y2;
            // Equal points also take this branch, and then yield the bottom border below start.
            if (dx == 0.0) {
                if (dy < 0.0) {
                    pointResult.x = x2;
                    pointResult.y = y;
                }
                else {
                    pointResult.x = x2;
                    pointResult.y = y + height;
                }
            }
            else if (dy == 0.0) {
                if (dx < 0.0) {
                    pointResult.x = x;
                    pointResult.y = y2;
                }
                else {
                    pointResult.x = x + width;
                    pointResult.y = y2;
                }
            }
            else {
                // A sloped segment is extended to the right border when dx > 0 and to the left
                // border otherwise; if it meets the top or bottom first, that border crossing is
                // used instead.
                final double slope = dy / dx;
                if (dx > 0.0) {
                    // Example: box (0,0,10,10), start (5,5), end (15,7): slope 0.2 and yAtRight 6,
                    // so the result is (10,6). With end (6,25), slope 20 gives yAtRight 105,
                    // beyond the bottom, so the result is (5.25,10).
                    final double yAtRight = y2 + slope * (x + width - x2);
                    if (yAtRight < y) {
                        pointResult.x = x2 + (y - y2) / slope;
                        pointResult.y = y;
                    }
                    else if (yAtRight <= y + height) {
                        pointResult.x = x + width;
                        pointResult.y = yAtRight;
                    }
                    else {
                        pointResult.x = x2 + (y + height - y2) / slope;
                        pointResult.y = y + height;
                    }
                }
                else {
                    // The mirror case for a leftward segment, measured at the left border.
                    final double yAtLeft = y2 + slope * (x - x2);
                    if (yAtLeft < y) {
                        pointResult.x = x2 + (y - y2) / slope;
                        pointResult.y = y;
                    }
                    else if (yAtLeft <= y + height) {
                        pointResult.x = x;
                        pointResult.y = yAtLeft;
                    }
                    else {
                        pointResult.x = x2 + (y + height - y2) / slope;
                        pointResult.y = y + height;
                    }
                }
            }
        }
        // PointResult is only a mutable pair for the branches above; a fresh Point is returned.
        return new Point(pointResult.x, pointResult.y);
    }
    
    /**
     * Performs the same computation as clipSegmentToRect on raw coordinates, with early returns,
     * and returns the PointResult itself.
     */
    private static PointResult clipLine(final double rectLeft, final double rectTop, final double rectWidth, final double rectHeight, final double startX, final double startY, final double targetX, final double targetY) {
        final PointResult pointResult = new PointResult();
        if (!(startX >= rectLeft && startY >= rectTop && startX <= rectLeft + rectWidth && startY <= rectTop + rectHeight)) {
            pointResult.x = startX;
            pointResult.y = startY;
            return pointResult;
        }
        final double dx = targetX - startX;
        final double dy = targetY - startY;
        if (dx == 0.0) {
            if (dy < 0.0) {
                pointResult.x = startX;
                pointResult.y = rectTop;
                return pointResult;
            }
            pointResult.x = startX;
            pointResult.y = rectTop + rectHeight;
            return pointResult;
        }
        else {
            if (dy == 0.0) {
                if (dx < 0.0) {
                    pointResult.x = rectLeft;
                    pointResult.y = startY;
                    return pointResult;
                }
                pointResult.x = rectLeft + rectWidth;
                pointResult.y = startY;
                return pointResult;
            }
            else {
                final double slope = dy / dx;
                if (dx > 0.0) {
                    final double yAtRight = startY + slope * (rectLeft + rectWidth - startX);
                    if (yAtRight < rectTop) {
                        pointResult.x = startX + (rectTop - startY) / slope;
                        pointResult.y = rectTop;
                        return pointResult;
                    }
                    if (yAtRight <= rectTop + rectHeight) {
                        pointResult.x = rectLeft + rectWidth;
                        pointResult.y = yAtRight;
                        return pointResult;
                    }
                    pointResult.x = startX + (rectTop + rectHeight - startY) / slope;
                    pointResult.y = rectTop + rectHeight;
                    return pointResult;
                }
                else {
                    final double yAtLeft = startY + slope * (rectLeft - startX);
                    if (yAtLeft < rectTop) {
                        pointResult.x = startX + (rectTop - startY) / slope;
                        pointResult.y = rectTop;
                        return pointResult;
                    }
                    if (yAtLeft <= rectTop + rectHeight) {
                        pointResult.x = rectLeft;
                        pointResult.y = yAtLeft;
                        return pointResult;
                    }
                    pointResult.x = startX + (rectTop + rectHeight - startY) / slope;
                    pointResult.y = rectTop + rectHeight;
                    return pointResult;
                }
            }
        }
    }
    
    /**
     * Rounds both coordinates half up into a new Point.
     */
    private static Point roundPoint(final Point point) {
        return new Point(roundHalfUp(point.x), roundHalfUp(point.y));
    }
    
    /**
     * Rounds width and height half up into a new Size.
     */
    private static Size roundSize(final Size size) {
        return new Size(roundHalfUp(size.width), roundHalfUp(size.height));
    }
    
    /**
     * floor(a + 0.5) sends halves upward even for negative values: 2.5 becomes 3, -2.5 becomes -2,
     * and 2.49 becomes 2.
     */
    private static double roundHalfUp(final double a) {
        return Math.floor(a + 0.5);
    }
    
    /**
     * Runs packRects with no extent and ALIGN_START and returns its row count. The grid packer is
     * used only when the rects are nearly uniform in size.
     */
    public static int layoutRectsGrid(final Bounds2[] array, final double ratio) {
        return packRects(array, null, ratio, 1);
    }
    
    /**
     * Places every rect at the corner of a cell as large as the widest and the tallest rect; rects
     * keep their own size. Writes the row count to gridSize[0] and the column count to gridSize[1],
     * and the used extent to extent if given.
     */
    private static void gridPack(final Bounds2[] array, final Bounds2 extent, final double ratio, final int[] gridSize) {
        if (array == null || array.length <= 0) {
            if (extent != null) {
                extent.setBounds(0.0, 0.0, 0.0, 0.0);
            }
            gridSize[1] = 0;
            gridSize[0] = 0;
        }
        // Every cell takes the widest width and the tallest height found among the rects.
        double cellWidth = 0.0;
        double cellHeight = 0.0;
        for (int i = 0; i < array.length; ++i) {
            final Bounds2 rect = array[i];
            cellWidth = Math.max(cellWidth, rect.getWidth());
            cellHeight = Math.max(cellHeight, rect.getHeight());
        }
        // The grid width comes from the total cell area at ratio. Example: 10 rects of 20x10 and
        // ratio 1 give area 2000, width sqrt(2000) ≈ 44.7, so 2.236 cells per row.
        final double totalArea = cellWidth * cellHeight * array.length;
        final double sqrt = Math.sqrt(totalArea / ratio);
        final double gridWidth = totalArea / sqrt;
        // Both the rounded-down and the rounded-up column counts are tried. Example: 2.236 cells
        // per row gives 2 or 3 columns, which need ceil(10/2) = 5 or ceil(10/3) = 4 rows.
        final int columnsRoundedDown = (int)Math.floor(gridWidth / cellWidth);
        final int columnsRoundedUp = (int)Math.ceil(gridWidth / cellWidth);
        final int rowsForRoundedDown = (int)Math.ceil((double) array.length / columnsRoundedDown);
        final int rowsForRoundedUp = (int)Math.ceil((double) array.length / columnsRoundedUp);
        // The choice with fewer total cells wins, and ties go to the rounded-up column count. In
        // the example, 2 x 5 = 10 beats 3 x 4 = 12, so the grid is 5 rows by 2 columns.
        final int rowCount = (columnsRoundedDown * rowsForRoundedDown < columnsRoundedUp * rowsForRoundedUp) ? rowsForRoundedDown : rowsForRoundedUp;
        final int columnCount = (columnsRoundedDown * rowsForRoundedDown < columnsRoundedUp * rowsForRoundedUp) ? columnsRoundedDown : columnsRoundedUp;
        int row = 0;
        int column = 0;
        double usedWidth = 0.0;
        double usedHeight = 0.0;
        // Wide cells fill row by row with columnCount columns. Tall or square cells fill column by
        // column with rowCount rows.
        if (cellWidth > cellHeight) {
            for (int j = 0; j < array.length; ++j) {
                // Each rect's top-left corner goes to the corner of its cell. Example: ten 20x10
                // rects in 2 columns fill 5 rows, and the last one ends at (40,50).
                array[j].setBounds(column * cellWidth, row * cellHeight, array[j].getWidth(), array[j].getHeight());
                // The extent follows the actual right and bottom sides of the rects, so space left
                // over inside cells is not counted.
                usedWidth = Math.max(usedWidth, array[j].getRight());
                usedHeight = Math.max(usedHeight, array[j].getBottom());
                if (++column >= columnCount) {
                    ++row;
                    column = 0;
                }
            }
        }
        else {
            for (int k = 0; k < array.length; ++k) {
                array[k].setBounds(column * cellWidth, row * cellHeight, array[k].getWidth(), array[k].getHeight());
                usedWidth = Math.max(usedWidth, array[k].getRight());
                usedHeight = Math.max(usedHeight, array[k].getBottom());
                // In column-major order, a column is filled down to rowCount before the next
                // column starts.
                if (++row >= rowCount) {
                    ++column;
                    row = 0;
                }
            }
        }
        if (extent != null) {
            extent.setBounds(0.0, 0.0, usedWidth, usedHeight);
        }
        // The counts are reported as rows in slot 0 and columns in slot 1.
        gridSize[0] = rowCount;
        gridSize[1] = columnCount;
    }
    
    /**
     * Wraps gridPack's row and column counts in a GridCell.
     */
    private static GridCell gridPackResult(final Bounds2[] array, final Bounds2 extent, final double ratio) {
        final int[] gridSize = new int[2];
        gridPack(array, extent, ratio, gridSize);
        return new GridCell(gridSize[0], gridSize[1]);
    }
    
    /**
     * Lays out the rects without overlap and returns the number of rows; an empty or null array
     * yields 0 and zero bounds. Rects within 5 percent of each other in both width and height go
     * to the grid packer instead. All others are packed into shelves whose width/height ratio is
     * steered towards ratio. alignment selects the row alignment.
     */
    public static int packRects(final Bounds2[] array, final Bounds2 extent, final double ratio, final int alignment) {
        if (array == null || array.length <= 0) {
            if (extent != null) {
                extent.setBounds(0.0, 0.0, 0.0, 0.0);
            }
            return 0;
        }
        double minWidth;
        // min and max are seeded from the first rect, so the loop starts at index 1.
        double maxWidth = minWidth = array[0].getWidth();
        double minHeight;
        double maxHeight = minHeight = array[0].getHeight();
        for (int i = 1; i < array.length; ++i) {
            final double rectWidth = array[i].getWidth();
            minWidth = Math.min(minWidth, rectWidth);
            maxWidth = Math.max(maxWidth, rectWidth);
            final double rectHeight = array[i].getHeight();
            minHeight = Math.min(minHeight, rectHeight);
            maxHeight = Math.max(maxHeight, rectHeight);
        }
        // Both ratios must exceed 0.95. Example: widths 100 and 96 pass, while 100 and 94 do not.
        if (minHeight / maxHeight > 0.95 && minWidth / maxWidth > 0.95) {
            final int[] gridSize = new int[2];
            gridPack(array, extent, ratio, gridSize);
            return gridSize[0];
        }
        final LinkedNodeList list = new LinkedNodeList();
        double totalArea = 0.0;
        for (int j = 0; j < array.length; ++j) {
            final Bounds2 rect = array[j];
            // Each rect goes into a list so that it can be sorted while keeping the same Bounds2
            // objects, which are then moved in place.
            list.add(array[j]);
            totalArea += rect.getWidth() * rect.getHeight();
        }
        // The shelf filling takes the rects in the order this comparator sets.
        list.sort(new RectAreaComparator());
        double usedWidth = 0.0;
        double usedHeight = 0.0;
        // The first width limit is 0.9 times the width a square-ish block of the total area would
        // have at ratio. Example: total area 400 and ratio 1 give 0.9 * 20 = 18. It never falls
        // below the narrowest rect, so each row can hold at least one item.
        double widthLimit = Math.max(minWidth, 0.9 * (ratio * Math.sqrt(totalArea / ratio)));
        // bestDeviation and bestRows track the pass closest to ratio across all passes.
        double bestDeviation = Double.MAX_VALUE;
        LinkedNodeList bestRows = null;
        // rows is the outer list of the current pass; each element is one row's list of rects.
        LinkedNodeList rows = new LinkedNodeList();
        int pass = 0;
        // Each pass fills rows up to widthLimit and keeps the pass whose ratio comes closest to ratio.
        // It stops once a pass is at least as wide as ratio asks, fits in one row, or is the 51st
        // pass.
        while (true) {
            ++pass;
            double smallestOverflow = Double.MAX_VALUE;
            LinkedNodeList currentRow = new LinkedNodeList();
            rows.add(currentRow);
            double passWidth = 0.0;
            double passHeight = 0.0;
            double rowWidth = 0.0;
            for (ListNode2 rectNode = list.head; rectNode != null; rectNode = rectNode.next) {
                final Bounds2 rect = (Bounds2) rectNode.value;
                // A rect starts a new row only if it overflows the limit and the current row is
                // not empty. A rect wider than the limit still gets a row of its own.
                if (rowWidth + rect.getWidth() > widthLimit && currentRow.size() > 0) {
                    // smallestOverflow remembers the smallest width that overflowed a row.
                    // Widening to it guarantees that the next pass changes at least one row break.
                    smallestOverflow = Math.min(rowWidth + rect.getWidth(), smallestOverflow);
                    passWidth = Math.max(passWidth, rowWidth);
                    currentRow = new LinkedNodeList();
                    currentRow.add(rect);
                    rows.add(currentRow);
                    rowWidth = rect.getWidth();
                }
                else {
                    currentRow.add(rect);
                    rowWidth += rect.getWidth();
                }
                // During a pass, each row's height is taken from its first rect when that row is
                // opened; the final stacking below uses the tallest rect instead.
                if (currentRow.size() == 1) {
                    passHeight += ((Bounds2) currentRow.head.value).getHeight();
                }
                passWidth = Math.max(passWidth, rowWidth);
            }
            final int size = rows.size();
            // A zero height gives a ratio that is not positive or not a number, and the test below
            // leaves such a pass out of the comparison.
            final double passRatio = passWidth / passHeight;
            if (passRatio > 0.0) {
                // Larger over smaller, so 1 is a perfect match and the value is symmetric.
                // Example: with ratio 1, a pass ratio of 2 and a pass ratio of 0.5 both score 2.
                final double deviation = Math.max(passRatio, ratio) / Math.min(passRatio, ratio);
                // rows is swapped for a fresh list whenever it becomes the best. Otherwise the
                // clear() below would wipe the kept layout.
                if (deviation < bestDeviation) {
                    bestDeviation = deviation;
                    bestRows = rows;
                    rows = new LinkedNodeList();
                }
            }
            boolean done = true;
            // The pass is too tall for ratio (ratio * height > width), so the limit grows by at
            // least 10 percent and the rows are rebuilt. A single row cannot get wider, so that
            // case ends the loop.
            if (ratio * passHeight > passWidth && size > 1) {
                done = false;
                rows.clear();
                if (smallestOverflow < Double.MAX_VALUE) {
                    // Example: limit 18 and smallest overflow 25 give max(19.8, 25) = 25, so at
                    // least one rect moves up a row in the next pass.
                    widthLimit = Math.max(1.1 * widthLimit, smallestOverflow);
                }
                else {
                    widthLimit *= 1.1;
                }
            }
            // Hard cap on the number of passes. The best layout seen so far is used even if it
            // never reached ratio.
            if (pass > 50) {
                done = true;
            }
            if (done) {
                if (bestRows != null) {
                    rows = bestRows;
                }
                // Rows are stacked from y = 0, each as tall as its tallest item. usedWidth ends up
                // as the widest row and is the width the alignments below work against.
                double rowTop = 0.0;
                for (ListCursor rowCursor = rows.cursor(); rowCursor.hasCurrent(); rowCursor.advance()) {
                    double itemX = 0.0;
                    final LinkedNodeList row = (LinkedNodeList) rowCursor.current();
                    for (ListCursor itemCursor = row.cursor(); itemCursor.hasCurrent(); itemCursor.advance()) {
                        final Bounds2 rect = (Bounds2) itemCursor.current();
                        // Within a row, rects are laid left to right with no gaps, each starting
                        // where the previous one ended.
                        rect.setBounds(itemX, rowTop, rect.getWidth(), rect.getHeight());
                        itemX += rect.getWidth();
                    }
                    usedWidth = Math.max(usedWidth, itemX);
                    // The row height is the tallest rect in the row, so the next row starts below
                    // it.
                    double rowHeight = 0.0;
                    for (ListNode2 rectNode = row.head; rectNode != null; rectNode = rectNode.next) {
                        rowHeight = Math.max(((Bounds2) rectNode.value).getHeight(), rowHeight);
                    }
                    rowTop += rowHeight;
                    usedHeight = Math.max(usedHeight, rowTop);
                }
                // Row alignment: ALIGN_CENTER centers rows, ALIGN_END pushes them to the right,
                // ALIGN_JUSTIFY spreads their items.
                switch (alignment) {
                    case ALIGN_CENTER: {
                        for (ListCursor rowCursor = rows.cursor(); rowCursor.hasCurrent(); rowCursor.advance()) {
                            final LinkedNodeList row = (LinkedNodeList) rowCursor.current();
                            // Example: widest row 100 and this row 60 give a shift of 20 for every
                            // rect in the row.
                            final double centerShift = (usedWidth - totalWidth(row)) / 2.0;
                            for (ListNode2 rectNode = row.head; rectNode != null; rectNode = rectNode.next) {
                                final Bounds2 rect = (Bounds2) rectNode.value;
                                rect.setBounds(rect.getX() + centerShift, rect.getY(), rect.getWidth(), rect.getHeight());
                            }
                        }
                        break;
                    }
                    case ALIGN_END: {
                        for (ListCursor rowCursor = rows.cursor(); rowCursor.hasCurrent(); rowCursor.advance()) {
                            final LinkedNodeList row = (LinkedNodeList) rowCursor.current();
                            // Example: widest row 100 and this row 60 move every rect 40 to the
                            // right.
                            final double rightShift = usedWidth - totalWidth(row);
                            for (ListNode2 rectNode = row.head; rectNode != null; rectNode = rectNode.next) {
                                final Bounds2 rect = (Bounds2) rectNode.value;
                                rect.setBounds(rect.getX() + rightShift, rect.getY(), rect.getWidth(), rect.getHeight());
                            }
                        }
                        break;
                    }
                    case ALIGN_JUSTIFY: {
                        for (ListCursor rowCursor = rows.cursor(); rowCursor.hasCurrent(); rowCursor.advance()) {
                            double nextX = 0.0;
                            final LinkedNodeList row = (LinkedNodeList) rowCursor.current();
                            if (row.size() > 1) {
                                // The leftover width is shared equally between neighbouring rects,
                                // so the last one ends at usedWidth. Example: width 100 and three
                                // rects totaling 70 give gaps of 15. Single-rect rows keep x = 0.
                                final double gap = (usedWidth - totalWidth(row)) / (row.size() - 1);
                                for (ListNode2 rectNode = row.head; rectNode != null; rectNode = rectNode.next) {
                                    final Bounds2 rect = (Bounds2) rectNode.value;
                                    rect.setBounds(nextX, rect.getY(), rect.getWidth(), rect.getHeight());
                                    nextX += rect.getWidth() + gap;
                                }
                            }
                        }
                        break;
                    }
                }
                if (extent != null) {
                    extent.setBounds(0.0, 0.0, usedWidth, usedHeight);
                }
                // The number of rows in the chosen layout is returned.
                return rows.size();
            }
        }
    }
    
    /**
     * Tallest height in a list of Bounds2 values, or 0 for an empty list.
     */
    private static double maxHeight(final LinkedNodeList list) {
        double max = 0.0;
        for (ListNode2 rectNode = list.head; rectNode != null; rectNode = rectNode.next) {
            max = Math.max(((Bounds2) rectNode.value).getHeight(), max);
        }
        return max;
    }
    
    /**
     * Sum of the widths in a row list, which the alignment cases compare with the widest row.
     */
    private static double totalWidth(final LinkedNodeList list) {
        double total = 0.0;
        for (ListNode2 rectNode = list.head; rectNode != null; rectNode = rectNode.next) {
            total += ((Bounds2) rectNode.value).getWidth();
        }
        return total;
    }
    
    /**
     * Tests each consecutive pair of route points with crossesSegment and stops at the first hit.
     * pollFirst removes points from the list returned by getPointList as it goes.
     */
    public static boolean intersectsRect(final LayoutGraph layoutGraph, final Edge edge, final Bounds2 box) {
        final LinkedNodeList pointList = layoutGraph.getPointList(edge);
        Point point = (Point) pointList.pollFirst();
        while (!pointList.isEmpty()) {
            final Point pollFirst = (Point) pointList.pollFirst();
            if (box.crossesSegment(point.x, point.y, pollFirst.x, pollFirst.y)) {
                return true;
            }
            point = pollFirst;
        }
        return false;
    }
    
    private static void copyLayoutFrom(final LayoutGraph layoutGraph, final LabelLayoutContext labelLayoutContext) {
        final NodeIterator nodeIterator = layoutGraph.nodes.cursor();
        while (nodeIterator.hasCurrent()) {
            final Node2 current = nodeIterator.current();
            // When the context has a box for the node, the node's size and then its position are
            // taken from that box.
            final Bounds4 insets = labelLayoutContext.getInsets(current);
            if (insets != null) {
                layoutGraph.getNodeBox((Object) current);
                layoutGraph.setNodeSize(current, insets.width(), insets.height());
                layoutGraph.setNodePosition(current, insets.x(), insets.y());
            }
            final Label2[] labels = labelLayoutContext.getLabels(current);
            final Label2[] graphLabels = layoutGraph.getLabels(current);
            if (labels != null && graphLabels != null) {
                // Label user data is copied by index, up to the length of the shorter of the two
                // label arrays.
                for (int i = 0; i < labels.length && i < graphLabels.length; ++i) {
                    graphLabels[i].setUserData(labels[i].getUserData());
                }
            }
            nodeIterator.advance();
        }
        final EdgeCursor cursor = layoutGraph.edges.cursor();
        while (cursor.hasCurrent()) {
            final Edge edge = cursor.current();
            final BendList bendList = labelLayoutContext.getPlacement(edge);
            if (bendList != null) {
                final BendList bendsFor = layoutGraph.getBendsFor((Object) edge);
                // The end points are copied first. The bends are then either rebuilt when the
                // counts differ or overwritten point by point when they match.
                bendsFor.setFirst(bendList.first());
                bendsFor.setLast(bendList.last());
                if (bendsFor.size() != bendList.size()) {
                    bendsFor.clear();
                    for (int j = 0; j < bendList.size(); ++j) {
                        final Point pointAt = bendList.pointAt(j);
                        bendsFor.addPoint(pointAt.x, pointAt.y);
                    }
                }
                else {
                    for (int k = 0; k < bendList.size(); ++k) {
                        final Point pointAt = bendList.pointAt(k);
                        bendsFor.setPoint(k, pointAt.x, pointAt.y);
                    }
                }
            }
            final Arc[] paths = labelLayoutContext.getPaths(edge);
            final Arc[] graphPaths = layoutGraph.getArcs((Object) edge);
            if (paths != null && graphPaths != null) {
                // Edge label user data is copied by index, up to the shorter array.
                for (int l = 0; l < paths.length && l < graphPaths.length; ++l) {
                    graphPaths[l].setUserData(paths[l].getUserData());
                }
            }
            cursor.advance();
        }
    }
    
    /**
     * Groups of one or none are left alone. vertical works on y (top, height), otherwise on x. The
     * reference is reference's box, or else the group's own extent.
     */
    private static void alignGroup(final LayoutGraph layoutGraph, final NodeList list, final Node2 reference, final boolean vertical, final byte alignment) {
        if (list.size() > 1) {
            // A first pass finds the group's start, its end and the sum of the node sizes along
            // the chosen axis.
            double groupStart = Double.MAX_VALUE;
            double groupEnd = -1.7976931348623157E308;
            double totalSize = 0.0;
            final NodeIterator cursor = list.cursor();
            while (cursor.hasCurrent()) {
                final Bounds4 nodeBox = layoutGraph.getNodeBox((Object) cursor.current());
                if (vertical) {
                    totalSize += nodeBox.height();
                    groupStart = Math.min(groupStart, nodeBox.y());
                    groupEnd = Math.max(groupEnd, nodeBox.y() + nodeBox.height());
                }
                else {
                    totalSize += nodeBox.width();
                    groupStart = Math.min(groupStart, nodeBox.x());
                    groupEnd = Math.max(groupEnd, nodeBox.x() + nodeBox.width());
                }
                cursor.advance();
            }
            Bounds4 referenceBox = null;
            if (reference != null) {
                referenceBox = layoutGraph.getNodeBox((Object) reference);
            }
            switch (alignment) {
                // Case -1 moves every node's top (or left) side to the reference box or, without
                // one, to the group start.
                case -1: {
                    if (vertical) {
                        double top = 0.0;
                        if (referenceBox != null) {
                            top = referenceBox.y();
                        }
                        else {
                            top = groupStart;
                        }
                        final NodeIterator nodeCursor = list.cursor();
                        while (nodeCursor.hasCurrent()) {
                            final Bounds4 nodeBox = layoutGraph.getNodeBox((Object) nodeCursor.current());
                            nodeBox.setPosition(nodeBox.x(), top);
                            nodeCursor.advance();
                        }
                        break;
                    }
                    double left = 0.0;
                    if (referenceBox != null) {
                        left = referenceBox.x();
                    }
                    else {
                        left = groupStart;
                    }
                    final NodeIterator nodeCursor = list.cursor();
                    while (nodeCursor.hasCurrent()) {
                        final Bounds4 nodeBox = layoutGraph.getNodeBox((Object) nodeCursor.current());
                        nodeBox.setPosition(left, nodeBox.y());
                        nodeCursor.advance();
                    }
                    break;
                }
                // Case 0 centers every node on the reference box center or on the midpoint of the
                // group extent.
                case 0: {
                    if (vertical) {
                        double centerY = 0.0;
                        if (referenceBox != null) {
                            centerY = referenceBox.y() + referenceBox.height() * 0.5;
                        }
                        else {
                            centerY = (groupStart + groupEnd) * 0.5;
                        }
                        final NodeIterator nodeCursor = list.cursor();
                        while (nodeCursor.hasCurrent()) {
                            final Bounds4 nodeBox = layoutGraph.getNodeBox((Object) nodeCursor.current());
                            nodeBox.setPosition(nodeBox.x(), centerY - nodeBox.height() * 0.5);
                            nodeCursor.advance();
                        }
                        break;
                    }
                    double centerX = 0.0;
                    if (referenceBox != null) {
                        centerX = referenceBox.x() + referenceBox.width() * 0.5;
                    }
                    else {
                        centerX = (groupStart + groupEnd) * 0.5;
                    }
                    final NodeIterator nodeCursor = list.cursor();
                    while (nodeCursor.hasCurrent()) {
                        final Bounds4 nodeBox = layoutGraph.getNodeBox((Object) nodeCursor.current());
                        nodeBox.setPosition(centerX - nodeBox.width() * 0.5, nodeBox.y());
                        nodeCursor.advance();
                    }
                    break;
                }
                // Case 1 aligns every node's bottom (or right) side to the reference box or to the
                // group end.
                case 1: {
                    if (vertical) {
                        double bottom = 0.0;
                        if (referenceBox != null) {
                            bottom = referenceBox.y() + referenceBox.height();
                        }
                        else {
                            bottom = groupEnd;
                        }
                        final NodeIterator nodeCursor = list.cursor();
                        while (nodeCursor.hasCurrent()) {
                            final Bounds4 nodeBox = layoutGraph.getNodeBox((Object) nodeCursor.current());
                            nodeBox.setPosition(nodeBox.x(), bottom - nodeBox.height());
                            nodeCursor.advance();
                        }
                        break;
                    }
                    double right = 0.0;
                    if (referenceBox != null) {
                        right = referenceBox.x() + referenceBox.width();
                    }
                    else {
                        right = groupEnd;
                    }
                    final NodeIterator nodeCursor = list.cursor();
                    while (nodeCursor.hasCurrent()) {
                        final Bounds4 nodeBox = layoutGraph.getNodeBox((Object) nodeCursor.current());
                        nodeBox.setPosition(right - nodeBox.width(), nodeBox.y());
                        nodeCursor.advance();
                    }
                    break;
                }
                // Case 2 spreads the nodes evenly: after sorting, each node follows the previous
                // one plus the gap. Example: span 0 to 100 with three 20-high nodes gives gap 20
                // and tops 0, 40 and 80 when the first sorted node is at 0.
                case 2: {
                    list.sort(new NodePositionComparator(layoutGraph, vertical));
                    double gap = 0.0;
                    // If the nodes already fill or overflow the span, the gap is 0 and the nodes
                    // are placed edge to edge.
                    if (groupEnd - groupStart - totalSize <= 0.0) {
                        gap = 0.0;
                    }
                    else {
                        gap = (groupEnd - groupStart - totalSize) / (list.size() - 1);
                    }
                    if (vertical) {
                        double nextY = layoutGraph.getNodeBox((Object) list.firstValue()).y();
                        final NodeIterator nodeCursor = list.cursor();
                        while (nodeCursor.hasCurrent()) {
                            final Bounds4 nodeBox = layoutGraph.getNodeBox((Object) nodeCursor.current());
                            nodeBox.setPosition(nodeBox.x(), nextY);
                            nextY += nodeBox.height() + gap;
                            nodeCursor.advance();
                        }
                        break;
                    }
                    double nextX = layoutGraph.getNodeBox((Object) list.firstValue()).x();
                    final NodeIterator nodeCursor = list.cursor();
                    while (nodeCursor.hasCurrent()) {
                        final Bounds4 nodeBox = layoutGraph.getNodeBox((Object) nodeCursor.current());
                        nodeBox.setPosition(nextX, nodeBox.y());
                        nextX += nodeBox.width() + gap;
                        nodeCursor.advance();
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * True if any of the six fields of the label shape is NaN.
     */
    static boolean hasNaNCoordinate(final LabelShape labelShape) {
        return Double.isNaN(labelShape.x) || Double.isNaN(labelShape.y) || Double.isNaN(labelShape.width) || Double.isNaN(labelShape.height) || Double.isNaN(labelShape.dirX) || Double.isNaN(labelShape.dirY);
    }
    
    /**
     * Private, so the class cannot be instantiated.
     */
    private GraphLayoutUtils() {
    }
    
    static {
        // The same EMPTY_PATH instance is used for every reset, and DEFAULT_ANCHOR is
        // Point.ORIGIN.
        EMPTY_PATH = new PointPath();
        DEFAULT_ANCHOR = Point.ORIGIN;
    }
}
