/*
 * Grid that reduces each node to the middle of its bounds and files it in the one aggregate cell
 * containing that point, growing the grid on demand.
 */
package fentaro;

public final class AggregateCellGrid
		extends CellGrid {
	private AggregateCellGrid(double cellWidth, double cellHeight) {
		super(cellWidth, cellHeight);
	}

	@Override
	public final void addNode(Node2 node, Bounds4 bounds) {
		// The center is the corner plus half the size, e.g. x 10 and width 6 give 13.
		double centerX = bounds.getX() + bounds.getWidth() / 2;
		double centerY = bounds.getY() + bounds.getHeight() / 2;
		getAggregateCell(centerX, centerY).addNode(node, centerX, centerY);
	}

	@Override
	public final void removeNode(Node2 node, Bounds4 bounds) {
		// Removal recomputes the center from the bounds, so it only finds the insertion cell and
		// cancels the sums when the bounds are unchanged.
		double centerX = bounds.getX() + bounds.getWidth() / 2;
		double centerY = bounds.getY() + bounds.getHeight() / 2;
		getAggregateCell(centerX, centerY).removeNode(node, centerX, centerY);
	}

	private void addNodeAt(Node2 node, double centerX, double centerY) {
		getAggregateCell(centerX, centerY).addNode(node, centerX, centerY);
	}

	private void removeNodeAt(Node2 node, double centerX, double centerY) {
		getAggregateCell(centerX, centerY).removeNode(node, centerX, centerY);
	}

	private AggregateCell getAggregateCell(double centerX, double centerY) {
		return (AggregateCell) getCell(centerX, centerY);
	}

	/**
	 * Every cell this grid creates is an AggregateCell, which is what lets getAggregateCell cast.
	 */
	@Override
	protected final SpatialCell createCell(double x, double y) {
		return new AggregateCell(x, y, cellWidth, cellHeight);
	}
}
