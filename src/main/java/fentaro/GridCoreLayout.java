/*
 * Orders the nodes, picks a column count and one uniform cell from the largest width and height,
 * then centers node i at column i mod columns, row i div columns. Each cell goes into a map set as
 * a graph property under CELL_KEY. The neighbour order runs a breadth-first search per component
 * so adjacent nodes get nearby indices.
 */
package fentaro;

/**
 * Puts the nodes into the cells of a grid, row by row, each cell as big as the biggest node. The
 * grid has about as many columns as rows, but at least minSize and at most maxSize columns. When
 * enabled, the nodes are taken breadth first from a node of least degree per component, so that
 * neighbours get near cells; otherwise in graph order. The cell (column, row) of every node is
 * left on the graph under CELL_KEY for the stages after it.
 */
public final class GridCoreLayout implements Filter {

	/** Key of the map from node to its cell, an int[] {column, row}. */
	public static final Object CELL_KEY = "GridCoreLayout.CELL_KEY";

	boolean enabled;

	private int minSize = 1;

	private int maxSize = Integer.MAX_VALUE;

	void setMinSize(final int minSize) {
		this.minSize = minSize;
	}

	void setMaxSize(final int maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	public boolean canLayout(final LayoutGraph graph) {
		return true;
	}

	@Override
	public void doLayout(final LayoutGraph graph) {
		final Node2[] nodes = enabled ? neighbourOrder(graph) : graph.getNodeArray();
		// An empty graph gets no cell map.
		if (nodes.length == 0) {
			return;
		}
		// Example: 10 nodes give ceil(sqrt 10) = 4 columns, so rows 0 to 2 hold 4, 4 and 2 nodes
		// and node 5 sits at column 1, row 1. minSize wins when it exceeds maxSize.
		final int columns = Math.max(1, Math.max(minSize, Math.min(maxSize, (int) Math.ceil(Math.sqrt(nodes.length)))));
		double cellWidth = 0, cellHeight = 0;
		for (int i = 0; i < nodes.length; i++) {
			cellWidth = Math.max(cellWidth, graph.getWidth(nodes[i]));
			cellHeight = Math.max(cellHeight, graph.getHeight(nodes[i]));
		}
		final NodeMap cells = Containers.newObjectMap();
		for (int i = 0; i < nodes.length; i++) {
			final int column = i % columns, row = i / columns;
			cells.put(nodes[i], new int[] {column, row});
			graph.setCenter(nodes[i], (column + 0.5) * cellWidth, (row + 0.5) * cellHeight);
		}
		graph.setProperty(CELL_KEY, cells);
	}

	/** The nodes breadth first, per component from a node of least degree. */
	private static Node2[] neighbourOrder(final LayoutGraph graph) {
		final Node2[] all = graph.getNodeArray();
		final Node2[] byDegree = all.clone();
		java.util.Arrays.sort(byDegree, new java.util.Comparator<Node2>() {
			@Override
			public int compare(final Node2 a, final Node2 b) {
				return Integer.compare(a.degree(), b.degree());
			}
		});
		final java.util.HashSet seen = new java.util.HashSet();
		final Node2[] result = new Node2[all.length];
		int count = 0;
		for (int i = 0; i < byDegree.length; i++) {
			// A node reached earlier is skipped, so each component starts once, from its
			// least-degree node; ties keep graph order because the sort is stable.
			if (!seen.add(byDegree[i])) {
				continue;
			}
			final java.util.ArrayDeque<Node2> queue = new java.util.ArrayDeque<Node2>();
			queue.add(byDegree[i]);
			while (!queue.isEmpty()) {
				final Node2 v = queue.poll();
				result[count++] = v;
				for (EdgeCursor c = v.edges(); c.hasCurrent(); c.advance()) {
					final Node2 w = c.current().opposite(v);
					// Marking on enqueue keeps a node from entering the queue twice, so result
					// gets each node exactly once.
					if (seen.add(w)) {
						queue.add(w);
					}
				}
			}
		}
		return result;
	}
}
