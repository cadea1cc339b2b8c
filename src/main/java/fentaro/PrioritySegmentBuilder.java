/*
 * Builds candidate guide segments from coordinate differences between every source and every
 * target node. Each distinct Y difference, shifted onto the centre of the sources' bounds, gives a
 * horizontal segment, and each distinct X difference gives a vertical one, provided it lands
 * inside the given range. Segments reach far past the targets' bounds and carry an integer
 * priority measured from a local point. A TreeSet ordered by PriorityEdge.PRIORITY_ORDER collects
 * them. One static call does all the work and keeps no state between calls.
 */
package fentaro;

import java.util.HashSet;
import java.util.SortedSet;
import java.util.TreeSet;

final class PrioritySegmentBuilder {

    /**
     * Creates a sorted set of weighted segments in the given range. The offsets between the nodes in
     * <code>sources</code> and <code>targets</code> determine the positions of the segments.
     *
     * @param graph   the graph context.
     * @param targets the target nodes.
     * @param sources the source nodes.
     * @param range   the range to generate segments in.
     * @param local   the point that the segment priorities are measured from.
     * @param flipped whether horizontal segments are weighted by the vertical distance to <code>local</code> only.
     * @return a sorted set of weighted segments in the given range.
     */
    public static SortedSet buildSegments(final LayoutGraph graph, final NodeList targets, final NodeList sources,
                                          final LabelBox2 range, final Point local, final boolean flipped) {

        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        // prepare collection and amount bounds of the range to walk
        ///////////////////////////////////////////////////////////////////////////////////////////////////////

        final SortedSet outSet = new TreeSet(PriorityEdge.PRIORITY_ORDER);
        final AdjacencyIndex index = new AdjacencyIndex(graph);

        // targetBounds comes from sources and seedBounds from targets; positions are re-centred on
        // targetBounds.
        final Bounds2 targetBounds = GraphLayoutUtils.nodesBounds(graph, sources.nodeCursor());
        final Bounds2 seedBounds = GraphLayoutUtils.nodesBounds(graph, targets.nodeCursor());

        // Seen offsets per axis, shared by all source-target pairs; Double keys match only on
        // exactly equal values, so offsets that differ only by rounding each count as new.
        final HashSet horzSeen = new HashSet();
        final HashSet vertSeen = new HashSet();

        // Segments reach past seedBounds by nodes.count times the other bounds' size. For example,
        // 10 nodes, width 5 and minX 100 give 50.
        final double minHorzOff = seedBounds.getMinX() - graph.nodes.count * targetBounds.getWidth();
        final double maxHorzOff = seedBounds.getMaxX() + graph.nodes.count * targetBounds.getWidth();
        final double minVertOff = seedBounds.getMinY() - graph.nodes.count * targetBounds.getHeight();
        final double maxVertOff = seedBounds.getMaxY() + graph.nodes.count * targetBounds.getHeight();

        // Set only by the Y-offset group below, and it alone decides whether the centre fallback
        // runs.
        boolean addedSegment = false;

        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        // scan all segments in that neighbourhood.
        ///////////////////////////////////////////////////////////////////////////////////////////////////////

        {
            // Every source is paired with every target, so the work grows with the product of the
            // two list sizes; both offsets are taken from each pair in one visit.
            final NodeCursor outer3 = sources.nodeCursor();
            while (outer3.hasCurrent()) {

                final Node2 tower = outer3.current();
                {
                    final NodeCursor inner3 = targets.nodeCursor();
                    while (inner3.hasCurrent()) {

                        final Node2 portalFrom = inner3.current();

                        {

                            {

                                // Example: a source at y 10 and a target at y 30 give offset 20;
                                // with a source-bounds centre of 40 the segment sits at y 60,
                                // which is kept when range.originY is 50 and height is 20.
                                final double offset = graph.coordY(portalFrom) - graph.coordY(tower);

                                // add this offset to the center of the source bounds...
                                // if it is in the range, then we have a segment here...

                                final double listPosition;

                                // An offset is marked seen before the range test, so each offset
                                // yields at most one segment, from the first pair that produced
                                // it. The range is inclusive at both ends.
                                if (horzSeen.add(new Double(offset)) && range.originY <= (listPosition = targetBounds.getCenterY() + offset) && listPosition <= range.originY + range.height) {

                                    // calculate the segments priority for this offset
                                    final int priority;
                                    // When flipped, priority is the gap between the target's Y and
                                    // local.y; otherwise it is the distance to local. Both are
                                    // truncated to int.
                                    if (flipped) {
                                        // Example: target y 30 and local.y 12 give priority 18,
                                        // whatever the X coordinates are.
                                        priority = (int) Math.abs(graph.coordY(portalFrom) - local.y);
                                    } else {
                                        // Point.distance gives the straight-line distance, so a
                                        // target 3 across and 4 down from local gets priority 5;
                                        // fractions are cut off, so 5.9 becomes 5.
                                        priority = (int) Point.distance(graph.pointOf(portalFrom), local);
                                    }

                                    // finally create the segment and add it too the array.
                                    addedSegment = true;
                                    // The TreeSet drops a segment that PRIORITY_ORDER ranks equal
                                    // to one already held.
                                    outSet.add(new PriorityEdge(new Point(minHorzOff, listPosition),
                                                                new Point(maxHorzOff, listPosition),
                                                                priority));
                                }
                            }
                            {
                                // Same pairing on X: source x 5 and target x 25 give 20, and with
                                // a source-bounds centre x of 50 the vertical segment lies at x 70
                                // if the range from originX to originX plus width holds it.
                                final double offset2 = graph.coordX(portalFrom) - graph.coordX(tower);
                                final double listPosition;

                                // The second group works the same way on X offsets, always
                                // weighted by distance, and does not set addedSegment.
                                if (vertSeen.add(new Double(offset2))
                                        && range.originX <= (listPosition = targetBounds.getCenterX() + offset2)
                                        && listPosition <= range.originX + range.width) {

                                    // Uses the same truncated distance as unflipped horizontal
                                    // segments, so when not flipped a horizontal and a vertical
                                    // segment from one pair get equal priority.
                                    final int distance = (int) Point.distance(graph.pointOf(portalFrom), local);

                                    // finally create the segment and add it to the array.

                                    outSet.add(new PriorityEdge(new Point(listPosition, minVertOff), new Point(listPosition, maxVertOff), distance));

                                }
                            }
                        }

                        // Advancing only after both groups keeps the same target current for the Y
                        // test and the X test.
                        inner3.advance();
                    }
                }

                outer3.advance();
            }
        }

        // if no horizontal segment was created and flipped is set, create one through the center of the range.

        if (!addedSegment && flipped) {

            // This fallback runs only when flipped and the first group produced nothing; it goes
            // through the range centre.
            final double yPos;
            // Example: range.center.y 60 and local.y 45 give a segment at y 60 with priority 15,
            // spanning the same X extent as the other horizontal segments.
            final int distance = (int) Math.abs((yPos = range.center.y) - local.y);
            outSet.add(new PriorityEdge(new Point(minHorzOff, yPos), new Point(maxHorzOff, yPos), distance));
        }

        index.release();

        // Empty only when flipped is false and no offset on either axis landed in range; with
        // flipped set, the set holds at least one horizontal segment.
        return outSet;

    }

}
