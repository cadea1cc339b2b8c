/*
 * Initializer that rebuilds the shared grid by clearing it and re-adding every node of the graph.
 * It does nothing while no grid has been created.
 */
package fentaro;

final class GridRefreshListener implements Updater
{
    final NodeGridFeature feature;
    
    GridRefreshListener(final NodeGridFeature feature) {
        this.feature = feature;
    }
    
    @Override
    public final void apply(final SolverContext solverContext, final LayoutMetrics layoutMetrics) {
        if (this.feature.grid == null) {
            return;
        }
        this.feature.grid.clear();
        this.feature.grid.addAllNodes(layoutMetrics.graph);
    }
}
