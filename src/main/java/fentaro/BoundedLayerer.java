package fentaro;

/**
 * <p>
 * BoundedLayerer arranges nodes so that they appear close to their
 * current location in the layout.
 * </p>
 */
public final class BoundedLayerer implements LayerMeasure, LayeringStrategy
{
	private double spacingFactor = 1.0;
	private double minimumWidth = 0d;
	private double maximumWidth = Double.MAX_VALUE;
	private double nodeWeight = 0d;

	private double getSpacingFactor()
	{
		return this.spacingFactor;
	}

	
	private void setSpacingFactor(final double pSpacingFactor)
	{
		if (pSpacingFactor < 0d)
			throw new IllegalArgumentException();
		this.spacingFactor = pSpacingFactor;
	}

	private double getMaximumWidth()
	{
		return this.maximumWidth;
	}

	
	public final void setMaximumWidth(final double pMaximumWidth)
	{
		if (pMaximumWidth < 0d)
			throw new IllegalArgumentException();
		this.maximumWidth = pMaximumWidth;
	}

	private double getMinimumWidth()
	{
		return this.minimumWidth;
	}

	
	private void setMinimumWidth(final double pMinimumWidth)
	{
		if (pMinimumWidth < 0d)
			throw new IllegalArgumentException();
		this.minimumWidth = pMinimumWidth;
	}

	/**
	 * Sets the length added on each side of a node's scaled height
	 * when its extent within a layer is computed.
	 */
	private void setNodeWeight(final double newWeight)
	{
		this.nodeWeight = newWeight;
	}

	/**
	 * Returns the length added on each side of a node's scaled height.
	 */
	private double getNodeWeight()
	{
		return this.nodeWeight;
	}

	@Override
	public final int measure(final LayoutGraph layoutGraph, final NodeMap pLayerIndices, final EdgeList pSelfLoops)
	{
		// An empty graph has zero layers. unassignedNodes[0] below needs at least one node.
		if (layoutGraph.nodes.isEmpty())
			return 0;

		final Node2[] unassignedNodes = layoutGraph.getNodeArray();
		
		// sort nodes according to increasing top positions
		Comparisons.sort(unassignedNodes, new PositionComparator2(this, layoutGraph));

		// assign all nodes to layers
		int currentLayer = 0;
		double currentBottomPosition = getBottomPosition(layoutGraph,
				unassignedNodes[0]);
		pLayerIndices.setInt(unassignedNodes[0], currentLayer);

		for (int i = 1; i < unassignedNodes.length; i++) {
			Node2 node = unassignedNodes[i];
			double topPosition = getTopPosition(layoutGraph, node);
			double bottomPosition = getBottomPosition(layoutGraph, node);

			// If we have space in our layer, use it (value is less
			// than current bottom position of objects in layer).
			// Otherwise we use a new layer.
			if (topPosition > currentBottomPosition)
			{
				// need to create a new layer
				++currentLayer;
				currentBottomPosition = bottomPosition;
			}
			else if (bottomPosition > currentBottomPosition)
			{
				// An overlapping node can extend the current layer downward.
				currentBottomPosition = bottomPosition;
			}

			pLayerIndices.setInt(node, currentLayer);
		}

		// Edges whose ends landed in the same layer are handed back through pSelfLoops.
		pSelfLoops.appendAll(LayeringUtils.sameLayerEdges(layoutGraph, pLayerIndices));
		// Layers are numbered 0 to currentLayer, so the count is one more.
		return currentLayer + 1;
	}

	/**
	 * Gets the y position of the top of a node.
	 * Calculations are done using doubles for maximum precision.
	 * @param pGraph the graph the node is in.
	 * @param pNode the node in question.
	 * @return double position from top for the node.
	 */
	protected final double getTopPosition(LayoutGraph pGraph, Node2 pNode)
	{
		final Bounds4 bounds = pGraph.getBounds((Object) pNode);
		// The effective height is clamped to the range from minimumWidth to maximumWidth and
		// centred on the node. If minimumWidth exceeds maximumWidth, minimumWidth wins. For
		// example, height 40, factor 0.5 and weight 5 give 30, so the top is at y + 5.
		final double effHeight = Math.max(this.minimumWidth, Math.min(this.maximumWidth, this.nodeWeight * 2d + bounds.getHeight() * this.spacingFactor));
		return bounds.getY() + 0.5 * (bounds.getHeight() - effHeight);
	}

	/**
	 * Gets the y position of the bottom of a node.
	 * Calculations are done using doubles for maximum precision.
	 * @param pGraph the graph the node is in.
	 * @param pNode the node in question.
	 * @return double position from top for the node.
	 */
	private double getBottomPosition(LayoutGraph pGraph, Node2 pNode)
	{
		final Bounds4 bounds = pGraph.getBounds((Object) pNode);
		final double effHeight = Math.max(this.minimumWidth, Math.min(this.maximumWidth, this.nodeWeight * 2d + bounds.getHeight() * this.spacingFactor));
		// Uses the same effective height as getTopPosition, so for the example above the bottom is
		// at y + 35.
		return bounds.getY() + 0.5 * (bounds.getHeight() + effHeight);
	}

	@Override
	public final void apply(LayoutGraph graph, LayerList layerList, EdgeVertexMapper edgeToVertexMapping)
	{
		LayeringPhase phase = new LayeringPhase(this);
		phase.apply(graph, layerList, edgeToVertexMapping);
	}
}
