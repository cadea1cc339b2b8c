/*
 * Routes self-loop edges around their own nodes, optionally wrapping a delegate filter that lays
 * out the rest of the graph. apply removes the graph's loops with collectLoops, lets the delegate
 * lay out the loop-free graph, returns the loops in a finally block, and then placeLoops draws
 * each routable loop as a path around one corner of its node. Paths use either straight orthogonal
 * bends or, in circular mode, quarter-arc corners built by arcAround and arcPath. When the graph
 * carries the loopLayoutKey property or skipAll is set, node positions are saved before the
 * delegate runs, so loops that are kept rather than rerouted can be shifted by the same amount as
 * their node. The corner is chosen by counting the node's other incident edges per direction,
 * after clipping each edge's first segment to the node rectangle with clipToBox and clipLine.
 */
package fentaro;

import java.util.HashMap;
import java.util.Map;

public final class SelfLoopRouter extends AbstractDelegatingFilter {

    /**
     * Graph property key. When the graph holds a property under it, apply saves node positions and
     * isRoutable reads a per-edge boolean from it: true keeps that loop's existing path and shifts
     * it with its node, false lets placeLoops reroute it.
     */
    public static final Object loopLayoutKey;

    /**
     * Only MODE_CIRCULAR changes the drawing, giving rounded corners built from arcs. Any other
     * value, including the default, draws plain orthogonal bends.
     */
    public byte mode = MODE_PLAIN;
    /**
     * When true, placeLoops picks the corner from the side with the fewest other edges. When
     * false, every loop goes to the corner at the node's minimum x and minimum y.
     */
    private boolean ordered = true;

    /**
     * Holds the loops that collectLoops takes out of the graph until applyLoops adds them back. It
     * is empty between those two calls.
     */
    private EdgeList pendingLoops;

    public static final byte MODE_PLAIN    = 0;
    public static final byte MODE_CIRCULAR = 1;

    /**
     * Serves as the starting value of spacing and as the arc-length step in arcPathDefault, which
     * reads this constant rather than the field.
     */
    private static final double defaultSpacing = 5.0d;
    /**
     * Distance the first straight loop reaches beyond the node border on each axis. Circular mode
     * adds 6 to it and may raise it further when the computed extent is small.
     */
    private static final double loopExtent = 15.0d;
    /**
     * Upper bound on the gap between nested loops of one node. In circular mode it is also how far
     * each further loop's outer bends move outward.
     */
    private double spacing = defaultSpacing;
    /**
     * Maps each node to its location before the delegate ran. It is non-null only inside apply and
     * only when the key property or skipAll is set. Its presence also switches isRoutable to
     * consult the property.
     */
    private Map savedPoints;

    /**
     * Number of points per corner arc in circular mode. Values below 2 make each corner a single
     * point. The default 2 yields only the two endpoints of each quarter arc.
     */
    private int offset = 2;
    static {
        loopLayoutKey = "y.layout.SelfLoopLayouter.KEEP_SELF_LOOP_LAYOUT_DPKEY";
    }

    /**
     * Starts with no delegate, so apply only routes loops and accept always returns true.
     */
    public SelfLoopRouter()
    {
        super();
        this.pendingLoops = new EdgeList();
    }

    public SelfLoopRouter( Filter delegate )
    {
        // Chaining to this() creates pendingLoops before the delegate is set.
        this();
        this.setFilter( delegate );
    }

    private int getOffset()
    {
        return this.offset;
    }

    private void setOffset( int newOffset )
    {
        this.offset = newOffset;
    }

    private void setSpacing( double newSpacing )
    {
        this.spacing = newSpacing;
    }

    private double getSpacing()
    {
        return this.spacing;
    }

    private boolean isOrdered()
    {
        return this.ordered;
    }

    private void setOrdered(boolean isOrdered)
    {
        this.ordered = isOrdered;
    }

    private byte getMode()
    {
        return this.mode;
    }

    private void useCircularMode()
    {
        this.mode = MODE_CIRCULAR;
    }

    /**
     * Axis-aligned bounding box of the Point values in list, returned as origin plus width and
     * height. The list must be non-empty because its head is read before the loop. For the points
     * (2,5) and (8,1) the result is origin (2,1), width 6, height 4.
     */
    private static Bounds3 computeBounds(LinkedNodeList list)
    {
        double minX = ((Point)list.head.value).x;
        double maxX = ((Point)list.head.value).x;
        double minY = ((Point)list.head.value).y;
        double maxY = ((Point)list.head.value).y;

        Point p;
        for( ListCursor c = list.cursor(); c.hasCurrent(); c.advance() ) {
            p = (Point)c.current();
            minX = Math.min( minX, p.x );
            maxX = Math.max( maxX, p.x );
            minY = Math.min( minY, p.y );
            maxY = Math.max( maxY, p.y );
        }

        return new Bounds3( minX, minY, maxX - minX, maxY - minY );
    }

    /**
     * Snapshots positions if needed, runs the delegate on the graph with its loops removed, then
     * routes the loops. The order matters: positions must be saved before the delegate moves
     * nodes, so placeLoops can compute each node's displacement.
     */
    @Override
    public final void apply(LayoutGraph layoutGraph)
    {
        // Saving positions is what later makes placeLoops shift kept loops and what makes
        // isRoutable read the property.
        if( layoutGraph.getProperty( SelfLoopRouter.loopLayoutKey ) != null || this.skipAll ) {
            this.savedPoints = new HashMap();
            for( NodeIterator nodeIt = layoutGraph.nodes.cursor(); nodeIt.hasCurrent(); nodeIt.advance() ) {
                this.savedPoints.put( nodeIt.current(), layoutGraph.getLocation( nodeIt.current() ) );
            }
        }
        if( this.getFilter() != null ) {
            this.collectLoops( layoutGraph );
            // The finally block puts the loops back even if the delegate throws, so the graph
            // never stays without its loops.
            try {
                this.getFilter().doLayout( layoutGraph );
            } finally {
                this.applyLoops( layoutGraph );
            }
        }
        // Runs even without a delegate. In that case no node has moved, so only the rerouting pass
        // changes anything.
        this.placeLoops( layoutGraph );
        // Clearing the map makes isRoutable treat every loop as routable again outside apply.
        this.savedPoints = null;
    }

    /**
     * With no delegate, any graph is accepted. Otherwise the delegate is asked about the graph
     * without its loops, and the finally block restores them whatever canLayout does.
     */
    @Override
    public final boolean accept(LayoutGraph layoutGraph)
    {
        if( this.getFilter() == null ) {
            return true;
        } else {
            this.collectLoops( layoutGraph );
            try {
                return this.getFilter().canLayout( layoutGraph );
            } finally {
                this.applyLoops( layoutGraph );
            }
        }
    }

    /**
     * Builds numPoints points on a quarter circle around center. The angle step is
     * π/(2(numPoints−1)), and j picks the quarter: LEFT covers angles 0..π/2, BOTTOM π/2..π, RIGHT
     * π..3π/2, TOP 3π/2..2π. numPoints must be at least 2, because 1 makes the step infinite. For
     * example, LEFT with center (0,0), radius 10, 3 points, clockwise gives (10,0), (7.07,7.07),
     * (0,10).
     */
    private LinkedNodeList arcPath( int side, Point center, double radius, boolean clockwise, int numPoints ) {
        int i, j;
        LinkedNodeList path = new LinkedNodeList();

        double delta, x, y;
        if( side == SIDE_TOP ) {
            j = 3*(numPoints-1);
        } else if( side == SIDE_RIGHT ) {
            j = 2*(numPoints-1);
        } else if( side == SIDE_BOTTOM ) {
            j = numPoints-1;
        } else { // side == SIDE_LEFT
            j = 0;
        }
        // Each quarter spans numPoints−1 steps, so indices j..j+numPoints−1 include both ends of
        // the quarter.
        delta = Math.PI / ( 2*(numPoints-1) );

        // Clockwise lists the points in increasing angle. Otherwise the same points come in
        // reverse order.
        if( clockwise ) {
            for( i = j; i < j+numPoints; i++ ) {
                x = center.x + ( Math.cos(i*delta) * radius );
                y = center.y + ( Math.sin(i*delta) * radius );
                path.add( new Point( x,y ) );
            }
        } else {
            for( i = j+numPoints-1; i >= j; i-- ) {
                x = center.x + ( Math.cos(i*delta) * radius );
                y = center.y + ( Math.sin(i*delta) * radius );
                path.add( new Point( x,y ) );
            }
        }
        return path;
    }

    /**
     * Spaces points about defaultSpacing apart along the quarter arc, with at least 3 points. For
     * radius 20, π·20·0.5/5 ≈ 6.28 rounds up to 7 points.
     */
    private LinkedNodeList arcPathDefault( int side, Point center, double radius, boolean clockwise ) {
        int numPoints = Math.max( 3, (int)Math.ceil( Math.PI * radius * 0.5 / defaultSpacing ) );
        return this.arcPath( side, center, radius, clockwise, numPoints );
    }

    /**
     * For each requested side, builds a quarter arc of radius spacing whose center is inset by
     * spacing from one corner of bounds. TOP uses the maximum-x, minimum-y corner, RIGHT the
     * minimum corner, BOTTOM the minimum-x, maximum-y corner, and LEFT the maximum corner. Values
     * matching no side constant add nothing.
     */
    private LinkedNodeList loopPaths( int[] loopSides, Bounds3 bounds, double spacing, boolean clockwise )
    {
        LinkedNodeList list = new LinkedNodeList();
        for( int i = 0; i < loopSides.length; i++ ) {
        if( loopSides[i] == SIDE_TOP ) {
            // the top
            Point arcCenter = new Point( bounds.originX + bounds.width - spacing,
                                         bounds.originY + spacing );
            LinkedNodeList nl = this.arcPathDefault( SIDE_TOP, arcCenter, spacing, clockwise );
            // addFirst puts each new arc at the front, so the list ends up in the reverse order of
            // loopSides.
            list.addFirst( nl );
        } else if( loopSides[i] == SIDE_RIGHT) {
            // the right
            Point arcCenter = new Point( bounds.originX + spacing,
                                         bounds.originY + spacing );
            LinkedNodeList nl = this.arcPathDefault( SIDE_RIGHT, arcCenter, spacing, clockwise );
            list.addFirst( nl );
        } else if( loopSides[i] == SIDE_BOTTOM ) {
            // the bottom
            Point arcCenter = new Point( bounds.originX + spacing,
                                         bounds.originY + bounds.height - spacing );
            LinkedNodeList nl = this.arcPathDefault( SIDE_BOTTOM, arcCenter, spacing, clockwise );
            list.addFirst( nl );
        } else if( loopSides[i] == SIDE_LEFT ) {
            // the left
            Point arcCenter = new Point( bounds.originX + bounds.width - spacing,
                                         bounds.originY + bounds.height - spacing );
            LinkedNodeList nl = this.arcPathDefault( SIDE_LEFT, arcCenter, spacing, clockwise );
            list.addFirst( nl );
        }
        }
        return list;
    }

    private void placeLoops(LayoutGraph graph)
    {
        // Kept loops are those isRoutable rejects. This pass moves them rigidly by their node's
        // displacement, so they stay attached after the delegate's layout.
        if( this.savedPoints != null || this.skipAll ) {
            LinkedNodeList nl;
            for( NodeIterator nIt = graph.nodes.cursor(); nIt.hasCurrent(); nIt.advance() ) {
                Point movedPos = graph.getLocation( nIt.current() );
                Point orgPos = (Point)savedPoints.get( nIt.current() );
                // Nodes with no saved position, or whose position did not change, are left alone.
                if( !movedPos.equals( orgPos ) && orgPos != null ) {
                    double dx = movedPos.x - orgPos.x;
                    double dy = movedPos.y - orgPos.y;

                    // Shift the fixed self-loops of a moved node along with it
                    for( EdgeCursor iEdgeCursor = nIt.current().edges(); iEdgeCursor.hasCurrent(); iEdgeCursor.advance() ) {
                        // Only kept loops are shifted here. Routable loops get new paths in the
                        // second pass below.
                        if( iEdgeCursor.current().isLoop() && !this.isRoutable(graph, iEdgeCursor.current() ) ) {
                            nl = graph.getPathList(iEdgeCursor.current());
                            if( nl.size() > 0 ) {
                                for( ListNode2 ln = nl.head; ln != null; ln = ln.next ) {
                                    // Each bend is replaced with a new translated Point rather
                                    // than changed in place, and updatePath then writes the list
                                    // back to the edge.
                                    ln.value = new Point(((Point)ln.value).x+dx,((Point)ln.value).y+dy);
                                }
                                graph.updatePath( iEdgeCursor.current(), nl );
                            }
                        }
                    }
                }
            }
        }
        // (Re)arrange all selfloops on their own hubs
        NodeIterator nIt;
        Node2 n2;
        EdgeList nEL;
        EdgeCursor loopIt;
        // Second pass: for each node, collects the loops that may be rerouted and, if there are
        // any, redraws them as nested paths around one corner.
        for( nIt = graph.nodes.cursor(); nIt.hasCurrent(); nIt.advance() ) {
            n2 = nIt.current();
            nEL = new EdgeList();
            for( loopIt = n2.loopEdges(); loopIt.hasCurrent(); loopIt.advance() ) {
                if ((loopIt.current()).isLoop() && this.isRoutable(graph, loopIt.current())) {
                    nEL.add(loopIt.current());
                }
            }
            // Nodes without routable loops keep their loops' paths unchanged.
            if( !nEL.isEmpty() ) {
                int numEdges = nEL.size();
                Edge[] edgeArr = nEL.toVector();
                LinkedNodeList listPath;
                Point closestBend;
                Point bPos;
                // Capture Bounds of this hub
                Bounds4 bounds = graph.getBounds(n2);
                // Corners of the node box: the Left values are the minimum x and y, and the Right
                // values are the maximum x and y.
                double originLeftX = bounds.getX();
                double originLeftY = bounds.getY();
                double originRightX = bounds.getX() + bounds.getWidth();
                double originRightY = bounds.getY() + bounds.getHeight();
                double boundSmallerX = bounds.getWidth() * 0.5;
                double boundSmallerY = bounds.getHeight() * 0.5;

                double standardSpacing = this.spacing;
                // Dividing half a side by numEdges+1 keeps all nested loops inside that half. For
                // a 60×40 node with 2 loops and spacing 5, the values are 10 and 6.67, so gapX =
                // gapY = gap = 5.
                double smallestSpacingX = boundSmallerX / ( numEdges+1 );
                double smallestSpacingY = boundSmallerY / ( numEdges+1 );
                double gapX = Math.min( smallestSpacingX, standardSpacing );
                double gapY = Math.min( smallestSpacingY, standardSpacing );
                double gap  = Math.min( Math.min( smallestSpacingX, smallestSpacingY ),
                        standardSpacing );

                {
                    double initialExtentX = SelfLoopRouter.loopExtent;
                    double initialExtentY = SelfLoopRouter.loopExtent;

                    // Loop endpoints start extent from the corner and step outward by the gap.
                    // Halving after subtracting centers the endpoints in the half-side nearest the
                    // corner, so the last one sits extent from the middle. Example: (30 − 5)/2 =
                    // 12.5 gives starts at 12.5 and 17.5 on a 30-wide half, and extentY = (20 −
                    // 5)/2 = 7.5.
                    double extentX = boundSmallerX - (double)( numEdges-1 )*gap;
                    double extentY = boundSmallerY - (double)( numEdges-1 )*gap;
                    // Circular mode measures each axis with its own gap instead of the common
                    // minimum.
                    if( this.mode == MODE_CIRCULAR ) {
                        extentX = boundSmallerX - (double)( numEdges-1 )*gapX;
                        extentY = boundSmallerY - (double)( numEdges-1 )*gapY;
                    }
                    extentX = ( extentX / 2.0 );
                    extentY = ( extentY / 2.0 );
                    // The outer bend of the first circular loop sits at least 21 beyond the
                    // border, and further out when the extent is under 3. With the 12.5 and 7.5
                    // extents above, both values are 6 + 15 = 21.
                    double initialEdgeVertX = 6.0 + Math.max( initialExtentX, 18.0 - extentX );
                    double initialEdgeVertY = 6.0 + Math.max( initialExtentY, 18.0 - extentY );
                    int sideTop    = SIDE_TOP;
                    int sideRight  = SIDE_RIGHT;
                    int sideBottom = SIDE_BOTTOM;
                    int sideLeft   = SIDE_LEFT;
                    Point hubPos = graph.getLocation(n2);
                    Bounds3 hubBounds = graph.nodeRect(n2);
                    // Counts the node's other incident edges per direction, using the same rule as
                    // chooseSide, so the loops can avoid the busiest directions.
                    int[] edgeOnSide = new int[4];
                    for (EdgeCursor iIt = n2.incidentEdges(); iIt.hasCurrent(); iIt.advance()) {
                        // Routable loops are skipped because they are about to be redrawn. Kept
                        // loops still count.
                        if( (iIt.current()).isLoop() && this.isRoutable(graph, iIt.current()) ) continue;
                        listPath = graph.getPathList( iIt.current() );
                        // For edges leaving the node the first path point is used, for incoming
                        // edges the last. The neighbouring point gives the direction of the
                        // segment.
                        closestBend = (Point)( iIt.current().source == n2 ? listPath.head.value : listPath.tail.value );
                        // This is the direction of the edge:
                        bPos = (Point)( iIt.current().source == n2 ? listPath.get(1) : listPath.get( listPath.size()-2 ) );
                        // Temporarily clip the endpoint of that edge to the side of the box:
                        Point instead = SelfLoopRouter.clipToBox(hubBounds, closestBend, bPos);
                        // If the segment does not run from inside the box to outside, the raw
                        // endpoint is used as is.
                        Point clippingPoint = ( instead != null ? instead : closestBend );
                        double deltaX = clippingPoint.x - hubPos.x;
                        double deltaY = clippingPoint.y - hubPos.y;
                        // Quadrant relative to the node location: (+,+) counts in the SIDE_LEFT
                        // slot, (+,−) in TOP, (−,−) in RIGHT, and anything else, including zero
                        // offsets, in BOTTOM.
                        if (deltaX > 0.0d && deltaY > 0.0d) {
                            edgeOnSide[sideLeft]++;
                        } else if (deltaX > 0.0d && deltaY < 0.0d) {
                            edgeOnSide[sideTop]++;
                        } else if (deltaX < 0.0d && deltaY < 0.0d) {
                            edgeOnSide[sideRight]++;
                        } else {
                            edgeOnSide[sideBottom]++;
                        }
                    }
                    // Picks the slot with the fewest edges. Only a strictly smaller count replaces
                    // the current choice, so ties go to top, then right, bottom, left.
                    int skipSide = sideTop;
                    if( edgeOnSide[sideRight]  < edgeOnSide[skipSide] ) skipSide = sideRight;
                    if( edgeOnSide[sideBottom] < edgeOnSide[skipSide] ) skipSide = sideBottom;
                    if( edgeOnSide[sideLeft]   < edgeOnSide[skipSide] ) skipSide = sideLeft;
                    Edge e;
                    double offset;
                    // A right choice, or ordered set to false, falls through to the else branch at
                    // the minimum-x, minimum-y corner. A bottom choice uses the minimum-x,
                    // maximum-y corner, top uses maximum x, minimum y, and left uses maximum x,
                    // maximum y.
                    if( this.ordered && skipSide != sideRight ) {
                        if( skipSide == sideBottom ) {
                            // Loop i starts on the bottom border, goes out below the node, across
                            // past the left border, and ends on the left border. Each later loop
                            // is nested further out, so the loops do not cross.
                            for (int i = 0; i < edgeArr.length; i++) {
                                e = edgeArr[i];
                                if (this.mode == MODE_CIRCULAR) {
                                    final int inNew = 0;
                                    final int inFirst = 1;
                                    final int inSecond = 2;
                                    final int inThird = 3;
                                    final int inLast = 4;
                                    // Draw circular bends
                                    Point[] inBends;
                                    inBends = new Point[5];
                                    // The five bends are: the start on the border, an outward
                                    // bend, the outer corner, an outward bend level with the end,
                                    // and the end on the border. The three middle ones are rounded
                                    // by arcAround.
                                    inBends[inNew] = new Point(originLeftX + extentX + (double) i * gapX, originRightY);
                                    inBends[inFirst] = new Point(inBends[inNew].x,
                                            originRightY + initialEdgeVertY + (double) i * this.spacing);
                                    inBends[inLast] = new Point(originLeftX, originRightY - extentY - (double) i * gapY);
                                    inBends[inThird] = new Point(inBends[inLast].x - initialEdgeVertX - (double) i * this.spacing, inBends[inLast].y);
                                    inBends[inSecond] = new Point(inBends[inThird].x, inBends[inFirst].y);
                                    // Arc radius 6 for the first loop, growing by a quarter of
                                    // gapX + gapY per loop, for example 8.5 for the second loop
                                    // when both gaps are 5.
                                    offset = 6.0 + 0.25 * i * (gapX + gapY);
                                    listPath = new LinkedNodeList();
                                    listPath.add(inBends[inNew]);
                                    // The side and direction passed to each arcAround call match
                                    // the turn this path makes at that bend. Changing one would
                                    // send its arc the wrong way round.
                                    listPath.concat(this.arcAround(inBends[inFirst], offset, sideLeft, true, this.offset ));
                                    listPath.concat(this.arcAround(inBends[inSecond], offset, sideBottom, true, this.offset));
                                    listPath.concat(this.arcAround(inBends[inThird], offset, sideRight, true, this.offset ));
                                    listPath.add(inBends[inLast]);
                                    graph.setPath(e, listPath);
                                } else {
                                    // Draw straightforward bends
                                    offset = (double) i * gap;
                                    // Straight variant: the same route with square corners, pushed
                                    // outward by i·gap on every segment.
                                    listPath = new LinkedNodeList();
                                    listPath.add(new Point(originLeftX + extentX + offset, originRightY));
                                    listPath.add(new Point(originLeftX + extentX + offset, originRightY + initialExtentY + offset));
                                    listPath.add(new Point(originLeftX - initialExtentX - offset, originRightY + initialExtentY + offset));
                                    listPath.add(new Point(originLeftX - initialExtentX - offset, originRightY - extentY - offset));
                                    listPath.add(new Point(originLeftX, originRightY - extentY - offset));
                                    graph.setPath(e, listPath);
                                }
                            }
                        } else if( skipSide == sideTop ) {
                            // Mirror of the bottom case at the maximum-x, minimum-y corner: the
                            // loop starts on the top border, goes up, across past the right
                            // border, and ends on the right border.
                            for (int i = 0; i < edgeArr.length; i++) {
                                e = edgeArr[i];
                                if (this.mode == MODE_CIRCULAR) {
                                    final int inNew = 0;
                                    final int inFirst = 1;
                                    final int inSecond = 2;
                                    final int inThird = 3;
                                    final int inLast = 4;
                                    // Draw circular bends
                                    Point[] inBends;
                                    inBends = new Point[5];
                                    // Circular bends for the top case move up and right, with
                                    // outward distances growing by spacing per loop.
                                    inBends[inNew] = new Point(originRightX - extentX - (double) i * gapX, originLeftY);
                                    inBends[inFirst] = new Point(inBends[inNew].x,
                                            originLeftY - initialEdgeVertY - (double) i * this.spacing);
                                    inBends[inLast] = new Point(originRightX, originLeftY + extentY + (double) i * gapY);
                                    inBends[inThird] = new Point(inBends[inLast].x + initialEdgeVertX + (double) i * this.spacing, inBends[inLast].y);
                                    inBends[inSecond] = new Point(inBends[inThird].x, inBends[inFirst].y);
                                    offset = 6.0 + 0.25 * i * (gapX + gapY);
                                    listPath = new LinkedNodeList();
                                    listPath.add(inBends[inNew]);
                                    listPath.concat(this.arcAround(inBends[inFirst], offset, sideRight, true, this.offset ));
                                    listPath.concat(this.arcAround(inBends[inSecond], offset, sideTop, true, this.offset));
                                    listPath.concat(this.arcAround(inBends[inThird], offset, sideLeft, true, this.offset ));
                                    listPath.add(inBends[inLast]);
                                    graph.setPath(e, listPath);
                                } else {
                                    // Draw straightforward bends
                                    offset = (double) i * gap;
                                    listPath = new LinkedNodeList();
                                    listPath.add(new Point(originRightX - extentX - offset, originLeftY));
                                    listPath.add(new Point(originRightX - extentX - offset, originLeftY - initialExtentY - offset));
                                    listPath.add(new Point(originRightX + initialExtentX + offset, originLeftY - initialExtentY - offset));
                                    listPath.add(new Point(originRightX + initialExtentX + offset, originLeftY + extentY + offset));
                                    listPath.add(new Point(originRightX, originLeftY + extentY + offset));
                                    graph.setPath(e, listPath);
                                }
                            }
                        } else if( skipSide == sideLeft ) {
                            // Loops at the maximum-x, maximum-y corner: each starts on the bottom
                            // border, goes down, across past the right border, and ends on the
                            // right border.
                            for (int i = 0; i < edgeArr.length; i++) {
                                e = edgeArr[i];
                                if (this.mode == MODE_CIRCULAR) {
                                    final int inNew = 0;
                                    final int inFirst = 1;
                                    final int inSecond = 2;
                                    final int inThird = 3;
                                    final int inLast = 4;
                                    // Draw circular bends
                                    Point[] inBends;
                                    inBends = new Point[5];
                                    inBends[inNew] = new Point(originRightX - extentX - (double) i * gapX, originRightY);
                                    inBends[inFirst] = new Point(inBends[inNew].x,
                                            originRightY + initialEdgeVertY + (double) i * this.spacing);
                                    inBends[inLast] = new Point(originRightX, originRightY - extentY - (double) i * gapY);
                                    inBends[inThird] = new Point(inBends[inLast].x + initialEdgeVertX + (double) i * this.spacing, inBends[inLast].y);
                                    inBends[inSecond] = new Point(inBends[inThird].x, inBends[inFirst].y);
                                    offset = 6.0 + 0.25 * i * (gapX + gapY);
                                    listPath = new LinkedNodeList();
                                    listPath.add(inBends[inNew]);
                                    // This corner is traversed the other way, so its arcs are
                                    // requested counterclockwise.
                                    listPath.concat(this.arcAround(inBends[inFirst], offset, sideBottom, false, this.offset ));
                                    listPath.concat(this.arcAround(inBends[inSecond], offset, sideLeft, false, this.offset));
                                    listPath.concat(this.arcAround(inBends[inThird], offset, sideTop, false, this.offset ));
                                    listPath.add(inBends[inLast]);
                                    graph.setPath(e, listPath);
                                } else {
                                    // Draw straightforward bends
                                    offset = (double) i * gap;
                                    listPath = new LinkedNodeList();
                                    listPath.add(new Point(originRightX - extentX - offset, originRightY));
                                    listPath.add(new Point(originRightX - extentX - offset, originRightY + initialExtentY + offset));
                                    listPath.add(new Point(originRightX + initialExtentX + offset, originRightY + initialExtentY + offset));
                                    listPath.add(new Point(originRightX + initialExtentX + offset, originRightY - extentY - offset));
                                    listPath.add(new Point(originRightX, originRightY - extentY - offset));
                                    graph.setPath(e, listPath);
                                }
                            }
                        }
                    } else {
                        // Default corner at the minimum x and minimum y: each loop starts on the
                        // top border, goes up, across past the left border, and ends on the left
                        // border.
                        for (int i = 0; i < edgeArr.length; i++) {
                            e = edgeArr[i];
                            if (this.mode == MODE_CIRCULAR) {
                                final int inNew = 0;
                                final int inFirst = 1;
                                final int inSecond = 2;
                                final int inThird = 3;
                                final int inLast = 4;
                                // Draw circular bends
                                Point[] inBends;
                                inBends = new Point[5];
                                // Example with origin (0,0), the 12.5 and 7.5 extents and i = 0:
                                // the bends are (12.5,0), (12.5,−21), (−21,−21), (−21,7.5) and
                                // (0,7.5), and the middle three are rounded with radius 6.
                                inBends[inNew] = new Point(originLeftX + extentX + (double) i * gapX, originLeftY);
                                inBends[inFirst] = new Point(inBends[inNew].x,
                                        originLeftY - initialEdgeVertY - (double) i * this.spacing);
                                inBends[inLast] = new Point(originLeftX, originLeftY + extentY + (double) i * gapY);
                                inBends[inThird] = new Point(inBends[inLast].x - initialEdgeVertX - (double) i * this.spacing, inBends[inLast].y);
                                inBends[inSecond] = new Point(inBends[inThird].x, inBends[inFirst].y);
                                offset = 6.0 + 0.25 * i * (gapX + gapY);
                                listPath = new LinkedNodeList();
                                listPath.add(inBends[inNew]);
                                listPath.concat(this.arcAround(inBends[inFirst], offset, sideTop, false, this.offset ));
                                listPath.concat(this.arcAround(inBends[inSecond], offset, sideRight, false, this.offset));
                                listPath.concat(this.arcAround(inBends[inThird], offset, sideBottom, false, this.offset ));
                                listPath.add(inBends[inLast]);
                                graph.setPath(e, listPath);
                            } else {
                                // Draw straightforward bends
                                offset = (double) i * gap;
                                listPath = new LinkedNodeList();
                                // With i = 1 and gap 5 in the same example, the points are
                                // (17.5,0), (17.5,−20), (−20,−20), (−20,12.5) and (0,12.5).
                                listPath.add(new Point(originLeftX + extentX + offset, originLeftY));
                                listPath.add(new Point(originLeftX + extentX + offset, originLeftY - initialExtentY - offset));
                                listPath.add(new Point(originLeftX - initialExtentX - offset, originLeftY - initialExtentY - offset));
                                listPath.add(new Point(originLeftX - initialExtentX - offset, originLeftY + extentY + offset));
                                listPath.add(new Point(originLeftX, originLeftY + extentY + offset));
                                graph.setPath(e, listPath);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rounds a bend by returning a quarter arc from arcPath, with offset points, whose center is
     * the bend moved through center.offset by one radius on each axis, with signs chosen by side.
     * With fewer than 2 points it returns just the bend itself. Any other side value returns an
     * empty list.
     */
    private LinkedNodeList arcAround( Point center, double radius, int side, boolean clockwise, int offset )
    {
        LinkedNodeList path = new LinkedNodeList();

        // Guarding here keeps arcPath from being called with 1 point, which would make its angle
        // step infinite.
        if( offset < 2 ) {
            // too few points for an arc: keep just the corner point
            path.add( center );
        } else if( side == SIDE_TOP ) {
            return this.arcPath( SIDE_TOP   , center.offset( -radius, radius), radius, clockwise, offset );
        } else if( side == SIDE_RIGHT ) {
            return this.arcPath( SIDE_RIGHT , center.offset(  radius, radius), radius, clockwise, offset );
        } else if( side == SIDE_BOTTOM ) {
            return this.arcPath( SIDE_BOTTOM, center.offset(  radius,-radius), radius, clockwise, offset );
        } else if( side == SIDE_LEFT ) {
            return this.arcPath( SIDE_LEFT  , center.offset( -radius,-radius), radius, clockwise, offset );
        } else {
            if( clockwise ) {
                path.reverse();
            }
        }

        return path;
    }

    /**
     * Side values index the four-slot count arrays and select the quarter in arcPath.
     */
    private static final int SIDE_TOP = 0;
    private static final int SIDE_RIGHT = 1;
    private static final int SIDE_BOTTOM = 2;
    private static final int SIDE_LEFT = 3;
    /**
     * Returns the slot with the fewest other incident edges of forHub, using the same clipping,
     * quadrant rule and tie order as the counting inside placeLoops. For example, counts top 2,
     * right 0, bottom 0, left 1 give RIGHT, because bottom's 0 is not strictly smaller.
     */
    private int chooseSide( LayoutGraph graph, Node2 forHub )
    {
        Point hubPos = graph.getLocation( forHub );
        Bounds3 hubBounds = graph.nodeRect( forHub );
        int[] edgesOnSides = new int[4];
        Edge iEdge;
        LinkedNodeList listPath;
        Point bPos;
        Point clipped;
        Point closestBend;
        for( EdgeCursor iIt = forHub.incidentEdges(); iIt.hasCurrent(); iIt.advance() ) {
            iEdge = iIt.current();
            // Routable loops are left out. Each remaining edge needs at least two path points,
            // since the second or second-to-last point is read.
            if( iEdge.isLoop() && this.isRoutable(graph, iEdge) ) continue;
            listPath = graph.getPathList( iEdge );
            closestBend = (Point)( iEdge.source == forHub ? listPath.head.value : listPath.tail.value );
            // This is the direction of the edge:
            bPos = (Point)( iEdge.source == forHub ? listPath.get(1) : listPath.get( listPath.size()-2 ) );
            // Temporarily clip the endpoint of that edge to the side of the box:
            Point instead = SelfLoopRouter.clipToBox(hubBounds, closestBend, bPos);
            // A null from clipToBox means the segment does not leave the box, so the endpoint
            // itself decides the direction.
            clipped = ( instead != null ? instead : closestBend );
            double deltaX = clipped.x - hubPos.x;
            double deltaY = clipped.y - hubPos.y;
            if( deltaX > 0.0d && deltaY > 0.0d ) {
                edgesOnSides[SIDE_LEFT]++;
            } else if( deltaX > 0.0d && deltaY < 0.0d ) {
                edgesOnSides[SIDE_TOP]++;
            } else if( deltaX < 0.0d && deltaY < 0.0d ) {
                edgesOnSides[SIDE_RIGHT]++;
            } else {
                edgesOnSides[SIDE_BOTTOM]++;
            }
        }
        // Starting from TOP and replacing only on a strictly smaller count settles ties in the
        // order top, right, bottom, left.
        int bestSide = SIDE_TOP;
        if( edgesOnSides[SIDE_RIGHT]  < edgesOnSides[bestSide] ) bestSide = SIDE_RIGHT;
        if( edgesOnSides[SIDE_BOTTOM] < edgesOnSides[bestSide] ) bestSide = SIDE_BOTTOM;
        if( edgesOnSides[SIDE_LEFT]   < edgesOnSides[bestSide] ) bestSide = SIDE_LEFT;
        return bestSide;
    }

    // clips the _line_ between start and end, if start is within the rectangle and end is not, to the edges of the rectangle
    private static Point clipToBox( Bounds3 box, Point start, Point end )
    {
        // Returns null unless start is inside and end outside, so callers can tell "no crossing"
        // apart from a real border point.
        if( box.contains(start) && !box.contains(end) ) {
            PointResult result = clipLine(box.originX,box.originY,box.width,box.height, start.x,start.y, end.x,end.y);
            return new Point( result.x,result.y );
        } else {
            return null;
        }
    }
    // clips the line segment from (poX;poY) to (coX;coY) to the given rectangle if (poX;poY) lies within
    // the rectangle
    // if (poX;poY) is not in the rectangle, nothing is done
    private static PointResult clipLine( double boxOriginX, double boxOriginY, double boxWidth, double boxHeight, double poX, double poY, double coX, double coY )
    {
        PointResult result = new PointResult();
        // The inside test includes the border. A start outside the box is returned unchanged.
        if( poX >= boxOriginX && poY >= boxOriginY && poX <= boxOriginX+boxWidth && poY <= boxOriginY+boxHeight ) {
            // Determine edge Vector
            double edgeVX = coX - poX;
            double edgeVY = coY - poY;
            // Equal start and end points fall into this branch with edgeVY = 0, and so clip to the
            // bottom border.
            if( edgeVX == 0.0d ) {
                // Vertical line: clip to top or bottom
                if( edgeVY < 0.0d ) {
                    result.x = poX;
                    result.y = boxOriginY;
                    return result;
                } else {
                    result.x = poX;
                    result.y = boxOriginY+boxHeight;
                    return result;
                }
            } else if( edgeVY == 0.0d ) {
                // Horizontal line: clip to left or right
                if( edgeVX < 0.0d ) {
                    result.x = boxOriginX;
                    result.y = poY;
                    return result;
                } else {
                    result.x = boxOriginX+boxWidth;
                    result.y = poY;
                    return result;
                }
            } else {
                // For a slanted segment, the y where it meets the vertical border it heads toward
                // decides the exit side: above the box means the top, within the box that border,
                // below the box the bottom. Example: box (0,0,10,10), from (5,5) to (20,10): slope
                // 1/3 meets x = 10 at y ≈ 6.67, so the result is (10, 6.67).
                double slope = edgeVY / edgeVX;

                // Calculate one-sided intersection with a vertical line
                if( edgeVX > 0.0d ) {
                    // Right Intersection with vertical line
                    double intersectionY = poY + ( slope * ( ( boxOriginX+boxWidth )  - poX ) );
                    // Example: from (5,5) toward (6,20), slope 15 would meet x = 10 at y = 80,
                    // beyond the bottom, so the result is x = 5 + 5/15 ≈ 5.33 on y = 10.
                    if( intersectionY < boxOriginY ) {
                        // Intersection with top
                        result.x = poX + ( ( boxOriginY - poY ) / slope );
                        result.y = boxOriginY;
                        return result;
                    } else if( intersectionY <= boxOriginY+boxHeight ) {
                        // Intersection with right
                        result.x = boxOriginX+boxWidth;
                        result.y = intersectionY;
                        return result;
                    } else {
                        // Intersection with bottom
                        result.x = poX + ( ( boxOriginY+boxHeight - poY ) / slope );
                        result.y = boxOriginY+boxHeight;
                        return result;
                    }
                } else {
                    // Left Intersection with vertical line
                    double intersectionY = poY + ( slope * ( boxOriginX - poX ) );
                    // Same decision for segments heading toward the left border, with the
                    // intersection taken at x = boxOriginX.
                    if( intersectionY < boxOriginY ) {
                        // Intersection with top
                        result.x = poX + ( ( boxOriginY - poY ) / slope );
                        result.y = boxOriginY;
                        return result;
                    } else if( intersectionY <= boxOriginY+boxHeight ) {
                        // Intersection with left
                        result.x = boxOriginX;
                        result.y = intersectionY;
                        return result;
                    } else {
                        // Intersection with bottom
                        result.x = poX + ( ( boxOriginY+boxHeight - poY ) / slope );
                        result.y = boxOriginY+boxHeight;
                        return result;
                    }
                }
            }
        } else {
            // Start outside the box: not clipped
            result.x = poX;
            result.y = poY;
            return result;
        }
    }
    
    /**
     * When true, isRoutable rejects every loop, so no loop is rerouted and each one only moves
     * with its node. apply also saves positions in this case, even without the key property.
     */
    private boolean  skipAll;
    
    private boolean isSkipAll()
    {
        return this.skipAll;
    }
    
    private void setSkipAll( boolean newSkipAll )
    {
        this.skipAll = newSkipAll;
    }
    
    /**
     * Decides whether placeLoops may redraw a loop. skipAll overrides everything. Otherwise the
     * property is consulted only while savedPoints is set, that is inside apply with the key
     * property or skipAll present. In every other case all loops are routable.
     */
    private boolean isRoutable( LayoutGraph state, Edge p_edge )
    {
        if( this.skipAll ) return false;
        if( this.savedPoints != null ) {
            PropertyReader pr;
            if( ( pr = state.getProperty( SelfLoopRouter.loopLayoutKey ) ) != null ) {
                // A true value in the property marks the loop's current path as one to keep.
                return !pr.getBoolean( p_edge );
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
    
    /**
     * Takes each loop out of the graph and queues it in pendingLoops so the delegate sees a
     * loop-free graph. Each call must be followed by applyLoops, which both callers ensure with
     * finally.
     */
    private void collectLoops( LayoutGraph graph )
    {
        Edge e;
        for( EdgeCursor ec = graph.edges.cursor(); ec.hasCurrent(); ec.advance() ) {
            if( ( e = ec.current() ).isLoop() ) {
                pendingLoops.append( e );
                // The edge stays in pendingLoops after removal, so applyLoops can add the same
                // edge back.
                graph.removeEdge( e );
            }
        }
    }
    
    /**
     * Adds the queued loops back in the order they were collected and leaves pendingLoops empty
     * for the next collectLoops.
     */
    private void applyLoops( LayoutGraph graph )
    {
        while( !pendingLoops.isEmpty() ) {
            graph.addEdge( (Edge)pendingLoops.pollFirst() );
        }
    }
}
