/*
 * Turns the integer grid cells of a core layout into coordinates. doLayout derives one gap per
 * axis from the mean node size, and placeCells works in three passes: it sizes the columns and
 * rows, sums them into left and top edges, then centres each node. Nodes without a cell are left
 * where they are.
 */
package fentaro;

/**
 * Places the grid cells a core layout gave the nodes (GridCoreLayout.CELL_KEY): every column is as
 * wide as its widest node, every row as high as its highest node, both times the scale, and
 * between them lies a gap of the mean node width (height), kept between the minimal and maximal
 * distance. Each node is centered in its cell.
 */
public final class ScalingPlacer implements Filter {

	/**
	 * Defaults are scale 1, no lower gap limit and no upper one.
	 */
	static final class Settings {
		double scaleX = 1;
		double scaleY = 1;
		double minDistance;
		double maxDistance = Double.MAX_VALUE;

		void setScale(final double scaleX, final double scaleY) {
			this.scaleX = scaleX;
			this.scaleY = scaleY;
		}
	}

	final Settings settings = new Settings();

	@Override
	public boolean canLayout(final LayoutGraph graph) {
		return true;
	}

	@Override
	public void doLayout(final LayoutGraph graph) {
		final PropertyReader cells = graph.getReader(GridCoreLayout.CELL_KEY);
		if (cells == null) {
			return;
		}
		double width = 0, height = 0;
		int count = 0;
		for (NodeCursor c = graph.nodes.cursor(); c.hasCurrent(); c.advance()) {
			if (cells.getValue(c.current()) != null) {
				width += graph.getWidth(c.current());
				height += graph.getHeight(c.current());
				count++;
			}
		}
		// With no node in a cell there is no mean size and nothing to place.
		if (count == 0) {
			return;
		}
		// Example: cell nodes 20, 40 and 60 wide give a mean of 40, and with minDistance 10 and
		// maxDistance 30 the gap is 30. If minDistance exceeds maxDistance, minDistance wins.
		final double gapX = Math.max(settings.minDistance, Math.min(settings.maxDistance, width / count));
		final double gapY = Math.max(settings.minDistance, Math.min(settings.maxDistance, height / count));
		placeCells(graph, cells, settings.scaleX, settings.scaleY, gapX, gapY, 0, 0);
	}

	/**
	 * Centers every node that has a cell in it: columns and rows as big as their biggest node times
	 * the scale, the given gaps between them, the first cell at the given origin.
	 */
	static void placeCells(final LayoutGraph graph, final PropertyReader cells, final double scaleX, final double scaleY,
			final double gapX, final double gapY, final double originX, final double originY) {
		// A cell is {column, row}, and the largest index plus 1 sets the grid size, so a column no
		// node uses keeps width 0 but still adds a gap.
		int columns = 0, rows = 0;
		for (NodeCursor c = graph.nodes.cursor(); c.hasCurrent(); c.advance()) {
			final int[] cell = (int[]) cells.getValue(c.current());
			if (cell != null) {
				columns = Math.max(columns, cell[0] + 1);
				rows = Math.max(rows, cell[1] + 1);
			}
		}
		final double[] widths = new double[columns];
		final double[] heights = new double[rows];
		for (NodeCursor c = graph.nodes.cursor(); c.hasCurrent(); c.advance()) {
			final int[] cell = (int[]) cells.getValue(c.current());
			if (cell != null) {
				widths[cell[0]] = Math.max(widths[cell[0]], graph.getWidth(c.current()) * scaleX);
				heights[cell[1]] = Math.max(heights[cell[1]], graph.getHeight(c.current()) * scaleY);
			}
		}
		final double[] lefts = new double[columns];
		for (int j = 0; j < columns; j++) {
			// Example: widths 30 and 50 with gap 10 and origin 0 give lefts 0 and 40, so a node in
			// column 1 is centred at x = 65.
			lefts[j] = j == 0 ? originX : lefts[j - 1] + widths[j - 1] + gapX;
		}
		final double[] tops = new double[rows];
		for (int j = 0; j < rows; j++) {
			tops[j] = j == 0 ? originY : tops[j - 1] + heights[j - 1] + gapY;
		}
		for (NodeCursor c = graph.nodes.cursor(); c.hasCurrent(); c.advance()) {
			final int[] cell = (int[]) cells.getValue(c.current());
			if (cell != null) {
				graph.setCenter(c.current(), lefts[cell[0]] + widths[cell[0]] / 2, tops[cell[1]] + heights[cell[1]] / 2);
			}
		}
	}
}
