/*
 * Assigns default lengths to edges: each edge whose length is 0 or 50 gets the positive int mapped
 * to it under OrganicLayouter.LAYOUT_KEY, or else the layouter's minimumDistance.
 */
package fentaro;

final class EdgeDefaultsApplier implements Updater {
    private OrganicLayouter layouter;

    EdgeDefaultsApplier( final OrganicLayouter layouter ) {
        this.layouter = layouter;
    }

    @Override
    public final void apply( final SolverContext ctx, final LayoutMetrics graph ) {
        final PropertyReader edgeLengths = graph.graph.getReader( OrganicLayouter.LAYOUT_KEY );
        for( EdgeCursor ec = graph.graph.edges.cursor(); ec.valid(); ec.advance() ) {
            final Edge e = ec.current();
            final Link v = (Link) graph.getEdgeLayout( e );
            // only edges whose length is unset (0) or 50 get a new length
            if( v.length == 0d || v.length == 50d ) {
                double length = this.layouter.minimumDistance;
                final int mappedLength;
                // A missing reader or a mapped value of 0 or less keeps minimumDistance; a mapped
                // 120 gives length 120.0.
                if( edgeLengths != null && ( mappedLength = edgeLengths.getInt( e ) ) > 0 ) {
                    length = mappedLength;
                }
                v.length = length;
            }
        }
    }
}
