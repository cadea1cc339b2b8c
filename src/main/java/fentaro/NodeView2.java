package fentaro;

/**
 * Per-side view of a node: for each side index it gives spacing chains, a weight, coordinates and
 * a degree, along with the node's port list.
 */
interface NodeView2 {	
	
	SpacingChain getSourceAt(int side);
	SpacingChain getTargetAt(int side);
	SpacingChain getBendAt(int side);
	
	double getWeightAt(int side);
	
	double getXAt(int side);
	double getYAt(int side);
	
	int getDegreeAt(int side);
	
	EdgeList getPorts();
	ListNode2 getFirstEdge();
	
	void addPort(Edge port);
}
