/*
 * Initial stage that creates the feature's grid with square cells of cellSize and fills it with
 * all graph nodes. It then registers a graph listener that updates the grid, a data provider under
 * GRID_KEY that returns it, and a move listener that relocates nodes inside it. The grid is
 * assigned first because all three read feature.grid.
 */
package fentaro;

final class GridSetupListener implements Updater
{
    final NodeGridFeature feature;
    
    GridSetupListener(final NodeGridFeature feature) {
        this.feature = feature;
    }
    
    @Override
    public final void apply(final SolverContext solverContext, final LayoutMetrics layoutMetrics) {
        this.feature.grid = new WeightedCellGrid(this.feature.cellSize, this.feature.cellSize, new NodeWeightProvider(this, layoutMetrics));
        this.feature.grid.addAllNodes(layoutMetrics.graph);
        this.feature.gridLayer = new GridUpdateListener(this.feature.grid);
        layoutMetrics.graph.addGraphListener(this.feature.gridLayer);
        layoutMetrics.graph.addDataProvider(NodeGridFeature.GRID_KEY, new GridSupplier(this));
        final NodeMovedListener nodeMovedListener = new NodeMovedListener(this);
        layoutMetrics.listeners.add(nodeMovedListener);
    }
}
