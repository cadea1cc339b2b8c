/*
 * Extends the aggregate cell with a third running statistic, the node weight, kept as a sum and a
 * sum of squares beside the x and y sums. Only the four-argument add and remove are usable; the
 * inherited three-argument ones throw, so the weight sums stay in step with the node list.
 */
package fentaro;

public final class WeightedAggregateCell
		extends AggregateCell {
	private int sumZ;
	private long sumZSquared;

	public WeightedAggregateCell(double x, double y, double width, double height) {
		super(x, y, width, height);
	}

	public final double getDeviationZ() {
		return Statistics.standardDeviation(nodes.size(), sumZ, sumZSquared);
	}

	public final double getMeanZ() {
		if (nodes.size() == 0) {
			return 0;
		}
		// Unlike the x and y means, this one is not clamped into the cell and is 0 for an empty
		// cell.
		return (double) (sumZ) / nodes.size();
	}

	public final void addNode(Node2 node, double centerX, double centerY, double weight) {
		// NaN inputs are rejected before anything changes, so a failed call leaves the node list
		// and all sums untouched.
		if(Double.isNaN(centerX)){
			throw new IllegalArgumentException("x is NaN");
		}
		if(Double.isNaN(centerY)){
			throw new IllegalArgumentException("y is NaN");
		}
		if(Double.isNaN(weight)){
			throw new IllegalArgumentException("z is NaN");
		}
		super.addNode(node, centerX, centerY);
		sumZ += weight;
		sumZSquared += weight * weight;
	}

	public final void removeNode(Node2 node, double centerX, double centerY, double weight) {
		if(Double.isNaN(centerX)){
			throw new IllegalArgumentException("x is NaN");
		}
		if(Double.isNaN(centerY)){
			throw new IllegalArgumentException("y is NaN");
		}
		if(Double.isNaN(weight)){
			throw new IllegalArgumentException("z is NaN");
		}
		super.removeNode(node, centerX, centerY);
		sumZ -= weight;
		sumZSquared -= weight * weight;
	}

	@Override
	public final void addNode(Node2 node, double centerX, double centerY) {
		throw new IllegalStateException("Please call addNode(Node,double,double,double) instead");
	}

	@Override
	public final void removeNode(Node2 node, double centerX, double centerY) {
		throw new IllegalStateException("Please call removeNode(Node,double,double,double) instead");
	}
}
