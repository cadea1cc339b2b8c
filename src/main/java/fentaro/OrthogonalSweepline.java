/*
 * Splits the free space of a layout's padded bounding box into rectangular patches by sweeping a
 * line along x over node rectangles and halo-widened vertical edge segments, and records which
 * nodes border the open intervals that become those patches. runSweep computes the bounds once and
 * creates one NodeSegments record per swept node. Depending on mode it runs the vertical pass, the
 * horizontal pass (the same sweep on the temporarily transposed graph), or both followed by a
 * crossing search over all patches. Within a pass, obstacle start and end events are batched per
 * x: verticalSweep holds the open free intervals and horizontalSweep the active obstacles. Each
 * batch closes the overlapping intervals into patches, reopens the gaps and links bordering nodes
 * through edgeData and nodeData. The verticalPass flag, the event counter and the sweep trees are
 * shared, so passes run one at a time, and the trees are dropped when a pass ends.
 */
package fentaro;

import java.util.Collection;

final class OrthogonalSweepline {
	private static final int MAX_SWEEP_STEPS = 5;

	/**
	 * Values for mode, read only by runSweep: DIR_DOWN runs just the horizontal pass, EVENT_INSERT
	 * runs both passes and then the patch crossing search, and any other value, DIR_UP included,
	 * runs just the vertical pass.
	 */
	public static final byte DIR_UP = 2;
	public static final byte DIR_DOWN = 4;
	/**
	 * EVENT_INSERT also serves as the kind of an obstacle or patch start event; the matching end
	 * event has kind -8, built as (byte) (-1 * EVENT_INSERT).
	 */
	public static final byte EVENT_INSERT = 8;

	private static final byte FLAG_LEFT = 1;
	private static final byte FLAG_RIGHT = 2;
	private static final byte FLAG_TOP = 4;
	private static final byte FLAG_BOTTOM = 8;

	LayoutGraph context;
	/**
	 * Starts as 2 (DIR_UP) from reset and becomes EVENT_INSERT through markFullSweep.
	 */
	byte mode;
	/**
	 * Half-width added on each side of a vertical edge segment and added to both of its ends;
	 * defaults to 3 and also gives the default bounding-box margin of 10 * halo.
	 */
	double halo;
	/**
	 * Either flag makes createPatch build RoutedNode patches instead of plain Segment4 ones. The
	 * extended linking steps cast patches to RoutedNode, so they run only under
	 * useExtendedPatches, which runSweep turns on whenever useTerminalPatches is set.
	 */
	boolean useExtendedPatches;
	boolean useTerminalPatches;
	/**
	 * Padded region both passes sweep: open intervals reach its top and bottom, and the last
	 * patches of a pass reach its right edge. It is transposed in place during the horizontal
	 * pass.
	 */
	Bounds2 boundingBox;
	/**
	 * Set by setBoundingBox so that runSweep keeps the given box as it is, without recomputing or
	 * padding it.
	 */
	private boolean boundsComputed;
	private double padding;
	private boolean hasPadding;
	/**
	 * Source of event ids. An obstacle's start and end events share one id, and each new open
	 * interval takes a fresh one. Only reset zeroes it, and only the constructors call reset, so
	 * ids keep rising across passes and repeated runs.
	 */
	private long eventCounter;

	/**
	 * Open free intervals of the current pass, keyed by yLow; each is an EventPoint whose x is
	 * where the interval opened. The scans below stop at the first interval that starts past an
	 * obstacle, so they rely on toList giving ascending keys.
	 */
	private SortedTree verticalSweep;
	/**
	 * Obstacles active at the sweep position, keyed by yLow. Edge-segment obstacles stay in it,
	 * but linkEdgeSegments uses them only to block sight.
	 */
	private SortedTree horizontalSweep;

	/**
	 * Start and end events gathered for the current x. They are processed only once the sweep
	 * reaches a larger x, so all events at one x act as a single batch.
	 */
	private LinkedNodeList insertEvents;

	private LinkedNodeList removeEvents;

	/**
	 * Shared by the trees built for one pass or one crossing search, and dropped with them.
	 */
	private GroupEqualityTest sweepStatus;

	/**
	 * Patch start and end events, used only by sweepPatchIntersections.
	 */
	private LinkedNodeList horizontalEvents;

	private LinkedNodeList verticalEvents;

	private LinkedNodeList obstacleEvents;

	/**
	 * Horizontal patches crossing the current x in sweepPatchIntersections, keyed by yLow.
	 */
	private SortedTree activeTree;

	private NodeQueue nodes;
	private EdgeList edges;
	/**
	 * Patches from the last vertical and the last horizontal pass. Each runVerticalPass or
	 * runHorizontalPass replaces its own list, and a list stays null until the matching pass has
	 * run.
	 */
	LinkedNodeList verticalPatches;
	LinkedNodeList horizontalPatches;
	/**
	 * Maps each patch to the list of patches it crosses; runSweep builds it only in mode
	 * EVENT_INSERT.
	 */
	SegmentValueMap adjacency;
	/**
	 * Maps each patch to the NodeSegments record stored for the event that opened it.
	 */
	SegmentValueMap patchOwners;
	/**
	 * Maps each swept node to its NodeSegments record, which collects the open-interval events
	 * seen from the node's sides.
	 */
	NodeValueMap nodeData;

	/**
	 * Maps node start events and open-interval events to NodeSegments records that collect the
	 * nodes seen from them; linkEdgeSegments adds a record for any open interval that lacks one.
	 */
	private HashValueMap edgeData;
	/**
	 * Counts vertical edge segments added as obstacles; it is never reset, so it sums over passes
	 * and runs.
	 */
	int extraObstacles = 0;
	/**
	 * Counts patch pairs linked as crossing; nextPatchId also advances it.
	 */
	int patchIntersections = 0;

	/**
	 * Tolerance on x for treating an edge segment as vertical.
	 */
	private static final double EPSILON = 0.01;

	/**
	 * Tells the shared helpers which pass is running, which chooses the patch list, the coordinate
	 * order of new patches and which NodeSegments sides are filled.
	 */
	private boolean verticalPass;

	/**
	 * Sweeps every node of the layout, and all of context.allEdges() as edges.
	 */
	private OrthogonalSweepline(LayoutGraph context) {
		this.context = context;
		this.nodes = new NodeQueue(context.nodes.cursor());
		this.edges = new EdgeList(context.allEdges());
		this.reset();
	}

	/**
	 * Sweeps every node but only the given edges; these alone become obstacles, and
	 * hasPortAtSegment ignores them when it looks for fixed ports.
	 */
	public OrthogonalSweepline(LayoutGraph context, EdgeList edges) {
		this.context = context;
		this.nodes = new NodeQueue(context.nodes.cursor());
		this.edges = edges;
		this.reset();
	}

	/**
	 * A non-null key keeps only the nodes or edges its weights accept, while a null key keeps all
	 * nodes, or all of context.allEdges(). The edge filter walks context.edges.
	 */
	private OrthogonalSweepline(LayoutGraph context, Object nodeKey, Object edgeKey) {
		this.context = context;
		if (nodeKey != null) {
			PropertyReader weights = context.getWeights(nodeKey);
			this.nodes = new NodeQueue();
			NodeCursor cursor = context.nodes.cursor();

			while (cursor.hasCurrent()) {
				if (weights.accepts(cursor.current())) {
					this.nodes.add(cursor.current());
				}

				cursor.advance();
			}
		} else {
			this.nodes = new NodeQueue(context.nodes.cursor());
		}

		if (edgeKey != null) {
			PropertyReader weights = context.getWeights(edgeKey);
			this.edges = new EdgeList();
			EdgeCursor cursor = context.edges.cursor();

			while (cursor.hasCurrent()) {
				if (weights.accepts(cursor.current())) {
					this.edges.add(cursor.current());
				}

				cursor.advance();
			}
		} else {
			this.edges = new EdgeList(context.allEdges());
		}

		this.reset();
	}

	/**
	 * Defaults: vertical pass only, halo 3, bounds computed on the next run with a margin of 10 *
	 * halo, and plain patches.
	 */
	private void reset() {
		this.eventCounter = 0L;
		this.mode = 2;
		this.halo = 3.0D;
		this.boundsComputed = false;
		this.hasPadding = false;
		this.useExtendedPatches = false;
		this.useTerminalPatches = false;
	}

	/**
	 * Takes the rectangle in the coordinates of the current pass. The horizontal pass runs on the
	 * transposed graph, so its patch swaps x with y and width with height to store the patch in
	 * layout coordinates; the boolean tells the patch which pass made it. The terminal and
	 * extended branches build the same RoutedNode.
	 */
	private Segment4 createPatch(double x, double y, double w, double h) {
		Segment4 e;
		if (this.verticalPass) {
			if (this.useTerminalPatches) {
				e = new RoutedNode(x, y, x + w, y + h, true);
			} else if (this.useExtendedPatches) {
				e = new RoutedNode(x, y, x + w, y + h, true);
			} else {
				e = new Segment4(x, y, x + w, y + h, true);
			}
			verticalPatches.add(e);
		} else {
			if (this.useTerminalPatches) {
				e = new RoutedNode(y, x, y + h, x + w, false);
			} else if (this.useExtendedPatches) {
				e = new RoutedNode(y, x, y + h, x + w, false);
			} else {
				e = new Segment4(y, x, y + h, x + w, false);
			}
			horizontalPatches.add(e);
		}
		return e;
	}

	/**
	 * Records a crossing in both directions, so each payload patch needs a list in adjacency
	 * already, which runSweep sets up before its crossing search.
	 */
	private void linkSegments(EventPoint first, EventPoint second) {
		Segment4 ea = (Segment4) first.payload;
		Segment4 eb = (Segment4) second.payload;
		LinkedNodeList la = (LinkedNodeList) this.adjacency.getValue(ea);
		la.add(eb);
		LinkedNodeList lb = (LinkedNodeList) this.adjacency.getValue(eb);
		lb.add(ea);
		this.patchIntersections++;
	}

	/**
	 * Records that node obstacle source sees the open interval event, with no gap check. Direction
	 * 2 means the node lies before the interval in y and direction 1 after it. The vertical pass
	 * fills sides B and D, the horizontal pass F and H, and any other direction records nothing.
	 */
	private void connectEvents(EventPoint source, EventPoint event, byte direction) {
		Node2 n = (Node2) source.payload;
		NodeSegments es = (NodeSegments) this.edgeData.getValue(event);
		NodeSegments ns = (NodeSegments) this.nodeData.lookup(n);
		if (this.verticalPass) {
			switch (direction) {
			case 1:
				ns.addEventB(event);
				es.addNodeD(n);
				return;
			case 2:
				ns.addEventD(event);
				es.addNodeB(n);
				break;
			default:
				break;
			}
			return;
		}
		switch (direction) {
		case 1:
			ns.addEventF(event);
			es.addNodeH(n);
			return;
		case 2:
			ns.addEventH(event);
			es.addNodeF(n);
			break;
		default:
			break;
		}
	}

	/**
	 * Counterpart for a node whose y edge exactly touches the interval. It fills sides A and C, or
	 * E and G, and skips the entry when the interval's list for that side already has this node as
	 * its first element.
	 */
	private void disconnectEvents(EventPoint source, EventPoint event, byte direction) {
		Node2 n = (Node2) source.payload;
		NodeSegments es = (NodeSegments) this.edgeData.getValue(event);
		NodeSegments ns = (NodeSegments) this.nodeData.lookup(n);
		if (this.verticalPass) {
			switch (direction) {
			case 1:
				if (((Node2) (es.sideC.isEmpty() ? null : es.sideC.head.value)) != n) {
					ns.addEventA(event);
					es.addNodeC(n);
					return;
				}
				break;
			case 2:
				if (((Node2) (es.sideA.isEmpty() ? null : es.sideA.head.value)) != n) {
					ns.addEventC(event);
					es.addNodeA(n);
				}
				break;
			default:
				break;
			}
			return;
		}
		switch (direction) {
		case 1:
			if (((Node2) (es.sideG.isEmpty() ? null : es.sideG.head.value)) != n) {
				ns.addEventE(event);
				es.addNodeG(n);
				return;
			}
			break;
		case 2:
			if (((Node2) (es.sideE.isEmpty() ? null : es.sideE.head.value)) != n) {
				ns.addEventG(event);
				es.addNodeE(n);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Swaps x and y of every bend and swaps each node's left with top and width with height, so
	 * running it twice restores nodes and bends; end points are passed through Point.of. A node
	 * with left 10, top 20, right 40 and bottom 30 moves to (20, 10) with width 10 and height 30.
	 * It walks context.edges and context.nodes, not only the swept subsets.
	 */
	private void transposeCoordinates() {
		EdgeCursor ec = this.context.edges.cursor();

		while (ec.hasCurrent()) {
			Edge e = ec.current();
			this.context.setSourcePoint(e, Point.of(this.context.getSourcePoint(e)));
			this.context.setTargetPoint(e, Point.of(this.context.getTargetPoint(e)));
			BendList bends = this.context.getBends(e);

			for (int i = 0; i < bends.size(); ++i) {
				Point p = bends.get(i);
				bends.set(i, p.y, p.x);
			}

			ec.advance();
		}

		NodeCursor nc = this.context.nodes.cursor();

		while (nc.hasCurrent()) {
			Node2 n = nc.current();
			double left = this.context.getLeft(n);
			double top = this.context.getTop(n);
			double right = this.context.getRight(n);
			double bottom = this.context.getBottom(n);
			this.context.setLocation(n, top, left);
			this.context.setSize(n, bottom - top, right - left);
			nc.advance();
		}

	}

	/**
	 * Swaps x with y and width with height, truncating each to int: x 5, y 10, width 100, height
	 * 50 becomes x 10, y 5, width 50, height 100.
	 */
	private void transposeBoundingBox() {
		int ixb = (int) this.boundingBox.getX();
		int iyb = (int) this.boundingBox.getY();
		int iwb = (int) this.boundingBox.getWidth();
		int ihb = (int) this.boundingBox.getHeight();
		this.boundingBox.setBounds(iyb, ixb, ihb, iwb);
	}

	/**
	 * Makes runSweep run both passes and then the crossing search.
	 */
	private void markFullSweep() {
		this.mode = EVENT_INSERT;
	}

	/**
	 * Keeps a copy of box with each value truncated to int, and marks the bounds as computed so
	 * runSweep neither recomputes nor pads them.
	 */
	private void setBoundingBox(Bounds2 box) {
		this.boundingBox.setBounds((int) box.getX(), (int) box.getY(), (int) box.getWidth(), (int) box.getHeight());
		this.boundsComputed = true;
	}

	/**
	 * Replaces the default margin of 10 * halo; the bounds step truncates p to int.
	 */
	public final void setPadding(double p) {
		this.padding = p;
		this.hasPadding = true;
	}

	/**
	 * Stores the magnitude and turns zero into 0.5: setHalo(-4) gives 4 and setHalo(0) gives 0.5.
	 * NaN also fails the test and gives 0.5.
	 */
	public final void setHalo(double h) {
		if (Math.abs(h) > 0.0D) {
			this.halo = Math.abs(h);
		} else {
			this.halo = 0.5D;
		}

	}

	private void enableExtendedPatches() {
		this.useExtendedPatches = true;
	}

	private void enableTerminalPatches() {
		this.useTerminalPatches = true;
	}

	private LinkedNodeList getVerticalPatches() {
		return this.verticalPatches;
	}

	private LinkedNodeList getHorizontalPatches() {
		return this.horizontalPatches;
	}

	private PropertyReader getPatchOwners() {
		return this.patchOwners;
	}

	private PropertyReader getNodeData() {
		return this.nodeData;
	}

	private PropertyReader getAdjacency() {
		return this.adjacency;
	}

	/**
	 * Reads both patch lists, so both passes must have run, as in mode EVENT_INSERT. The node
	 * count is that of the whole layout, not only of the swept nodes.
	 */
	private String toSummaryString() {
		return new StringBuilder("\n===Orthogonal Sweepline===\n")
				.append("Number of obstacles (nodes) = " + this.context.nodes.count + "\n")
				.append("Number of additional obstacles (edge segments) = " + this.extraObstacles + "\n")
				.append("BoundingBox = " + this.boundingBox + "\n").append("Halo = " + this.halo + "\n")
				.append("Number of vertical sight patches = " + this.verticalPatches.size() + "\n")
				.append("Number of horizontal sight patches = " + this.horizontalPatches.size() + "\n")
				.append("Number of sight patch intersections = " + this.patchIntersections + "\n")

				.append("===Orthogonal Sweepline===\n").toString();
	}

	/**
	 * Same bounds step as at the start of runSweep. Unless bounds were already set, it takes the
	 * bounds of the swept nodes and edges truncated to int, or an empty box when the layout has no
	 * nodes, then grows them by the margin on every side.
	 */
	private void computeBounds() {
		if (!this.boundsComputed) {
			if (this.context.nodes.isEmpty()) {
				this.boundingBox = new Rectangle3(0.0D, 0.0D, 0.0D, 0.0D);
			} else {
				Bounds2 b = GraphLayoutUtils.boundsOfSelection(this.context, this.nodes.cursor(), this.edges.cursor());
				this.boundingBox = new Rectangle3((int) b.getX(), (int) b.getY(), (int) b.getWidth(),
						(int) b.getHeight());
			}

			// With halo 3 and no padding the margin is 30, so a box at x 0 with width 100 becomes
			// x -30 with width 160; y and height change the same way.
			int offset = this.hasPadding ? (int) this.padding : (int) (10.0D * this.halo);
			this.boundingBox.setBounds(this.boundingBox.getX() - (double) offset,
					this.boundingBox.getY() - (double) offset, this.boundingBox.getWidth() + (double) (2 * offset),
					this.boundingBox.getHeight() + (double) (2 * offset));
		}
	}

	/**
	 * Returns the unpadded, int-truncated bounds without storing them.
	 */
	private Bounds2 calculateBounds() {
		if (this.context.nodes.isEmpty()) {
			return new Rectangle3(0.0D, 0.0D, 0.0D, 0.0D);
		} else {
			Bounds2 b = GraphLayoutUtils.boundsOfSelection(this.context, this.nodes.cursor(), this.edges.cursor());
			return new Rectangle3((int) b.getX(), (int) b.getY(), (int) b.getWidth(), (int) b.getHeight());
		}
	}

	/**
	 * Fresh sweep trees and event lists, as at the start of runSweepPhase.
	 */
	private void initStructures() {
		this.sweepStatus = new GroupEqualityTest();
		this.obstacleEvents = new LinkedNodeList();
		this.verticalSweep = new SortedTree(this, this.sweepStatus);
		this.horizontalSweep = new SortedTree(this, this.sweepStatus);
		this.insertEvents = new LinkedNodeList();
		this.removeEvents = new LinkedNodeList();
	}

	/**
	 * Replaces the per-event and per-node records with empty ones, one NodeSegments per swept
	 * node, as runSweep does before any pass.
	 */
	private void initNodeData() {
		this.edgeData = new HashValueMap();
		this.patchOwners = new SegmentValueMap();
		this.nodeData = new NodeValueMap();
		NodeCursor nc = this.nodes.cursor();

		while (nc.hasCurrent()) {
			NodeValueMap cobj = this.nodeData;
			Node2 o = nc.currentObject();
			NodeSegments ns = new NodeSegments();
			cobj.values.put(o, ns);
			nc.advance();
		}

	}

	/**
	 * Gives every patch of both passes an empty crossing list, so both patch lists must be set.
	 */
	private void initAdjacency() {
		this.adjacency = new SegmentValueMap();
		ListCursor hc = this.horizontalPatches.cursor();

		while (hc.hasCurrent()) {
			this.adjacency.put((Segment4) hc.current(), new LinkedNodeList());
			hc.advance();
		}

		ListCursor vc = this.verticalPatches.cursor();

		while (vc.hasCurrent()) {
			this.adjacency.put((Segment4) vc.current(), new LinkedNodeList());
			vc.advance();
		}

	}

	/**
	 * Same as the step in runSweepPhase: each patch of the current pass gets as owner the record
	 * of its first end event, then each node's four sides for this pass are turned from event
	 * lists into patch lists by removeConsecutiveDuplicates.
	 */
	private void assignCellSides() {
		LinkedNodeList patches;
		if (this.verticalPass) {
			patches = this.verticalPatches;
		} else {
			patches = this.horizontalPatches;
		}

		ListCursor pc = patches.cursor();

		while (pc.hasCurrent()) {
			Segment4 patch = (Segment4) pc.current();
			EventPoint first = patch.ends[0];
			NodeSegments owner = (NodeSegments) this.edgeData.getValue(first);
			this.patchOwners.put(patch, owner);
			pc.advance();
		}

		if (this.verticalPass) {
			NodeCursor nc = this.nodes.cursor();

			while (nc.hasCurrent()) {
				NodeSegments ns = (NodeSegments) this.nodeData.lookup(nc.currentObject());
				ns.sideA = removeConsecutiveDuplicates(ns.sideA);
				ns.sideB = removeConsecutiveDuplicates(ns.sideB);
				ns.sideC = removeConsecutiveDuplicates(ns.sideC);
				ns.sideD = removeConsecutiveDuplicates(ns.sideD);
				nc.advance();
			}
		} else {
			NodeCursor nc = this.nodes.cursor();

			while (nc.hasCurrent()) {
				NodeSegments ns = (NodeSegments) this.nodeData.lookup(nc.currentObject());
				ns.sideE = removeConsecutiveDuplicates(ns.sideE);
				ns.sideF = removeConsecutiveDuplicates(ns.sideF);
				ns.sideG = removeConsecutiveDuplicates(ns.sideG);
				ns.sideH = removeConsecutiveDuplicates(ns.sideH);
				nc.advance();
			}
		}

	}

	/**
	 * Maps a list of events to the patches they carry, dropping null payloads and runs of the same
	 * patch. Payloads P, P, null, Q, Q, P give P, Q, P, while P, null, P gives P, P because the
	 * null resets the comparison. Each payload must be a Segment4 or null.
	 */
	private static LinkedNodeList removeConsecutiveDuplicates(LinkedNodeList list) {
		LinkedNodeList result = new LinkedNodeList();
		Segment4 last = null;
		ListCursor c = list.cursor();

		while (c.hasCurrent()) {
			EventPoint e = (EventPoint) c.current();
			Segment4 be;
			if ((be = (Segment4) e.payload) != last && be != null) {
				result.add(be);
			}

			last = be;
			c.advance();
		}

		return result;
	}

	/**
	 * Turns each patch's incoming set into graph edges by giving every incoming RoutedNode an edge
	 * to the patch through addEdge(false, ...). It casts to RoutedNode, so the pass must have run
	 * with useExtendedPatches set.
	 */
	private void linkCrossingPatches() {
		ListCursor patches;
		if (this.verticalPass) {
			patches = this.verticalPatches.cursor();

			while (patches.hasCurrent()) {
				Segment4 e = (Segment4) patches.current();
				ListCursor in = ((RoutedNode) e).incoming.cursor();

				while (in.hasCurrent()) {
					RoutedNode src = (RoutedNode) in.current();
					src.addEdge(false, (RoutedNode) e);
					in.advance();
				}

				patches.advance();
			}
		} else {
			patches = this.horizontalPatches.cursor();

			while (patches.hasCurrent()) {
				Segment4 e = (Segment4) patches.current();
				ListCursor in = ((RoutedNode) e).incoming.cursor();

				while (in.hasCurrent()) {
					RoutedNode src = (RoutedNode) in.current();
					src.addEdge(false, (RoutedNode) e);
					in.advance();
				}

				patches.advance();
			}
		}

	}

	/**
	 * Drops the structures that only a running pass needs.
	 */
	private void clearSweepState() {
		this.sweepStatus = null;
		this.obstacleEvents = null;
		this.verticalSweep = null;
		this.horizontalSweep = null;
		this.insertEvents = null;
		this.removeEvents = null;
	}

	/**
	 * Bounds are computed once unless set, the per-node and per-event records are rebuilt on every
	 * call, and mode chooses which passes run.
	 */
	public final void runSweep() {
		if (!this.boundsComputed) {
			if (this.context.nodes.isEmpty()) {
				this.boundingBox = new Rectangle3(0.0D, 0.0D, 0.0D, 0.0D);
			} else {
				Bounds2 b = GraphLayoutUtils.boundsOfSelection(this.context, this.nodes.cursor(),
						this.edges.cursor());
				this.boundingBox = new Rectangle3((int) b.getX(), (int) b.getY(), (int) b.getWidth(),
						(int) b.getHeight());
			}

			int offset = this.hasPadding ? (int) this.padding : (int) (10.0D * this.halo);
			this.boundingBox.setBounds(this.boundingBox.getX() - (double) offset,
					this.boundingBox.getY() - (double) offset, this.boundingBox.getWidth() + (double) (2 * offset),
					this.boundingBox.getHeight() + (double) (2 * offset));
		}

		// nodeData must have an entry for every swept node before a pass starts, because the sweep
		// looks up each node obstacle there.
		this.edgeData = new HashValueMap();
		this.patchOwners = new SegmentValueMap();
		this.nodeData = new NodeValueMap();
		NodeCursor nc = this.nodes.cursor();

		while (nc.hasCurrent()) {
			NodeValueMap cobj = this.nodeData;
			Node2 o = nc.currentObject();
			NodeSegments ns = new NodeSegments();
			cobj.values.put(o, ns);
			nc.advance();
		}

		// Terminal patches rely on the extended linking, so they switch it on.
		if (this.useTerminalPatches) {
			this.useExtendedPatches = true;
		}

		// Both patch lists exist only after the two passes, so the crossing lists and the crossing
		// search have to follow them.
		if (mode == EVENT_INSERT) {
			this.runVerticalPass();
			this.runHorizontalPass();
			this.adjacency = new SegmentValueMap();
			ListCursor sc = this.horizontalPatches.cursor();

			while (sc.hasCurrent()) {
				this.adjacency.put((Segment4) sc.current(), new LinkedNodeList());
				sc.advance();
			}

			sc = this.verticalPatches.cursor();

			while (sc.hasCurrent()) {
				this.adjacency.put((Segment4) sc.current(), new LinkedNodeList());
				sc.advance();
			}

			// Each patch of either pass is wrapped in a SourceBounds, and the list goes to
			// SegmentSweep together with an IntersectionListener bound to this sweep and three
			// scratch rectangles.
			LinkedNodeList segs = new LinkedNodeList();
			sc = this.horizontalPatches.cursor();

			while (sc.hasCurrent()) {
				segs.add(new SourceBounds((Segment4) sc.current()));
				sc.advance();
			}

			sc = this.verticalPatches.cursor();

			while (sc.hasCurrent()) {
				segs.add(new SourceBounds((Segment4) sc.current()));
				sc.advance();
			}

			Rectangle3 r1 = new Rectangle3();
			Rectangle3 r2 = new Rectangle3();
			Rectangle3 r3 = new Rectangle3();
			SegmentSweep.sweep(segs, new IntersectionListener(this, r1, r2, r3));
		} else if (mode == DIR_DOWN) {
			this.runHorizontalPass();
		} else {
			this.runVerticalPass();
		}
	}

	/**
	 * Same search as the one at the end of runSweep in mode EVENT_INSERT.
	 */
	private void computePatchIntersections() {
		LinkedNodeList segs = new LinkedNodeList();
		ListCursor hc = this.horizontalPatches.cursor();

		while (hc.hasCurrent()) {
			segs.add(new SourceBounds((Segment4) hc.current()));
			hc.advance();
		}

		ListCursor vc = this.verticalPatches.cursor();

		while (vc.hasCurrent()) {
			segs.add(new SourceBounds((Segment4) vc.current()));
			vc.advance();
		}

		Rectangle3 r1 = new Rectangle3();
		Rectangle3 r2 = new Rectangle3();
		Rectangle3 r3 = new Rectangle3();
		SegmentSweep.sweep(segs, new IntersectionListener(this, r1, r2, r3));
	}

	/**
	 * Starts a new vertical patch list, so vertical patches from an earlier pass are discarded.
	 */
	private void runVerticalPass() {
		this.verticalPass = true;
		this.verticalPatches = new LinkedNodeList();
		this.runSweepPhase();
	}

	// the horizontal pass reuses the vertical sweep on the transposed graph
	private void runHorizontalPass() {
		this.verticalPass = false;
		this.horizontalPatches = new LinkedNodeList();
		// The box is transposed before the graph and restored after it, so the sweep sees both in
		// the same coordinates; createPatch swaps the patches made in between back to layout
		// coordinates.
		this.transposeBoundingBox();
		this.transposeCoordinates();
		this.runSweepPhase();
		this.transposeCoordinates();
		this.transposeBoundingBox();
	}

	/**
	 * Seeds a pass with one open interval at the box's left edge that covers the whole box height.
	 */
	private void addSentinelEvent() {
		++this.eventCounter;
		EventPoint sentinel = new EventPoint(this.boundingBox.getX(), this.boundingBox.getY(),
				this.boundingBox.getY() + this.boundingBox.getHeight(), EVENT_INSERT, this.eventCounter);
		this.verticalSweep.insert(this.boundingBox.getY(), sentinel);
	}

	/**
	 * Closes every interval still open after the last event into a patch reaching the box's right
	 * edge, as runSweepPhase does after its event loop.
	 */
	private void closeOpenSegments() {
		ListCursor sc = this.verticalSweep.toList().cursor();

		while (sc.hasCurrent()) {
			EventPoint open = (EventPoint) sc.current();
			double x = open.x;
			double yLow = open.yLow;
			EventPoint removed = (EventPoint) this.verticalSweep.remove(yLow, open);
			// Width runs to the box's right edge, and height runs from yLow to the box's bottom
			// edge.
			Segment4 e = this.createPatch(x, yLow, this.boundingBox.getX() + this.boundingBox.getWidth() - x,
					this.boundingBox.getY() + this.boundingBox.getHeight() - yLow);
			removed.payload = e;
			open.payload = e;
			e.setEnds(removed, open);
			if (this.useExtendedPatches) {
				((RoutedNode) e).addIncomingAll(removed.openSet);
			}

			sc.advance();
		}
	}

	/**
	 * One pass in the current coordinates: build obstacle events, sweep them along x, close what
	 * is still open, then assign owners, tidy node sides and link extended patches. It needs
	 * boundingBox, edgeData and nodeData set by runSweep.
	 */
	private void runSweepPhase() {
		this.sweepStatus = new GroupEqualityTest();
		this.obstacleEvents = new LinkedNodeList();
		this.verticalSweep = new SortedTree(this, this.sweepStatus);
		this.horizontalSweep = new SortedTree(this, this.sweepStatus);
		this.insertEvents = new LinkedNodeList();
		this.removeEvents = new LinkedNodeList();

		// node obstacles
		PropertyReader pointNodes = this.context.getWeights(SweeplineKeys.POINT_NODE_KEY);
		NodeCursor nc = this.nodes.cursor();

		while (nc.hasCurrent()) {
			Node2 node = nc.current();
			Bounds4 box = this.context.getRect(node);
			Rectangle3 rect = new Rectangle3(box.getX(), box.getY(), box.getWidth(), box.getHeight());
			// A node accepted by POINT_NODE_KEY counts as a 1 by 1 square around its centre, so
			// centre (50, 20) gives x 49.5..50.5 and y 19.5..20.5.
			if (pointNodes != null && pointNodes.accepts(node)) {
				rect = new Rectangle3(this.context.getCenterX(node) - 0.5D, this.context.getCenterY(node) - 0.5D, 1.0D,
						1.0D);
			}

			double x1 = rect.x;
			double x2 = x1 + rect.width;
			double y1 = rect.y;
			double y2 = y1 + rect.height;
			++this.eventCounter;
			// Of a node's two events, only the start gets a record in edgeData.
			EventPoint start = addStartEvent(this.obstacleEvents, x1, y1, y2, this.eventCounter, node);
			this.edgeData.put(start, new NodeSegments());
			addEndEvent(this.obstacleEvents, x2, y1, y2, this.eventCounter, node);
			nc.advance();
		}

		// edge segment obstacles
		PropertyStore routedEdges = Maps.createEdgeMap(new boolean[this.context.edges.count]);
		// Marks the swept edges so that hasPortAtSegment looks only at a node's other edges.
		EdgeCursor ec = this.edges.cursor();

		while (ec.hasCurrent()) {
			routedEdges.setBool(ec.current(), true);
			ec.advance();
		}

		PropertyReader pointSources = this.context.getWeights(SweeplineKeys.POINT_NODE_KEY);
		EdgeCursor sc = this.edges.cursor();

		while (sc.hasCurrent()) {
			Edge edge = sc.current();
			// An edge whose source is a point node uses 1 instead of halo, both for the half-width
			// and for the end extension.
			double extension = this.halo;
			double offset = this.halo;
			if (pointSources != null && pointSources.accepts(edge.source)) {
				offset = 1.0D;
				extension = 1.0D;
			}

			LinkedNodeList path = this.context.getPathList(edge);
			// Walks consecutive path points p and q with i as the segment index, so segment 0
			// leaves the source and segment path.size() - 2 reaches the target.
			if (!path.isEmpty()) {
				ListNode2 first = path.head;
				Point p = (Point) first.value;
				int i = 0;
				ListNode2 cell = first.next;

				while (cell != null) {
					Point q = (Point) cell.value;
					// A segment counts as vertical when its x values differ by less than EPSILON.
					// The first segment is left out when it ends at a fixed port on the source,
					// and the last when it ends at one on the target.
					if (Math.abs(p.x - q.x) < EPSILON && (i != 0 || !this.hasPortAtSegment(edge.source, p, q, routedEdges))
							&& (i != path.size() - 2 || !this.hasPortAtSegment(edge.target, q, p, routedEdges))) {
						double min = Math.min(p.y, q.y);
						double max = Math.max(p.y, q.y);
						// When the segment after this one is the last and ends at a target port,
						// the extension turns negative, shrinking the obstacle at both ends by the
						// current extension but never past half its length. With halo 3 and y
						// 10..30 it becomes -3, giving 13..27; with y 10..14 it becomes -2, giving
						// 12..12.
						if (i == path.size() - 3) {
							Point after = (Point) cell.next.value;
							if (this.hasPortAtSegment(edge.target, after, q, routedEdges)) {
								extension = Math.max(-extension, 0.5D * (min - max));
							}
						}

						++this.eventCounter;
						addStartEvent(this.obstacleEvents, p.x - offset, min - extension, max + extension,
								this.eventCounter, edge);
						addEndEvent(this.obstacleEvents, p.x + offset, min - extension, max + extension,
								this.eventCounter, edge);
						this.extraObstacles++;
					}

					p = q;
					cell = cell.next;
					i++;
				}
			}

			sc.advance();
		}

		// The batching below relies on this order placing events by ascending x.
		this.obstacleEvents.sort(new KeyComparator2());
		LinkedNodeList events = this.obstacleEvents;
		++this.eventCounter;
		// The first open interval spans the full box height at its left edge.
		EventPoint sentinel = new EventPoint(this.boundingBox.getX(), this.boundingBox.getY(),
				this.boundingBox.getY() + this.boundingBox.getHeight(), EVENT_INSERT, this.eventCounter);
		this.verticalSweep.insert(this.boundingBox.getY(), sentinel);
		ListCursor evc = events.cursor();
		// Starting at the first event's x keeps the first batch from being flushed before it is
		// gathered; with no events the loop is skipped and the flush below does nothing.
		double lastCoord = evc.hasCurrent() ? ((EventPoint) evc.current()).x : 0.0D;

		while (evc.hasCurrent()) {
			EventPoint ee = (EventPoint) evc.current();
			// A larger x ends the batch: obstacles stopping there are closed first, then obstacles
			// starting there split the open intervals, and each of the two steps links nodes to
			// the intervals it leaves open.
			if (ee.x > lastCoord) {
				lastCoord = ee.x;
				this.closeSweepSlice();
				this.connectAdjacentSegments();
				this.insertEvents.clear();
				this.removeEvents.clear();
			}

			if (ee.kind == EVENT_INSERT) {
				this.insertEvents.add(ee);
			}

			if (ee.kind == (byte) (-1 * EVENT_INSERT)) {
				this.removeEvents.add(ee);
			}

			evc.advance();
		}

		// Flushes the last batch.
		this.closeSweepSlice();
		this.connectAdjacentSegments();
		this.insertEvents.clear();
		this.removeEvents.clear();

		// close the segments still open at the far side of the bounding box
		ListCursor sweepList = this.verticalSweep.toList().cursor();

		while (sweepList.hasCurrent()) {
			EventPoint open = (EventPoint) sweepList.current();
			double x1 = open.x;
			double y1 = open.yLow;
			EventPoint removed = (EventPoint) this.verticalSweep.remove(y1, open);
			// Width runs to the box's right edge, and height runs from yLow to the box's bottom
			// edge.
			Segment4 e = this.createPatch(x1, y1, this.boundingBox.getX() + this.boundingBox.getWidth() - x1,
					this.boundingBox.getY() + this.boundingBox.getHeight() - y1);
			removed.payload = e;
			open.payload = e;
			e.setEnds(removed, open);
			if (this.useExtendedPatches) {
				((RoutedNode) e).addIncomingAll(removed.openSet);
			}

			sweepList.advance();
		}

		LinkedNodeList patches;
		if (this.verticalPass) {
			patches = this.verticalPatches;
		} else {
			patches = this.horizontalPatches;
		}

		// Each patch of this pass gets as owner the record stored in edgeData for the event that
		// opened it.
		ListCursor ic = patches.cursor();

		while (ic.hasCurrent()) {
			Segment4 pe = (Segment4) ic.current();
			EventPoint es = pe.ends[0];
			NodeSegments ns = (NodeSegments) this.edgeData.getValue(es);
			this.patchOwners.put(pe, ns);
			ic.advance();
		}

		// Only the four sides used by this pass are converted, so the sides filled by the other
		// pass keep their earlier result.
		if (this.verticalPass) {
			NodeCursor nodeCursor = this.nodes.cursor();

			while (nodeCursor.hasCurrent()) {
				NodeSegments ns = (NodeSegments) this.nodeData.lookup(nodeCursor.currentObject());
				ns.sideA = removeConsecutiveDuplicates(ns.sideA);
				ns.sideB = removeConsecutiveDuplicates(ns.sideB);
				ns.sideC = removeConsecutiveDuplicates(ns.sideC);
				ns.sideD = removeConsecutiveDuplicates(ns.sideD);
				nodeCursor.advance();
			}
		} else {
			NodeCursor nodeCursor = this.nodes.cursor();

			while (nodeCursor.hasCurrent()) {
				NodeSegments ns = (NodeSegments) this.nodeData.lookup(nodeCursor.currentObject());
				ns.sideE = removeConsecutiveDuplicates(ns.sideE);
				ns.sideF = removeConsecutiveDuplicates(ns.sideF);
				ns.sideG = removeConsecutiveDuplicates(ns.sideG);
				ns.sideH = removeConsecutiveDuplicates(ns.sideH);
				nodeCursor.advance();
			}
		}

		// Incoming sets become graph edges only when the patches are RoutedNodes.
		if (this.useExtendedPatches) {
			ListCursor sc2;
			if (this.verticalPass) {
				sc2 = this.verticalPatches.cursor();

				while (sc2.hasCurrent()) {
					Segment4 n2 = (Segment4) sc2.current();
					ListCursor pc = ((RoutedNode) n2).incoming.cursor();

					while (pc.hasCurrent()) {
						RoutedNode routedPatch = (RoutedNode) pc.current();
						routedPatch.addEdge(false, (RoutedNode) n2);
						pc.advance();
					}

					sc2.advance();
				}
			} else {
				sc2 = this.horizontalPatches.cursor();

				while (sc2.hasCurrent()) {
					Segment4 n2 = (Segment4) sc2.current();
					ListCursor pc = ((RoutedNode) n2).incoming.cursor();

					while (pc.hasCurrent()) {
						RoutedNode routedPatch = (RoutedNode) pc.current();
						routedPatch.addEdge(false, (RoutedNode) n2);
						pc.advance();
					}

					sc2.advance();
				}
			}
		}

		// The sweep structures are released, while the patch lists and the maps stay for the
		// caller.
		this.sweepStatus = null;
		this.obstacleEvents = null;
		this.verticalSweep = null;
		this.horizontalSweep = null;
		this.insertEvents = null;
		this.removeEvents = null;
	}

	/**
	 * Second way to find crossings. It sweeps the horizontal patches' events along x and keeps the
	 * active ones in activeTree, and at each batch it checks the vertical patch events seen so far
	 * against them. It needs both patch lists, an adjacency entry for every patch, and at least
	 * one horizontal patch, since the first horizontal event is read before the loop.
	 */
	private void sweepPatchIntersections() {
		this.insertEvents = new LinkedNodeList();
		this.removeEvents = new LinkedNodeList();
		this.sweepStatus = new GroupEqualityTest();
		this.horizontalEvents = new LinkedNodeList();
		ListCursor sc = this.horizontalPatches.cursor();

		while (sc.hasCurrent()) {
			Segment4 e = (Segment4) sc.current();
			++this.eventCounter;
			addStartEvent(this.horizontalEvents, e.start.x, e.start.y, e.end.y, this.eventCounter, e);
			addEndEvent(this.horizontalEvents, e.end.x, e.start.y, e.end.y, this.eventCounter, e);
			sc.advance();
		}

		this.horizontalEvents.sort(new KeyComparator2());
		LinkedNodeList hl = this.horizontalEvents;
		this.verticalEvents = new LinkedNodeList();
		ListCursor cc = this.verticalPatches.cursor();

		while (cc.hasCurrent()) {
			Segment4 e = (Segment4) cc.current();
			++this.eventCounter;
			addStartEvent(this.verticalEvents, e.start.x, e.start.y, e.end.y, this.eventCounter, e);
			addEndEvent(this.verticalEvents, e.end.x, e.start.y, e.end.y, this.eventCounter, e);
			cc.advance();
		}

		this.verticalEvents.sort(new KeyComparator2());
		LinkedNodeList vl = this.verticalEvents;
		this.activeTree = new SortedTree(this, this.sweepStatus);
		ListCursor htc = hl.cursor();
		ListCursor vtc = vl.cursor();
		double lastCoord = ((EventPoint) htc.current()).x;

		// Batches by x as runSweepPhase does; for each finished batch, removals are checked and
		// applied before that batch's insertions enter activeTree.
		while (htc.hasCurrent()) {
			EventPoint ee = (EventPoint) htc.current();
			if (ee.x > lastCoord) {
				lastCoord = ee.x;
				this.processInsertions(vtc);
				this.insertActivePatches();
				this.insertEvents.clear();
				this.removeEvents.clear();
			}

			if (ee.kind == EVENT_INSERT) {
				this.insertEvents.add(ee);
			}

			if (ee.kind == (byte) (-1 * EVENT_INSERT)) {
				this.removeEvents.add(ee);
			}

			htc.advance();
		}

		this.processInsertions(vtc);
		this.insertActivePatches();
		this.insertEvents.clear();
		this.removeEvents.clear();
		this.sweepStatus = null;
		this.horizontalEvents = null;
		this.verticalEvents = null;
		this.activeTree = null;
		this.insertEvents = null;
		this.removeEvents = null;
	}

	/**
	 * Adds this batch's start events to activeTree, keyed by yLow.
	 */
	private void insertActivePatches() {
		if (!this.insertEvents.isEmpty()) {
			ListCursor sc = this.insertEvents.cursor();

			while (sc.hasCurrent()) {
				EventPoint event = (EventPoint) sc.current();
				this.activeTree.insert(event.yLow, event);
				sc.advance();
			}

		}
	}

	/**
	 * Consumes vertical patch events while the x of the last one consumed is at most the x of the
	 * first pending remove event. Each vertical end event is linked to every active horizontal
	 * whose y span lies inside its own and that started at or before it. Then the batch's removed
	 * horizontals leave activeTree. Nothing happens when the batch has no removals.
	 */
	private void processInsertions(ListCursor vc) {
		if (!this.removeEvents.isEmpty()) {
			ListCursor sc = this.removeEvents.cursor();
			double targetX = ((EventPoint) sc.current()).x;
			double currentX = 0.0D;
			if (vc.hasCurrent()) {
				currentX = ((EventPoint) vc.current()).x;
			}

			while (vc.hasCurrent() && currentX <= targetX) {
				EventPoint newEvent = (EventPoint) vc.current();
				currentX = newEvent.x;
				if (newEvent.kind == (byte) (-1 * EVENT_INSERT)) {
					double newMin = newEvent.yLow;
					double newMax = newEvent.yHigh;
					ListCursor aLC = this.activeTree.toList().cursor();

					while (aLC.hasCurrent()) {
						EventPoint activePoint = (EventPoint) aLC.current();
						double existingStart = activePoint.yLow;
						double existingEnd = activePoint.yHigh;
						// Containment is tested, not mere overlap: a vertical span 0..100 links a
						// horizontal 20..30 but not one at 90..110.
						if (newMin <= existingStart && newMax >= existingEnd && activePoint.x <= currentX) {
							Segment4 ea = (Segment4) newEvent.payload;
							Segment4 eb = (Segment4) activePoint.payload;
							((LinkedNodeList) this.adjacency.getValue(ea)).add(eb);
							((LinkedNodeList) this.adjacency.getValue(eb)).add(ea);
							this.patchIntersections++;
						}

						aLC.advance();
					}
				}

				vc.advance();
			}

			while (sc.hasCurrent()) {
				EventPoint removed = (EventPoint) sc.current();
				this.activeTree.remove(removed.yLow, removed);
				sc.advance();
			}
		}
	}

	/**
	 * Handles obstacles that end at the current x. Every open interval that overlaps or touches an
	 * ending obstacle's y span is closed into a patch up to that x, the obstacle leaves
	 * horizontalSweep, and new intervals open at that x in the free gaps of y.
	 */
	private void closeSweepSlice() {
		if (!this.removeEvents.isEmpty()) {

			EventPoint e = null;
			LinkedNodeList segs = null;
			// Collects the patches closed in this batch; every interval opened below gets them in
			// its open set, and they later become incoming links of the patch that interval closes
			// into.
			if (this.useExtendedPatches) {
				segs = new LinkedNodeList();
			}

			ListCursor sc = this.removeEvents.cursor();

			while (sc.hasCurrent()) {
				e = (EventPoint) sc.current();
				double eyl = e.yLow;
				double eyh = e.yHigh;
				ListCursor vc = this.verticalSweep.toList().cursor();
				boolean stop = false;

				while (vc.hasCurrent() && !stop) {
					EventPoint l = (EventPoint) vc.current();
					double ryl = l.yLow;
					double ryh = l.yHigh;
					// Intervals ending before the obstacle starts are skipped, and the first
					// interval starting after its end stops the scan. An interval that only
					// touches the span, such as 0..20 against 20..30, is closed as well.
					if (!(ryh < eyl)) {
						if (ryl > eyh) {
							stop = true;
						} else {
							EventPoint lObj = (EventPoint) this.verticalSweep.remove(ryl, l);
							// An interval opened at this same x has zero width and is dropped
							// without a patch.
							if (e.x > l.x) {
								Segment4 r = this.createPatch(l.x, ryl, e.x - l.x, ryh - ryl);
								// The patch is marked routed when the interval's stored object is
								// an Edge.
								if (lObj.payload instanceof Edge) {
									r.routed = true;
								}

								lObj.payload = r;
								l.payload = r;
								r.setEnds(lObj, l);
								if (this.useExtendedPatches) {
									segs.add(r);
									((RoutedNode) r).addIncomingAll(lObj.openSet);
								}
							}
						}
					}

					vc.advance();
				}

				// The ending obstacle leaves the active set.
				this.horizontalSweep.remove(e.yLow, e);
				sc.advance();
			}

			double kMin = 0.0D;
			double kMax = 0.0D;
			// e is the batch's last remove event; the whole batch shares its x, which is where the
			// new intervals start.
			double x2 = e.x;
			double y1 = this.boundingBox.getY();
			ListCursor hc = this.horizontalSweep.toList().cursor();
			ListCursor vc = this.verticalSweep.toList().cursor();
			// No obstacle is active any more, so one interval covers the whole box height.
			if (hc.size() == 0) {
				++this.eventCounter;
				EventPoint h = new EventPoint(x2, this.boundingBox.getY(),
						this.boundingBox.getY() + this.boundingBox.getHeight(), EVENT_INSERT, this.eventCounter);
				this.verticalSweep.insert(this.boundingBox.getY(), h);
				if (this.useExtendedPatches) {
					ListCursor tc;
					for (tc = segs.cursor(); tc.hasCurrent(); tc.advance()) {
						h.addOpen((Segment4) tc.current());
					}
				}
				this.linkEdgeSegments();
				return;
			}

			// No open segment is left, so one starts in each gap before and between active
			// obstacles, plus one from the furthest yHigh of the active obstacles to the box bottom. Box y 0..100
			// with obstacles 10..20 and 40..50 gives 0..10, 20..40 and 50..100.
			if (vc.size() == 0) {
				double y2 = 0.0D;
				while (hc.hasCurrent()) {

					EventPoint sc1 = (EventPoint) hc.current();
					double yl = sc1.yLow;
					y2 = sc1.yHigh;
					if (yl <= y1) {
						if (y2 > y1) {
							y1 = y2;
						}
					} else {
						++this.eventCounter;
						EventPoint v = new EventPoint(x2, y1, yl, EVENT_INSERT, this.eventCounter);
						this.verticalSweep.insert(y1, v);
						if (this.useExtendedPatches) {
							ListCursor tcx;
							for (tcx = segs.cursor(); tcx.hasCurrent(); tcx.advance()) {
								v.addOpen((Segment4) tcx.current());
							}
						}
						y1 = y2;
					}
					hc.advance();
				}
				++this.eventCounter;
				EventPoint v = new EventPoint(x2, y1, this.boundingBox.getY() + this.boundingBox.getHeight(),
						EVENT_INSERT, this.eventCounter);
				this.verticalSweep.insert(y1, v);
				if (this.useExtendedPatches) {
					ListCursor tc;
					for (tc = segs.cursor(); tc.hasCurrent(); tc.advance()) {
						v.addOpen((Segment4) tc.current());
					}
				}
				this.linkEdgeSegments();
				return;
			}

			// General case: walk y down from the box top, finding each free gap [kMin, kMax]
			// between active obstacles, or the last gap down to the box bottom, and open an
			// interval for a gap only when no still-open interval is reached first. With box
			// 0..100, obstacle 40..50 active and interval 0..40 open, gap 0..40 meets that
			// interval, so none is added and the cursor moves on; gap 50..100 finds no interval
			// left and gets one.
			while (y1 < this.boundingBox.getY() + this.boundingBox.getHeight()) {
				boolean found = false;

				while (hc.hasCurrent() && !found) {
					EventPoint blocked = (EventPoint) hc.current();
					double yl = blocked.yLow;
					double yh = blocked.yHigh;
					if (yl <= y1) {
						if (yh > y1) {
							y1 = yh;
						}
					} else {
						found = true;
						kMin = y1;
						kMax = yl;
						y1 = yh;
					}

					hc.advance();
				}

				// No obstacle starts after y1, so the last gap reaches the box bottom, and setting
				// y1 there ends the outer loop.
				if (!found) {
					kMin = y1;
					y1 = kMax = this.boundingBox.getY() + this.boundingBox.getHeight();
				}

				// at most one step along the open segments per free interval
				boolean handled;
				for (handled = false; vc.hasCurrent() && !handled; handled = true) {
					// The gap ends before the next open interval starts, so it gets its own
					// interval; otherwise that interval is passed and the gap gets none.
					if (((EventPoint) vc.current()).yLow > kMax) {
						++this.eventCounter;
						EventPoint v = new EventPoint(x2, kMin, kMax, EVENT_INSERT, this.eventCounter);
						this.verticalSweep.insert(kMin, v);
						if (this.useExtendedPatches) {
							ListCursor tcx;
							for (tcx = segs.cursor(); tcx.hasCurrent(); tcx.advance()) {
								v.addOpen((Segment4) tcx.current());
							}
						}
					} else {
						vc.advance();
					}
				}

				// No open interval is left to compare with, so the gap is opened.
				if (!handled) {
					++this.eventCounter;
					EventPoint v = new EventPoint(x2, kMin, kMax, EVENT_INSERT, this.eventCounter);
					this.verticalSweep.insert(kMin, v);
					if (this.useExtendedPatches) {
						ListCursor tcx;
						for (tcx = segs.cursor(); tcx.hasCurrent(); tcx.advance()) {
							v.addOpen((Segment4) tcx.current());
						}
					}
				}
			}

			// Links nodes to the intervals that are now open.
			this.linkEdgeSegments();
		}
	}

	/**
	 * Handles obstacles that start at the current x. Each open interval overlapping or touching
	 * the new obstacle's y span is closed into a patch up to that x, and its parts outside the
	 * span reopen at that x. Open 0..100 from x 0 and an obstacle at 30..60 starting at x 20 give
	 * a patch over x 0..20 and y 0..100, plus new intervals 0..30 and 60..100.
	 */
	private void connectAdjacentSegments() {
		if (!this.insertEvents.isEmpty()) {
			ListCursor sc = this.insertEvents.cursor();

			while (sc.hasCurrent()) {
				EventPoint event = (EventPoint) sc.current();
				double yl = event.yLow;
				double yh = event.yHigh;
				ListCursor vc = this.verticalSweep.toList().cursor();
				boolean stop = false;

				while (vc.hasCurrent() && !stop) {
					EventPoint l = (EventPoint) vc.current();
					double ryl = l.yLow;
					double ryh = l.yHigh;
					if (!(ryh < yl)) {
						if (ryl > yh) {
							stop = true;
						} else {
							EventPoint lObj = (EventPoint) this.verticalSweep.remove(ryl, l);
							EventPoint s1 = null;
							// The part before the obstacle in y reopens, so an interval 0..30
							// touching an obstacle at 30..60 is closed and reopened as 0..30 at
							// the new x.
							if (ryl < yl) {
								++this.eventCounter;
								s1 = new EventPoint(event.x, ryl, yl, EVENT_INSERT, this.eventCounter);
								this.verticalSweep.insert(ryl, s1);
							}

							EventPoint s2 = null;
							// The part after the obstacle in y reopens.
							if (ryh > yh) {
								++this.eventCounter;
								s2 = new EventPoint(event.x, yh, ryh, EVENT_INSERT, this.eventCounter);
								this.verticalSweep.insert(yh, s2);
							}

							// With a real patch, the reopened parts carry it in their open sets; a
							// zero-width interval leaves no patch, and the parts inherit its open
							// set instead.
							if (event.x > l.x) {
								Segment4 r = this.createPatch(l.x, ryl, event.x - l.x, ryh - ryl);
								if (lObj.payload instanceof Edge) {
									r.routed = true;
								}

								lObj.payload = r;
								l.payload = r;
								r.setEnds(lObj, l);
								if (this.useExtendedPatches) {
									if (s1 != null) {
										s1.addOpen(r);
									}

									if (s2 != null) {
										s2.addOpen(r);
									}

									((RoutedNode) r).addIncomingAll(lObj.openSet);
								}
							} else if (this.useExtendedPatches) {
								ListCursor tc;
								if (s1 != null) {
									tc = l.openSet.cursor();

									while (tc.hasCurrent()) {
										s1.addOpen((Segment4) tc.current());
										tc.advance();
									}
								}

								if (s2 != null) {
									tc = l.openSet.cursor();

									while (tc.hasCurrent()) {
										s2.addOpen((Segment4) tc.current());
										tc.advance();
									}
								}
							}
						}
					}

					vc.advance();
				}

				// The obstacle becomes active, keyed by yLow.
				this.horizontalSweep.insert(event.yLow, event);
				sc.advance();
			}

			this.linkEdgeSegments();
		}
	}

	/**
	 * Walks the open intervals and the active obstacles together in ascending y and records, for
	 * each node obstacle, the intervals next to it in y: one ending at or before the obstacle's
	 * start and one starting at or after its end. Edge obstacles are not linked, only gathered in
	 * lc to block sight. Touching pairs go through disconnectEvents and pairs with a gap through
	 * connectIfVisible.
	 */
	private void linkEdgeSegments() {
		ListCursor hc = this.horizontalSweep.toList().cursor();
		ListCursor vc = this.verticalSweep.toList().cursor();
		// Nothing can be linked without both obstacles and open intervals.
		if (hc.size() == 0) {
			return;
		}

		if (vc.size() == 0) {
			return;
		}

		// obstacles made from edge segments block the sight between nodes and segments
		LinkedNodeList lc = new LinkedNodeList();
		hc.toFirst();

		while (hc.hasCurrent()) {
			EventPoint he = (EventPoint) hc.current();
			if (he.payload instanceof Edge) {
				lc.add(he);
			}

			hc.advance();
		}

		hc.toFirst();
		// se is the interval before the current gap in y, and e the one after it.
		EventPoint se = (EventPoint) vc.current();
		double sy = se.yLow;
		double sh = se.yHigh;
		// Every open interval gets a record before any node is added to it.
		if (this.edgeData.getValue(se) == null) {
			this.edgeData.put(se, new NodeSegments());
		}

		while (true) {
			vc.advance();
			if (!vc.hasCurrent()) {
				break;
			}

			EventPoint e = (EventPoint) vc.current();
			double ey = e.yLow;
			double eh = e.yHigh;
			if (this.edgeData.getValue(e) == null) {
				this.edgeData.put(e, new NodeSegments());
			}

			boolean stop = false;

			while (hc.hasCurrent() && !stop) {
				EventPoint te = (EventPoint) hc.current();
				double ty = te.yLow;
				double th = te.yHigh;
				// Edge obstacles are only passed over here.
				if (te.payload instanceof Edge) {
					hc.advance();
				} else if (th <= sy) {
					// The obstacle ends at or before se starts, so se lies after it in y.
					if (th == sy) {
						this.disconnectEvents(te, se, (byte) 2);
					} else {
						this.connectIfVisible(lc, te, se, (byte) 2);
					}

					hc.advance();
				} else if (ty >= sh && th <= ey) {
					if (ty == sh) {
						this.disconnectEvents(te, se, (byte) 1);
					}

					if (ty > sh) {
						this.connectIfVisible(lc, te, se, (byte) 1);
					}

					if (th == ey) {
						this.disconnectEvents(te, e, (byte) 2);
					}

					if (th < ey) {
						this.connectIfVisible(lc, te, e, (byte) 2);
					}

					hc.advance();
				} else {
					// The obstacle overlaps a later interval and is kept for the next pair.
					stop = true;
				}
			}

			se = e;
			sy = ey;
			sh = eh;
		}

		// Leftover obstacles are compared only with the last interval.
		while (hc.hasCurrent()) {
			EventPoint te = (EventPoint) hc.current();
			double ty = te.yLow;
			double th = te.yHigh;
			if (!(te.payload instanceof Edge)) {
				if (ty >= sh) {
					if (ty == sh) {
						this.disconnectEvents(te, se, (byte) 1);
					} else {
						this.connectIfVisible(lc, te, se, (byte) 1);
					}
				}

				if (th <= sy) {
					if (th == sy) {
						this.disconnectEvents(te, se, (byte) 2);
					} else {
						this.connectIfVisible(lc, te, se, (byte) 2);
					}
				}
			}

			hc.advance();
		}
	}

	/**
	 * Links a node obstacle to an open interval unless an edge obstacle sits in the gap between
	 * them. For direction 2 the gap runs from the obstacle's yHigh to the interval's yLow and an
	 * edge obstacle's yHigh is tested; for direction 1 it runs from the interval's yHigh to the
	 * obstacle's yLow and the edge obstacle's yLow is tested. Obstacle 10..20, interval 35..80 and
	 * edge obstacle 25..30 put yHigh 30 inside 20..35, so no link is made.
	 */
	private void connectIfVisible(LinkedNodeList lc, EventPoint obstacle, EventPoint open, byte direction) {
		boolean blocked = false;
		double oy = obstacle.yLow;
		double oh = obstacle.yHigh;
		double sy = open.yLow;
		double sh = open.yHigh;
		ListCursor sc;
		if (direction == 2) {
			sc = lc.cursor();

			while (sc.hasCurrent() && !blocked) {
				double ey = ((EventPoint) sc.current()).yHigh;
				if (ey >= oh && ey <= sy) {
					blocked = true;
				}

				sc.advance();
			}
		} else {
			sc = lc.cursor();

			while (sc.hasCurrent() && !blocked) {
				double ey = ((EventPoint) sc.current()).yLow;
				if (ey <= oy && ey >= sh) {
					blocked = true;
				}

				sc.advance();
			}
		}

		// Records the link in the same way as connectEvents.
		if (!blocked) {
			Node2 n = (Node2) obstacle.payload;
			NodeSegments es = (NodeSegments) this.edgeData.getValue(open);
			NodeSegments ns = (NodeSegments) this.nodeData.lookup(n);
			if (this.verticalPass) {
				switch (direction) {
				case 1:
					ns.addEventB(open);
					es.addNodeD(n);
					return;
				case 2:
					ns.addEventD(open);
					es.addNodeB(n);
					break;
				default:
					break;
				}
				return;
			}
			switch (direction) {
			case 1:
				ns.addEventF(open);
				es.addNodeH(n);
				return;
			case 2:
				ns.addEventH(open);
				es.addNodeF(n);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Builds node obstacle events as runSweepPhase does; needs obstacleEvents and edgeData set.
	 */
	private void addNodeObstacles() {
		PropertyReader pointNodes = this.context.getWeights(SweeplineKeys.POINT_NODE_KEY);
		NodeCursor nc = this.nodes.cursor();

		while (nc.hasCurrent()) {
			Node2 node = nc.current();
			Bounds4 box = this.context.getRect(node);
			Rectangle3 rect = new Rectangle3(box.getX(), box.getY(), box.getWidth(), box.getHeight());
			if (pointNodes != null && pointNodes.accepts(node)) {
				rect = new Rectangle3(this.context.getCenterX(node) - 0.5D, this.context.getCenterY(node) - 0.5D, 1.0D,
						1.0D);
			}

			double x1 = rect.x;
			double x2 = x1 + rect.width;
			double y1 = rect.y;
			double y2 = y1 + rect.height;
			++this.eventCounter;
			EventPoint start = addStartEvent(this.obstacleEvents, x1, y1, y2, this.eventCounter, node);
			this.edgeData.put(start, new NodeSegments());
			addEndEvent(this.obstacleEvents, x2, y1, y2, this.eventCounter, node);
			nc.advance();
		}
	}

	/**
	 * Tells whether segment p to q, whose end at p lies on node, ends at a fixed port of another
	 * edge of node. That edge must not be among the swept ones, and either a strong source or
	 * target rule allows this side or a fixed port option covers it, with the port within 1 of the
	 * segment's line. The side comes from the segment's direction, with a different mapping in the
	 * horizontal pass because the graph is transposed.
	 */
	private boolean hasPortAtSegment(Node2 node, Point p, Point q, PropertyReader routedEdges) {
		int side = 0;
		if (this.verticalPass) {
			// Only exactly vertical or horizontal segments get a side; a segment vertical within
			// EPSILON but not exactly gets side 0, and then no port can match, since both position
			// tests need exact equality.
			if (p.x == q.x && p.y < q.y) {
				side = 2;
			} else if (p.x == q.x && p.y > q.y) {
				side = 1;
			} else if (p.y == q.y && p.x < q.x) {
				side = 4;
			} else if (p.y == q.y && p.x > q.x) {
				side = 8;
			}
		} else if (p.x == q.x && p.y < q.y) {
			side = 4;
		} else if (p.x == q.x && p.y > q.y) {
			side = 8;
		} else if (p.y == q.y && p.x < q.x) {
			side = 2;
		} else if (p.y == q.y && p.x > q.x) {
			side = 1;
		}

		int mask = PortSide.fromConstraint(Constraint.of((byte) side)).mask;
		this.context.getWeights(PortRuleKeys.SOURCE_RULE_KEY);
		this.context.getWeights(PortRuleKeys.TARGET_RULE_KEY);
		EdgeCursor ec = node.edges();

		while (ec.hasCurrent()) {
			Edge edge = ec.current();
			// Swept edges are skipped, so their ports never count.
			if (!routedEdges.accepts(edge)) {
				Constraint sourceRule;
				if (edge.source == node && (sourceRule = Constraint.forSource(this.context, edge)) != null
						&& sourceRule.strong && (sourceRule.isFree() || sourceRule.side == side)) {
					Point port = this.context.getSourcePoint(edge);
					// For a vertical segment the port must lie within 1 of its x, for a horizontal
					// one within 1 of its y.
					if (p.x == q.x && Math.abs(p.x - port.x) < 1.0D) {
						return true;
					}

					if (p.y == q.y && Math.abs(p.y - port.y) < 1.0D) {
						return true;
					}
				}

				Constraint targetRule;
				if (edge.target == node && (targetRule = Constraint.forTarget(this.context, edge)) != null
						&& targetRule.strong && (targetRule.isFree() || targetRule.side == side)) {
					Point port = this.context.getTargetPoint(edge);
					if (p.x == q.x && Math.abs(p.x - port.x) < 1.0D) {
						return true;
					}

					if (p.y == q.y && Math.abs(p.y - port.y) < 1.0D) {
						return true;
					}
				}

				if (this.hasCandidateAtSegment(edge, true, mask, node, p, q)) {
					return true;
				}

				if (this.hasCandidateAtSegment(edge, false, mask, node, p, q)) {
					return true;
				}
			}

			ec.advance();
		}

		return false;
	}

	/**
	 * Checks the fixed port options of the source or target end of edge that cover the side mask;
	 * each option's position is node's centre plus its offset, tested against the segment's line
	 * as in hasPortAtSegment. No options, or an empty collection, gives false.
	 */
	private boolean hasCandidateAtSegment(Edge edge, boolean source, int mask, Node2 node, Point p, Point q) {
		Collection collection;
		if ((collection = PortOptionLookup.get(this.context, edge, source)) != null && !collection.isEmpty()) {
			for (PortSide option : (Collection<PortSide>) collection) {
				if (option.fixed && option.hasSide(mask)) {
					Point port = Point.sum(this.context.getCenter(node), new Point(option.offsetX, option.offsetY));
					if (p.x == q.x && Math.abs(p.x - port.x) < 1.0D) {
						return true;
					}

					if (p.y == q.y && Math.abs(p.y - port.y) < 1.0D) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Builds edge-segment obstacle events as runSweepPhase does.
	 */
	private void addEdgeObstacles() {
		PropertyStore routedEdges = Maps.createEdgeMap(new boolean[this.context.edges.count]);
		EdgeCursor ec = this.edges.cursor();

		while (ec.hasCurrent()) {
			routedEdges.setBool(ec.current(), true);
			ec.advance();
		}

		PropertyReader pointSources = this.context.getWeights(SweeplineKeys.POINT_NODE_KEY);
		EdgeCursor sc = this.edges.cursor();

		while (sc.hasCurrent()) {
			Edge edge = sc.current();
			double extension = this.halo;
			double offset = this.halo;
			if (pointSources != null && pointSources.accepts(edge.source)) {
				offset = 1.0D;
				extension = 1.0D;
			}

			LinkedNodeList path = this.context.getPathList(edge);
			if (!path.isEmpty()) {
				ListNode2 first = path.head;
				Point p = (Point) first.value;
				int i = 0;
				ListNode2 cell = first.next;

				while (cell != null) {
					Point q = (Point) cell.value;
					// only vertical segments that do not end at a port become obstacles
					if (Math.abs(p.x - q.x) < EPSILON && (i != 0 || !this.hasPortAtSegment(edge.source, p, q, routedEdges))
							&& (i != path.size() - 2 || !this.hasPortAtSegment(edge.target, q, p, routedEdges))) {
						double min = Math.min(p.y, q.y);
						double max = Math.max(p.y, q.y);
						if (i == path.size() - 3) {
							Point after = (Point) cell.next.value;
							if (this.hasPortAtSegment(edge.target, after, q, routedEdges)) {
								extension = Math.max(-extension, 0.5D * (min - max));
							}
						}

						++this.eventCounter;
						addStartEvent(this.obstacleEvents, p.x - offset, min - extension, max + extension,
								this.eventCounter, edge);
						addEndEvent(this.obstacleEvents, p.x + offset, min - extension, max + extension,
								this.eventCounter, edge);
						this.extraObstacles++;
					}

					p = q;
					cell = cell.next;
					i++;
				}
			}

			sc.advance();
		}
	}

	/**
	 * Start and end events for each horizontal patch, with one shared id per patch, sorted for
	 * sweepPatchIntersections.
	 */
	private void addHorizontalPatchEvents() {
		ListCursor sc = this.horizontalPatches.cursor();

		while (sc.hasCurrent()) {
			Segment4 e = (Segment4) sc.current();
			++this.eventCounter;
			addStartEvent(this.horizontalEvents, e.start.x, e.start.y, e.end.y, this.eventCounter, e);
			addEndEvent(this.horizontalEvents, e.end.x, e.start.y, e.end.y, this.eventCounter, e);
			sc.advance();
		}

		this.horizontalEvents.sort(new KeyComparator2());
	}

	private void addVerticalPatchEvents() {
		ListCursor sc = this.verticalPatches.cursor();

		while (sc.hasCurrent()) {
			Segment4 e = (Segment4) sc.current();
			++this.eventCounter;
			addStartEvent(this.verticalEvents, e.start.x, e.start.y, e.end.y, this.eventCounter, e);
			addEndEvent(this.verticalEvents, e.end.x, e.start.y, e.end.y, this.eventCounter, e);
			sc.advance();
		}

		this.verticalEvents.sort(new KeyComparator2());
	}

	/**
	 * Start events have kind EVENT_INSERT and carry the object they stand for as payload.
	 */
	private static EventPoint addStartEvent(LinkedNodeList list, double x1, double y1, double y2, long id,
			Object payload) {
		EventPoint e = new EventPoint(x1, y1, y2, EVENT_INSERT, id);
		e.payload = payload;
		list.add(e);
		return e;
	}

	/**
	 * End events have kind -8 and reuse the start event's id.
	 */
	private static EventPoint addEndEvent(LinkedNodeList list, double x2, double y1, double y2, long id, Object payload) {
		EventPoint e = new EventPoint(x2, y1, y2, (byte) (-1 * EVENT_INSERT), id);
		e.payload = payload;
		list.add(e);
		return e;
	}

	private static SegmentValueMap getPatchGraph(OrthogonalSweepline sweep) {
		return sweep.adjacency;
	}

	/**
	 * Returns the counter's value before incrementing it.
	 */
	private static int nextPatchId(OrthogonalSweepline sweep) {
		return sweep.patchIntersections++;
	}

}
