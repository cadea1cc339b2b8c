/*
 * Mutable holder for node and edge lists with their counts, two point sets, x and y weights and
 * three label-layout arrays.
 */
package fentaro;

import java.util.List;

final class LayoutState {
	private static final EdgeLabelLayout[] EMPTY_ARRAY = new EdgeLabelLayout[0];
	public List nodes;
	public List edges;
	public PointResult leftSet;
	public PointResult rightSet;
	public int nodeCount;
	public int edgeCount;
	public double weightX = 0.0D;
	public double weightY = 0.0D;
	public EdgeLabelLayout[] innerNodes;
	public EdgeLabelLayout[] outerNodes;
	public EdgeLabelLayout[] innerEdges;
	LayoutState() {
		this.leftSet = new PointResult();
		this.rightSet = new PointResult();
		// All three arrays share one empty array, so they start non-null with length 0.
		this.innerNodes = this.outerNodes = this.innerEdges = EMPTY_ARRAY;
	}
}
