package fentaro;

public interface LayoutAlgorithm2 {
	/**
	 * layout changes the underlying graph structure.
	 */
	void layout(Flags2 graph);
	/**
	 * The result is only meaningful after layout has run.
	 */
	EdgeList getPlanarEdges();
}
