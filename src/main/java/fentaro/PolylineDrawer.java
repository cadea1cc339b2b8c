/*
 * Places the nodes of a layered graph horizontally so that edges run as straight as possible.
 * arrange copies the rows into layers and records each node's column. getLayerSpacing centres each
 * row and stacks the rows vertically. sweep then alternates downward and upward passes that move
 * blocks of nodes toward the mean x of their neighbours in the adjacent layer. iterateRefinement
 * finally nudges single nodes toward the mean of all their neighbours. The arrays indexed by node
 * index are shared by every phase, so they must be allocated in arrange before the other phases
 * run.
 */
package fentaro;

public final class PolylineDrawer extends AbstractNodePlacer {

	/**
	 * Desired horizontal move per node index, filled by a sweep pass before its blocks are formed
	 * and read by NodeBlock.averagePosition.
	 */
	double[] offsets;
	/**
	 * Maps a node index to its current block for the layer being swept; it is rebuilt by
	 * createBlocks and updated on each merge.
	 */
	NodeBlock[] blockOf;
	/**
	 * Column of each node in its layer; the neighbours of a node are found at layers[i][pos-1] and
	 * layers[i][pos+1].
	 */
	int[] positionInLayer;
	/** Impulse strength */
	int[] strength;
	/**
	 * Shift applied to each node in the previous adjustPositions call, used to detect a change of
	 * direction.
	 */
	double[] lastShift;
	int budget;
	int passCount;
	double damping;
	int maxRounds = 5;
	int iterationCount = 10;
	Node2[][] layers;
	LinkedNodeList blocks;

	static final boolean verbose = false;

	@Override
	protected final void arrange(NodeList[] rows, PropertyReader props) {

		DebugLog.log(this, "Polyline Drawer");

		//---------------------------------------
		//Initialize Layers
		layers = new Node2[rows.length][];
		// Every node index must lie below graph.nodeCount(), because all these arrays are indexed
		// by node.index().
		positionInLayer = new int[graph.nodeCount()];

		offsets = new double[graph.nodeCount()];
		blockOf = new NodeBlock[graph.nodeCount()];
		lastShift = new double[graph.nodeCount()];
		strength = new int[graph.nodeCount()];

		// Copy the rows to the internal layer structure...
		for (int i = 0; i < rows.length; i++) {
			LinkedNodeList row = rows[i];
			Node2[] rowNodes = layers[i] = new Node2[row.size()];

			int j = 0;
			for (ListCursor cursor = row.cursor(); cursor.hasCurrent(); cursor.advance(), j++) {
				Node2 node = (Node2)cursor.current();
				positionInLayer[node.index()] = j;
				rowNodes[j] = node;
			}
		}
		//---------------------------------------
		//End initialize layers
		getLayerSpacing();
				sweep();
				iterateRefinement();
	}

	private void getLayerSpacing()
	{
		double maxLen = 0.0;
		double[] lens = new double[layers.length];
		double[] heights = new double[layers.length];

		for (int i = 0; i < layers.length; i++) {
			double sum = 0.0;
			double maxHeight = 0.0;
			Node2[] rowNodes = layers[i];
			for (int j = 0; j < rowNodes.length; j++) {
				sum += graph.getSize(rowNodes[j]).width;
				maxHeight = Math.max(maxHeight, graph.getSize(rowNodes[j]).height);
			}
			// Row width is the node widths plus the gaps between them; for example, widths 30 and
			// 40 with edgeSpacing 10 give 80.
			double len = sum + (rowNodes.length - 1) * edgeSpacing;
			maxLen = Math.max(maxLen, len);
			heights[i] = maxHeight;
			lens[i] = len;
		}

		double top = 0.0;

		for (int i = 0; i < layers.length; i++) {
			// Centres the row within the widest row; with maxLen 200 and len 80, the first node
			// starts at x 60.
			double x = (maxLen - lens[i]) / 2.0;
			Node2[] rowNodes = layers[i];
			for (int j = 0; j < rowNodes.length; j++) {
				Node2 node = rowNodes[j];
				// Centres each node vertically within the height of the tallest node in its row.
				double y = top + (heights[i] - graph.getSize(node).height) / 2.0;
				graph.setLocation(node, new Point(x, y));
				x += graph.getSize(node).width + edgeSpacing;
			}
			top += heights[i] + layerSpacing;
		}
	}

	private void sweep(){
		double lastCost = Double.MAX_VALUE;
		double actCost;
		if ((actCost = computeCost()) >= Double.MAX_VALUE) {
			lastCost = actCost + 1.0;
		}
		int actualRound = 0;
		// Repeats paired down and up passes only while a round lowers the cost, and for at most
		// maxRounds rounds.
		while(actualRound < maxRounds && actCost < lastCost){
			lastCost = actCost;
			sweepDown();
			sweepUp();
			actCost = computeCost();
			actualRound++;
		}
	}

	/**
	 * Adds, for each node, the absolute value of the summed signed x distances from its centre to
	 * its predecessors and successors; a predecessor 10 to the right and a successor 10 to the
	 * left cancel out to 0.
	 */
	private double computeCost()
	{
		double result = 0.0;

		for (NodeIterator itNode1 = graph.nodes(); itNode1.ok(); itNode1.next()) {
			Node2 node1 = itNode1.node();
			double pos = graph.getCenter(node1).x;
			double down= 0.0;
			double up = 0.0;

			for (NodeIterator itNode2 = node1.predecessors(); itNode2.ok(); itNode2.next())
				down += graph.getCenter(itNode2.node()).x - pos;
			for (NodeIterator itNode2 = node1.successors(); itNode2.ok(); itNode2.next())
				up += graph.getCenter(itNode2.node()).x - pos;

			result += Math.abs(down + up);
		}
		return result;
	}

	private void sweepDown()
	{
		// Starts at the second layer and aims each node at the mean of its predecessors;
		// predecessors at 100 and 140 with the node at 110 give (-10+30)/2 = 10.
		for (int i = 1; i < layers.length; i++) {
			Node2[] rowNodes = layers[i];
			for (int j = 0; j < rowNodes.length; j++) {
				Node2 node = rowNodes[j];
				if (node.inDegree == 0) {
					offsets[node.index()] = 0.0;
				}
				else {
					double pos = graph.getCenter(node).x;
					double sum = 0.0;
					for (NodeIterator it = node.predecessors(); it.ok(); it.next()) {
						sum += graph.getCenter(it.node()).x - pos;
					}
					offsets[node.index()] = sum / node.inDegree;
				}
			}
			createBlocks(rowNodes);
			boolean changed;
			// Repeats until a pass makes no merge, because a grown block can now collide with the
			// block after it.
			do {
				changed = false;
				for (ListCursor cursor = blocks.cursor(); cursor.hasCurrent(); cursor.advance()) {
					if (mergeBlock((NodeBlock)cursor.current(), rowNodes)) changed = true;
				}
			} while (changed);
			shiftBlocks(rowNodes);
		}
	}

	private void sweepUp()
	{
		// Mirror of sweepDown: starts at the second-to-last layer and uses successors.
		for (int i = layers.length - 2; i >= 0; i--) {
			Node2[] rowNodes = layers[i];

			for (int j = 0; j < rowNodes.length; j++) {
				Node2 node = rowNodes[j];
				if (node.outDegree == 0) {
					offsets[node.index()] = 0.0;
				}
				else {
					double pos = graph.getCenter(node).x;
					double sum = 0.0;
					for (NodeIterator it = node.successors(); it.ok(); it.next()) {
						sum += graph.getCenter(it.node()).x - pos;
					}
					offsets[node.index()] = sum / node.outDegree;
				}
			}

			createBlocks(rowNodes);
			boolean changed;
			do {
				changed = false;
				for (ListCursor cursor = blocks.cursor(); cursor.hasCurrent(); cursor.advance()) {
					if (mergeBlock((NodeBlock)cursor.current(), rowNodes)) changed = true;
				}
			} while (changed);

			shiftBlocks(rowNodes);
		}
	}

	/**
	 * Blocks are visited left to right, so the left neighbour has already moved this pass, while
	 * the right neighbour has not.
	 */
	private void shiftBlocks(Node2[] nodes)
	{
		for (ListCursor itBlocks = blocks.cursor(); itBlocks.hasCurrent(); itBlocks.advance()) {
			NodeBlock block = (NodeBlock)itBlocks.current();
			double shift = 0.0;
			double pos = block.averagePosition();
			if (pos < 0.0) {
				Node2 node = (Node2)block.nodes.head.value;
				if (positionInLayer[node.index()] > 0) {
					Node2 leftNeighbor = nodes[positionInLayer[node.index()] - 1];
					int leftIndex = leftNeighbor.index();
					// A leftward move is capped so the gap to the left neighbour stays at least
					// edgeSpacing; with a gap of 25 and edgeSpacing 10, the block moves at most 15
					// to the left.
					shift = Math.max(pos, -(separation(leftNeighbor, node) - edgeSpacing));
				}
				else {
					shift = pos;
				}
			}
			else {
				// A zero or rightward move is limited by the gap after the last node of the block.
				Node2 node = (Node2)block.nodes.tail.value;
				if (positionInLayer[node.index()] < nodes.length - 1) {
					Node2 rightNeighbor = nodes[positionInLayer[node.index()] + 1];
					int rightIndex = rightNeighbor.index();
					shift = Math.min(pos, separation(node, rightNeighbor) - edgeSpacing);
				}
				else {
					shift = pos;
				}
			}
			block.shift(shift);
		}
	}

	private void computeDownOffsets(Node2[] nodes)
	{
		for (int j = 0; j < nodes.length; j++) {
			Node2 node = nodes[j];
			if (node.inDegree == 0) {
				offsets[node.index()] = 0.0;
			}
			else {
				double pos = graph.getCenter(node).x;
				double sum = 0.0;
				for (NodeIterator it = node.predecessors(); it.ok(); it.next()) {
					sum += graph.getCenter(it.node()).x - pos;
				}
				offsets[node.index()] = sum / node.inDegree;
			}
		}
	}

	private void computeUpOffsets(Node2[] nodes)
	{
		for (int j = 0; j < nodes.length; j++) {
			Node2 node = nodes[j];
			if (node.outDegree == 0) {
				offsets[node.index()] = 0.0;
			}
			else {
				double pos = graph.getCenter(node).x;
				double sum = 0.0;
				for (NodeIterator it = node.successors(); it.ok(); it.next()) {
					sum += graph.getCenter(it.node()).x - pos;
				}
				offsets[node.index()] = sum / node.outDegree;
			}
		}
	}

	/**
	 * Replaces the block list with one single-node block per node, in layer order.
	 */
	private void createBlocks(Node2[] nodes)
	{
		blocks = new LinkedNodeList();

		for (int j = 0; j < nodes.length; j++) {
			Node2 node = nodes[j];
			NodeBlock b = new NodeBlock(this, node);
			blockOf[node.index()] = b;
			blocks.addLast(b);
		}
	}

	/**
	 * Appends the next block to b when their gap is below edgeSpacing and b wants to move right at
	 * least as far as that block, so that they would collide; returns true if a merge happened.
	 */
	private boolean mergeBlock(NodeBlock b, Node2[] nodes)
	{
		boolean changed = false;

		Node2 last = (Node2)b.nodes.tail.value;
		if (positionInLayer[last.index()] < nodes.length - 1) {
			Node2 right = nodes[positionInLayer[last.index()] + 1];
			NodeBlock rb = blockOf[right.index()];
			if (separation(last, right) < edgeSpacing && b.averagePosition() >= rb.averagePosition()) {
				changed = true;
				for (ListCursor it = rb.nodes.cursor(); it.hasCurrent(); it.advance()) {
					Node2 node = (Node2)it.current();
					b.nodes.addLast(node);
					blockOf[node.index()] = b;
				}
				blocks.remove(rb);
			}
		}

		return changed;
	}

	/**
	 * Gap between the right edge of n1 and the left edge of n2; n1 at 0 with width 30 and n2 at 45
	 * give 15, and a negative result means they overlap.
	 */
	private double separation(Node2 n1, Node2 n2)
	{
		double left = graph.getLocation(n1).x;
		double width = graph.getSize(n1).width;
		double right = graph.getLocation(n2).x;
		return right - (left + width);
	}

	private static void log(String message) {
		System.out.println(message);
	}


	private void iterateRefinement()
	{
		initParameters();

		computeCost();

		for (int i = 0; i < iterationCount; i++) {
			adjustPositions();

			computeCost();
		}
	}

	/**
	 * Resets every node's strength to 50 and its last shift to zero before the refinement
	 * iterations.
	 */
	private void initParameters()
	{
		budget = 50;
		passCount = 10;
		damping = 0.5;

		for (int i = graph.nodeCount() - 1; i >= 0; i--) {
			strength[i] = budget;
			lastShift[i]  = 0.0;
		}
	}

	// Move each node in its layer by the average horizontal offset to its
	// connected nodes.
	// Two nodes cannot occupy the same space, so the movement is limited
	// so as not to overlap the neighbouring nodes in the layer.
	private void adjustPositions()
	{
		for (int i = 0; i < layers.length; i++) {
			Node2[] rowNodes = layers[i];
			for (int j = 0; j < rowNodes.length; j++) {
				Node2 node = rowNodes[j];
				double bestShift = getTopBound(node);
				double shift = bestShift;
				int actualStrength = strength[node.index()];
				if (bestShift < 0.0) {
					if (positionInLayer[node.index()] > 0) {
						// If shifting left, limit the movement so as not to hit the left node.
						// Only do this if there is a node to the left...
						shift = Math.max(bestShift, -(separation(rowNodes[positionInLayer[node.index()] - 1], node) - edgeSpacing));
					}
				}
				else if (positionInLayer[node.index()] < rowNodes.length - 1) {
					shift = Math.min(bestShift, separation(node, rowNodes[positionInLayer[node.index()] + 1]) - edgeSpacing);
				}
				// If the shift is zero or its direction has changed since last time (oscillation)
				// reduce the strength, otherwise increase it.
				if (shift == 0.0 || (shift * lastShift[node.index()]) < 0.0) {
					// With damping 0.5, a strength of 50 drops to 25 on a reversal or a zero
					// shift, and otherwise rises to 75; the result is then clamped to the range 0
					// to 100.
					actualStrength = (int)(actualStrength * (1.0 - damping));
				}
				else {
					actualStrength = (int)(actualStrength * (1.0 + damping));
				}
				if (actualStrength < 0) actualStrength = 0;
				else if (actualStrength > 100) actualStrength = 100;
				// Integer division by the node count, so budget only changes once the strength
				// changes add up to at least nodeCount.
				budget += (actualStrength-strength[node.index()]) / graph.nodeCount();
				graph.setLocation(node, graph.getLocation(node).translate(shift, 0.0));
				lastShift[node.index()] = shift;
				strength[node.index()] = actualStrength;
			}
		}
	}

	/**
	 * Mean signed x distance to all neighbours, or 0 for a node with no edges; neighbours at 50
	 * and 90 with the node at 60 give (-10+30)/2 = 10.
	 */
	private double getTopBound(Node2 node){
		double pos = graph.getCenter(node).x;
		double sum = 0.0;
		if(node.degree() > 0){
			for (NodeIterator it = node.neighbors(); it.ok(); it.next()) {
				sum += graph.getCenter(it.node()).x - pos;
			}
			sum = sum / node.degree();
			return sum;
		}
		return 0.0;
	}
}
