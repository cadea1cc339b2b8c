/*
 * Places each node by the center of its bounds into a single weighted cell, together with a weight
 * read from the supplied function. The grid only creates weighted cells, which is what lets the
 * lookup cast. Removal asks the function again, so it must return the same weight as at insertion
 * for the weight sums to cancel.
 */
package fentaro;

public final class WeightedCellGrid
		extends CellGrid {
	private WeightFunction weightFunction;

	public WeightedCellGrid(double cellWidth, double cellHeight, WeightFunction weightFunction) {
		super(cellWidth, cellHeight);
		this.weightFunction = weightFunction;
	}

	@Override
	public final void addNode(Node2 node, Bounds4 bounds) {
		double centerX = bounds.getX() + bounds.getWidth() / 2;
		double centerY = bounds.getY() + bounds.getHeight() / 2;
		addNodeAt(node, centerX, centerY, weightFunction.getWeight(node));
	}

	@Override
	public final void removeNode(Node2 node, Bounds4 bounds) {
		double centerX = bounds.getX() + bounds.getWidth() / 2;
		double centerY = bounds.getY() + bounds.getHeight() / 2;
		removeNodeAt(node, centerX, centerY, weightFunction.getWeight(node));
	}

	private void addNodeAt(Node2 node, double centerX, double centerY) {
		addNodeAt(node, centerX, centerY, weightFunction.getWeight(node));
	}

	/**
	 * Entry point for callers that already know the center and weight, bypassing the bounds and
	 * the weight function.
	 */
	public final void addNodeAt(Node2 node, double centerX, double centerY, double weight) {
		getWeightedCell(centerX, centerY).addNode(node, centerX, centerY, weight);
	}

	private void removeNodeAt(Node2 node, double centerX, double centerY) {
		removeNodeAt(node, centerX, centerY, weightFunction.getWeight(node));
	}

	public final void removeNodeAt(Node2 node, double centerX, double centerY, double weight) {
		getWeightedCell(centerX, centerY).removeNode(node, centerX, centerY, weight);
	}

	private WeightedAggregateCell getWeightedCell(double centerX, double centerY) {
		return (WeightedAggregateCell) getCell(centerX, centerY);
	}

	@Override
	protected final SpatialCell createCell(double x, double y) {
		return new WeightedAggregateCell(x, y, cellWidth, cellHeight);
	}
}
