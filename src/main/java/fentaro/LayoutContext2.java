/*
 * layout copies the three providers into writable node maps, then handles each root (inDegree 0)
 * in node order. A breadth-first pass collects the root's tree and runs createResult, child
 * sorting and prepare; a second pass runs the port assigners; a reverse pass builds subtree shapes
 * bottom-up while recording how far each placer shifted its children; a final pass sums those
 * shifts down the tree. All maps and the graph field live for one call only and are released in
 * finally, along with every LayoutResult in reverse order.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The generic tree layouter. Each node has a node placer (an Arrangeable under NODE_PLACER_KEY),
 * a comparator for its children (CHILD_COMPARATOR_KEY) and a port assigner (an EdgeBendStrategy
 * under EDGE_BEND_ROUTER_KEY). From the root down, each placer may change the maps for the nodes
 * below (createResult), the children are sorted and each gets its placer's hint (prepare). Then,
 * from the leaves up, each placer places its node's shape against the finished subtree shapes of
 * its children (placeSubtree), moving those as a whole. At the end every node is moved by the sum
 * of the moves of its subtree and of the subtrees above it. A forest's trees are put side by side.
 */
public class LayoutContext2 implements Filter {
	public static final Object NODE_PLACER_KEY = "y.layout.tree.GenericTreeLayouter.NODE_PLACER_DPKEY";
	public static final Object CHILD_COMPARATOR_KEY = "y.layout.tree.GenericTreeLayouter.CHILD_COMPARATOR_DPKEY";
	public static final Object EDGE_BEND_ROUTER_KEY = "y.layout.tree.GenericTreeLayouter.PORT_ASSIGNMENT_DPKEY";

	/** Placer of the nodes the placer map leaves out. */
	Arrangeable defaultPlacer = new NodeLayoutSettings(LayoutOption.DEFAULT, LayoutOption.DEFAULT);
	/** Gap between the trees of a forest. */
	double treeSpacing = 20.0D;

	private LayoutGraph graph;

	public LayoutContext2() {
	}

	/**
	 * Whether graph is a forest with its edges pointing away from the roots; in tree mode also an
	 * undirected tree.
	 */
	public static boolean canLayout(LayoutGraph graph, boolean treeMode) {
		// An empty graph counts as a forest.
		if (graph.nodes.count == 0) {
			return true;
		}
		if (treeMode && AdjacencyIndex.isUndirectedTree(graph)) {
			return true;
		}
		NodeList stack = new NodeList();
		for (NodeCursor nc = graph.nodes.cursor(); nc.hasCurrent(); nc.advance()) {
			Node2 v = nc.current();
			// A node with two parents cannot be in a tree, so the check fails at once.
			if (v.inDegree > 1) {
				return false;
			}
			if (v.inDegree == 0) {
				stack.push(v);
			}
		}
		// every node has to be reached from a root, else a cycle is left over
		int reached = 0;
		while (!stack.isEmpty()) {
			Node2 v = stack.pop();
			reached++;
			// Each node has at most one incoming edge here, so it is pushed at most once and
			// reached counts distinct nodes. Example: a to b and b to a has no root, reaches 0 of
			// 2 nodes and gives false.
			for (Edge e = v.firstOut; e != null; e = e.nextOut) {
				stack.push(e.target);
			}
		}
		return reached == graph.nodes.count;
	}

	@Override
	public boolean accepts(LayoutGraph graph) {
		return canLayout(graph, false);
	}

	/** The centre of a node. */
	public Point centerOf(Node2 node) {
		// Valid only while layout runs, the only time the graph field is set.
		return new Point(graph.getCenterX(node), graph.getCenterY(node));
	}

	/** The bounds of a node. */
	public Bounds4 boundsOf(Node2 node) {
		return graph.getNodeLayout(node);
	}

	@Override
	public void layout(LayoutGraph graph) {
		this.graph = graph;
		// Copied so results may overwrite entries without touching the graph's providers.
		NodeMap placers = copyOf(graph, NODE_PLACER_KEY);
		NodeMap comparators = copyOf(graph, CHILD_COMPARATOR_KEY);
		NodeMap routers = copyOf(graph, EDGE_BEND_ROUTER_KEY);
		NodeMap hints = graph.createNodeMap();
		final NodeMap shapes = graph.createNodeMap();
		NodeMap subtrees = graph.createNodeMap();
		NodeMap moves = graph.createNodeMap();
		NodeMap seen = graph.createNodeMap();
		List results = new ArrayList();
		try {
			// the roots in node order
			NodeList roots = new NodeList();
			for (NodeCursor nc = graph.nodes.cursor(); nc.hasCurrent(); nc.advance()) {
				if (nc.current().inDegree == 0) {
					roots.add(nc.current());
				}
			}
			PropertyReader shapeReader = new NodeShapes(graph, shapes);
			double nextLeft = 0.0D;
			double top = 0.0D;
			boolean first = true;
			for (NodeCursor rc = roots.cursor(); rc.hasCurrent(); rc.advance()) {
				Node2 root = rc.current();
				// top-down: placements, sorted children, hints
				List order = new ArrayList();
				order.add(root);
				// seen stops a node from being added twice; order doubles as the breadth-first
				// queue, so parents always precede children.
				seen.setBoolean(root, true);
				for (int i = 0; i < order.size(); i++) {
					Node2 v = (Node2) order.get(i);
					Arrangeable placer = placerOf(placers, v);
					// Runs before this node's children are visited, so a result can change their
					// placers in time.
					LayoutResult result = placer.createResult(this, graph, v);
					if (result != null) {
						result.apply(placers, routers, comparators);
						results.add(result);
					}
					Comparator c = (Comparator) comparators.get(v);
					if (c != null) {
						// Sorting the out edges fixes the child order every later pass iterates
						// in.
						v.sortOutEdges(c);
					}
					placer.prepare(v, hints);
					for (Edge e = v.firstOut; e != null; e = e.nextOut) {
						// Bends from an earlier layout are cleared before anything is placed.
						graph.getEdgeLayout(e).clear();
						if (!seen.getBoolean(e.target)) {
							seen.setBoolean(e.target, true);
							order.add(e.target);
						}
					}
				}
				// Port assigners run after the whole tree is prepared, so every hint and sort is
				// already in place.
				for (int i = 0; i < order.size(); i++) {
					Node2 v = (Node2) order.get(i);
					EdgeBendStrategy router = (EdgeBendStrategy) routers.get(v);
					if (router != null) {
						router.placeEdge(graph, v);
					}
				}
				// bottom-up: each subtree against its children's subtrees
				for (int i = order.size() - 1; i >= 0; i--) {
					Node2 v = (Node2) order.get(i);
					// Reverse breadth-first order visits every child before its parent, so each
					// child's subtree shape is already set.
					int count = v.outDegree;
					double[] before = new double[2 * count];
					int k = 0;
					for (Edge e = v.firstOut; e != null; e = e.nextOut, k += 2) {
						SubtreeShape s = (SubtreeShape) subtrees.get(e.target);
						// Records where each child subtree sits before the placer runs, two slots
						// per child.
						before[k] = s.x;
						before[k + 1] = s.y;
					}
					SubtreeShape subtree = placerOf(placers, v).placeSubtree(shapeReader, subtrees, graph, v, hintOf(hints, v));
					k = 0;
					for (Edge e = v.firstOut; e != null; e = e.nextOut, k += 2) {
						SubtreeShape s = (SubtreeShape) subtrees.get(e.target);
						double[] move = (double[]) moves.get(e.target);
						// The placer moves a child subtree as a whole; the difference is added to
						// that child's accumulated move. Example: a subtree moved from x 40 to 10
						// adds -30.
						move[0] += s.x - before[k];
						move[1] += s.y - before[k + 1];
					}
					SubtreeShape own = (SubtreeShape) shapeReader.getValue(v);
					// where the node is now (2, 3); the later moves of its subtree add up in 0, 1
					moves.set(v, new double[] {0.0D, 0.0D, own.box.getX(), own.box.getY()});
					// A placer returning null leaves the node's own shape as its subtree.
					subtrees.set(v, subtree != null ? subtree : own);
				}
				// a tree of a forest goes right of the one before
				SubtreeShape whole = (SubtreeShape) subtrees.get(root);
				double[] rootMove = (double[]) moves.get(root);
				if (first) {
					// The first tree keeps its place; later trees line up with its top and to its
					// right. Example: a first tree from x 10 to 110 with treeSpacing 20 puts the
					// second tree's left edge at 130.
					nextLeft = whole.getLeft();
					top = whole.getTop();
					first = false;
				}
				rootMove[0] = nextLeft - whole.getLeft();
				rootMove[1] = top - whole.getTop();
				nextLeft += whole.getRight() - whole.getLeft() + treeSpacing;
				// top-down: add up the moves and set the final places
				for (int i = 0; i < order.size(); i++) {
					Node2 v = (Node2) order.get(i);
					double[] m = (double[]) moves.get(v);
					if (v.firstIn != null) {
						double[] up = (double[]) moves.get(v.firstIn.source);
						// The parent was handled earlier in this pass, so up already holds its
						// full move and the child's total becomes its own plus every ancestor's.
						m[0] += up[0];
						m[1] += up[1];
						// the bends of the edge from the parent were set when the parent was placed
						BendList bends = graph.getEdgeLayout(v.firstIn);
						for (int b = 0; b < bends.size(); b++) {
							Point p = bends.getPoint(b);
							bends.setPoint(b, p.x + up[0], p.y + up[1]);
						}
					}
					// The final place is the position recorded at placement time plus the total
					// move.
					graph.setLocation(v, m[2] + m[0], m[3] + m[1]);
				}
			}
		} finally {
			// Results are released last-in first-out, the reverse of their creation.
			for (int i = results.size() - 1; i >= 0; i--) {
				((LayoutResult) results.get(i)).release();
			}
			graph.disposeNodeMap(placers);
			graph.disposeNodeMap(comparators);
			graph.disposeNodeMap(routers);
			graph.disposeNodeMap(hints);
			graph.disposeNodeMap(shapes);
			graph.disposeNodeMap(subtrees);
			graph.disposeNodeMap(moves);
			graph.disposeNodeMap(seen);
			this.graph = null;
		}
	}

	private Arrangeable placerOf(NodeMap placers, Node2 v) {
		Object placer = placers.get(v);
		// Anything that is not an Arrangeable, null included, falls back to defaultPlacer.
		return placer instanceof Arrangeable ? (Arrangeable) placer : defaultPlacer;
	}

	private static byte hintOf(NodeMap hints, Node2 v) {
		Object hint = hints.get(v);
		// A missing or non-numeric hint is passed as -1.
		return hint instanceof Number ? ((Number) hint).byteValue() : (byte) -1;
	}

	/** A map of the values the graph's provider under key gives the nodes, to change freely. */
	private static NodeMap copyOf(LayoutGraph graph, Object key) {
		NodeMap map = graph.createNodeMap();
		PropertyReader provider = graph.getDataProvider(key);
		// Without a provider no entries are set in the map.
		if (provider != null) {
			for (NodeCursor nc = graph.nodes.cursor(); nc.hasCurrent(); nc.advance()) {
				map.set(nc.current(), provider.getValue(nc.current()));
			}
		}
		return map;
	}

	/** The own shape of each node, made on the node's bounds when first asked for. */
	private static final class NodeShapes implements PropertyReader {
		private final LayoutGraph graph;
		private final NodeMap shapes;

		NodeShapes(LayoutGraph graph, NodeMap shapes) {
			this.graph = graph;
			this.shapes = shapes;
		}

		@Override
		public Object getValue(Object key) {
			Node2 v = (Node2) key;
			SubtreeShape shape = (SubtreeShape) shapes.get(v);
			if (shape == null) {
				// on the node's own bounds, so the graph follows the moves of the node's shape
				shape = new SubtreeShape(v, graph.getNodeLayout(v));
				// Cached, so repeated reads return the same shape object and the moves applied to
				// it persist.
				shapes.set(v, shape);
			}
			return shape;
		}

		@Override
		public int getInt(Object key) {
			return 0;
		}

		@Override
		public double getDouble(Object key) {
			return 0.0D;
		}

		@Override
		public boolean getBoolean(Object key) {
			// True for every node, since getValue creates a shape when none exists.
			return getValue(key) != null;
		}
	}
}
