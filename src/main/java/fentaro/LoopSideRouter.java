/*
 * Routes the self-loops of one node in list order, using a levels array that holds the current
 * outermost line for each side; it starts at the node box pushed out by the bounding intervals.
 * For every loop it first moves out the line of each side the loop touches. It then clears the
 * edge's bends and writes an exit point, one corner per side change and an entry point. Because
 * levels persists from one loop to the next, a later loop always sits outside the earlier ones on
 * every side they share.
 */
package fentaro;

/**
 * Routes the self-loops of one node around its sides. The node box is expected at the origin and
 * the loop ends already placed; each loop leaves its source side, runs around the node on lines
 * outside the box and enters its target side. Loops further down the list run further out. The
 * first line on a side keeps EDGE_SIZE (per node) from the node; every further one keeps
 * VERTICAL_MARGIN (top and bottom), RIGHT_MARGIN or LEFT_MARGIN (per edge) from the one before.
 */
final class LoopSideRouter
{
	public static final Object EDGE_SIZE = "LoopSideRouter.EDGE_SIZE";
	public static final Object LEFT_MARGIN = "LoopSideRouter.LEFT_MARGIN";
	public static final Object RIGHT_MARGIN = "LoopSideRouter.RIGHT_MARGIN";
	public static final Object VERTICAL_MARGIN = "LoopSideRouter.VERTICAL_MARGIN";

	/**
	 * Fallback spacings when a provider is not set: gapX for the node distance and the left and
	 * right margins, gapY for the vertical margin.
	 */
	private double gapX, gapY;

	public LoopSideRouter( double gapX, double gapY )
	{
		this.gapX = gapX;
		this.gapY = gapY;
	}

	/**
	 * Sides are 0 top, 1 right, 2 bottom, 3 left. A loop whose target side is one step counter-
	 * clockwise of its source side runs counter-clockwise, all others run clockwise. Existing
	 * reservations in boundingIntervals (null entries are ignored) push the lines further out.
	 */
	public final void route( LayoutGraph graph, Node2 node, ListNode2 firstLoop, PropertyReader sourcePorts, PropertyReader targetPorts, Interval[] boundingIntervals )
	{
		// The providers are looked up once per call; any of them may be null, and then the gapX or
		// gapY fallback is used.
		Bounds4 nodeBox = graph.getNodeBox( node );
		PropertyReader edgeSizes = graph.getProvider( EDGE_SIZE ), leftMargins = graph.getProvider( LEFT_MARGIN ),
		               rightMargins = graph.getProvider( RIGHT_MARGIN ), verticalMargins = graph.getProvider( VERTICAL_MARGIN );
		// Index order matches the side numbers: 0 the top y, 1 the right x, 2 the bottom y, 3 the
		// left x. boundingIntervals must therefore have at least four entries.
		double[] levels = { nodeBox.getY(), nodeBox.getX() + nodeBox.getWidth(), nodeBox.getY() + nodeBox.getHeight(), nodeBox.getX() };
		// Top and left lines grow outward towards smaller values, so they take the minimum with
		// the reservation; right and bottom take the maximum.
		if ( boundingIntervals[ 0 ] != null )
			levels[ 0 ] = Math.min( levels[ 0 ], boundingIntervals[ 0 ].getMinValue() );
		if ( boundingIntervals[ 1 ] != null )
			levels[ 1 ] = Math.max( levels[ 1 ], boundingIntervals[ 1 ].getMaxValue() );
		if ( boundingIntervals[ 2 ] != null )
			levels[ 2 ] = Math.max( levels[ 2 ], boundingIntervals[ 2 ].getMaxValue() );
		if ( boundingIntervals[ 3 ] != null )
			levels[ 3 ] = Math.min( levels[ 3 ], boundingIntervals[ 3 ].getMinValue() );
		// used marks sides that already hold a line, so only the first line on a side is placed
		// edgeSize from the node and later ones by the margins.
		boolean[] used = new boolean[ 4 ];
		double edgeSize = edgeSizes != null ? edgeSizes.getDouble( node ) : this.gapX;
		for ( ListNode2 edgeListNode = firstLoop; edgeListNode != null; edgeListNode = edgeListNode.next )
		{
			Edge forEdge = (Edge)edgeListNode.value;
			// The port providers must return a Constraint for each loop, or the cast fails; its
			// side is passed through Sides.rotate before use.
			int sourceSide = Sides.rotate( ( (Constraint)sourcePorts.get( forEdge ) ).side, 2 );
			int targetSide = Sides.rotate( ( (Constraint)targetPorts.get( forEdge ) ).side, 0 );
			// The & binds after the sum, so this is (4 + targetSide - sourceSide) mod 4. For
			// example, source 1 and target 0 give 3, a counter-clockwise step of 3, while source 0
			// and target 0 give 0 and step 1.
			int step = ( 4 + targetSide - sourceSide & 3 ) == 3 ? 3 : 1;
			// Move the line of every side the loop passes one place outwards.
			for ( int side = sourceSide; ; side = side + step & 3 )
			{
				double distance;
				if ( !used[ side ] )
					distance = edgeSize;
				else if ( ( side & 1 ) == 0 )
					distance = verticalMargins != null ? verticalMargins.getDouble( forEdge ) : this.gapY;
				else if ( side == 1 )
					distance = rightMargins != null ? rightMargins.getDouble( forEdge ) : this.gapX;
				else
					distance = leftMargins != null ? leftMargins.getDouble( forEdge ) : this.gapX;
				used[ side ] = true;
				// Top and left lines move to smaller coordinates, right and bottom lines to larger
				// ones.
				levels[ side ] += side == 0 || side == 3 ? -distance : distance;
				if ( side == targetSide )
					break;
			}
			Point sourcePoint = graph.getSourcePoint( forEdge ), targetPoint = graph.getTargetPoint( forEdge );
			BendList bends = graph.getBends( forEdge );
			// Any earlier bends of the loop are discarded and replaced by the new route.
			bends.clear();
			addOut( bends, levels, sourceSide, sourcePoint );
			for ( int side = sourceSide; side != targetSide; )
			{
				int nextSide = side + step & 3;
				// The corner lies on the line of the vertical side (1 or 3) and of the horizontal
				// side (0 or 2) of the pair.
				int verticalSide = ( side & 1 ) == 1 ? side : nextSide, horizontalSide = ( side & 1 ) == 0 ? side : nextSide;
				// Example: going from side 1 to side 2 gives verticalSide 1 and horizontalSide 2,
				// so the corner is (levels[1], levels[2]), the bottom right corner of the current
				// lines.
				bends.addPoint( levels[ verticalSide ], levels[ horizontalSide ] );
				side = nextSide;
			}
			addOut( bends, levels, targetSide, targetPoint );
		}
	}

	/**
	 * The point on the side's current line straight out from the end point.
	 */
	private static void addOut( BendList bends, double[] levels, int side, Point endPoint )
	{
		// Even sides are horizontal lines, so the point keeps the end point's x and takes the
		// line's y; odd sides keep y and take the line's x.
		if ( ( side & 1 ) == 0 )
			bends.addPoint( endPoint.x, levels[ side ] );
		else
			bends.addPoint( levels[ side ], endPoint.y );
	}
}
