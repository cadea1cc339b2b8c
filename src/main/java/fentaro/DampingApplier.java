/*
 * Damps node masses: each node's mass is multiplied by one minus the cool-down factor stored under
 * COOL_DOWN_FACTOR_KEY, so mass 2 with factor 0.1 becomes 1.8; without that map nothing changes.
 */
package fentaro;

final class DampingApplier implements Updater {
    @Override
    public final void apply(final SolverContext ctx, final LayoutMetrics graph) {
        final LayoutGraph g = graph.graph;
        final PropertyReader factor = g.getReader( CoolDownModule.COOL_DOWN_FACTOR_KEY );
        if( factor == null )
            return;
        for( NodeIterator nodes = g.nodes.iterator(); nodes.hasNext(); ) {
            final Node2 n = nodes.nextNode();
            final Vertex2 v = graph.getVertexData( n );
            v.setMass( v.mass * ( 1 - factor.getDouble( n ) ) );
            nodes.advance();
        }
    }
}
