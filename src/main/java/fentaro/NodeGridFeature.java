/*
 * Layout stage that keeps a spatial grid of the graph's nodes while a layout runs. install
 * registers three stages on the layouter: setup builds the grid and its listeners, an initializer
 * refills it, and a final stage removes the listener and the data provider. The grid, cell size
 * and graph listener are package fields shared with those stage classes. Other code fetches the
 * grid by GRID_KEY through getGrid.
 */
package fentaro;

public class NodeGridFeature extends AbstractLayoutStage
{
    public static final Object GRID_KEY;
    WeightedCellGrid grid;
    /**
     * Side length used for both cell dimensions of the grid; 300 unless changed before setup runs.
     */
    int cellSize;
    /**
     * Kept so the cleanup stage can remove the same listener that setup added to the graph.
     */
    GridUpdateListener gridLayer;
    
    static {
        GRID_KEY = "NodeGridFeature.DP_KEY_NODE_GRID";
    }
    
    public NodeGridFeature() {
        this((byte)0);
    }
    
    private NodeGridFeature(final byte b) {
        this.cellSize = 300;
    }
    
    @Override
    public final void install(final OrganicLayouter organicLayouter) {
        super.install(organicLayouter);
        organicLayouter.addInitialStage(new GridSetupListener(this));
        organicLayouter.addInitializer(new GridRefreshListener(this));
        organicLayouter.addFinalStage(new GridCleanupListener(this));
    }
    
    public static WeightedCellGrid getGrid(final LayoutGraphView layoutGraphView) {
        // The grid is only reachable while setup's data provider is registered; before setup or
        // after cleanup the lookup finds nothing and an IllegalStateException is thrown. The
        // provider ignores its key, so null is passed.
        final PropertyReader provider = layoutGraphView.getGraph().getDataProvider(NodeGridFeature.GRID_KEY);
        if (provider == null) {
            throw new IllegalStateException("No DataProvider containing the grid found." + "Has the feature NodeGridFeature been added to the GenericOrganicLayouter?");
        }
        return (WeightedCellGrid)provider.getValue(null);
    }
    
    private static WeightedCellGrid getGrid(final LayoutGraph layoutGraph) {
        final PropertyReader provider = layoutGraph.getDataProvider(NodeGridFeature.GRID_KEY);
        if (provider == null) {
            throw new IllegalStateException("No DataProvider containing the grid found." + "Has the feature NodeGridFeature been added to the GenericOrganicLayouter?");
        }
        return (WeightedCellGrid)provider.getValue(null);
    }
}
