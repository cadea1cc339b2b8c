/*
 * Splits a graph into layers and records, for each layer, the vertical band taken by its counted
 * nodes, meaning those the partition property does not flag. It then picks a free vertical band
 * for a node between its neighbouring labeled layers. layout must run first: it fills grid and the
 * per-layer arrays, and indexOf and placeLabel read them. boundsOf and placeLabel build the same
 * padded bounding box.
 */
package fentaro;

final class LabelPlacer4 {
	/**
	 * Layer of each node after layout, or -1 for a node that no block holds.
	 */
	NodeMap grid;
	/**
	 * Per layer, the top of the band: the least of the dimension's min and each counted node's
	 * topOf.
	 */
	double[] starts;
	/**
	 * Per layer, the bottom of the band: the greatest of the dimension's max and each counted
	 * node's topOf plus extent.
	 */
	double[] ends;
	/**
	 * Per layer, the mean coordX of the counted nodes, or 0 when there are none.
	 */
	double[] sizes;
	boolean[] hasLabel;
	/**
	 * Per layer, the largest node extent, widened to ends minus starts once counted nodes exist.
	 */
	double[] spans;
	double gap;
	/**
	 * Margin added on every side of the bounding boxes in boundsOf and placeLabel.
	 */
	private static final double PADDING = 100;
	LabelPlacer4(final double gap) {
		super();
		this.gap = gap;
	}
	@SuppressWarnings({ "unused", "unchecked" })
	private void layout(final LayoutGraph graph, final AdjacencyIndex adjacency) {
		// Every node starts at -1, so a node that ends up in no block reads as unplaced in
		// placeLabel.
		this.grid = Containers.newObjectMap();
		final Dimension dims;
		dims = graph.getDimension();
		final NodeMap destination = Containers.newObjectMap();
		final PropertyStore store = Containers.newFlagMap();
		final LookupAdapter adapter = new LookupAdapter(destination, store);
		Node2 n;
		for (NodeIterator iter = graph.nodes.iterator(); iter.hasNext();) {
			n = iter.current();
			this.grid.put(iter.current(), -1);
			// Each node gets its own LeafNode record, which the blocks and layerers reach through
			// the adapter.
			destination.put(n, new LeafNode());
			iter.advance();
		}
		final LayerList stack = new BlockList(adapter);
		final PropertyReader availability = graph.getProperty(ComponentLayout2.PARTITION_KEY);
		final GraphRemover layout = new GraphRemover(graph);
		final NodeList nodes = new NodeList();
		// rimuove temporaneamente i nodi indicati e quelli esclusi dal componente
		for (NodeIterator iter = graph.nodes.iterator(); iter.hasNext();) {
			n = iter.current();
			if (adjacency.contains(n)) {
				layout.removeNode(n);
			} else if (availability.getBoolean(n)) {
				nodes.add(n);
				layout.removeNode(n);
			}
			iter.advance();
		}
		Edge e;
		EdgeCursor edges;
		// Self-loops are taken out before the first layering pass.
		for (edges = graph.edges.iterator(); edges.hasNext();) {
			e = edges.current();
			if (e.isLoop()) {
				layout.removeEdge(e);
			}
			edges.advance();
		}
		final BoundedLayerer layerer = new BoundedLayerer();
		layerer.setMaximumWidth(30);
		layerer.apply(graph, stack, adapter);
		layout.removeNodeBatch(nodes);
		for (edges = graph.edges.iterator(); edges.hasNext();) {
			e = edges.current();
			if (e.isLoop()) {
				layout.removeEdge(e);
			}
			edges.advance();
		}
		// The partition property acts as NODE_FILTER only during the second layering pass and is
		// removed again afterwards.
		graph.setProperty(LayoutKeys.NODE_FILTER, availability);
		new LayeringPhase(new CycleBreakingLayerer()).apply(graph, stack, adapter);
		graph.removeProperty(LayoutKeys.NODE_FILTER);
		this.starts = new double[stack.size()];
		this.ends = new double[stack.size()];
		this.spans = new double[stack.size()];
		this.sizes = new double[stack.size()];
		this.hasLabel = new boolean[stack.size()];
		for (int i = 0; i < stack.size(); i++) {
			final Node3 currentBlock;
			currentBlock = stack.getNode(i);
			// Because the band starts at the dimension's range, it always covers at least that
			// range; counted nodes can only widen it.
			this.starts[i] = dims.getMin();
			this.ends[i] = dims.getMax();
			int labeledNodes = 0;
			for (NodeIterator iter = currentBlock.getBorder().iterator(); iter.hasNext();) {
				n = iter.current();
				this.spans[i] = Math.max(this.spans[i], graph.getExtent(n));
				this.grid.put(n, i);
				// Only unflagged nodes count toward the band and the mean coordX. Flagged nodes
				// still add their extent to spans and get their layer in grid.
				if (!availability.getBoolean(n)) {
					labeledNodes += 1;
					this.sizes[i] = this.sizes[i] + graph.coordX(n);
					this.starts[i] = Math.min(this.starts[i], graph.topOf(n));
					this.ends[i] = Math.max(this.ends[i], graph.topOf(n) + graph.getExtent(n));
					this.spans[i] = Math.max(this.spans[i], this.ends[i] - this.starts[i]);
				}
				iter.advance();
			}
			// The division runs only when counted nodes exist, which avoids 0/0; for example,
			// coordX values 10 and 30 give a size of 20.
			if (labeledNodes > 0) {
				this.hasLabel[i] = true;
				this.sizes[i] = this.sizes[i] / labeledNodes;
			}
		}
		layout.pruneNodesAndEdges();
	}
	@SuppressWarnings("unused")
	private int indexOf(final Node2 member) {
		return this.grid.getIndex(member);
	}
	@SuppressWarnings("unused")
	private Bounds3 placeLabel(final Node2 subject, final LayoutGraph graph,
			final NodeMap leaders) {
		final int level;
		level = this.grid.getIndex(subject);
		// A node outside every layer gets no bounds.
		if (level < 0) {
			return null;
		}
		final PropertyReader leaderRef = leaders;
		final Node2 node = subject;
		final LayoutGraph frame = graph;
		final LabelPlacer4 self = this;
		final Rectangle3 canvas;
		final Size size = frame.getSize(node);
		boolean hasChild = false;
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (NodeIterator members = frame.nodes.iterator(); members.hasNext();) {
			if (leaderRef == null || leaderRef.getBoolean(members.current())) {
				final Bounds4 bounds = frame.getBounds(members.current());
				minX = Math.min(minX, bounds.getX());
				minY = Math.min(minY, bounds.getY());
				maxX = Math.max(maxX, bounds.getX() + bounds.getWidth());
				maxY = Math.max(maxY, bounds.getY() + bounds.getHeight());
				hasChild = true;
			}
			members.advance();
		}
		// The box grows by gap, PADDING and the node's size on each side. For example, x from 0 to
		// 50 with gap 10 and width 20 gives x = -130 and width 310.
		if (hasChild) {
			canvas = new Rectangle3(minX - self.gap - size.width - PADDING, minY - self.gap - size.height - PADDING,
					(maxX - minX) + ((self.gap + PADDING + size.width) * 2), (maxY - minY) + ((self.gap + PADDING + size.height) * 2));
		} else {
			canvas = new Rectangle3(0, 0, size.width, size.height);
		}
		double low = canvas.getY();
		double lowValue = canvas.getY();
		boolean lowBounded = false;
		// The nearest labeled layer above sets the lower limit to its end plus gap, and the
		// fallback lower value to its mean size.
		for (int first = level - 1; first >= 0; first--) {
			if (this.hasLabel[first]) {
				low = this.ends[first] + this.gap;
				lowValue = this.sizes[first];
				lowBounded = true;
				break;
			}
		}
		double high = canvas.getMaxY();
		double highValue = canvas.getMaxY();
		int last;
		double shift = 0;
		// The nearest labeled layer below sets the upper limit. Each unlabeled layer skipped on
		// the way adds its span plus gap to shift; spans 30 and 50 with gap 10 give a shift of
		// 100.
		for (last = level + 1; last < this.hasLabel.length; last++) {
			if (this.hasLabel[last]) {
				high = this.starts[last] - this.gap;
				highValue = this.sizes[last];
				break;
			}
			shift = shift + this.spans[last] + this.gap;
		}
		// nessun livello etichettato prima: sposta l'intervallo dello spazio dei livelli saltati
		if (!lowBounded) {
			low = low - shift;
			lowValue = lowValue - shift;
			high = high - shift;
			highValue = highValue - shift;
		}
		// intervallo libero troppo stretto per il nodo
		if ((high - low) <= frame.getExtent(node)) {
			// The band between the neighbouring mean sizes is used if it is wider than the node.
			// Otherwise a node-sized band is centred on it: lowValue 100, highValue 120 and extent
			// 40 give shift 10 and a band from 90 to 130.
			if ((highValue - lowValue) > frame.getExtent(node)) {
				return new Bounds3(canvas.getX(), lowValue, canvas.getWidth(), highValue - lowValue);
			} else {
				shift = (lowValue - highValue + frame.getExtent(node)) * 0.5;
				return new Bounds3(canvas.getX(), lowValue - shift, canvas.getWidth(), frame.getExtent(node));
			}
		} else {
			// The free band fits the node, so it is returned whole across the full padded width.
			return new Bounds3(canvas.getX(), low, canvas.getWidth(), high - low);
		}
	}
	/**
	 * Padded bounding box of every node, or only those that targetFeature flags, widened by gap,
	 * PADDING and subjectNode's size on each side. With no matching node, it is just the node's
	 * size at the origin.
	 */
	private Bounds2 boundsOf(final LayoutGraph graph, final Node2 subjectNode,
			final PropertyReader targetFeature) {
		final Size nodeSize;
		final Bounds2 bounds;
		nodeSize = graph.getSize(subjectNode);
		boolean found = false;
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (NodeIterator iter = graph.nodes.iterator(); iter.hasNext();) {
			if (targetFeature == null || targetFeature.getBoolean(iter.current())) {
				final Bounds4 curBounds = graph.getBounds(iter.current());
				minX = Math.min(minX, curBounds.getX());
				minY = Math.min(minY, curBounds.getY());
				maxX = Math.max(maxX, curBounds.getX() + curBounds.getWidth());
				maxY = Math.max(maxY, curBounds.getY() + curBounds.getHeight());
				found = true;
			}
			iter.advance();
		}
		if (found) {
			bounds = new Rectangle3(minX - this.gap - nodeSize.width - PADDING, minY - this.gap - nodeSize.height - PADDING,
					(maxX - minX) + ((this.gap + PADDING + nodeSize.width) * 2), (maxY - minY) + ((this.gap + PADDING + nodeSize.height) * 2));
		} else {
			bounds = new Rectangle3(0, 0, nodeSize.width, nodeSize.height);
		}
		return bounds;
	}
}
