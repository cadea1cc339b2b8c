/*
 * Keeps the nodes placed in one grid cell, plus running sums of their integer-truncated center
 * coordinates and of their squares, so means and deviations never need to revisit the nodes. Nodes
 * must enter and leave through the overloads that take the center; the inherited single-argument
 * ones throw, which keeps the sums in step with the node list.
 */
package fentaro;

public class AggregateCell
		extends SpatialCell {

	private int sumX;
	private long sumXSquared;
	private int sumY;
	private long sumYSquared;

	public AggregateCell(double x, double y, double width, double height) {
		super(x, y, width, height);
	}

	@Override
	public final void addNode(Node2 node) {
		throw new IllegalStateException("Please call addNode(Node,double,double) instead");
	}

	public void addNode(Node2 node, double centerX, double centerY) {
		nodes.add(node);
		// The cast truncates toward zero, so a center at 3.7 adds 3 to the sum and 9 to the sum of
		// squares.
		sumX += (int) centerX;
		sumXSquared += (int) centerX * (int) centerX;
		sumY += (int) centerY;
		sumYSquared += (int) centerY * (int) centerY;
	}

	/**
	 * The center passed here must match the one given at insertion, or the sums no longer cancel.
	 */
	public void removeNode(Node2 node, double centerX, double centerY) {
		nodes.remove(node);
		sumX -= (int) centerX;
		sumXSquared -= (int) centerX * (int) centerX;
		sumY -= (int) centerY;
		sumYSquared -= (int) centerY * (int) centerY;
	}

	@Override
	public final void removeNode(Node2 node) {
		throw new IllegalStateException("Please call removeNode(Node,double,double) instead");
	}

	public final double getMeanX() {
		// An empty cell reports its own center; otherwise the mean is clamped into the cell, e.g.
		// center 10, width 20 and a lone node at 25 give 20.
		if (nodes.size() == 0) {
			return x;
		}
		double mean = (double) (sumX) / nodes.size();
		if (mean < getMinX()) {
			return getMinX();
		}
		if (mean > getMaxX()) {
			return getMaxX();
		}
		return mean;
	}

	public final double getMeanY() {
		if (nodes.size() == 0) {
			return y;
		}
		double mean = (double) (sumY) / nodes.size();
		if (mean < getMinY()) {
			return getMinY();
		}
		if (mean > getMaxY()) {
			return getMaxY();
		}
		return mean;
	}

	private double getDeviationX() {
		return Statistics.standardDeviation(nodes.size(), sumX, sumXSquared);
	}

	private double getDeviationY() {
		return Statistics.standardDeviation(nodes.size(), sumY, sumYSquared);
	}
}
