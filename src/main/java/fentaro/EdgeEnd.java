package fentaro;

/**
 * Directed view of an edge. When reversed, start and end are swapped for nodes, points, anchors
 * and port constraints alike. Points and anchors are read from and written to the graph on every
 * call.
 */
final class EdgeEnd
{
	/**
	 * Creates a new instance of this object.
	 * @param forEdge The edge represented by the current object.
	 * @param graph	 The graph containing the edge.
	 * @param ports The source of the edge's port constraints.
	 * @param reverse <code>true</code> if the edge is seen from its target to its source.
	 */
	private EdgeEnd( Edge forEdge, LayoutGraph graph, EdgeVertexMapper ports, boolean reverse )
	{
		this.edge = forEdge;
		this.graph = graph;
		// The profiles are read once here, with no defaults as in NodeSequencer.sourcePort, so
		// either field may be null or empty.
		TileContext portAssignment = ports.getEdgeInfo( forEdge );
		// Reversed takes the alternate profile as the start port, matching the swapped nodes.
		this.sourcePort = reverse ? portAssignment.getAltProfile() : portAssignment.getProfile();
		this.targetPort = reverse ? portAssignment.getProfile() : portAssignment.getAltProfile();
		this.reversed = reverse;
	}

	// the placer's form; its kind byte (always 0 there) selects nothing else
	EdgeEnd( Edge forEdge, LayoutGraph graph, EdgeVertexMapper ports, boolean reverse, byte kind )
	{
		this( forEdge, graph, ports, reverse );
	}

	private Edge edge;
	Constraint sourcePort;
	Constraint targetPort;
	private LayoutGraph graph;
	private boolean reversed;

	/**
	 * Returns the node at which the represented edge starts.
	 * This is the target node if the edge is reversed, the source node otherwise.
	 */
	public final Node2 getStartNode()
	{
		if ( this.reversed )
			return this.edge.target;
		else
			return this.edge.source;
	}

	/**
	 * Returns the node at which the represented edge ends.
	 * This is the source node if the edge is reversed, the target node otherwise.
	 */
	public final Node2 getEndNode()
	{
		if ( !( this.reversed ) )
			return this.edge.target;
		else
			return this.edge.source;
	}

	/**
	 * Returns the port constraint at the start of the represented edge.
	 */
	private Constraint getSourcePort()
	{

		return this.sourcePort;
	}

	/**
	 * Returns the port constraint at the end of the represented edge.
	 */
	private Constraint getTargetPort()
	{

		return this.targetPort;
	}

	/**
	 * Returns the represented edge.
	 */
	private Edge getEdge()
	{

		return this.edge;
	}

	/**
	 * Determines whether or not the specified edge is represented
	 * by the current object.
	 * @param forEdge The edge to question about.
	 * @return <code>true</code> if the specified edge is represented by
	 * the current object; <code>false</code> otherwise.
	 */
	public final boolean belongsTo( Edge forEdge )
	{
		// Matches by equals on the stored edge, regardless of direction, so forward and reversed
		// views of one edge both match.
		return this.edge.equals( forEdge );
	}

	/**
	 * Returns the point at the start of the edge, taking its direction into account.
	 * @see #getEndPoint()
	 */
	public final Point getStartPoint()
	{
		if ( this.reversed )
			return this.graph.getTargetPoint( this.edge );
		else
			return this.graph.getSourcePoint( this.edge );
	}

	/**
	 * Sets the point at the start of the edge, taking its direction into account.
	 * @see #getStartPoint()
	 */
	public final void setStartPoint( Point p )
	{
		// Writes the graph's target point when reversed, because the start of a reversed view is
		// the edge's target.
		if ( this.reversed )
			this.graph.setTargetPoint( this.edge, p );
		else
			this.graph.setSourcePoint( this.edge, p );
	}

	/**
	 * Returns the point at the end of the edge, taking its direction into account.
	 * @see #getStartPoint()
	 */
	public final Point getEndPoint()
	{
		if ( !( this.reversed ) )
			return this.graph.getTargetPoint( this.edge );
		else
			return this.graph.getSourcePoint( this.edge );
	}

	/**
	 * Sets the point at the end of the edge, taking its direction into account.
	 * @see #getEndPoint()
	 */
	public final void setEndPoint( Point p )
	{
		if ( !( this.reversed ) )
			this.graph.setTargetPoint( this.edge, p );
		else
			this.graph.setSourcePoint( this.edge, p );
	}

	/**
	 * Returns the anchor at the start of the edge, taking its direction into account.
	 * @see #getEndAnchor()
	 */
	public final Point getStartAnchor()
	{
		if ( this.reversed )
			return this.graph.getTargetAnchor( this.edge );
		else
			return this.graph.getSourceAnchor( this.edge );
	}

	/**
	 * Sets the anchor at the start of the edge, taking its direction into account.
	 * @see #getStartAnchor()
	 */
	public final void setStartAnchor( Point p )
	{
		// Anchors follow the same swap as points.
		if ( this.reversed )
			this.graph.setTargetAnchor( this.edge, p );
		else
			this.graph.setSourceAnchor( this.edge, p );
	}

	/**
	 * Returns the anchor at the end of the edge, taking its direction into account.
	 * @see #getStartAnchor()
	 */
	public final Point getEndAnchor()
	{
		if ( !( this.reversed ) )
			return this.graph.getTargetAnchor( this.edge );
		else
			return this.graph.getSourceAnchor( this.edge );
	}

	/**
	 * Sets the anchor at the end of the edge, taking its direction into account.
	 * @see #getEndAnchor()
	 */
	public final void setEndAnchor( Point p )
	{
		if ( !( this.reversed ) )
			this.graph.setTargetAnchor( this.edge, p );
		else
			this.graph.setSourceAnchor( this.edge, p );
	}


	//----------------- names SimplexNodePlacer uses: nodes, absolute points, relative offsets

	public final Node2 getFirstNode()
	{
		return getStartNode();
	}

	public final Node2 getSecondNode()
	{
		return getEndNode();
	}

	public final boolean matches( Edge forEdge )
	{
		return belongsTo( forEdge );
	}

	public final Point getFirstOffset()
	{
		return getStartPoint();
	}

	public final void setFirstOffset( Point p )
	{
		setStartPoint( p );
	}

	public final Point getSecondOffset()
	{
		return getEndPoint();
	}

	public final void setSecondOffset( Point p )
	{
		setEndPoint( p );
	}

	public final Point getFirstPoint()
	{
		return this.reversed ? this.graph.getTargetPointAbs( this.edge ) : this.graph.getSourcePointAbs( this.edge );
	}

	public final void setFirstPoint( Point p )
	{
		if ( this.reversed )
			this.graph.setTargetPointAbs( this.edge, p );
		else
			this.graph.setSourcePointAbs( this.edge, p );
	}

	public final Point getSecondPoint()
	{
		return this.reversed ? this.graph.getSourcePointAbs( this.edge ) : this.graph.getTargetPointAbs( this.edge );
	}

	public final void setSecondPoint( Point p )
	{
		if ( this.reversed )
			this.graph.setSourcePointAbs( this.edge, p );
		else
			this.graph.setTargetPointAbs( this.edge, p );
	}
}
