/*
 * Shifts nodes vertically after another LayoutStep2 has placed them, so that every node's
 * alignment point in a layer lies on one shared horizontal line. layout runs the wrapped step
 * first. It then scans each layer once to find how far nodes reach above and below their alignment
 * points, and recenters them in a second pass. The spacing and constraint setters only forward to
 * the wrapped step, which keeps those settings.
 */
package fentaro;

/**
 * Moves the nodes of each layer so that their alignment points line up.
 * @see #alignmentPointKey
 */
public final class AlignmentPositioner
        implements
            LayoutStep2
{
	/**
	 * Computes the initial placement; set once in the constructor and never null.
	 */
	private LayoutStep2 delegate;
	
    /**
     * Data key for the offset of a node's alignment point from its center,
     * stored as double values.
     */
    public  static final Object alignmentPointKey =
            "y.layout.hierarchic.AlignmentDrawer.NODE_ALIGNMENT_POINT_DPKEY";

    public AlignmentPositioner( LayoutStep2 delegate )
    {
        // Rejecting null here lets layout and the setters call the delegate without checks.
        if( delegate == null )
            throw new NullPointerException();
        this.delegate = delegate;
    }

    /**
     * Same two-pass alignment as layout, applied to already placed layers without running the
     * delegate.
     */
    private static void alignNodes( LayoutGraph graph, NodeList[] layers )
    {
        double yOffset = 0;
        for( int i = 0; i < layers.length; i++ )
        {
            NodeIterator nodeIt = layers[i].nodes();
            double maxAboveAlignPoint = 0;
            double maxBelowAlignPoint = 0;
            double minY = Double.MAX_VALUE;
            double maxY = -1.7976931348623157E308;
            for( nodeIt.toFirst(); nodeIt.ok(); nodeIt.next() )
            {
                Node2 node = nodeIt.node();
                Bounds4 bounds = graph.getBounds( (Object) node );
                minY = Math.min( minY, bounds.getY() );
                maxY = Math.max( maxY, bounds.getY() + bounds.getHeight() );
                double alignmentPoint = getAlignmentOffset( node );
                maxAboveAlignPoint = Math.max( maxAboveAlignPoint, bounds.getHeight() * 0.5
                        + alignmentPoint );
                maxBelowAlignPoint = Math.max( maxBelowAlignPoint, bounds.getHeight() * 0.5
                        - alignmentPoint );
            }
            double relativeAlignPoint = maxAboveAlignPoint + maxBelowAlignPoint;
            double absoluteAlignPoint = minY + yOffset + maxAboveAlignPoint;
            nodeIt.toFirst();
            while( nodeIt.ok() )
            {
                Node2 node = nodeIt.node();
                double alignmentPoint = getAlignmentOffset( node );
                graph.setCenter( node, graph.getCenterX( node ), absoluteAlignPoint
                        - alignmentPoint );
                nodeIt.next();
            }
            yOffset += ( relativeAlignPoint - ( maxY - minY ) );
        }
    }

    private static final double getAlignmentOffset( Node2 n )
    {
        // Reads from the registry of the node's own graph; without a registered reader the offset
        // is 0, so the alignment point is the node center.
        PropertyReader vap = n.graph.getPropertyReader( alignmentPointKey );
        if( vap == null )
            return 0.0d;
        else
            return vap.getDouble( n );
    }

    @Override
    public final void layout( LayoutGraph graph, NodeList[] layers, PropertyReader dp )
    {
        // The delegate must run first, because the alignment reads the bounds it produced; only y
        // changes, and x centers are kept.
        delegate.layout( graph, layers, dp );
        double yOffset = 0;
        for( int i = 0; i < layers.length; i++ )
        {
            NodeIterator nodeIt = layers[i].nodes();
            double maxAboveAlignPoint = 0;
            double maxBelowAlignPoint = 0;
            double minY = Double.MAX_VALUE;
            double maxY = -1.7976931348623157E308;
            for( nodeIt.toFirst(); nodeIt.ok(); nodeIt.next() )
            {
                Node2 node = nodeIt.node();
                Bounds4 bounds = graph.getBounds( (Object) node );
                minY = Math.min( minY, bounds.getY() );
                maxY = Math.max( maxY, bounds.getY() + bounds.getHeight() );
                double alignmentPoint = getAlignmentOffset( node );
                // Reach above and below the alignment point (center plus offset), floored at 0 by
                // the start values; heights 20 and 40 with offsets 0 and 5 give above
                // max(10,25)=25 and below max(10,15)=15.
                maxAboveAlignPoint = Math.max( maxAboveAlignPoint, bounds.getHeight() * 0.5
                        + alignmentPoint );
                maxBelowAlignPoint = Math.max( maxBelowAlignPoint, bounds.getHeight() * 0.5
                        - alignmentPoint );
            }
            double relativeAlignPoint = maxAboveAlignPoint + maxBelowAlignPoint;
            // With both example nodes at y 0, the shared line lies at 25, so the centers become 25
            // and 20.
            double absoluteAlignPoint = minY + yOffset + maxAboveAlignPoint;
            nodeIt.toFirst();
            while( nodeIt.ok() )
            {
                Node2 node = nodeIt.node();
                double alignmentPoint = getAlignmentOffset( node );
                graph.setCenter( node, graph.getCenterX( node ), absoluteAlignPoint
                        - alignmentPoint );
                nodeIt.next();
            }
            // Carries into later layers how much taller this layer became than its original span;
            // the example adds 40-40=0.
            yOffset += ( relativeAlignPoint - ( maxY - minY ) );
        }
    }

	@Override
	public final void setConstraints(NodeMap pConstraints)
	{
		delegate.setConstraints(pConstraints);
	}

	@Override
	public final void setEdgeSpacing(double pEdgeSpacing)
	{
		delegate.setEdgeSpacing(pEdgeSpacing);
	}

	@Override
	public final void setLayerSpacing(double pLayerSpacing)
	{
		delegate.setLayerSpacing(pLayerSpacing);
	}

	@Override
	public final void setOffset(double pOffset)
	{
		delegate.setOffset(pOffset);
	}

	@Override
	public final void setNodeSpacing(double pNodeSpacing)
	{
		delegate.setNodeSpacing(pNodeSpacing);
	}
}
