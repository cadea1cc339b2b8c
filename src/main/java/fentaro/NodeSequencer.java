/*
 * Handles self-loops in several passes. collectNodes or addNode hides each loop and records it in
 * the pending list. assignSlots registers every pending loop with its source node's NodeSides and
 * enters its unfixed ends in that node's side chains. runLayout then walks the layers node by
 * node, reads end points from those chains, routes the loops and reserves their segments in
 * per-side intervals. translatePoints shifts loop bends by the source box origin, and restoreAll
 * reinserts hidden loops. runLayout only visits nodes that already have a sequence in the layouts
 * map, so assignSlots has to run before it.
 */
package fentaro;

import java.util.HashMap;
import java.util.Map;

final class NodeSequencer
{
	/**
	 * Loop edges recorded by collectNodes or addNode, in insertion order; every later pass walks
	 * this list, so an edge added twice is processed twice.
	 */
	private EdgeList pending;

	/**
	 * Creates a new, empty NodeSequencer instance.
	 */
	public NodeSequencer()
	{
		this.pending = new EdgeList();
	}

	/**
	 * Unlinks and remembers every self-loop of the graph.
	 */
	public final void collectNodes( LayoutGraph graph )
	{
		for ( EdgeCursor ec = graph.edgeCursor(); ec.hasCurrent(); ec.advance() )
		{
			Edge forEdge;
			if ( ( forEdge = ec.current() ).isLoop() )
				addNode( graph, forEdge );
		}
	}

	/**
	 * Hides the edge only while it is linked, so an already hidden edge is just recorded; it is
	 * appended to pending in both cases.
	 */
	public final void addNode( LayoutGraph graph, Edge forEdge )
	{
		if ( graph.isLinked( forEdge ) )
			graph.hideEdge( forEdge );
		this.pending.add( forEdge );
	}

	private static void restoreNode( LayoutGraph graph, Edge forEdge )
	{
		// Reinserting only hidden edges means a second restoreAll call does not reinsert anything
		// again.
		if ( !( graph.isLinked( forEdge ) ) )
			graph.reinsertEdge( forEdge );
	}

	public final void restoreAll( LayoutGraph graph )
	{
		for ( ListNode2 edgeListNode = this.pending.head; edgeListNode != null; edgeListNode = edgeListNode.next )
			restoreNode( graph, (Edge)edgeListNode.value );
	}

	/**
	 * Node to NodeSides cache filled lazily by sequenceFor; hasSequence tests for an entry without
	 * creating one.
	 */
	private Map layouts = new HashMap();

	public final NodeView2 sequenceFor( LayoutGraph graph, Node2 node )
	{
		NodeView2 layout;
		// On the first request a NodeSides is built over the node box obtained at that moment;
		// later calls return the same object.
		if ( ( layout = (NodeView2)this.layouts.get( node ) ) == null )
		{
			this.layouts.put( node, layout = new NodeSides( graph.getNodeBox( node ) ) );
		}
		return layout;
	}

	public final boolean hasSequence( Node2 node )
	{
		return this.layouts.containsKey( node );
	}

	/**
	 * For each pending loop: reinsert it if hidden, append it to its source node's port list, add
	 * each unfixed end to a side chain, then hide it again if it was hidden on entry, so the
	 * graph's linked state is unchanged.
	 */
	public final void assignSlots( LayoutGraph graph, EdgeVertexMapper ports )
	{
		for ( ListNode2 edgeListNode = this.pending.head; edgeListNode != null; edgeListNode = edgeListNode.next )
		{
			boolean linked;
			Edge forEdge;
			if ( !( linked = graph.isLinked( forEdge = (Edge)edgeListNode.value ) ) )
				graph.reinsertEdge( forEdge );
			NodeView2 sequence;
			( sequence = this.sequenceFor( graph, forEdge.source ) ).addPort( forEdge );
			Constraint sourcePort = sourcePort( ports, forEdge ), targetPort = targetPort( ports, forEdge );
			boolean sourceDeferred = !sourcePort.fixed, targetDeferred = !targetPort.fixed;
			// The source side is rotated by 2 and the target side by 0, and the switch takes their
			// difference modulo 4; e.g. sourceIndex 1 and targetIndex 0 give (4+0-1)&3 = 3,
			// selecting case 3.
			int sourceIndex = Sides.rotate( sourcePort.side, 2 ), targetIndex = Sides.rotate( targetPort.side, 0 );
			switch ( 4 + targetIndex - sourceIndex & 3 )
			{
				// Displacement 0: each unfixed end joins the target chain of its own rotated side.
				case 0:
					{
						if ( sourceDeferred )
							sequence.getTargetAt( sourceIndex ).addEdge( forEdge );
						if ( targetDeferred )
							sequence.getTargetAt( targetIndex ).addEdge( forEdge );
					}
					break;
				// Displacements 1 and 2 share one branch: an unfixed source end joins its side's
				// bend chain and an unfixed target end joins its side's source chain.
				case 1:
				case 2:
					{
						if ( sourceDeferred )
							sequence.getBendAt( sourceIndex ).addEdge( forEdge );
						if ( targetDeferred )
							sequence.getSourceAt( targetIndex ).addEdge( forEdge );
					}
					break;
				// Displacement 3 swaps the roles of case 1: the source end joins the source chain
				// and the target end joins the bend chain.
				case 3:
					{
						if ( sourceDeferred )
							sequence.getSourceAt( sourceIndex ).addEdge( forEdge );
						if ( targetDeferred )
							sequence.getBendAt( targetIndex ).addEdge( forEdge );
					}
					break;
			}
			if ( !linked )
				graph.hideEdge( forEdge );
		}
	}

	/**
	 * Fallback spacings, horizontal 15 and vertical 10, that the margin and size functions return
	 * for elements without their own settings; both also configure the LoopSideRouter.
	 */
	double gapX = 15.0d, gapY = 10.0d;

	/**
	 * The four providers are registered under the LoopSideRouter keys before routing, and the
	 * finally block removes them even if routing throws.
	 */
	public final void runLayout( LayoutGraph graph, LayerList layers, EdgeVertexMapper ports )
	{
		SourcePortMapper sourcePorts = new SourcePortMapper( this, graph, ports );
		TargetPortMapper targetPorts = new TargetPortMapper( this, graph, ports );
		LeftMarginFunction leftMargins = new LeftMarginFunction( this, ports );
		RightMarginFunction rightMargins = new RightMarginFunction( this, ports );
		VerticalMarginFunction verticalMargins = new VerticalMarginFunction( this, ports );
		EdgeSizeFunction edgeSizes = new EdgeSizeFunction( this, ports );
		graph.setProvider( LoopSideRouter.VERTICAL_MARGIN, verticalMargins );
		graph.setProvider( LoopSideRouter.RIGHT_MARGIN, rightMargins );
		graph.setProvider( LoopSideRouter.EDGE_SIZE, edgeSizes );
		graph.setProvider( LoopSideRouter.LEFT_MARGIN, leftMargins );
		try
		{
			// One interval per side, reused for every node; all four entries are refilled or set
			// to null before each node's loops are handled.
			Interval[] boundingIntervals = new Interval[ 4 ];
			LoopSideRouter edgeRouter = new LoopSideRouter( this.gapX, this.gapY );
			SequenceComparator sequenceComparator = new SequenceComparator( graph, ports );
			for ( int layerIndex = 0; layerIndex < layers.size(); layerIndex++ )
			{
				for ( ListNode2 vertexListNode = layers.getNode( layerIndex ).getNodeList().head; vertexListNode != null; vertexListNode = vertexListNode.next )
				{
					Node2 vertex = (Node2)vertexListNode.value;
					Bounds4 nodeBox = graph.getNodeBox( vertex );
					if ( this.hasSequence( vertex ) )
					{
						NodeView2 sequence;
						( sequence = this.sequenceFor( graph, vertex ) ).getPorts().sort( sequenceComparator );
						if ( sequence.getPorts().size() > 0 )
						{
							double nodeX = nodeBox.getX(), nodeY = nodeBox.getY();
							// The box is moved to (0,0) while its loops are placed and routed, and
							// the saved position is put back after the reservations.
							nodeBox.setLocation( 0.0d, 0.0d );
							NodeView nodeView;
							// Only vertex infos of type 0 supply a bounding interval for each of
							// the sides 0 to 3; for other nodes all four stay null, which switches
							// off the reservations in routeBetween.
							if ( ( nodeView = ports.getVertexInfo( vertex ) ).getType() == 0 )
							{
								for ( int side = 0; side < 4; side++ )
									boundingIntervals[ side ] = nodeView.getOrCreateSegment( side, nodeBox );
							}
							else
							{
								for ( int side = 0; side < 4; side++ )
									boundingIntervals[ side ] = null;
							}
							for ( ListNode2 edgeListNode = sequence.getFirstEdge(); edgeListNode != null; edgeListNode = edgeListNode.next )
							{
								boolean linked;
								Edge forEdge;
								if ( !( linked = graph.isLinked( forEdge = (Edge)edgeListNode.value ) ) )
									graph.reinsertEdge( forEdge );
								Constraint sourcePort = sourcePort( ports, forEdge ), targetPort = targetPort( ports, forEdge );
								int sourceIndex = Sides.rotate( sourcePort.side, 2 ), targetIndex = Sides.rotate( targetPort.side, 0 );
								Point sourcePoint = null, targetPoint = null;
								// Uses the same side rotation and case split as assignSlots, so
								// each unfixed end reads its point from the chain it was added to,
								// at the position that chain reports.
								switch ( 4 + targetIndex - sourceIndex & 3 )
								{
									case 0:
										{
											if ( !( sourcePort.fixed ) )
											{
												SpacingChain sourceChain = sequence.getTargetAt( sourceIndex );
												sourcePoint = sourceChain.getPoint( sourceChain.getPosition() );
												graph.setSourcePoint( forEdge, sourcePoint );
											}
											if ( !( targetPort.fixed ) )
											{
												SpacingChain targetChain = sequence.getTargetAt( targetIndex );
												targetPoint = targetChain.getPoint( targetChain.getPosition() );
												graph.setTargetPoint( forEdge, targetPoint );
											}
										}
										break;
									case 1:
									case 2:
										{
											if ( !( sourcePort.fixed ) )
											{
												SpacingChain sourceChain = sequence.getBendAt( sourceIndex );
												sourcePoint = sourceChain.getPoint( sourceChain.getPosition() );
												graph.setSourcePoint( forEdge, sourcePoint );
											}
											if ( !( targetPort.fixed ) )
											{
												SpacingChain targetChain = sequence.getSourceAt( targetIndex );
												targetPoint = targetChain.getPoint( targetChain.getPosition() );
												graph.setTargetPoint( forEdge, targetPoint );
											}
										}
										break;
									case 3:
										{
											if ( !( sourcePort.fixed ) )
											{
												SpacingChain sourceChain = sequence.getSourceAt( sourceIndex );
												sourcePoint = sourceChain.getPoint( sourceChain.getPosition() );
												graph.setSourcePoint( forEdge, sourcePoint );
											}
											if ( !( targetPort.fixed ) )
											{
												SpacingChain targetChain = sequence.getBendAt( targetIndex );
												targetPoint = targetChain.getPoint( targetChain.getPosition() );
												graph.setTargetPoint( forEdge, targetPoint );
											}
										}
										break;
								}
								if ( !linked )
									graph.hideEdge( forEdge );
							}
							// The router is given the head of the node's sorted loop list, the two
							// port mappers and the per-side intervals.
							edgeRouter.route( graph, vertex, sequence.getFirstEdge(), sourcePorts, targetPorts, boundingIntervals );
							// Each routed loop reserves every segment in the intervals: source
							// point to first bend, bend to bend, last bend to target point; two
							// bends give three segments.
							for ( ListNode2 edgeListNode = sequence.getFirstEdge(); edgeListNode != null; edgeListNode = edgeListNode.next )
							{
								Edge forEdge = (Edge)edgeListNode.value;
								BendList bends = graph.getBends( forEdge );
								Point lastPoint = graph.getSourcePoint( forEdge );
								for ( int bendIndex = 0; bendIndex < bends.size(); bendIndex++ )
								{
									Point bendPoint = bends.getBend( bendIndex );
									routeBetween( boundingIntervals, lastPoint, bendPoint );
									lastPoint = bendPoint;
								}
								routeBetween( boundingIntervals, lastPoint, graph.getTargetPoint( forEdge ) );
							}
							nodeBox.setLocation( nodeX, nodeY );
						}
					}
				}
			}
		}
		finally
		{
			graph.removeProvider( LoopSideRouter.VERTICAL_MARGIN );
			graph.removeProvider( LoopSideRouter.RIGHT_MARGIN );
			graph.removeProvider( LoopSideRouter.EDGE_SIZE );
			graph.removeProvider( LoopSideRouter.LEFT_MARGIN );
		}
	}

	/**
	 * A segment wider than tall, e.g. (0,0) to (10,2), reserves its x range on interval 0 at its
	 * smaller y and on interval 2 at its larger y; otherwise its y range is reserved on interval 3
	 * at the smaller x and on interval 1 at the larger x. A square or zero-length segment takes
	 * the second branch, and null intervals are skipped.
	 */
	private static final void routeBetween( Interval[] boundingIntervals, Point lastPoint, Point nextPoint )
	{
		double minX = Math.min( lastPoint.x, nextPoint.x ), maxX = Math.max( lastPoint.x, nextPoint.x );
		double minY = Math.min( lastPoint.y, nextPoint.y ), maxY = Math.max( lastPoint.y, nextPoint.y );
		if ( maxX - minX > maxY - minY )
		{
			if ( boundingIntervals[ 0 ] != null )
				boundingIntervals[ 0 ].reserveMin( minX, maxX, minY );
			if ( boundingIntervals[ 2 ] != null )
				boundingIntervals[ 2 ].reserveMax( minX, maxX, maxY );
		}
		else
		{
			if ( boundingIntervals[ 3 ] != null )
				boundingIntervals[ 3 ].reserveMin( minY, maxY, minX );
			if ( boundingIntervals[ 1 ] != null )
				boundingIntervals[ 1 ].reserveMax( minY, maxY, maxX );
		}
	}

	/**
	 * Adds the source node box's x and y to every bend of each pending loop that is linked; hidden
	 * loops are skipped, and a second call shifts the bends again.
	 */
	public final void translatePoints( LayoutGraph graph )
	{
		for ( ListNode2 edgeListNode = this.pending.head; edgeListNode != null; edgeListNode = edgeListNode.next )
		{
			Edge forEdge = (Edge)edgeListNode.value;
			if ( graph.isLinked( forEdge ) )
			{
				BendList bends = graph.getBends( forEdge );
				Bounds4 bounds = graph.getNodeBox( forEdge.source );
				double originX = bounds.getX(), originY = bounds.getY();
				for ( int bendIndex = 0; bendIndex < bends.size(); bendIndex++ )
				{
					Point actualPoint = bends.getBend( bendIndex );
					bends.setBend( bendIndex, actualPoint.x + originX, actualPoint.y + originY );
				}
			}
		}
	}

	/**
	 * The edge's own profile is used unless it is null or empty. Otherwise a side is derived from
	 * the alternative profile: none gives byte 1, north 8, east 1, south 4, west 2. A non-empty
	 * alternative that matches none of the four sides leaves the first value in place.
	 */
	static final Constraint sourcePort( EdgeVertexMapper ports, Edge forEdge )
	{
		Constraint port;
		if ( ( port = ports.getEdgeInfo( forEdge ).getProfile() ) == null || port.isEmpty() )
		{
			Constraint altPort;
			if ( ( altPort = ports.getEdgeInfo( forEdge ).getAltProfile() ) == null || altPort.isEmpty() )
				port = Constraint.of( (byte) 1 );
			else if ( altPort.isNorth() ) port = Constraint.of( (byte) 8 );
			else if ( altPort.isEast() ) port = Constraint.of( (byte) 1 );
			else if ( altPort.isSouth() ) port = Constraint.of( (byte) 4 );
			else if ( altPort.isWest() ) port = Constraint.of( (byte) 2 );
		}
		return port;
	}

	/**
	 * Mirror of sourcePort with the two profiles swapped. When neither profile is set the fallback
	 * is byte 8 instead of 1; the mapping of the other profile's side is the same.
	 */
	static final Constraint targetPort( EdgeVertexMapper ports, Edge forEdge )
	{
		Constraint port;
		if ( ( port = ports.getEdgeInfo( forEdge ).getAltProfile() ) == null || port.isEmpty() )
		{
			Constraint altPort;
			if ( ( altPort = ports.getEdgeInfo( forEdge ).getProfile() ) == null || altPort.isEmpty() )
				port = Constraint.of( (byte) 8 );
			else if ( altPort.isNorth() ) port = Constraint.of( (byte) 8 );
			else if ( altPort.isEast() ) port = Constraint.of( (byte) 1 );
			else if ( altPort.isSouth() ) port = Constraint.of( (byte) 4 );
			else if ( altPort.isWest() ) port = Constraint.of( (byte) 2 );
		}
		return port;
	}

	private void setGapX( double gapX )
	{
		this.gapX = gapX;
	}

	private double getGapY()
	{
		return this.gapY;
	}

	private void setGapY( double gapY )
	{
		this.gapY = gapY;
	}

	private static double getGapX( NodeSequencer sequencer )
	{
		return sequencer.gapX;
	}

	private static double getGapY( NodeSequencer sequencer )
	{
		return sequencer.gapY;
	}
}
