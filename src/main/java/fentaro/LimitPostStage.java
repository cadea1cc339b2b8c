/*
 * Post-processes a grid layout whose cells are int pairs stored per node under
 * GridCoreLayout.CELL_KEY. doLayout finds the column count and reads the present gaps and origin
 * from the node boxes. It then renumbers each cell to fit the limit and has
 * ScalingPlacer.placeCells move the nodes to the new cells. settings holds the limit; with the
 * default of Integer.MAX_VALUE nothing changes.
 */
package fentaro;

/**
 * Rewraps a cell grid (GridCoreLayout.CELL_KEY) that has more columns than the limit: the cells are
 * taken row by row and put into rows of at most limit columns, keeping the grid's origin and the
 * gaps between its columns and rows.
 */
public final class LimitPostStage implements Filter {

	static final class Settings {
		int limit = Integer.MAX_VALUE;

		void setLimit(final int limit) {
			this.limit = limit;
		}
	}

	final Settings settings = new Settings();

	@Override
	public boolean canLayout(final LayoutGraph graph) {
		return true;
	}

	@Override
	public void doLayout(final LayoutGraph graph) {
		final PropertyReader reader = graph.getReader(GridCoreLayout.CELL_KEY);
		// Nothing happens without a NodeMap of cells or with a limit below 1.
		if (!(reader instanceof NodeMap) || settings.limit < 1) {
			return;
		}
		final NodeMap cells = (NodeMap) reader;
		int columns = 0;
		double originX = Double.MAX_VALUE, originY = Double.MAX_VALUE;
		for (NodeCursor c = graph.nodes.cursor(); c.hasCurrent(); c.advance()) {
			// Element 0 of a cell is the column and element 1 is the row; nodes without a cell are
			// skipped here and later.
			final int[] cell = (int[]) cells.getValue(c.current());
			if (cell != null) {
				columns = Math.max(columns, cell[0] + 1);
			}
		}
		// A grid that is already narrow enough is left untouched.
		if (columns <= settings.limit) {
			return;
		}
		// the present gaps: between the boxes of columns 0 and 1, and of rows 0 and 1
		final double[] extent = new double[8];
		// Slot 4c holds the minimum x and slot 4c + 1 the maximum x of column c; slot 4r + 2 holds
		// the minimum y and slot 4r + 3 the maximum y of row r, for c and r of 0 or 1.
		extent[0] = extent[2] = extent[4] = extent[6] = Double.MAX_VALUE;
		extent[1] = extent[3] = extent[5] = extent[7] = -Double.MAX_VALUE;
		for (NodeCursor c = graph.nodes.cursor(); c.hasCurrent(); c.advance()) {
			final int[] cell = (int[]) cells.getValue(c.current());
			if (cell == null) {
				continue;
			}
			final Bounds4 b = graph.getNodeLayout(c.current());
			originX = Math.min(originX, b.getX());
			originY = Math.min(originY, b.getY());
			if (cell[0] <= 1) {
				extent[4 * cell[0]] = Math.min(extent[4 * cell[0]], b.getX());
				extent[4 * cell[0] + 1] = Math.max(extent[4 * cell[0] + 1], b.getX() + b.getWidth());
			}
			if (cell[1] <= 1) {
				extent[4 * cell[1] + 2] = Math.min(extent[4 * cell[1] + 2], b.getY());
				extent[4 * cell[1] + 3] = Math.max(extent[4 * cell[1] + 3], b.getY() + b.getHeight());
			}
		}
		final double gapX = Math.max(0, extent[4] - extent[1]);
		// When row 1 has no cell, its range is still empty and the row gap copies the column gap.
		final double gapY = extent[7] > extent[6] ? Math.max(0, extent[6] - extent[3]) : gapX;
		for (NodeCursor c = graph.nodes.cursor(); c.hasCurrent(); c.advance()) {
			final int[] cell = (int[]) cells.getValue(c.current());
			if (cell != null) {
				// Cells are numbered row by row and refilled with limit cells per row; for
				// example, with 5 columns and limit 2, column 3 of row 1 gives k = 8 and moves to
				// column 0 of row 4.
				final int k = cell[1] * columns + cell[0];
				cells.put(c.current(), new int[] {k % settings.limit, k / settings.limit});
			}
		}
		// The origin is the top left of the cell boxes before the move, so the grid keeps its
		// corner.
		ScalingPlacer.placeCells(graph, cells, 1, 1, gapX, gapY, originX, originY);
	}
}
