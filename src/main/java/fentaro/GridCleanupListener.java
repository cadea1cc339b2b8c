/*
 * Final stage that detaches the grid's graph listener and removes the grid data provider from the
 * graph, undoing what GridSetupListener registered.
 */
package fentaro;

final class GridCleanupListener implements Updater
{
    final NodeGridFeature feature;
    
    GridCleanupListener(final NodeGridFeature feature) {
        this.feature = feature;
    }
    
    @Override
    public final void apply(final SolverContext solverContext, final LayoutMetrics layoutMetrics) {
        layoutMetrics.graph.removeGraphListener(this.feature.gridLayer);
        layoutMetrics.graph.removeDataProvider(NodeGridFeature.GRID_KEY);
    }
}
