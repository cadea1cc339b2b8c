/*
 * Gives each movable node a grid footprint based on its margins, centres the node on that
 * footprint, and answers NodeSizeModel queries from it. init must run before the other methods,
 * because it fills the node map that getWidthInCells and getHeightInCells read and that release
 * disposes.
 */
package fentaro;

final class GridPlacement
        implements NodeSizeModel {
    private AnalysisContext context;
    private NodeMap nodeCells;
    /**
     * Side length of one cell in layout units, used to turn a cell count into a centre coordinate.
     */
    private int cellSize;

    public GridPlacement(int si) {
        this.cellSize = si;
    }

    @Override
    public final void init(AnalysisContext context) {
        DebugLog.log(this, "Big Node Model !");
        this.context = context;
        LayoutGraph layout = (LayoutGraph)context.graph.getGraph();
        this.nodeCells = context.graph.getGraph().createNodeMap();
        NodeCursor nodeCursor = context.graph.getGraph().nodes.cursor();
        while (nodeCursor.ok()) {
            Node2 node;
            if (context.isMovable(node = nodeCursor.current())) {
                int[] margins = context.getMargins(node);
                GridCell cell;
                // Margins of at most 1 on every side give a 0 by 0 cell. Otherwise rows is the
                // larger of margins[1] and margins[3], and columns the larger of margins[0] and
                // margins[2], each reduced by one when positive. Example: margins {3, 1, 2, 5}
                // give columns 2 and rows 4.
                if (margins[0] <= 1 && margins[1] <= 1 && margins[2] <= 1 && margins[3] <= 1) {
                    cell = new GridCell(0, 0);
                } else {
                    int rows = margins[1] > margins[3] ? margins[1] : margins[3];
                    int columns = margins[0] > margins[2] ? margins[0] : margins[2];
                    if (rows > 0) {
                        rows--;
                    }
                    if (columns > 0) {
                        columns--;
                    }
                    cell = new GridCell(columns, rows);
                }
                this.nodeCells.put(node, cell);
                // The centre sits half a cell past the cell extent, so a width of 2 with cellSize
                // 10 gives x = 25.
                layout.setCenter(node, cell.width * this.cellSize + this.cellSize / 2, cell.height * this.cellSize + this.cellSize / 2);
            }
            nodeCursor.next();
        }
    }

    @Override
    public final boolean isFixedSize() {
        return false;
    }

    @Override
    public final boolean isMovable(Node2 node) {
        return this.context.isMovable(node);
    }

    /**
     * Only movable nodes get an entry in init.
     */
    @Override
    public final int getWidthInCells(Node2 node) {
        return ((GridCell)this.nodeCells.get(node)).width;
    }

    @Override
    public final int getHeightInCells(Node2 node) {
        return ((GridCell)this.nodeCells.get(node)).height;
    }

    @Override
    public final boolean isFixedNode(Node2 node) {
        return !this.isMovable(node);
    }

    @Override
    public final double getScale() {
        return 1.0;
    }

    @Override
    public final int getStep() {
        return 1;
    }

    @Override
    public final boolean isAligned() {
        return false;
    }

    @Override
    public final int getOffsetX(Node2 node) {
        return 0;
    }

    @Override
    public final int getOffsetY(Node2 node) {
        return 0;
    }

    @Override
    public final void release() {
        this.context.graph.getGraph().disposeNodeMap(this.nodeCells);
    }
}
