/*
 * Computes a cool-down factor for each node and stores it in a node map under
 * COOL_DOWN_FACTOR_KEY, where DampingApplier reads it. Nodes are grouped by
 * BiconnectedUtil.partition, and each node gets 0.1 divided by its group's size. The owner's
 * coolDownFactor is used instead when that quotient is below it or when the group has more than 32
 * nodes.
 */
package fentaro;

final class ForceScaler implements Updater {
    private double factor;
    final CoolDownModule owner;

    ForceScaler( CoolDownModule owner ) {
        this.owner = owner;
        factor = 0.1d;
    }

    @Override
    public final void apply( final SolverContext ctx, final LayoutMetrics graph ) {
        if( owner.coolDownFactor == 0 ) {
            // no cool-down: skip allocating a node map
            return;
        }
        final LayoutGraph g = graph.graph;
        final NodeMap map = g.createNodeMap();
        g.setValue( CoolDownModule.COOL_DOWN_FACTOR_KEY, map );

        final NodeList[] biConnected = BiconnectedUtil.partition( g );
        for( int i = 0; i < biConnected.length; i++ ) {
            final NodeList nodeList = biConnected[i];
            for( NodeIterator nodeIterator = nodeList.iterator(); nodeIterator.hasNext(); ) {
                final Node2 n = nodeIterator.nextNode();
                final int size = nodeList.size();
                // Here factor still means the field, 0.1; the local declared on the next line
                // shadows it only after this point. Example: coolDownFactor 0.001 and size 4 give
                // 0.025, while size 40 gives 0.001.
                final double div = factor / size;
                double factor;
                if( div < owner.coolDownFactor || size > 32 ) {
                    factor = owner.coolDownFactor;
                } else {
                    factor = div;
                }
                System.out.println( "returning factor " + factor );
                map.setValue( n, factor );
                nodeIterator.advance();
            }
        }
    }

    private double scaleFor( final int count ) {
        final double div = factor / count;
        double factor;
        if( div < owner.coolDownFactor || count > 32 ) {
            factor = this.owner.coolDownFactor;
        } else {
            factor = div;
        }
        System.out.println( "returning factor " + factor );
        return factor;
    }
}
