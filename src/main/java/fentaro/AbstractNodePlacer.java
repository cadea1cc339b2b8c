package fentaro;

/**
 * Implementation of LayoutStep2 which presents an easier API
 * to implement.
 * Compared to LayoutStep2 this class provides additional services
 * for easily accessing node dimension information including
 * easily access to offset information.
 */
public abstract class AbstractNodePlacer implements LayoutStep2
{
		protected double nodeSpacing = 20;
		protected double edgeSpacing = 5;
		protected double offset = 0;
		protected double layerSpacing = 60;
		/**
		 * Nodes with an entry here get zero border offsets and count as skipped chain nodes when
		 * layer distances are narrowed. It must be set before layout, because the offset getters
		 * dereference it without a null check.
		 */
		protected NodeMap constraints;
		/**
		 * When non-null, this names a per-edge property whose values can widen the gap below a
		 * group in placeSequences.
		 */
		protected Object alignmentKey;

		/** Keys of the per-node border offsets (double) kept free around a node on each side. */
		public static final Object LEFT_BORDER_KEY = "AbstractNodePlacer.LEFT_BORDER_KEY";
		public static final Object RIGHT_BORDER_KEY = "AbstractNodePlacer.RIGHT_BORDER_KEY";
		public static final Object TOP_BORDER_KEY = "AbstractNodePlacer.TOP_BORDER_KEY";
		public static final Object BOTTOM_BORDER_KEY = "AbstractNodePlacer.BOTTOM_BORDER_KEY";
		/** Key of the given distances (double) from each node to its successor in its layer. */
		public static final Object NODE_DISTANCE_KEY = "AbstractNodePlacer.NODE_DISTANCE_KEY";
		
		@Override
		public void setEdgeSpacing(final double pEdgeSpacing)
		{
			this.edgeSpacing = pEdgeSpacing;
		}
		
		@Override
		public void setOffset(final double pOffset)
		{
			this.offset = pOffset;
		}
		
		public final double getEdgeSpacing()
		{
			return edgeSpacing;
		}
		
		public final double getOffset()
		{
			return offset;
		}
		
		@Override
		public void setNodeSpacing(final double pNodeSpacing)
		{
			this.nodeSpacing = pNodeSpacing;
		}
		
		@Override
		public void setLayerSpacing(final double pLayerSpacing)
		{
			this.layerSpacing = pLayerSpacing;
		}
		
		@Override
		public final void setConstraints(final NodeMap pConstraints)
		{
			this.constraints = pConstraints;
		}
		
		public final double getNodeSpacing()
		{
			return nodeSpacing;
		}
		
		private double getLayerSpacing()
		{
			return layerSpacing;
		}
		
		private void setAlignmentKey(final Object pAlignmentKey)
		{
			this.alignmentKey = pAlignmentKey;
		}
		
	    /**
	     * Does the general placement, computing actual coordinates
	     * based on previously computed group assignments. This is a call thru
	     * and simply creates a corresponding new array of NodeIterators.
	     * @param g the graph to be laid out.
	     * @param sequences the group assignments as an array of collections of Nodes.
	     */
	    //	computes coordinate assignment
	    public final void placeGroups(LayoutGraph g, NodeList[] sequences)
	    {
	    	NodeIterator[] sequenceIts = new NodeIterator[sequences.length];
	    	for (int i = 0; i < sequences.length; ++i)
	    	{
	    		sequenceIts[i] = sequences[i].nodes();
	    	}
	    	placeSequences(g, sequenceIts);
	    }

	    /**
	     * Does the general placement, computing actual coordinates
	     * based on previously computed group assignments.
	     * @param g the graph to be laid out.
	     * @param sequences the group assignments as an array of node iterators.
	     */
	    public final void placeSequences(LayoutGraph g, NodeIterator[] sequences)
	    {
	    	// Stacks the groups top to bottom. Each group gets a band as tall as its tallest node,
	    	// and the nodes are centred vertically in that band. x coordinates are kept as they
	    	// are.
	    	double[] sizes = new double[sequences.length];
	    	double y = 0;
	    	for (int i = 0; i < sequences.length; i++)
	    	{
				double w = 0;
				// The measuring loop leaves the iterator exhausted, so it has to be rewound before
				// the nodes are placed.
				sequences[i].toFirst();
				while (sequences[i].ok())
				{
					w = Math.max(w, g.getHeight(sequences[i].node()));
					sequences[i].next();
				}
				sizes[i] = w;
				sequences[i].toFirst();
				
				while (sequences[i].ok())
				{
					double h = g.getHeight(sequences[i].node());
					// Centres the node in the band. For example, a 30 high node in a 50 high band
					// gets delta 10.
					double delta = (sizes[i] - h) / 2D;
					g.setLocation(sequences[i].node(), new Point(g.getX(sequences[i].node()), y + delta));
					sequences[i].next();
				}

				// The gap is never smaller than layerSpacing. Edge values under alignmentKey can
				// only enlarge it.
				double gap = this.getLayerSpacing();
				
				//	Widen the gap by the largest value stored under the alignment key for an edge of this group.
				if (this.alignmentKey != null)
				{
					PropertyReader pr = g.getPropertyReader(this.alignmentKey);
					if (pr != null)
					{
						for (sequences[i].toFirst(); sequences[i].ok();sequences[i].next())
						{
							for (EdgeCursor ec = sequences[i].node().edges(); ec.ok(); ec.next())
							{
								gap = Math.max(gap, pr.getDouble(ec.current()));
							}
						}
					}
				}
				
				// For example, a band of 50 with a gap of 60 puts the next group's top 110 lower.
				y += sizes[i] + gap;
				// The iterators are left rewound so the caller can walk them again.
				sequences[i].toFirst();
	    	}
	    }

	    /**
	     * Implements method that calls abstract <tt>arrange()</tt> method and
	     * deals with scope (setting graph field &c.) and does the actual drawing.
	     * @param g the graph to layout
	     * @param sequences the nodes assigned to layers
	     * @param dp if non-null, contains info on the nodes
	     *
	     */
	    @Override
	    public final void layout(LayoutGraph g, NodeList[] sequences, PropertyReader dp)
	    {
	        // The graph must be set first, since computeCoordinates and all the bound and offset
	        // getters read it.
	        graph = g;
	        NodeList[] layers = sequences;
	        // Distances are computed before arrange, so that getPosition works inside it.
	        computeCoordinates(layers);
	        arrange(layers, dp);
	        // After this, positions is null, so getPosition is only usable while arrange runs.
	        clearPositions();
	    }

	    /**
	     * Extending classes implement this with the goal of assigning positions to
	     * each node in the layers.
	     * @param sequences the layers to be drawn as an array of NodeLists.
	     * @param dp if not <tt>null</tt> provides access to node data
	     * such as size and type.
	     */
	    protected abstract void arrange(NodeList[] sequences, PropertyReader dp);

	    /** The current graph to be laid out. */
	    protected LayoutGraph graph;

	    /** Returns the offset-adjusted position of the given left boundary of the given node. */
	    public final double getLeftBound(Node2 n) {
	        return graph.getX(n) - getLeftOffset(n);
	    }

	    /** Returns the offset-adjusted position of the given right boundary of the given node. */
	    public final double getRightBound(Node2 n) {
	        return graph.getX(n) + graph.getWidth(n)
	                + getRightOffset(n);
	    }

	    /** Returns the offset-adjusted position of the given top boundary of the given node. */
	    private double getTopBound(Node2 n) {
	        return graph.getY(n) - getTopOffset(n);
	    }

	    /** Returns the offset-adjusted position of the given bottom boundary of the given node. */
	    private double getBottomBound(Node2 n) {
	        return graph.getY(n) + graph.getHeight(n)
	                + getBottomOffset(n);
	    }

	    /** Returns the full breadth of the given node, including left and right offsets. */
	    private double getRightExtent(Node2 n) {
	        return graph.getWidth(n) + getLeftOffset(n) + getRightOffset(n);
	    }

	    /** Returns the full height of the given node, including top and bottom offsets. */
	    private double getLeftExtent(Node2 n) {
	        return graph.getHeight(n) + getTopOffset(n) + getBottomOffset(n);
	    }

	    /** Reads and returns the left offset of the given node, if available; 0 otherwise. */
	    public final double getLeftOffset(Node2 v) {
	        // A node with a constraint entry has no borders. Without the border property the
	        // offset is 0.
	        if (constraints.get(v) != null)
	            return 0;
	        PropertyReader dpr = graph.getPropertyReader(LEFT_BORDER_KEY);
	        if (dpr != null)
	            return dpr.getDouble(v);
	        return 0;
	    }

	    /** Reads and returns the right offset of the given node, if available; 0 otherwise. */
	    public final double getRightOffset(Node2 v) {
	        if (constraints.get(v) != null)
	            return 0;
	        PropertyReader dpr = graph.getPropertyReader(RIGHT_BORDER_KEY);
	        if (dpr != null)
	            return dpr.getDouble(v);
	        return 0;
	    }

	    /** Reads and returns the top offset of the given node, if available; 0 otherwise. */
	    private double getTopOffset(Node2 v) {
	        if (constraints.get(v) != null)
	            return 0;
	        PropertyReader dpr = graph.getPropertyReader(TOP_BORDER_KEY);
	        if (dpr != null)
	            return dpr.getDouble(v);
	        return 0;
	    }

	    /** Reads and returns the bottom offset of the given node, if available; 0 otherwise. */
	    private double getBottomOffset(Node2 v) {
	        if (constraints.get(v) != null)
	            return 0;
	        PropertyReader dpr = graph.getPropertyReader(BOTTOM_BORDER_KEY);
	        if (dpr != null)
	            return dpr.getDouble(v);
	        return 0;
	    }
	    /** Returns half the width of the given node plus its left offset. */
	    public final double getLeftCenter(Node2 n) {
	        // For example, width 30 with left offset 4 gives 19.
	        return graph.getWidth(n) / 2d + getLeftOffset(n);
	    }
	    /** Returns half the width of the given node plus its right offset. */
	    public final double getRightCenter(Node2 n) {
	        return graph.getWidth(n) / 2d + getRightOffset(n);
	    }

	    private double getTopCenter(Node2 n) {
	        return graph.getHeight(n) / 2d + getTopOffset(n);
	    }

	    private double getBottomCenter(Node2 n) {
	        return graph.getHeight(n) / 2d + getBottomOffset(n);
	    }

	    /**
	     * Computes for each node the distance to its successor in the same
	     * layer, either from the given distances or from the spacing settings,
	     * and adds the right offset of the node and the left offset of its successor.
	     * @param sequences the nodes in their assigned layers as an array of NodeLists.
	     */
	    private void computeCoordinates(NodeList[] sequences)
	    {
	        // Builds positions. For every node that has a successor in its layer, it stores the
	        // distance to that successor. The last node of a layer gets no value from the loops
	        // below.
	        PropertyReader leftOffsetMap = graph.getPropertyReader(LEFT_BORDER_KEY);
	        PropertyReader rightOffsetMap = graph.getPropertyReader(RIGHT_BORDER_KEY);
	        PropertyReader fixedPositions = graph.getPropertyReader(NODE_DISTANCE_KEY);
	        positions = Containers.fromDoubles(new double[graph.nodes.count]);
	        // Without given distances, they come from the spacing settings and are then narrowed
	        // for edge chains that share an end.
	        if (fixedPositions == null)
	        {
	            LayoutParams params = new LayoutParams();
	            params.edgeSpacing = edgeSpacing;
	            params.nodeSpacing = nodeSpacing;
	            computeLayersSeparation(graph, positions, sequences, params);
	            adjustLayersSeparation(graph, constraints, positions, sequences);
	        }
	        else
	        {
	            //if we receive a set of given distances, we use that
	            for (NodeIterator it = graph.nodes.cursor(); it.ok(); it.next())
	            {
	                Node2 n = it.node();
	                positions.setDouble(n, fixedPositions.getDouble(n));
	            }
	        }
	        // Border offsets are added on top of the base distance, even when distances were
	        // given. They are read straight from the maps here, so unlike getLeftOffset they also
	        // apply to nodes that have constraint entries.
	        for (int i = 0; i < sequences.length; ++i)
	        {
	            for (NodeIterator it = sequences[i].nodes(); it.ok(); )
	            {
	                Node2 predecessor = it.node();
	                it.next();
	                if (it.ok())
	                {
	                    Node2 n = it.node();
	                    // For example, base 20, right offset 3 on the predecessor and left offset
	                    // 4 on the successor give 27.
	                    double y = positions.getDouble(predecessor);
	                    if (rightOffsetMap != null)
	                        y += rightOffsetMap.getDouble(predecessor);
	                    if (leftOffsetMap != null)
	                        y += leftOffsetMap.getDouble(n);
	                    positions.setDouble(predecessor, y);
	                }
	            }
	        }
	    }

	    private void computeLayersSeparation(final LayoutGraph pLayoutGraph,
	                                         final NodeMap pCoords,
	                                         final NodeList[] pNodeLayers,
	                                         final LayoutParams pParams) {
	        for (int i = 0; i < pNodeLayers.length; ++i)
	        {
	            for (NodeIterator it = pNodeLayers[i].nodes(); it.ok(); )
	            {
	                Node2 predecessor = it.node();
	                // spacing between each node and the next one in its layer
	                double endPredecessor = pLayoutGraph.getHeight(predecessor);
	                it.next();
	                if (it.ok())
	                {
	                    Node2 successor = it.node();
	                    double endSuccessor = pLayoutGraph.getHeight(successor);
	                    if (endSuccessor > 1D && endPredecessor > 1D)
	                        pCoords.setDouble(predecessor, pParams.nodeSpacing);
	                    else if (endSuccessor < 1D && endPredecessor < 1D)
	                        //	both are edge bends, so the edge spacing applies.
	                        pCoords.setDouble(predecessor, pParams.edgeSpacing);
	                    else if (endPredecessor < 1D
	                            && predecessor.degree() == 0)
	                        pCoords.setDouble(predecessor, 0.0);
	                    else if (endSuccessor < 1D && successor.degree() == 0)
	                        pCoords.setDouble(predecessor, 0.0);
	                    else
	                        pCoords.setDouble(predecessor, pParams.edgeSpacing);
	                }
	            }
	        }
	    }

	    //	Narrows the distance of adjacent thin nodes whose edge chains share an end node.
	    private void adjustLayersSeparation(final LayoutGraph pLayoutGraph,
	                                        final NodeMap pNodeSkipMap,
	                                        final NodeMap pCoords,
	                                        final NodeList[] pNodeLayers) {
	        // Both arrays are indexed by edge index, so every index must be below edges.count.
	        Edge[] firstIncomingEdge = new Edge[pLayoutGraph.edges.count];
	        Edge[] lastOutgoingEdge = new Edge[pLayoutGraph.edges.count];
	        for (NodeIterator nit = pLayoutGraph.nodes.cursor(); nit.ok(); nit.next())
	        {
	            Node2 n = nit.node();
	            if (pNodeSkipMap.get(n) == null)
	            {
	                // map every edge of a chain through skipped nodes to the chain's edge at n
	                for (Edge edge = n.firstIn; edge != null; edge = edge.nextIn)
	                {
	                    Edge lastSkippedEdge = edge;
	                    Node2 m = edge.source;
	                    // Each skipped node on the chain must have an incoming edge; firstInEdge
	                    // is followed without a null check.
	                    while (pNodeSkipMap.get(m) != null)
	                    {
	                        // Every edge of the chain maps to the chain's edge that ends at n.
	                        lastOutgoingEdge[lastSkippedEdge.index()] = edge;
	                        lastSkippedEdge = m.firstIn;
	                        m = lastSkippedEdge.source;
	                    }
	                }
	                for (Edge edge = n.firstOut; edge != null; edge = edge.nextOut)
	                {
	                    Edge lastSkippedEdge = edge;
	                    Node2 m = edge.target;
	                    // Likewise, each skipped node reached here must have an outgoing edge.
	                    while (pNodeSkipMap.get(m) != null)
	                    {
	                        // Every edge of the chain maps to the chain's edge that leaves n.
	                        firstIncomingEdge[lastSkippedEdge.index()] = edge;
	                        lastSkippedEdge = m.firstOut;
	                        m = lastSkippedEdge.target;
	                    }
	                }
	            }
	        }

	        for (int i = 0; i < pNodeLayers.length; ++i)
	        {
	            for (NodeIterator it = pNodeLayers[i].nodes(); it.ok(); )
	            {
	                Node2 predecessor = it.node();
	                double predecessorHalfwidth = pLayoutGraph.getWidth(predecessor);
	                it.next();
	                if (it.ok())
	                {
	                    Node2 successor = it.node();
	                    double sourceHalfwidth = pLayoutGraph.getWidth(successor);
	                    // Only pairs of neighbours that are both at most 1 wide are narrowed.
	                    if (sourceHalfwidth <= 1D && predecessorHalfwidth <= 1D)
	                    {
	                        int nodeDistanceToBeUsed = 0;
	                        if (successor.inDegree == 1
	                                && predecessor.inDegree == 1)
	                        {
	                            Edge predecessorInEdge = predecessor.firstIn;
	                            Edge successorInEdge = successor.firstIn;

	                            // The lookup is redirected only when both nodes are skipped. This
	                            // way chains are compared by the real node they start from.
	                            if (pNodeSkipMap.get(successor) != null
	                                    && pNodeSkipMap.get(predecessor) != null)
	                            {
	                                predecessorInEdge = firstIncomingEdge[predecessorInEdge.index()];
	                                successorInEdge = firstIncomingEdge[successorInEdge.index()];
	                            }
	                            if (predecessorInEdge.source == successorInEdge.source)
	                            {
	                                // For example, source points at x 10 and 40 with widths 1 and
	                                // 1 give 30 - 1 = 29. A current distance of 35 then drops to
	                                // 29, while 20 stays 20.
	                                double keyDistance = Math.abs(pLayoutGraph.getSourcePoint(predecessorInEdge).x - pLayoutGraph.getSourcePoint(successorInEdge).x);
	                                keyDistance -= 0.5
	                                        * (sourceHalfwidth + predecessorHalfwidth);
	                                if (pCoords.getDouble(predecessor) > keyDistance)
	                                {
	                                    pCoords.setDouble(predecessor, keyDistance);
	                                }
	                                // Records that the incoming side already matched a shared
	                                // source.
	                                nodeDistanceToBeUsed = 1;
	                            }
	                        }

	                        if (successor.outDegree == 1
	                                && predecessor.outDegree == 1)
	                        {
	                            Edge predecessorOutEdge = predecessor.firstOut;
	                            Edge successorOutEdge = successor.firstOut;
	                            if (pNodeSkipMap.get(successor) != null
	                                    && pNodeSkipMap.get(predecessor) != null)
	                            {
	                                predecessorOutEdge = lastOutgoingEdge[predecessorOutEdge.index()];
	                                successorOutEdge = lastOutgoingEdge[successorOutEdge.index()];
	                            }

	                            if (predecessorOutEdge.target == successorOutEdge.target)
	                            {
	                                double keyDistance = Math.abs(pLayoutGraph.getTargetPoint(predecessorOutEdge).x - pLayoutGraph.getTargetPoint(successorOutEdge).x);
	                                keyDistance = keyDistance - 0.5
	                                        * (sourceHalfwidth + predecessorHalfwidth);
	                                double distanceBetweenNodes = pCoords.getDouble(predecessor);
	                                // When the incoming side matched, the outgoing side may not
	                                // shrink the distance below its current value.
	                                if (nodeDistanceToBeUsed != 0)
	                                    keyDistance = Math.max(keyDistance, distanceBetweenNodes);
	                                if (keyDistance < distanceBetweenNodes)
	                                {
	                                    pCoords.setDouble(
	                                            predecessor, keyDistance);
	                                }
	                            }
	                        }
	                    }
	                }
	            }
	        }

	    }

	    /** Returns the distance computed for the given node to its successor in the layer. */
	    protected final double getPosition(Node2 v) {
	        // Only valid during arrange, and only for a node that has a successor in its layer.
	        return positions.getDouble(v);
	    }

	    protected NodeMap positions;
	    protected void clearPositions() {
	        positions = null;
	    }
}
