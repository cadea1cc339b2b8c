package fentaro;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Layout stage that routes the edges of large graphs block by block.
 * The nodes are split into spatial blocks, the edges between different
 * blocks are routed first around placeholder nodes that cover the
 * channel regions, and then each block is routed on its own by the
 * same core layouter.
 *
 * <p>
 * Graphs that are too small, or whose {@link OrthogonalEdgeRouter} is not at
 * pole position 0, are passed to the core layouter unchanged.
 * </p>
 */
public final class CompactionLayouter extends AbstractLayoutFilter {
	
	private static final boolean DEBUG = false;
	
	/**
	 * Compared with node count plus edge count; it also sets the smallest range size tried,
	 * min(threshold / 4, 200).
	 */
	private int sizeThreshold = 1000;
	
	/**
	 * Creates a compactor optimizing the given core layouter.
	 */
	public CompactionLayouter(Filter coreLayouter) {
		super();
		setFilter(coreLayouter);
	}
	
	/**
	 * Delegates to the core layouter.
	 */
	@Override
	public final boolean canLayout(LayoutGraph graph) {
		return getFilter().canLayout(graph);
	}
	
	private void setSizeThreshold(int threshold) {
		sizeThreshold = threshold;
	}
	
	private int getSizeThreshold() {
		return sizeThreshold;
	}
	
	/**
	 * True only when the router's pole position is 0 and nodes plus edges reach sizeThreshold,
	 * e.g. 700 nodes and 300 edges with the default 1000.
	 */
	private boolean isEligibleForRouting(LayoutGraph graph, OrthogonalEdgeRouter coreLayouter) {
		// only at pole position 0
		if (coreLayouter.polePosition != 0) {
			return false;
		}
		// proceed if graph is large enough
		else if (graph.nodeList.size + graph.edgeList.size >= sizeThreshold) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Routes the edges of the graph block by block with the core layouter.
	 */
	@Override
	public final void doLayout(LayoutGraph graph) {
		// The router is looked up before the size check, so even small graphs throw without one.
		OrthogonalEdgeRouter edgeRouter = findEdgeRouter();
		if (edgeRouter == null) {
			throw new IllegalStateException("No OrthogonalEdgeRouter in coreLayouter");
		}
		// * Size condition
		if (!isEligibleForRouting(graph, edgeRouter)) {
			getFilter().doLayout(graph);
			return;
		}
		
		// 2. Partitionierung des Graphen
		
		// Partition graph
		final NodeMap partitions = graph.createNodeMap();
		
		int maxQuality = Integer.MAX_VALUE;
		int minBlockSize;
		// With the default threshold, 1000 / 4 = 250 is capped to 200; the loop then tries range
		// sizes 200, 400, 800 and 1600.
		int maxNumberOfBlocks = minBlockSize = Math.min(sizeThreshold / 4, 200);
		
		// try block sizes doubling from the minimum up to 2000
		for (int blocks = minBlockSize; blocks <= Math.max(minBlockSize, 2000); blocks = (int) (blocks * 2.0)) {
			int numberOfBlocks = partitionNodes(graph, partitions, blocks);
			// partitionNodes returns at least 1, so this never divides by zero.
			final int compaction = graph.nodeList.size / numberOfBlocks;
			// A size wins only if both its region count and its nodes per block are below the best
			// count so far; the first non-null result always wins since maxQuality starts at
			// Integer.MAX_VALUE.
			final Set spaces = findCutRegions(graph, partitions);
			// accept cut quality
			if (spaces != null &&
					spaces.size() < maxQuality &&
					compaction < maxQuality) {
				maxQuality = spaces.size();
				maxNumberOfBlocks = blocks;
			}
		}
		// Partition again with the winner, since the map still holds the last size tried.
		int numberOfBlocks = partitionNodes(graph, partitions, maxNumberOfBlocks);
		
		// cutRegions (e.g. chan) computation
		final Set cutRegions = findCutRegions(graph, partitions);
		
		// 3. Markieren der Subgraphen und Kanalkanten
		
		// set up temporary structures
		final NodeMap rightPart = graph.createNodeMap();
		final PropertyStore leftPart = graph.createEdgeMap();
		final EdgeList connectionEdges = new EdgeList(); // parted edges
		new NodeQueue();
		
		// mark parted edges and their end nodes
		EdgeCursor part = graph.edgeList.cursor();
		// An edge between blocks is marked in leftPart, its end nodes in rightPart.
		while (part.ok()) {
			final Edge synapse = part.current();
			// if node partition not equal
			if (partitions.getInt(synapse.source) != partitions.getInt(synapse.target)) {
				leftPart.setBool(synapse, true);
				connectionEdges.add(synapse); // mark connection edge
				rightPart.setBool(synapse.source, true); // mark source node;
				rightPart.setBool(synapse.target, true); // mark target node
			}
			part.next();
		}
		// remove non-channel edges
		GraphRemover editor = new GraphRemover(graph);
		part = graph.edgeList.cursor();
		while (part.ok()) {
			if (!leftPart.getBool(part.current())) {
				editor.removeEdge(part.current());
			}
			part.next();
		}
		// remove nodes of non-channel parts
		GraphRemover channelEditor = new GraphRemover(graph);
		NodeCursor thicket = graph.nodeList.cursor();
		while (thicket.ok()) {
			if (!rightPart.getBool(thicket.node())) {
				channelEditor.removeNode(thicket.node());
			}
			thicket.next();
		}
		
		// add placeholder nodes covering the cut regions
		Node2[] trees = null;
		if (cutRegions != null) {
			trees = new Node2[cutRegions.size()];
			int k = 0;
			Iterator regionIter = cutRegions.iterator();
			while (regionIter.hasNext()) {
				final Bounds2 channel = (Bounds2) regionIter.next();
				// Each placeholder takes the size and place of one region, so the channel routing
				// goes around these areas.
				final Node2 degree = graph.createNode();
				trees[k++] = degree;
				graph.setSize(degree, channel.getWidth(), channel.getHeight());
				graph.setLocation(degree, channel.getX(), channel.getY());
			}
		}
		
		// route the channel graph
		getFilter().doLayout(graph);
		
		// drop placeholder nodes
		for (int k = 0; trees != null && k < trees.length; k++) {
			graph.removeNode(trees[k]);
		}
		// Reverse order of the two removals: nodes come back before the edges that end at them.
		channelEditor.pruneNodesAndEdges();
		editor.pruneNodesAndEdges();
		
		// adjust edge router, restored afterwards
		byte polePosition = edgeRouter.polePosition;
		Object alignKey = edgeRouter.alignKey;
		PropertyReader editor2 = graph.getDataProvider(alignKey);
		edgeRouter.setPolePosition((byte) 2);
		graph.addDataProvider(alignKey, ArrayArcWeights.wrap(leftPart));
		
		PartitionedGraphRemover deleter = new PartitionedGraphRemover(graph, partitions);
		deleter.bufferAllNodes();
		final NodeQueue clones = new NodeQueue();
		final EdgeList ports = new EdgeList();
		// route each block on its own
		for (int k = 0; k < numberOfBlocks; k++) {
			final Integer block = new Integer(k);
			deleter.bufferGroup(block);
			prepareBoundaryPorts(ports, clones, connectionEdges, graph);
			
			getFilter().doLayout(graph);
			
			// Temporary edges and end nodes are hidden again before the block is flushed.
			removeTemporaryElements(ports, clones, graph);
			deleter.flushGroup(block);
		}
		deleter.flushBuffers();
		
		// set "old" data provider back
		if (editor2 != null) {
			graph.addDataProvider(alignKey, editor2);
		}
		else {
			graph.removeDataProvider(alignKey);
		}
		edgeRouter.setPolePosition(polePosition);
		
		// cleanup temporary structures
		graph.disposeEdgeMap(leftPart);
		graph.disposeNodeMap(rightPart);
		graph.disposeNodeMap(partitions);
	}
	
	/**
	 * Follows the filter chain from the core layouter and returns the first OrthogonalEdgeRouter;
	 * only layouters that are also Filters are checked, so the walk stops at the first other one.
	 */
	private OrthogonalEdgeRouter findEdgeRouter() {
		Filter filter = getFilter();
		while (filter instanceof Filter) {
			if (filter instanceof OrthogonalEdgeRouter) {
				return (OrthogonalEdgeRouter) filter;
			}
			filter = filter.getFilter();
		}
		return null;
	}
	
	/**
	 * Edges are hidden before nodes, the reverse of the order prepareBoundaryPorts unhides them.
	 */
	private static void removeTemporaryElements(EdgeList ports, NodeQueue clones, LayoutGraph graph) {
		while (!ports.isEmpty()) {
			Edge bridge = ports.popFirst();
			graph.hideEdge(bridge);
		}
		// remove clone nodes
		while (!clones.isEmpty()) {
			Node2 twin = clones.pop();
			graph.hideNode(twin);
		}
	}
	
	/**
	 * For the visible nodes, reveals each block-crossing edge with a bend point in their bounding
	 * box grown by 10 on every side, plus hidden end nodes lying fully in it; edges go to ports,
	 * nodes to clones.
	 */
	private static void prepareBoundaryPorts(EdgeList ports, NodeQueue clones, EdgeList connectionEdges, LayoutGraph graph) {
		// connection edges that reach into the current block are reinserted
		// together with their hidden end nodes
		
		final Bounds2 mapLevels = LayoutTool.getBoundingBox(graph, graph.nodeList.cursor());
		
		// tiny bit more to the bounds for inserting bend points
		mapLevels.setRect(mapLevels.getX() - 10.0, mapLevels.getY() - 10.0, mapLevels.getWidth() + 20.0, mapLevels.getHeight() + 20.0);
		
		Bounds2 sealing = new Rectangle3();
		ports.clear();
		clones.clear(); // just in case
		EdgeCursor port = connectionEdges.edges();
		while (port.ok()) {
			final Edge synapse = port.current();
			// iterate bend points
			ListCursor crossing = graph.getPath(synapse).points.cursor();
			while (crossing.hasCurrent()) {
				final Point curbend = (Point) crossing.current();
				if (mapLevels.containsPoint(curbend.x, curbend.y)) {
					ports.add(synapse);
					// look for source node
					if (synapse.source.graph == null) {
						graph.unhideNode(synapse.source); // temp port
						clones.add(synapse.source);
					}
					// look for target node
					if (synapse.target.graph == null) {
						graph.unhideNode(synapse.target); // temp port
						clones.add(synapse.target);
					}
					graph.unhideEdge(synapse);
					// One bend point inside is enough, so the edge enters ports only once.
					break; // catch once
				}
				crossing.advance();
			}
			// check source node
			Bounds4 box = graph.getNodeLayout(synapse.source);
			sealing.setRect(box.getX(), box.getY(), box.getWidth(), box.getHeight());
			// An end node fully inside the box is revealed even when none of its edge's bend
			// points is.
			if (synapse.source.graph == null &&
					mapLevels.containsRect(sealing)) {
				graph.unhideNode(synapse.source);
				clones.add(synapse.source);
			}
			// check target node
			box = graph.getNodeLayout(synapse.target);
			sealing.setRect(box.getX(), box.getY(), box.getWidth(), box.getHeight());
			if (synapse.target.graph == null &&
					mapLevels.containsRect(sealing)) {
				graph.unhideNode(synapse.target);
				clones.add(synapse.target);
			}
			port.next();
		}
	}
	
	/**
	 * n is the largest range kept whole, not a block count; returns the number of blocks.
	 */
	private int partitionNodes(LayoutGraph graph, NodeMap partitions, final int n) {
		final Node2[] knots = graph.getNodeArray();
		final NodeCoordinateComparator x = new NodeCoordinateComparator(graph, true);
		final NodeCoordinateComparator y = new NodeCoordinateComparator(graph, false);
		return partitionNodesRange(partitions, n, knots, 0, knots.length, x, y, true, 0);
	}
	
	/**
	 * Splits the nodes alternately by x and y until a range is smaller than
	 * <code>n</code>; returns the next free partition index.
	 */
	private int partitionNodesRange(NodeMap partitions, final int n, Node2[] knots, int i, int length, Comparator x, Comparator y, boolean xRank, int partition) {
		// The range is [i, length); it stays one block while it holds at most n nodes. Example: 10
		// nodes, n = 4 split at 4 into 4 and 6, the 6 at 6 into 2 and 4: three blocks. With n of
		// at least 2 both halves are non-empty.
		final int length2 = length-i-1;
		if (length2 < n) {
			for (int j = i; j < length; j++) {
				partitions.setInt(knots[j], partition);
			}
			partition++;
		}
		else {
			// choose split line and sort
			if (xRank) {
				ArraySorter.sortRange(knots, i, length, x);
			}
			else {
				ArraySorter.sortRange(knots, i, length, y);
			}
			
			// sort first and second half
			partition = partitionNodesRange(partitions, n, knots, i, i+length2/2, x, y, !xRank, partition);
			partition = partitionNodesRange(partitions, n, knots, i+length2/2, length, x, y, !xRank, partition);
		}
		return partition;
	}
	
	/**
	 * Keeps the grid size with fewest regions among the average node dimension, its halvings above
	 * 10 and doublings below 1000; earlier sizes win ties. Average 30 tries 30, 15, 60, 120, 240,
	 * 480, 960. null if the first grid finds nothing.
	 */
	private Set findCutRegions(LayoutGraph graph, PropertyReader partitions) {
		// average node size
		double threshold = averageNodeDimension(graph);
		
		// mark end nodes of edges between different partitions
		final boolean[] values = new boolean[graph.nodeList.size];
		NodeMap fixedSpaces = MapFactory.fromBooleans(values); // channel
		EdgeCursor port = graph.edgeList.cursor();
		while (port.ok()) {
			final Edge synapse = port.current();
			if (partitions.getInt(synapse.source) != partitions.getInt(synapse.target)) {
				fixedSpaces.setBool(synapse.source, true); // mark source node;
				fixedSpaces.setBool(synapse.target, true); // mark target node
			}
			port.next();
		}
		
		// find regions
		final Set regions = computeGridCover(graph, fixedSpaces, threshold);
		if (regions == null) {
			return null;
		}
		double bestQuality = threshold;
		double bestResult = regions.size();
		
		// try smaller grid sizes
		double cut = threshold / 2.0;
		while (cut > 10.0) {
			Set splitRegions = computeGridCover(graph, fixedSpaces, cut);
			if (splitRegions != null &&
					splitRegions.size() < bestResult) {
				bestResult = splitRegions.size();
				bestQuality = cut;
			}
			cut /= 2.0;
		}
		// try larger grid sizes
		cut = threshold * 2.0;
		while (cut < 1000.0) {
			Set splitRegions = computeGridCover(graph, fixedSpaces, cut);
			if (splitRegions != null &&
					splitRegions.size() < bestResult) {
				bestResult = splitRegions.size();
				bestQuality = cut;
			}
			cut *= 2.0;
		}
		
		return computeGridCover(graph, fixedSpaces, bestQuality);
	}
	
	/**
	 * Mean of all widths and heights together: nodes 30x10 and 50x30 give (40 + 80) / 4 = 30; 0
	 * for an empty graph.
	 */
	private static double averageNodeDimension(LayoutGraph graph) {
		if (graph.nodeList.isEmpty())
			return 0.0;
		double average = 0.0;
		NodeCursor knot = graph.nodeList.cursor();
		while (knot.ok()) {
			average += graph.getWidth(knot.node()) + graph.getHeight(knot.node());
			knot.next();
		}
		average /= (2.0 * graph.nodeList.size);
		return average;
	}
	
	/**
	 * Cells touched by marked nodes are blocked; each unmarked node adds its free cells, and on a
	 * blocked cell adds its own bounds and stops. null if nothing is added. Cells start at (int)
	 * truncation: x 25, width 30, size 20 gives cells at 20 and 40.
	 */
	private Set computeGridCover(LayoutGraph graph, PropertyReader splitRegions, double size) {
		Set cuts = new HashSet(); // result set
		Set crates = new HashSet(); // grid cells covered by marked nodes
		Rectangle3 reticle = new Rectangle3(); // temporary bounds
		NodeCursor knot = graph.nodeList.cursor();
		while (knot.ok()) {
			final Node2 colleague = knot.node();
			if (splitRegions.getBool(colleague)) {
				final double axisX = graph.getX(colleague);
				final double axisY = graph.getY(colleague);
				final double longitude = graph.getWidth(colleague);
				final double latitude = graph.getHeight(colleague);
				for (double u = (int) (axisX / size) * size; u < axisX + longitude; u += size) {
					for (double v = (int) (axisY / size) * size; v < axisY + latitude; v += size) {
						// reticle is reused, so only copies go into the sets.
						reticle.setRect(u, v, size, size);
						if (!crates.contains(reticle)) {
							crates.add(reticle.createCopy());
						}
					}
				}
			}
			knot.next();
		}
		knot = graph.nodeList.cursor();
		while (knot.ok()) {
			final Node2 eminence = knot.node();
			if (!splitRegions.getBool(eminence)) {
				final double axisX = graph.getX(eminence);
				final double axisY = graph.getY(eminence);
				final double longitude = graph.getWidth(eminence);
				final double latitude = graph.getHeight(eminence);
				outer:
				for (double u = (int) (axisX / size) * size; u < axisX + longitude; u += size) {
					for (double v = (int) (axisY / size) * size; v < axisY + latitude; v += size) {
						reticle.setRect(u, v, size, size);
						if (crates.contains(reticle)) {
							reticle.setRect(axisX, axisY, longitude, latitude);
							cuts.add(reticle.createCopy());
							break outer;
						}
						else if (!cuts.contains(reticle)) {
							cuts.add(reticle.createCopy());
						}
					}
				}
			}
			knot.next();
		}
		if (cuts.isEmpty()) {
			return null;
		}
		
		// merge horizontally adjacent boxes
		Rectangle3[] boxes = (Rectangle3[]) cuts.toArray(new Rectangle3[cuts.size()]);
		// Sorting by y then x puts boxes of one row together; touching boxes with the same top
		// grow into twinBox, e.g. (0,0,20,20) and (20,0,20,20) become (0,0,40,20).
		ArraySorter.sort(boxes, new RectByYXComparator(this));
		Rectangle3 twinBox = boxes[0];
		for (int k = 1; k < boxes.length; k++) {
			final Rectangle3 samePlane = boxes[k];
			if (twinBox.getMaxX() == samePlane.getX() &&
					twinBox.getY() == samePlane.getY()) {
				cuts.remove(twinBox);
				cuts.remove(samePlane);
				twinBox.setRect(twinBox.x, twinBox.y, twinBox.width + samePlane.width, twinBox.height);
				cuts.add(twinBox);
			}
			else {
				twinBox = samePlane;
			}
		}
		// merge vertically adjacent boxes of equal extent
		boxes = (Rectangle3[]) cuts.toArray(new Rectangle3[cuts.size()]);
		// A vertical merge needs equal left and right edges and touching bottom and top.
		ArraySorter.sort(boxes, new RectByXYComparator(this));
		Rectangle3 oppositeBox = boxes[0];
		for (int k = 1; k < boxes.length; k++) {
			Rectangle3 nextBox = boxes[k];
			if (oppositeBox.getMaxY() == nextBox.getY() &&
					oppositeBox.getX() == nextBox.getX() &&
					oppositeBox.getMaxX() == nextBox.getMaxX()) {
				cuts.remove(oppositeBox);
				cuts.remove(nextBox);
				oppositeBox.setRect(oppositeBox.x, oppositeBox.y, oppositeBox.width, oppositeBox.height + nextBox.height);
				cuts.add(oppositeBox);
			}
			else {
				oppositeBox = nextBox;
			}
		}
		
		return cuts;
	}
}
