/*
 * Computes orthogonal routes by a shortest-path search over a grid of candidate lines. doLayout
 * first calls buildGrid, which takes x and y lines from the node boxes, their centers, an outer
 * frame and the fixed ports, and marks the blocked points and steps. It then calls route for each
 * edge in scope; route runs Dijkstra over states of grid point plus heading, writes the ports and
 * bends back to the graph, and raises usage counters that steer later edges off shared segments.
 * The grid arrays and counters exist only during one doLayout call and are dropped at its end, so
 * route relies on buildGrid having run first.
 */
package fentaro;

import java.util.Arrays;
import java.util.HashMap;
import java.util.PriorityQueue;

/**
 * Routes edges orthogonally around the nodes of a graph. Each routed edge leaves its source at the
 * center of an allowed side (or at its fixed port), runs on a grid of lines that keep minSpacing/2
 * away from the node boxes, and enters the target from an allowed side. Bends and segments shared
 * with edges routed before cost extra, so the cheapest path has few bends and few overlaps.
 * Which edges are routed: with scope 2 the edges marked by the selectionKey provider; else by the
 * routing mode: 1 the marked edges and the edges at marked nodes, 2 the marked edges, 4 the edges at
 * marked nodes, otherwise all edges. Edges are marked under the edge key (edgeGroupKey, edgeKey or
 * startKey, the first set), nodes under the node key (nodeGroupKey, nodeKey or endKey).
 */
public class OrthogonalEdgeRouter extends AbstractDelegatingFilter implements LayoutStep {

	// sides, as in Constraint
	private static final int[] SIDES = { Constraint.NORTH, Constraint.SOUTH, Constraint.EAST, Constraint.WEST };
	// directions: 0 up, 1 down, 2 right, 3 left
	private static final int[] DX = { 0, 0, 1, -1 };
	/**
	 * Screen coordinates: y grows downward, so up is -1. Directions d and d ^ 1 are always
	 * opposite (0/1, 2/3); route uses this to forbid reversing and to turn a target's outward
	 * direction into the arrival direction.
	 */
	private static final int[] DY = { -1, 1, 0, 0 };

	/**
	 * Set by doLayout and kept afterwards; run reuses it, and endpointFor returns false while it
	 * is null.
	 */
	LayoutGraph graph;
	// segment of each node while routing (used by EndpointCenterComparator)
	NodeValueMap nodeSegments = new NodeValueMap();
	Node2 startDummy;
	Node2 endDummy;

	/**
	 * inScope switches on mode. setMode, setStyle and setRoutingMode all write it, so the last of
	 * these calls wins; style and routingMode are only stored alongside it.
	 */
	public byte mode;
	/**
	 * Only the value 2 matters to inScope, and only together with a non-null selectionKey.
	 */
	public byte scope;
	public byte style;
	public byte routingMode;
	public byte polePosition;
	public int bendSide;
	/**
	 * Scales the bend cost in route; 0 or less counts as 1.
	 */
	public int spacing = 10;
	/**
	 * Half of it is a lower bound for margin(), and nodeSize treats values below 1 as 1.
	 */
	public int minSpacing = 10;
	public int busSpacing = 5;
	/**
	 * Read only by snap; 0 or a negative value turns snapping off even when snapToGrid is set.
	 */
	public double gridSpacing = 10;
	// distance routes keep from the node sides left/right (horizontal) and above/below (vertical)
	public int horizontalSpacing;
	public int verticalSpacing;
	public int marginX;
	public int marginY;
	/**
	 * route multiplies bendCost, penaltyFactor and bendPenalty and raises a product below 1 to 1.
	 */
	public double bendCost = 1.0;
	public double penaltyFactor = 1.0;
	public double orthogonalWeight = 1.0;
	public double centerToSpaceRatio = 0.5;
	public boolean gridRoutingEnabled;
	public boolean useGrid;
	public boolean globalRouting;
	public boolean perEdgeFlow;
	public boolean compact;
	public boolean compactRouting;
	public boolean optimizing;
	public boolean fixedRoutes;
	public boolean allowReroute;
	public boolean S;
	public boolean T;
	// extra factor on the bend cost
	public double bendPenalty = 1.0;
	// free grid lines (outside the node boxes) are moved outward onto multiples of gridSpacing
	public boolean snapToGrid;
	// routes every edge a second time, knowing the routes of all the others
	public boolean rerouting;
	// node labels are obstacles too
	public boolean considerNodeLabels;
	// edge labels are obstacles too
	public boolean considerEdgeLabels;
	// 0: orthogonal
	public int routingStyle;
	// ports at a side are spread symmetrically around the side's center
	public boolean symmetric;
	/**
	 * Read by inScope only when scope is 2.
	 */
	public Object selectionKey;
	public Object selectedNodesKey;
	public Object selectedEdgesKey;
	public Object sourceFilterKey;
	public Object targetFilterKey;
	public Object startKey = "OrthogonalEdgeRouter.START_KEY";
	public Object endKey = "OrthogonalEdgeRouter.END_KEY";
	public Object edgeKey;
	public Object nodeKey;
	public Object alignKey;
	public Object subgraphKey;
	public Object nodeGroupKey;
	public Object edgeGroupKey;
	public Object area;
	/**
	 * Name-to-value store behind setOption and getOption; a later value under the same name
	 * replaces the earlier one.
	 */
	private final HashMap options = new HashMap();

	// routing grid of the current run
	private double[] xs;
	/**
	 * xs and ys are sorted and hold no two values within 1e-6 of each other, so index can find a
	 * coordinate by binary search.
	 */
	private double[] ys;
	/**
	 * blocked[i][j] is set when the point (xs[i], ys[j]) lies strictly inside an obstacle grown by
	 * the margin.
	 */
	private boolean[][] blocked;
	/**
	 * blockedH[i][j] marks the step from point i to i+1 on line j as crossing a grown obstacle;
	 * blockedV[i][j] does the same for the step from j to j+1 on line i.
	 */
	private boolean[][] blockedH;
	private boolean[][] blockedV;
	/**
	 * Number of routed edges already on each step, indexed like blockedH and blockedV; route
	 * multiplies a step's length by 1 + this count.
	 */
	private int[][] usedH;
	private int[][] usedV;
	// per routed edge the grid steps it uses: (0 horizontal / 1 vertical, i, j) triples
	private final HashMap edgeUse = new HashMap();

	public OrthogonalEdgeRouter() {
		super();
	}

	public void setMode(byte mode) {
		this.mode = mode;
		this.routingMode = mode;
	}

	public void setScope(byte scope) {
		this.scope = scope;
	}

	public void setStyle(byte style) {
		this.style = style;
		this.mode = style;
	}

	public void setRoutingMode(byte routingMode) {
		this.routingMode = routingMode;
		this.mode = routingMode;
	}

	public void setPolePosition(byte polePosition) {
		this.polePosition = polePosition;
	}

	public void setSubgraphKey(String key) {
		this.subgraphKey = key;
	}

	public void setEdgeGroupKey(String key) {
		this.edgeGroupKey = key;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public double getSpacing() {
		return this.spacing;
	}

	public void setMinSpacing(int minSpacing) {
		this.minSpacing = minSpacing;
	}

	public double getMinimumDistance() {
		return this.minSpacing;
	}

	public double getDistance() {
		return this.minSpacing;
	}

	public void setBusSpacing(int busSpacing) {
		this.busSpacing = busSpacing;
	}

	public int getBusSpacing() {
		return this.busSpacing;
	}

	public void setHorizontalSpacing(int spacing) {
		this.horizontalSpacing = spacing;
	}

	public void setVerticalSpacing(int spacing) {
		this.verticalSpacing = spacing;
	}

	/**
	 * The two values do not act per axis: margin() takes the larger of them for both x and y.
	 */
	public void setMargins(int x, int y) {
		this.marginX = x;
		this.marginY = y;
	}

	public void setMargin(int margin) {
		this.marginX = margin;
		this.marginY = margin;
	}

	public void setOptimizing(boolean optimizing) {
		this.optimizing = optimizing;
	}

	public void setBendCost(double cost) {
		this.bendCost = cost;
	}

	public void setOption(String name, Object value) {
		this.options.put(name, value);
	}

	public Object getOption(String name) {
		return this.options.get(name);
	}

	/** Size of the small nodes that stand in for bends; twice the minimum spacing. */
	public double nodeSize() {
		// Example: minSpacing 10 gives 20; minSpacing 0 or below gives 2.
		return 2 * Math.max(1, this.minSpacing);
	}

	/** Whether the end of e is fixed: its port constraint is strong. */
	boolean endpointFor(Edge e, boolean source) {
		// Before the first doLayout there is no graph, so no end counts as fixed.
		if (this.graph == null) {
			return false;
		}
		Constraint c = source ? Constraint.forSource(this.graph, e) : Constraint.forTarget(this.graph, e);
		return c != null && c.strong;
	}

	public void setSelectionKey(Object key) {
		this.selectionKey = key;
	}

	/**
	 * The cast keeps only the low byte, so 260 becomes 4.
	 */
	public void setRoutingMode(int routingMode) {
		this.setRoutingMode((byte) routingMode);
	}

	public void setCenterToSpaceRatio(double ratio) {
		this.centerToSpaceRatio = ratio;
	}

	/**
	 * Does nothing until doLayout has run once, because only doLayout sets graph.
	 */
	public void run() {
		if (this.graph != null) {
			this.doLayout(this.graph);
		}
	}

	@Override
	public void apply(LayoutGraph g) {
		this.doLayout(g);
	}

	/**
	 * Accepts every graph; doLayout returns at once when there are no edges.
	 */
	public boolean canLayout(LayoutGraph g) {
		return true;
	}

	public void layout(LayoutGraph g) {
		this.doLayout(g);
	}

	/** Routes the edges in scope of g. */
	public void doLayout(LayoutGraph g) {
		// Must be set before buildGrid, since endpointFor reads it when fixed ports are collected.
		this.graph = g;
		Edge[] edges = g.getEdgeArray();
		if (edges.length == 0) {
			return;
		}
		this.buildGrid(g);
		// Edges are routed in array order, and each one sees only the usage counts of the edges
		// before it, so the order changes the result.
		for (int i = 0; i < edges.length; i++) {
			if (this.inScope(g, edges[i])) {
				this.route(g, edges[i]);
			}
		}
		if (this.rerouting) {
			// second pass: each edge gives up its segments and is routed again around all the others
			for (int i = 0; i < edges.length; i++) {
				// Edges that route never stored steps for (out of scope, self loops, or fallbacks
				// to routeDirect) have no entry and are skipped.
				int[] use = (int[]) this.edgeUse.get(edges[i]);
				if (use == null) {
					continue;
				}
				// Each triple is (axis, i, j): axis 0 undoes a usedH count and 1 a usedV count, so
				// the edge's new route is not charged for its own old segments.
				for (int k = 0; k < use.length; k += 3) {
					if (use[k] == 0) {
						this.usedH[use[k + 1]][use[k + 2]]--;
					} else {
						this.usedV[use[k + 1]][use[k + 2]]--;
					}
				}
				// route stores a new step array for the edge, replacing the old one.
				this.route(g, edges[i]);
			}
		}
		// Dropping the grid and counters means nothing from this call carries over into the next.
		this.edgeUse.clear();
		this.xs = null;
		this.ys = null;
		this.blocked = null;
		this.blockedH = null;
		this.blockedV = null;
		this.usedH = null;
		this.usedV = null;
	}

	private boolean inScope(LayoutGraph g, Edge e) {
		// Under the selection rule a missing reader puts every edge in scope.
		if (this.scope == 2 && this.selectionKey != null) {
			PropertyReader sel = g.getValue(this.selectionKey);
			return sel == null || sel.getBoolean(e);
		}
		// The first non-null key wins; startKey and endKey have defaults, so ek and nk are null
		// only when those are cleared too.
		Object ek = this.edgeGroupKey != null ? this.edgeGroupKey : (this.edgeKey != null ? this.edgeKey : this.startKey);
		Object nk = this.nodeGroupKey != null ? this.nodeGroupKey : (this.nodeKey != null ? this.nodeKey : this.endKey);
		// A null reader counts as no marking at all. Example for mode 2: with no edge reader every
		// edge is routed, with one only the edges it marks true.
		PropertyReader edges = ek == null ? null : g.getValue(ek);
		PropertyReader nodes = nk == null ? null : g.getValue(nk);
		boolean marked = edges != null && edges.getBoolean(e);
		boolean atMarked = nodes != null && (nodes.getBoolean(e.source()) || nodes.getBoolean(e.target()));
		switch (this.mode) {
		case 1:
			// With neither reader everything is routed; with either, an edge needs its own mark or
			// a marked end.
			return (edges == null && nodes == null) || marked || atMarked;
		case 2:
			return edges == null || marked;
		case 4:
			return nodes == null || atMarked;
		default:
			return true;
		}
	}

	/**
	 * Example: minSpacing 10 and both margins 0 give max(2, 5, 0) = 5; the result is never below
	 * 2.
	 */
	private double margin() {
		return Math.max(2.0, Math.max(this.minSpacing / 2.0, Math.max(this.marginX, this.marginY)));
	}

	/** The margin along x (horizontal) or y, at least the caller's spacing on that axis. */
	private double margin(boolean horizontal) {
		return Math.max(this.margin(), horizontal ? this.horizontalSpacing : this.verticalSpacing);
	}

	/** v moved away from the node side onto the next multiple of gridSpacing (dir -1 down, 1 up). */
	private double snap(double v, int dir) {
		if (!this.snapToGrid || this.gridSpacing <= 0) {
			return v;
		}
		// Snapping only moves a value away from the box: dir -1 floors, 1 ceils. Example:
		// gridSpacing 10 and v 37 give 30 for dir -1 and 40 for dir 1.
		return dir < 0 ? Math.floor(v / this.gridSpacing) * this.gridSpacing : Math.ceil(v / this.gridSpacing) * this.gridSpacing;
	}

	/** The node boxes, and the label boxes if labels are to be avoided, as {x1, y1, x2, y2}. */
	private java.util.List obstacles(LayoutGraph g) {
		java.util.ArrayList r = new java.util.ArrayList();
		Node2[] nodes = g.getNodeArray();
		for (int i = 0; i < nodes.length; i++) {
			Bounds4 b = g.getNodeLayout(nodes[i]);
			r.add(new double[] { b.getX(), b.getY(), b.getX() + b.getWidth(), b.getY() + b.getHeight() });
			if (this.considerNodeLabels) {
				Label2[] labels = g.getNodeLabels(nodes[i]);
				// A null label array adds only the node's box.
				for (int l = 0; labels != null && l < labels.length; l++) {
					Bounds3 lb = labels[l].getLabelBox().getBounds();
					r.add(new double[] { lb.originX, lb.originY, lb.originX + lb.width, lb.originY + lb.height });
				}
			}
		}
		if (this.considerEdgeLabels) {
			Edge[] edges = g.getEdgeArray();
			for (int i = 0; i < edges.length; i++) {
				Arc[] labels = g.getEdgeLabels(edges[i]);
				for (int l = 0; labels != null && l < labels.length; l++) {
					Bounds3 lb = labels[l].getLabelBox().getBounds();
					r.add(new double[] { lb.originX, lb.originY, lb.originX + lb.width, lb.originY + lb.height });
				}
			}
		}
		return r;
	}

	/** Lines around every node box and through every node center; marks what the boxes block. */
	private void buildGrid(LayoutGraph g) {
		// m is the margin for x lines, my for y lines.
		double m = this.margin(true), my = this.margin(false);
		Node2[] nodes = g.getNodeArray();
		// Three lines per node (before the box, its center, after the box) plus two frame lines;
		// e.g. 2 nodes give 8 entries per axis before fixed ports are added.
		double[] bx = new double[nodes.length * 3 + 2];
		double[] by = new double[nodes.length * 3 + 2];
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < nodes.length; i++) {
			Bounds4 b = g.getNodeLayout(nodes[i]);
			// The outer lines are snapped outward, so snapping never pulls a line into the margin.
			bx[3 * i] = this.snap(b.getX() - m, -1);
			bx[3 * i + 1] = b.getX() + b.getWidth() / 2;
			bx[3 * i + 2] = this.snap(b.getX() + b.getWidth() + m, 1);
			by[3 * i] = this.snap(b.getY() - my, -1);
			by[3 * i + 1] = b.getY() + b.getHeight() / 2;
			by[3 * i + 2] = this.snap(b.getY() + b.getHeight() + my, 1);
			minX = Math.min(minX, bx[3 * i]);
			minY = Math.min(minY, by[3 * i]);
			maxX = Math.max(maxX, bx[3 * i + 2]);
			maxY = Math.max(maxY, by[3 * i + 2]);
		}
		// an outer frame, so that a way around everything exists
		bx[bx.length - 2] = this.snap(minX - 2 * m, -1);
		bx[bx.length - 1] = this.snap(maxX + 2 * m, 1);
		by[by.length - 2] = this.snap(minY - 2 * my, -1);
		by[by.length - 1] = this.snap(maxY + 2 * my, 1);
		// fixed ports of the edges get lines too
		double[] px = new double[0];
		double[] py = new double[0];
		Edge[] edges = g.getEdgeArray();
		// Each edge adds at most a source and a target port, hence two slots per edge; k counts
		// the slots used.
		px = new double[edges.length * 2];
		py = new double[edges.length * 2];
		int k = 0;
		for (int i = 0; i < edges.length; i++) {
			if (this.endpointFor(edges[i], true)) {
				// A fixed port adds a line through its x and one through its y, so stub can find
				// the port's coordinate on the grid; ports at side centers already have the center
				// lines.
				Point p = g.getSourcePointAbs(edges[i]);
				px[k] = p.x;
				py[k++] = p.y;
			}
			if (this.endpointFor(edges[i], false)) {
				Point p = g.getTargetPointAbs(edges[i]);
				px[k] = p.x;
				py[k++] = p.y;
			}
		}
		// unique merges the box lines with the first k port coordinates and removes
		// near-duplicates.
		this.xs = unique(bx, px, k);
		this.ys = unique(by, py, k);
		int nx = this.xs.length, ny = this.ys.length;
		this.blocked = new boolean[nx][ny];
		this.blockedH = new boolean[nx][ny];
		this.blockedV = new boolean[nx][ny];
		this.usedH = new int[nx][ny];
		this.usedV = new int[nx][ny];
		// routes keep the margin away from every obstacle; the lines at exactly the margin stay free
		java.util.List obstacles = this.obstacles(g);
		double gap = m - 1e-6, gapY = my - 1e-6;
		for (int n = 0; n < obstacles.size(); n++) {
			double[] b = (double[]) obstacles.get(n);
			double x1 = b[0] - gap, y1 = b[1] - gapY, x2 = b[2] + gap, y2 = b[3] + gapY;
			for (int i = 0; i < nx; i++) {
				for (int j = 0; j < ny; j++) {
					double x = this.xs[i], y = this.ys[j];
					if (x > x1 && x < x2 && y > y1 && y < y2) {
						this.blocked[i][j] = true;
					}
					// horizontal step from i to i+1 on line j
					if (i + 1 < nx && y > y1 && y < y2 && x < x2 && this.xs[i + 1] > x1) {
						this.blockedH[i][j] = true;
					}
					// vertical step from j to j+1 on line i
					if (j + 1 < ny && x > x1 && x < x2 && y < y2 && this.ys[j + 1] > y1) {
						this.blockedV[i][j] = true;
					}
				}
			}
		}
	}

	/**
	 * Sorts a together with the first bn entries of b and keeps a value only if it is more than
	 * 1e-6 above the last kept one; e.g. {10, 10.0000001, 20} gives {10, 20}.
	 */
	private static double[] unique(double[] a, double[] b, int bn) {
		double[] all = new double[a.length + bn];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, bn);
		Arrays.sort(all);
		int n = 0;
		for (int i = 0; i < all.length; i++) {
			if (n == 0 || all[i] - all[n - 1] > 1e-6) {
				all[n++] = all[i];
			}
		}
		return Arrays.copyOf(all, n);
	}

	/**
	 * Finds an exact match, or a neighbour within 1e-6 of v; binarySearch's negative result
	 * -(insertion point)-1 is turned back into the insertion point so both neighbours can be
	 * checked.
	 */
	private static int index(double[] a, double v) {
		int i = Arrays.binarySearch(a, v);
		if (i >= 0) {
			return i;
		}
		i = -i - 1;
		if (i < a.length && Math.abs(a[i] - v) < 1e-6) {
			return i;
		}
		if (i > 0 && Math.abs(a[i - 1] - v) < 1e-6) {
			return i - 1;
		}
		// -1 tells stub that the coordinate has no grid line.
		return -1;
	}

	/**
	 * Maps a side to the direction that leaves it in DX/DY; any side other than NORTH, SOUTH or
	 * EAST counts as WEST.
	 */
	private static int outDir(int side) {
		switch (side) {
		case Constraint.NORTH:
			return 0;
		case Constraint.SOUTH:
			return 1;
		case Constraint.EAST:
			return 2;
		default:
			return 3;
		}
	}

	/** Sides of a node the end of e may use: from its port constraint, all four if none. */
	private int[] allowedSides(LayoutGraph g, Edge e, boolean source) {
		Constraint c = source ? Constraint.forSource(g, e) : Constraint.forTarget(g, e);
		// side is read as a bit set over the SIDES values. A mask matching none of them gives an
		// empty array, which leaves route without starts or goals and sends it to routeDirect.
		if (c != null && c.side != Constraint.ANY) {
			int n = 0;
			int[] r = new int[4];
			for (int i = 0; i < 4; i++) {
				if ((c.side & SIDES[i]) != 0) {
					r[n++] = SIDES[i];
				}
			}
			return Arrays.copyOf(r, n);
		}
		// The shared static array is returned, so callers must not change it.
		return SIDES;
	}

	/** The port on the given side: the fixed port if there is one, else the side's center. */
	private Point portOn(LayoutGraph g, Edge e, boolean source, int side) {
		Bounds4 b = g.getNodeLayout(source ? e.source() : e.target());
		if (this.endpointFor(e, source)) {
			// A fixed port keeps its coordinate along the side but is moved onto the chosen side;
			// e.g. fixed point (130, 95) on a box 100..160 x 80..120 used on NORTH becomes (130,
			// 80).
			Point p = source ? g.getSourcePointAbs(e) : g.getTargetPointAbs(e);
			switch (side) {
			case Constraint.NORTH:
				return new Point(p.x, b.getY());
			case Constraint.SOUTH:
				return new Point(p.x, b.getY() + b.getHeight());
			case Constraint.EAST:
				return new Point(b.getX() + b.getWidth(), p.y);
			default:
				return new Point(b.getX(), p.y);
			}
		}
		double cx = b.getX() + b.getWidth() / 2, cy = b.getY() + b.getHeight() / 2;
		switch (side) {
		case Constraint.NORTH:
			return new Point(cx, b.getY());
		case Constraint.SOUTH:
			return new Point(cx, b.getY() + b.getHeight());
		case Constraint.EAST:
			return new Point(b.getX() + b.getWidth(), cy);
		default:
			return new Point(b.getX(), cy);
		}
	}

	/** The grid point one margin outside the port. */
	private int[] stub(Point p, int side) {
		int d = outDir(side);
		double m = this.margin(d >= 2);
		int i = index(this.xs, d < 2 ? p.x : this.snap(p.x + DX[d] * m, DX[d]));
		int j = index(this.ys, d < 2 ? this.snap(p.y + DY[d] * m, DY[d]) : p.y);
		// A side whose stub has no grid line or sits inside another obstacle's margin is dropped
		// by route.
		if (i < 0 || j < 0 || this.blocked[i][j]) {
			return null;
		}
		return new int[] { i, j };
	}

	private void route(LayoutGraph g, Edge e) {
		if (e.isLoop()) {
			this.routeLoop(g, e);
			return;
		}
		int nx = this.xs.length, ny = this.ys.length;
		// Example: bendCost, penaltyFactor and bendPenalty of 1 with spacing 10 give max(1, 1) * 2
		// * 10 = 20, so a bend costs as much as 20 units of free segment.
		double bend = Math.max(1.0, this.bendCost * this.penaltyFactor * this.bendPenalty) * 2 * Math.max(this.spacing, 1);
		// The start cost m covers the stub from the port to the grid.
		double m = this.margin();
		// One state per grid point and heading, at index (i * ny + j) * 4 + d; e.g. with ny 8,
		// point (2, 3) heading right (2) is 19 * 4 + 2 = 78.
		double[] dist = new double[nx * ny * 4];
		int[] prev = new int[nx * ny * 4];
		Arrays.fill(dist, Double.MAX_VALUE);
		Arrays.fill(prev, -1);
		// Entries are {cost, state}; a state can be queued more than once, and older, dearer
		// entries are skipped when they come out.
		PriorityQueue<double[]> queue = new PriorityQueue<double[]>((a, b) -> Double.compare(a[0], b[0]));
		int[] srcSides = this.allowedSides(g, e, true);
		Point[] srcPorts = new Point[4];
		for (int s = 0; s < srcSides.length; s++) {
			Point p = this.portOn(g, e, true, srcSides[s]);
			int[] q = this.stub(p, srcSides[s]);
			if (q == null) {
				continue;
			}
			int d = outDir(srcSides[s]);
			// srcPorts is indexed by direction, so the start state's low two bits find the port
			// again after the search.
			srcPorts[d] = p;
			int st = (q[0] * ny + q[1]) * 4 + d;
			if (m < dist[st]) {
				dist[st] = m;
				queue.add(new double[] { m, st });
			}
		}
		// goal states: arriving at a target stub; cost of the last step added when reached
		int[] tgtSides = this.allowedSides(g, e, false);
		HashMap goals = new HashMap();
		for (int t = 0; t < tgtSides.length; t++) {
			Point p = this.portOn(g, e, false, tgtSides[t]);
			int[] q = this.stub(p, tgtSides[t]);
			if (q != null) {
				// Goals are keyed by grid point. The stored direction is the target's outward
				// direction flipped by ^ 1, i.e. the heading of an edge that arrives moving toward
				// the port, which costs no bend; if two sides share a point, the later one wins.
				goals.put(Integer.valueOf(q[0] * ny + q[1]), new Object[] { p, Integer.valueOf(outDir(tgtSides[t]) ^ 1) });
			}
		}
		double best = Double.MAX_VALUE;
		int bestState = -1;
		Point bestPort = null;
		while (!queue.isEmpty()) {
			double[] top = queue.poll();
			int st = (int) top[1];
			// Skips stale entries and anything that already costs at least as much as the best
			// goal found.
			if (top[0] > dist[st] || top[0] >= best) {
				continue;
			}
			int d = st & 3, cell = st >> 2, i = cell / ny, j = cell % ny;
			Object[] goal = (Object[]) goals.get(Integer.valueOf(cell));
			if (goal != null) {
				// Reaching a goal adds the stub length m, plus a bend when the heading differs
				// from the needed arrival direction; the search goes on because another state may
				// still be cheaper.
				double c = top[0] + m + (((Integer) goal[1]).intValue() == d ? 0 : bend);
				if (c < best) {
					best = c;
					bestState = st;
					bestPort = (Point) goal[0];
				}
			}
			for (int nd = 0; nd < 4; nd++) {
				// No reversal, so a route never runs back over the step it just took.
				if (nd == (d ^ 1)) {
					continue;
				}
				int ni = i + DX[nd], nj = j + DY[nd];
				if (ni < 0 || nj < 0 || ni >= nx || nj >= ny || this.blocked[ni][nj]) {
					continue;
				}
				double len;
				int used;
				// Directions 2 and 3 are horizontal; a step is indexed by the lower of its two
				// grid indices.
				if (nd >= 2) {
					int li = Math.min(i, ni);
					if (this.blockedH[li][j]) {
						continue;
					}
					len = this.xs[li + 1] - this.xs[li];
					used = this.usedH[li][j];
				} else {
					int lj = Math.min(j, nj);
					if (this.blockedV[i][lj]) {
						continue;
					}
					len = this.ys[lj + 1] - this.ys[lj];
					used = this.usedV[i][lj];
				}
				// Example: a free 30-long step on a segment already used by one edge costs 30 * (1
				// + 1) = 60, plus 20 more if it turns.
				double c = top[0] + len * (1 + used) + (nd == d ? 0 : bend);
				int ns = (ni * ny + nj) * 4 + nd;
				if (c < dist[ns]) {
					dist[ns] = c;
					prev[ns] = st;
					queue.add(new double[] { c, ns });
				}
			}
		}
		if (bestState < 0) {
			// no way around the nodes: a plain orthogonal connection of the centers
			this.routeDirect(g, e);
			return;
		}
		// walk back, keeping the grid points where the direction changes
		java.util.ArrayList path = new java.util.ArrayList();
		java.util.ArrayList use = new java.util.ArrayList();
		int st = bestState;
		int first = st;
		// Each predecessor link is one step, counted in usedH when the columns differ and in usedV
		// otherwise, and recorded for the rerouting pass; first ends as the start state.
		while (st >= 0) {
			int p = prev[st];
			int cell = st >> 2;
			if (p >= 0) {
				int pc = p >> 2;
				int i1 = Math.min(pc / ny, cell / ny), j1 = Math.min(pc % ny, cell % ny);
				if (pc / ny != cell / ny) {
					this.usedH[i1][pc % ny]++;
					use.add(new int[] { 0, i1, pc % ny });
				} else {
					this.usedV[pc / ny][j1]++;
					use.add(new int[] { 1, pc / ny, j1 });
				}
			}
			// Points are prepended, so path runs from source to target.
			path.add(0, new Point(this.xs[cell / ny], this.ys[cell % ny]));
			first = st;
			st = p;
		}
		int[] steps = new int[use.size() * 3];
		for (int k = 0; k < use.size(); k++) {
			System.arraycopy((int[]) use.get(k), 0, steps, 3 * k, 3);
		}
		this.edgeUse.put(e, steps);
		// first & 3 is the start heading, i.e. the side the edge leaves through, which picks that
		// side's port.
		Point srcPort = srcPorts[first & 3];
		path.add(0, srcPort);
		path.add(bestPort);
		// simplify never removes the first or last point, so pts still starts and ends at the
		// ports.
		Point[] pts = simplify(path);
		g.setSourcePointAbs(e, pts[0]);
		g.setTargetPointAbs(e, pts[pts.length - 1]);
		g.setPoints(e, Arrays.copyOfRange(pts, 1, pts.length - 1));
	}

	/** Drops the points that lie on a straight line between their neighbours. */
	private static Point[] simplify(java.util.List path) {
		java.util.ArrayList r = new java.util.ArrayList();
		for (int i = 0; i < path.size(); i++) {
			Point p = (Point) path.get(i);
			if (!r.isEmpty()) {
				Point last = (Point) r.get(r.size() - 1);
				// Repeated points are skipped first, so a zero-length step cannot hide a bend.
				if (Math.abs(last.x - p.x) < 1e-6 && Math.abs(last.y - p.y) < 1e-6) {
					continue;
				}
			}
			// Example: (0,0), (0,10), (0,20), (30,20) keeps (0,0), (0,20), (30,20).
			if (r.size() >= 2) {
				Point a = (Point) r.get(r.size() - 2);
				Point b = (Point) r.get(r.size() - 1);
				if ((Math.abs(a.x - b.x) < 1e-6 && Math.abs(b.x - p.x) < 1e-6)
						|| (Math.abs(a.y - b.y) < 1e-6 && Math.abs(b.y - p.y) < 1e-6)) {
					r.remove(r.size() - 1);
				}
			}
			r.add(p);
		}
		return (Point[]) r.toArray(new Point[r.size()]);
	}

	/** One bend between the centers' projections, used when no free path exists. */
	private void routeDirect(LayoutGraph g, Edge e) {
		Bounds4 s = g.getNodeLayout(e.source());
		Bounds4 t = g.getNodeLayout(e.target());
		double sx = s.getX() + s.getWidth() / 2, sy = s.getY() + s.getHeight() / 2;
		double tx = t.getX() + t.getWidth() / 2, ty = t.getY() + t.getHeight() / 2;
		Point from = new Point(tx > sx ? s.getX() + s.getWidth() : s.getX(), sy);
		Point to = new Point(tx, ty > sy ? t.getY() : t.getY() + t.getHeight());
		g.setSourcePointAbs(e, from);
		g.setTargetPointAbs(e, to);
		g.setPoints(e, new Point[] { new Point(tx, sy) });
	}

	/** A self loop leaves east, goes up around the north east corner and enters from north. */
	private void routeLoop(LayoutGraph g, Edge e) {
		Bounds4 b = g.getNodeLayout(e.source());
		double m = this.margin(true), my = this.margin(false);
		double cx = b.getX() + b.getWidth() / 2, cy = b.getY() + b.getHeight() / 2;
		double right = b.getX() + b.getWidth();
		g.setSourcePointAbs(e, new Point(right, cy));
		g.setTargetPointAbs(e, new Point(cx, b.getY()));
		g.setPoints(e, new Point[] { new Point(right + m, cy), new Point(right + m, b.getY() - my),
				new Point(cx, b.getY() - my) });
	}
}
