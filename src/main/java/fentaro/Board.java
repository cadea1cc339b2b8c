/*
 * Places the movable components of a LayoutGraph on a coarse bit grid so that they avoid the
 * shapes of the other components. layoutGroups and layoutComponents build one MovableNode per
 * component id, while place builds one movable target plus one fixed component from the selected
 * nodes; both then walk the movables list in order. Each non-fixed movable is first offered to
 * findJunction, which snaps it against priority line segments, and falls back to placeNode, which
 * searches for a free spot. Both rasterize shapes with shapesToGrid, at a cell size that may be
 * derived from the node's size. The entry methods set startTime, graph, movables and adjacency,
 * and the helpers rely on one of those calls having set them up.
 */
package fentaro;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;

/**
 * Holds both the placement options and the state of the current placement call.
 */
final class Board
{
	/**
	 * Graph of the current call; shapesToGrid reads edge paths from it.
	 */
	LayoutGraph graph;
	/**
	 * Width of one grid cell in layout coordinates; findJunction and placeNode overwrite it for
	 * the duration of a search when autoCellSize is set.
	 */
	double cellSize = 10;
	/**
	 * Converted to a cell radius of at least 1 for clearance checks, e.g. 10 at cell size 4 gives
	 * ceil(2.5) = 3.
	 */
	private int clearance = 10;
	/**
	 * Margin added on every side of the moving component's own shapes when they are rasterized,
	 * and to the size used for the automatic cell size.
	 */
	int padding = 15;
	/**
	 * When false and the free region is not complete, the grid searches get the stricter flag and
	 * a covered region stops placement; when true, placeNode may retry against all obstacles.
	 */
	boolean allowOverlap = false;
	/**
	 * Each allow flag set to true keeps that kind of shape out of the grids (see obstaclesFor);
	 * with all three true, neither layout loop moves anything.
	 */
	private boolean allowLinear = true;
	private boolean allowShapes = false;
	private boolean allowEdges = false;
	/**
	 * Milliseconds after startTime during which components are still placed; components reached
	 * later stay where they are.
	 */
	long timeBudget = 1000;
	private long startTime;
	/**
	 * Enables the snap in shiftMovable after a junction is found and, in place, the alignment to
	 * the free region.
	 */
	boolean alignEnabled = true;
	/**
	 * When set, layoutComponents adds guide lines through the centers of components placed
	 * earlier.
	 */
	boolean pointEdges = false;
	boolean autoCellSize = true;
		
	
	
	
	/**
	 * Values compared with SelectableShape.kind.
	 */
	private static final int KIND_SHAPE = 0;
	private static final int KIND_EDGE = 1;
	private static final int SEGMENT_CAP = 100;
	

	/**
	 * When true, shapesToGrid fills enclosed gaps of each rasterized grid.
	 */
	boolean fillHoles = true;
	
	


	private boolean fillHoles() {
		return fillHoles;
	}

	private void setFillHoles(boolean b) {
		fillHoles = b;
	}

	private boolean isAutoCellSize() {
		return autoCellSize;
	}

	private void enableAutoCellSize() {
		autoCellSize = true;
	}

	private boolean hasPointEdges() {
		return pointEdges;
	}

	private void setPointEdges(boolean b) {
		pointEdges = b;
	}
	
	
	/**
	 * Target number of cells for the automatic cell size; grids smaller than this also get the
	 * strict search flag.
	 */
	private static final int GRID_CELLS = 150;
	/**
	 * Per direction, the 100th and later segments in splitSegments are dropped, so at most 99 of
	 * each are used.
	 */
	private static final int SEGMENT_LIMIT = 100;
	/**
	 * Sweep range in layout units, read by splitSegments for its second list; distinct from the
	 * local search radius of the same name.
	 */
	int searchRange = 200;
	/**
	 * Global limit in layout units on the search radius; MAX_VALUE means none and is passed
	 * through by limitFor instead of being divided.
	 */
	int limit = Integer.MAX_VALUE;

	/**
	 * Built only when the graph carries group data, and disposed and cleared at the end of each
	 * entry call.
	 */
	private AdjacencyIndex adjacency;


	/**
	 * Components of the current call in placement order; obstaclesFor treats every entry except
	 * the one being placed as an obstacle source.
	 */
	private LinkedNodeList movables;

	
	private int getSearchRange() {
		return searchRange;
	}

	private void setSearchRange(int r) {
		searchRange = r;
	}

	private boolean isAlignEnabled() {
		return alignEnabled;
	}

	private void enableAlign() {
		alignEnabled = true;
	}

	private boolean isAllowLinear() {
		return allowLinear;
	}

	private void setAllowLinear(boolean b) {
		allowLinear = b;
	}

	private long getTimeBudget() {
		return timeBudget;
	}

	private void setTimeBudget(long time) {
		timeBudget = time;
	}

	private boolean isAllowShapes() {
		return allowShapes;
	}

	private void setAllowShapes(boolean b) {
		allowShapes = b;
	}

	private int getPadding() {
		return padding;
	}

	private void setPadding(int padding) {
		this.padding = padding;
	}

	private boolean isAllowEdges() {
		return allowEdges;
	}

	private void setAllowEdges(boolean b) {
		allowEdges = b;
	}

	private int getClearance() {
		return clearance;
	}

	private void setClearance(int c) {
		clearance = c;
	}

	private boolean isAllowOverlap() {
		return allowOverlap;
	}

	private void setAllowOverlap(boolean b) {
		allowOverlap = b;
	}

	private int getLimit() {
		return limit;
	}

	private void resetLimit() {
		limit = Integer.MAX_VALUE;
	}

	private double getCellSize() {
		return cellSize;
	}

	private void setCellSize(double cellSize) {
		this.cellSize = cellSize;
	}

	
	
	/**
	 * Turns the limits into a search radius in cells. The global limit is divided by the cell size
	 * and floored, e.g. 200 at cell size 10 gives 20; a region with a free-space rectangle caps it
	 * at that rectangle's diagonal rounded up, e.g. 30 by 40 gives 50, so the result is 20. A null
	 * region, or one without free space, leaves the global value.
	 */
	private int limitFor(FreeRegion region) {
		// determine radius limit based on global limit and region
		int maxDist = (limit == Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int)Math.floor(limit / cellSize);
		if (region != null) {
			maxDist = Math.min(maxDist, (region.freeSpace == null) ? Integer.MAX_VALUE : (int)Math.ceil(Math.sqrt(region.freeSpace.width * region.freeSpace.width + region.freeSpace.height * region.freeSpace.height)));
		}
		return maxDist;
	}
	
	
	




	/**
	 * Maps each node to the NodeList of the group containing it, or to a shared string key when it
	 * is in no group, then lays out with that map. A node listed in several groups ends up with
	 * the last one, and all ungrouped nodes form one fixed component that is never moved. The
	 * temporary node map is disposed after the layout.
	 */
	private void layoutGroups(LayoutGraph graph, NodeList[] groups, Map regions, Map sets) {
		final NodeMap componentIds = graph.createNodeMap();
		String fixedKey = "fixed component";		
		
		for (int i = 0; i < groups.length; i++) {
			NodeIterator ii = groups[i].nodes();
			while(ii.valid()) {
				componentIds.set(ii.node(), groups[i]);
				ii.next();
			}
		}
		
		NodeIterator it = graph.nodeSet.nodes();
		while (it.valid()) {
			final Node2 n = it.node();
			if (componentIds.get(n) == null) {
				componentIds.set(n, fixedKey);
			}
			it.next();
		}
		PropertyReader reader = componentIds;
		layoutComponents(graph, reader, fixedKey, regions, sets);
		
		graph.disposeNodeMap(componentIds);
		
	}
	
	
	/**
	 * Groups nodes by component id, builds one MovableNode per id and places the non-fixed ones in
	 * the order the ids were first seen. regions and sets are looked up by the component's key and
	 * may be null as whole maps or per key; with no segment set for a key, the component goes
	 * straight to placeNode.
	 */
	private void layoutComponents(LayoutGraph graph, PropertyReader compIds, Object fixedKey, Map regions, Map sets) {
		// Must be set before the loop, since isWithinBudget measures from it.
		this.startTime = System.currentTimeMillis();
		this.graph = graph;
		if (graph.getData(GroupingKeys.GROUP_KEY) != null) {
			adjacency = new AdjacencyIndex(graph);
		}
		// keys keeps the first-seen order of ids, which the HashMap alone would not.
		LinkedNodeList keys = new LinkedNodeList();
		HashMap tmp = new HashMap();
		NodeIterator it = graph.nodeSet.nodes();
		while (it.valid()) {
			Node2 n = it.node();
			final Object id = compIds.get(n);
			// Every node needs an id; layoutGroups ensures this by giving ungrouped nodes the
			// fixed key.
			if (id == null) {
				throw new RuntimeException("found node without component id");
			}
			if (tmp.containsKey(id)) {
				final NodeList list = (NodeList)tmp.get(id);
				list.add(n);
			} else {
				NodeList newList = new NodeList();
				newList.add(n);
				tmp.put(id, newList);
				keys.add(id);
			}
			it.next();
		}
		
		// create movable components for later placement
		movables = new LinkedNodeList();
		ListCursor lit = keys.cursor();
		while (lit.valid()) {
			final Object id = lit.current();
			final NodeList list = (NodeList)tmp.get(id);
			// Only the component whose id equals fixedKey is fixed, so it is never moved but still
			// acts as an obstacle for the others.
			final MovableNode node = new MovableNode(this,id, list,  id.equals(fixedKey), null);
			movables.add(node);
			lit.next();
		}		
		if (allowEdges && allowLinear && allowShapes) {
			//placement disabled by options
		} else {
			// Centers of the components handled so far, used as sources for point guide lines.
			LinkedNodeList edgePoints = new LinkedNodeList();
			ListCursor it2 = movables.cursor();
			while (it2.valid()) {
				final MovableNode node = (MovableNode)it2.current();
				// Fixed components, and all components reached after the time budget has run out,
				// keep their positions and add no center point.
				if ((node.fixed) || (!isWithinBudget())) {
					it2.next();
					continue;
				}
				final SortedSet psegs = (sets == null) ? null : (SortedSet)sets.get(node.key);
				final FreeRegion freeSpace = (regions == null) ?  null : (FreeRegion)regions.get(node.key);
				
				if (psegs != null) {
					Bounds3 bounds =node.getBounds();
					if (pointEdges) {
						// Adds to the caller's sorted set, so guide lines from this call remain in
						// that set afterwards.
						addPointEdges(bounds, psegs, edgePoints);
					}
					// bordersOnly is false here; place passes its straight argument instead.
					Junction j = findJunction(node, freeSpace, psegs, false);
					if (j == null) {
						placeNode(node, freeSpace);
					} else {
						if ((alignEnabled) && (j != null)) {
							shiftMovable(node, j);
						}
					}
				} else {
					placeNode(node, freeSpace);
				}
				// remember the center of the placed component
				Bounds3 bounds =node.getBounds();
				// Recorded after any move, so later components can align to this center.
				edgePoints.add(new Point(bounds.originX + 0.5*bounds.width,bounds.originY + 0.5*bounds.height));
				it2.next();
			}
		}
		// The index lives only for this call.
		if (adjacency != null) {
			adjacency.dispose();
			adjacency = null;
		}
	}
	
	/**
	 * Moves placementTarget as one component while the nodes for which selectedSet is true stay
	 * fixed. Only these two become movables, so other nodes of the graph are not obstacles here.
	 * Segments are used only when psegs is non-empty, and straight is passed as bordersOnly to the
	 * junction search. After placement the target is pulled into the free region by the same rules
	 * as alignToRegion.
	 */
	public final void place(LayoutGraph graph, PropertyReader selectedSet, PropertyReader compIds, NodeList placementTarget, FreeRegion freeSpace, SortedSet psegs, boolean straight) {
		this.startTime = System.currentTimeMillis();
		this.graph = graph;
		if (graph.getData(GroupingKeys.GROUP_KEY) != null) {
			adjacency = new AdjacencyIndex(graph);
		}
		this.movables = new LinkedNodeList();
		movables.add(new MovableNode(this, placementTarget, placementTarget, false, compIds));
		NodeList selectedNodes = new NodeList();
		NodeIterator it = graph.nodeSet.nodes();
		while (it.valid()) {
			final Node2 n = it.node();
			if (selectedSet.getBool(n)) {
				selectedNodes.add(n);
			}
			it.next();
		}
		// Added second and fixed, so the loop skips it and it serves only as an obstacle.
		movables.add(new MovableNode(this, selectedNodes, selectedNodes, true, compIds));
		if (allowEdges && allowLinear && allowShapes) {
			//placement disabled by options
		} else {
			ListCursor lit = movables.cursor();
			while (lit.valid()) {
				MovableNode node = (MovableNode)lit.current();
				if ((node.fixed) || (!isWithinBudget())) {
					lit.next();
					continue;
				}
				if ((psegs != null) && (!psegs.isEmpty())) {
					Junction j = findJunction(node, freeSpace, psegs, straight);
					if (j == null) {
						placeNode(node, freeSpace);
					} else {
						if ((alignEnabled) && (j != null)) {
							shiftMovable(node, j);
						}
					}
				} else {
					placeNode(node, freeSpace);
				}
				// Runs after either placement path, also when placeNode found no spot, since its
				// result is not checked.
				if (alignEnabled && !allowOverlap) {
					// align target to freeSpace, if it is valid
					if ((freeSpace != null) && (freeSpace.region != null) && (!freeSpace.complete)) {
						Bounds3 fb = freeSpace.region;
						Point fp = new Point(fb.originX + 0.5 * fb.width, fb.originY + 0.5 * fb.height);
						
						Bounds3 b = node.getBounds();
						Point np = new Point(b.originX + 0.5 * b.width, b.originY + 0.5 * b.height);
						// Bounds already inside the region need no move; otherwise each axis is
						// corrected on its own.
						if (!fb.containsBounds(b)) {
							if (fb.width < b.width) {
								// region is narrower, align at centers
								node.translate(fp.x - np.x, 0);
							} else if (fb.originX > b.originX) {
								// align at left side
								node.translate(fb.originX - b.originX, 0);
							} else if (fb.originX + fb.width < b.originX + b.width) {
								// align at right side
								node.translate(fb.originX + fb.width - b.originX - b.width, 0);
							}
							if (fb.height < b.height) {
								// region is lower, align at centers
								node.translate(0, fp.y - np.y);
							} else if (fb.originY > b.originY) {
								// align at top side
								node.translate(0, fb.originY - b.originY);
							} else if (fb.originY + fb.height < b.originY + b.height) {
								// align at bottom side
								node.translate(0, fb.originY + fb.height - b.originY - b.height);
							}
						}
					}
				}
				lit.next();
			}					
		}
		if (this.adjacency != null) {
			this.adjacency.dispose();
			this.adjacency = null;
		}
	}
	
	
	/**
	 * For each earlier center within 500 layout units of target, adds a horizontal and a vertical
	 * segment 10000 units long through it, with the truncated distance as priority. For example, a
	 * center 120 units away gives two segments with priority 120, and a center inside target gets
	 * priority 0.
	 */
	private static void addPointEdges(Bounds3 target, SortedSet psegs, LinkedNodeList edgePoints) {
		// add a horizontal and a vertical guide line through each nearby point
		ListCursor it2 = edgePoints.cursor();
		while (it2.valid()) {
			final Point p = (Point)it2.current();
			final double dist = distance(target, p);
			if (dist < 500) {
				psegs.add(new PriorityEdge(new Point(p.x - 5000, p.y), new Point(p.x + 5000, p.y), (int)dist));
				psegs.add(new PriorityEdge(new Point(p.x, p.y - 5000), new Point(p.x, p.y + 5000), (int)dist));
			}
			it2.next();
		}
	}

	/**
	 * Sorts the list in place with a comparator bound to this board.
	 */
	private void sortPoints(LinkedNodeList points) {
		points.sort(new DistanceComparator2(this));
	}
	
	/**
	 * Converts to Bounds3 and measures as below.
	 */
	private static double distance(Bounds2 target, Point p) {
		return distance(new Bounds3(target.getX(), target.getY(), target.getWidth(), target.getHeight()), p);
	}
	
	/**
	 * Distance from p to a rectangle: 0 inside, otherwise the smallest distance to its four sides.
	 * For a 10 by 10 rectangle at the origin and p at (13, 14), the nearest side point is the
	 * corner (10, 10), giving 5.
	 */
	private static double distance(Bounds3 target, Point p) {
		if (target.contains(p.x, p.y)) {
			return 0.0;
		}
		// determine minimum distance of p to segments of target
		final Point tl = new Point(target.originX,target.originY);
		final Point bl = new Point(tl.x,tl.y + target.height);
		final Point br = new Point(bl.x + target.width,bl.y);
		final Point tr = new Point(br.x,tl.y);
		
		double dist = Double.MAX_VALUE;
		dist = Math.min(dist, segmentDistance(new Line3(tl, bl), p));
		dist = Math.min(dist, segmentDistance(new Line3(tr, br), p));
		dist = Math.min(dist, segmentDistance(new Line3(tl, tr), p));
		dist = Math.min(dist, segmentDistance(new Line3(bl, br), p));
		return dist;
	}
	
	
	/**
	 * Moves the node so its center lies on the junction lines: a vertical line sets the center x,
	 * any other line the center y. For example, center (40, 30) and a vertical line at x 55 move
	 * the node by 15 in x; an empty edge list leaves it unchanged.
	 */
	private static void shiftMovable(MovableNode node, Junction j) {		
		final Bounds3 b = node.getBounds();
		final Point np = new Point(b.originX + 0.5 * b.width, b.originY + 0.5 * b.height);
		if (!j.edges.isEmpty()) {
			final ListCursor it = j.edges.cursor();
			while (it.valid()) {
				final PriorityEdge e = (PriorityEdge)it.current();
				final Line3 p = e.parent;
				if (p.start.x == p.end.x) {
					// we have a vertical line, align in x-direction
					node.translate(p.start.x - np.x, 0.0);
				} else {
					node.translate(0.0, p.start.y - np.y);
				}
				it.next();
			}
		}
	}
	
	/**
	 * Keeps the node inside the free region per axis: if the region is narrower (or lower) the
	 * centers are matched, otherwise the node is shifted just far enough to bring the overhanging
	 * side back in. For example, region x from 0 to 100 and node x from 90 to 130 move the node by
	 * -30 to 60..100. Null, region-less or complete free regions are left alone.
	 */
	private static void alignToRegion(MovableNode node, FreeRegion freeSpace) {
		// align target to freeSpace, if it is valid
		if ((freeSpace == null) || (freeSpace.region == null) || (freeSpace.complete)) {
			return;
		}
		final Bounds3 fb = freeSpace.region;
		Point fp = new Point(fb.originX + 0.5 * fb.width, fb.originY + 0.5 * fb.height);
		
		Bounds3 b = node.getBounds();
		Point np = new Point(b.originX + 0.5 * b.width, b.originY + 0.5 * b.height);
		if (!fb.containsBounds(b)) {
			if (fb.width < b.width) {
				// region is narrower, align at centers
				node.translate(fp.x - np.x, 0);
			} else if (fb.originX > b.originX) {
				// align at left side
				node.translate(fb.originX - b.originX, 0);
			} else if (fb.originX + fb.width < b.originX + b.width) {
				// align at right side
				node.translate(fb.originX + fb.width - b.originX - b.width, 0);
			}
			if (fb.height < b.height) {
				// region is lower, align at centers
				node.translate(0, fp.y - np.y);
			} else if (fb.originY > b.originY) {
				// align at top side
				node.translate(0, fb.originY - b.originY);
			} else if (fb.originY + fb.height < b.originY + b.height) {
				// align at bottom side
				node.translate(0, fb.originY + fb.height - b.originY - b.height);
			}
		}
	}
	
	/**
	 * Distance from p to the segment. r starts as p minus start; if p projects past the start, r
	 * becomes end minus p, and the result is the perpendicular distance, or the distance to end
	 * when p lies beyond it. Otherwise it is the distance to start. For (0,0)-(10,0) and p (5,3):
	 * r·d is 50, r becomes (5,-3), projLenSq is 2500/100 = 25, distSq 34 - 25 = 9, so 3. A
	 * zero-length segment never reaches the division, because r·d is 0 there.
	 */
	private static double segmentDistance(Line3 line, Point p){
		double x1 = line.start.x;
		double x2 = line.end.x;
		double y1 = line.start.y;
		double y2 = line.end.y;
		double px = p.x;
		double py = p.y;
		double dx = x2 - x1;
		double dy = y2 - y1;
		double rx = px - x1;
		double ry = py - y1;
		// squared length of the projection onto the segment
		double projLenSq = 0.0;
		if (rx * dx + ry * dy > 0.0) {
			// point lies beyond the start, measure from the end point
			rx = dx - rx;
			ry = dy - ry;
			double dot = rx * dx + ry * dy;
			if (dot <= 0.0) {
				projLenSq = 0.0;
			} else {
				projLenSq = dot * dot / (dx * dx + dy * dy);
			}
		}
		double distSq = rx * rx + ry * ry - projLenSq;
		// Rounding can make the difference slightly negative; clamping keeps sqrt from returning
		// NaN.
		if (distSq < 0.0) {
			return 0.0;
		}
		return Math.sqrt(distSq);
	}

	/**
	 * Compares the milliseconds since the last entry call with timeBudget; a budget of 0 or less
	 * yields false at once.
	 */
	final boolean isWithinBudget() {
		// still within the time budget?
		long cur = System.currentTimeMillis();
		if ((cur - startTime) < timeBudget) {
			return true;
		}
		return false;
	}
	

	
	/**
	 * Rasterizes the other components and this node at the current cell size and asks the node's
	 * grid for a contact with the segment lists, starting from the cell of the node's center. On
	 * success the node is moved by the grid's anchor converted back to layout units; null means no
	 * junction, and the callers then try placeNode. Unlike placeNode, the obstacles are not
	 * restricted to the free region.
	 */
	private Junction findJunction(MovableNode node, FreeRegion freeSpace, SortedSet psegs, boolean bordersOnly) {
		Bounds3 targetBounds = node.getBounds();
		double savedCellSize = cellSize;
		// Chooses a cell size that splits the padded bounds into about GRID_CELLS cells: 100 by 50
		// with padding 15 gives 130 * 80 = 10400, / 150 = 69.3, sqrt 8.33, rounded up to 9.
		if (autoCellSize) {
			final double area = (targetBounds.height + 2 * padding) * (targetBounds.width + 2 * padding);
			final double desired = (double)GRID_CELLS;
			cellSize = (int)Math.ceil(Math.sqrt(area / desired));
		}
		
		// Splits the free region around the node before the search; when overlap is not allowed
		// and the region is not complete, a covered region ends the search with null.
		if (freeSpace != null) {
			freeSpace.splitAround(targetBounds, cellSize);
			if (!allowOverlap && (freeSpace == null || !freeSpace.complete)) {
				// return if the free region is already covered
				if (freeSpace.isCovered()) {
					return null;
				}
			}
		}
		Point loc = new Point(targetBounds.originX + 0.5*targetBounds.width,targetBounds.originY + 0.5*targetBounds.height);

		// obstacle grid, built from the shapes of all other components
		BitGrid obstaclesGrid = shapesToGrid(obstaclesFor(null, node), false);
		// grid that represents the node itself
		BitGrid shapeGrid = shapesToGrid(shapesOf(node), true);
		// try to place shape in bit grid, start in center of region
		// convert location to bit grid coordinate system
		int x = (int)Math.floor(loc.x / cellSize);
		int y = (int)Math.floor(loc.y / cellSize);
		
		// determine radius to consider for clearance checking
		int radius = (int)Math.max(1, Math.ceil(clearance / cellSize));
		// determine radius to consider for search
		int searchRange = limitFor(freeSpace);

		// seglists[0] holds segments near the search radius and seglists[1] those near the sweep
		// range; only the second goes through sweepPairs.
		LinkedNodeList[] seglists = splitSegments(searchRange, psegs, x, y);
		
		LinkedNodeList ps = seglists[1];

		ps = sweepPairs(ps);
		// perform actual search ...
		Junction j = shapeGrid.findContact(obstaclesGrid, x, y, radius, searchRange, (!allowOverlap && (freeSpace == null || !freeSpace.complete)) && (shapeGrid.width * shapeGrid.height < GRID_CELLS || autoCellSize), freeSpace, seglists[0], ps, bordersOnly);
		if (j != null) {
			// The anchor is in cells, hence the scaling back to layout units.
			node.translate(shapeGrid.anchorX * cellSize, shapeGrid.anchorY * cellSize);
		} 
		// Puts back the cell size saved at entry, so the automatic size applies only to this
		// search.
		if (autoCellSize) {
			cellSize = savedCellSize;
		}
		return j;
	}
	
	/**
	 * Converts the sorted segments to cell coordinates and returns two lists: [0] with segments
	 * whose bounding box meets the square of half-width searchRange cells around (x, y), or all of
	 * them when searchRange is MAX_VALUE, and [1] with those meeting the square of the sweep
	 * range. The parameter searchRange shadows the field; the sweep test reads this.searchRange
	 * divided by cellSize, e.g. 200 at cell size 10 gives 20 cells. Iteration follows the set's
	 * own order, so the dropped segments are the later ones.
	 */
	private LinkedNodeList[] splitSegments(int searchRange, SortedSet psegs, int x, int y) {
		LinkedNodeList[] segLists = new LinkedNodeList[2];
		segLists[0] = new LinkedNodeList();
		segLists[1] = new LinkedNodeList();
		
		
		// convert line segments (add to index list)
		int horizCnt = 0;
		int vertCnt = 0;
		final Iterator it = psegs.iterator();
		while (it.hasNext()) {
			Line3 s = (Line3)it.next();
			boolean use = true;
			// Only axis-parallel segments are accepted; a zero-length one counts as vertical, and
			// any other throws.
			if (s.start.x == s.end.x) {
				vertCnt ++;
				if (vertCnt >= SEGMENT_LIMIT) {
					use = false;
				}
			} else if (s.start.y == s.end.y) {
				horizCnt ++;
				if (horizCnt >= SEGMENT_LIMIT) {
					use = false;
				}
			} else {
				throw new RuntimeException("found non horizontal/vertical line segment!");
				
			}
			if (!use) {
				continue;
			}
			PriorityEdge ls = toPriorityEdge(s, cellSize);

			// check if line end points are near shape
			double minX = Math.min(ls.start.x, ls.end.x);
			double maxX = Math.max(ls.start.x, ls.end.x);
			double minY = Math.min(ls.start.y, ls.end.y);
			double maxY = Math.max(ls.start.y, ls.end.y);
			// determine if we are close enough to consider it
			if (searchRange < Integer.MAX_VALUE) {
				boolean near = !(((x - searchRange) > maxX) || ((x + searchRange < minX) || ((y - searchRange > maxY) || (y + searchRange < minY))));
				if (near) {
					segLists[0].add(ls);
				}
			} else {
				segLists[0].add(ls);
			}
			// check if line end points are near shape (for sweep)
			final double sweepRange = Math.floor(this.searchRange / cellSize);
			boolean near = !(((x - sweepRange) > maxX) || ((x + sweepRange < minX) || ((y - sweepRange > maxY) || (y + sweepRange < minY))));
			if (near) {
				segLists[1].add(ls);
			}
		}
		return segLists;
		
	}

	
	/**
	 * Runs SegmentSweep over the segments with a collector bound to this board and returns the
	 * pairs it gathered, which replace the segment list in findJunction.
	 */
	private LinkedNodeList sweepPairs(LinkedNodeList ps) {
		final PairCollector2 c = new PairCollector2(this);
		SegmentSweep.sweep(ps, c);
		return c.pairs;	
	}

	
	/**
	 * Searches for a free spot around the node's center with tryPlace, using only obstacles that
	 * meet the free region. If that fails and the region is complete or overlap is allowed, it
	 * retries once against all obstacles with the global radius and the region disabled. Returns
	 * whether the node was moved; a covered region returns false before any search.
	 */
	private boolean placeNode(MovableNode node, FreeRegion freeSpace) {
		boolean placed = false;
		double savedCellSize = cellSize;
		Bounds3 targetBounds = node.getBounds();
		if (autoCellSize) {
			final double area = (targetBounds.height + 2 * padding) * (targetBounds.width + 2 * padding);
			final double desired = (double)GRID_CELLS;
			cellSize = (int)Math.ceil(Math.sqrt(area / desired));
		}
		
		if (freeSpace != null) {
			freeSpace.splitAround(targetBounds, cellSize);
			if (!allowOverlap && (freeSpace == null || !freeSpace.complete)) {
				// return if the free region is already covered
				if (freeSpace.isCovered()) {
					return false;
				}
			}
		}
		
		final Point loc = new Point(targetBounds.originX + 0.5*targetBounds.width,targetBounds.originY + 0.5*targetBounds.height);
		
		// Only shapes meeting the region's bounds count here, unlike in the fallback below.
		BitGrid obstacles = shapesToGrid(obstaclesFor(freeSpace, node), false);
		
		// grid that represents the node itself
		BitGrid subject = shapesToGrid(shapesOf(node), true);
		
		// try to place shape in bit grid, start in center of region
		// convert location to bit grid coordinate system
		int x = (int)Math.floor(loc.x / cellSize);
		int y = (int)Math.floor(loc.y / cellSize);
		
		// determine radius to consider for clearance checking
		int radius = (int)Math.max(1, Math.ceil(clearance / cellSize));
		
		placed = subject.tryPlace(obstacles, x, y, radius, limitFor(freeSpace), freeSpace,
				(!allowOverlap && (freeSpace == null || !freeSpace.complete)) && 
				(subject.width * subject.height < GRID_CELLS || autoCellSize));
		
		if (placed) {
			node.translate(subject.anchorX * cellSize, subject.anchorY * cellSize);
		} else if ((freeSpace != null) && (allowOverlap || freeSpace.complete)) {
			// limitFor(null) applies only the global limit, so the radius is not capped by the
			// region.
			int maxSearchRange = limitFor(null);
			// check if it can be fit anywhere
			obstacles = shapesToGrid(obstaclesFor(null, node), false);
			// try to place, don't split region
			freeSpace.enabled = false;
			placed = subject.tryPlace(obstacles, x, y, radius, maxSearchRange, freeSpace, false);
			freeSpace.enabled = true;
			if (placed) {
				node.translate(subject.anchorX * cellSize, subject.anchorY * cellSize);
			}
		}
		if (autoCellSize) {
			// Restores the cell size saved at entry.
			setCellSize(savedCellSize);
		}
		return placed;
	}

	/**
	 * Returns new cell-coordinate copies of each segment via toPriorityEdge; the input list is
	 * left unchanged.
	 */
	private static LinkedNodeList scaleSegments(LinkedNodeList set, double cellSize) {
		LinkedNodeList result = new LinkedNodeList();
		final ListCursor it = set.cursor();
		while (it.valid()) {
			final Line3 s = (Line3)it.current();
			result.add(toPriorityEdge(s, cellSize));
			it.next();
		}
		return result;
	}

	/**
	 * Maps both end points to cell indices by flooring: (25, 7) at cell size 10 becomes (2, 0),
	 * and -5 becomes -1. The original segment is passed along with the priority.
	 */
	private static PriorityEdge toPriorityEdge(Line3 s, double cellSize) {
		// plain segments get the default priority 100
		final int priority = ((s instanceof PriorityEdge)) ? ((PriorityEdge)s).priority : 100;
		final Point start = s.start;
		final Point end = s.end;
		final Point newStart = new Point((int)Math.floor(start.x / cellSize), (int)Math.floor(start.y / cellSize)); 
		final Point newEnd = new Point((int)Math.floor(end.x / cellSize), (int)Math.floor(end.y / cellSize)); 
		return new PriorityEdge(newStart, newEnd, priority, s);
	}

	/**
	 * Collects the shapes of every other movable whose kind is not allowed. The checks are tried
	 * in the order linear-or-rectangle, edge, shape, so a matching shape is added once. With a
	 * free region given, a shape is kept only if it intersects the region's bounds.
	 */
	private LinkedNodeList obstaclesFor(FreeRegion freeSpace, MovableNode shape) {
		LinkedNodeList result = new LinkedNodeList();
		// collect the shapes of all other components, restricted to the free region if given
		ListCursor init = movables.cursor();
		Bounds3 freeBounds = (freeSpace == null) ? null : freeSpace.region;
		while (init.valid()) {
			final MovableNode nextShape = (MovableNode)init.current();
			// Identity comparison excludes only the component being placed.
			if (nextShape != shape) {
				ListCursor obstacles = nextShape.shapes.cursor();
				while (obstacles.valid()) {
					SelectableShape nextObstacle = (SelectableShape)obstacles.current();
					if (!allowLinear && nextObstacle.isLinearOrRect()) {
						if (freeBounds == null || nextObstacle.intersects(freeBounds)) {
							result.add(nextObstacle);
						}
					} else if (!allowEdges && nextObstacle.kind == KIND_EDGE) {
						if (freeBounds == null || nextObstacle.intersects(freeBounds)) {
							result.add(nextObstacle);
						}
					} else if (!allowShapes && nextObstacle.kind == KIND_SHAPE) {
						if (freeBounds == null || nextObstacle.intersects(freeBounds)) {
							result.add(nextObstacle);
						}
					}
					obstacles.next();
				}
			}
			init.next();
		}
		
		return result;
	}
	
	/**
	 * Applies the same kind filter as obstaclesFor to the node's own shapes, without the region
	 * test.
	 */
	private LinkedNodeList shapesOf(MovableNode node) {
		LinkedNodeList result = new LinkedNodeList();
		ListCursor obstacles = node.shapes.cursor();
		while (obstacles.valid()) {
			SelectableShape nextObstacle = (SelectableShape)obstacles.current();
			if (!allowLinear && nextObstacle.isLinearOrRect()) {
				result.add(nextObstacle);
			} else if (!allowEdges && nextObstacle.kind == KIND_EDGE) {
				result.add(nextObstacle);
			} else if (!allowShapes && nextObstacle.kind == KIND_SHAPE) {
				result.add(nextObstacle);
			}
			obstacles.next();
		}
		return result;
	}


	/**
	 * Builds a BitGrid covering all given shapes in cell coordinates plus a two-cell margin, then
	 * sets the cells they cover. Edges are rasterized along their path segments; shapes get
	 * padding on every side when target is true, otherwise their plain bounds. Example: a 30 by 20
	 * shape at the origin with padding 15 and cell size 10 pads to (-15, -15, 60, 50), covering
	 * cells -2..4 by -2..3, so the grid starts at (-4, -4) and is 10 by 9 cells.
	 */
	private BitGrid shapesToGrid(LinkedNodeList obstacles, boolean target) {
		// build bit grid large enough to hold all shapes
		// determine correct start point and width/height 
		// scale positions and sizes to cell size
		int xmin = Integer.MAX_VALUE;
		int ymin = Integer.MAX_VALUE;
		int xmax = Integer.MIN_VALUE;
		int ymax = Integer.MIN_VALUE;
		Rectangle3 b = new Rectangle3();
		
		ListCursor it = obstacles.cursor();
		while (it.valid()) {
			SelectableShape s = (SelectableShape)it.current();
			if ( s.kind == KIND_EDGE) {
				Edge e = (Edge)s.target;
				EdgeIterator eit = graph.getPath(e).segments();
				while (eit.valid()) {
					Line3 seg = eit.segment();
					xmin = Math.min(xmin, (int)Math.floor(seg.start.x / cellSize));
					xmax = Math.max(xmax, (int)Math.floor(seg.start.x / cellSize));
					ymin = Math.min(ymin, (int)Math.floor(seg.start.y / cellSize));
					ymax = Math.max(ymax, (int)Math.floor(seg.start.y / cellSize));
					xmin = Math.min(xmin, (int)Math.floor(seg.end.x / cellSize));
					xmax = Math.max(xmax, (int)Math.floor(seg.end.x / cellSize));
					ymin = Math.min(ymin, (int)Math.floor(seg.end.y / cellSize));
					ymax = Math.max(ymax, (int)Math.floor(seg.end.y / cellSize));
					eit.next();
				}
			} else  if (target && s.kind == KIND_SHAPE) {
				Bounds3 ob = s.getBounds();
				b.set(ob.originX - padding,  ob.originY - padding,  ob.width + 2 * padding,  ob.height + 2 * padding);
				xmin = Math.min((int)Math.floor(b.x / cellSize), xmin);
				ymin = Math.min((int)Math.floor(b.y / cellSize), ymin);
				xmax = Math.max((int)Math.floor((b.x + b.width) / cellSize), xmax);
				ymax = Math.max((int)Math.floor((b.y + b.height) / cellSize), ymax);			
			} else {
				Bounds3 ob = s.getBounds();
				b.set(ob.originX,  ob.originY,  ob.width,  ob.height);
				xmin = Math.min((int)Math.floor(b.x / cellSize), xmin);
				ymin = Math.min((int)Math.floor(b.y / cellSize), ymin);
				xmax = Math.max((int)Math.floor((b.x + b.width) / cellSize), xmax);
				ymax = Math.max((int)Math.floor((b.y + b.height) / cellSize), ymax);
			}
			it.next();
		}
		xmin -= 2;
		ymin -= 2;
		xmax += 2;
		ymax += 2;		
		BitGrid grid = new BitGrid(this, xmin, ymin, (xmax - xmin), (ymax - ymin));

		// Second pass over the same list; the first pass only sized the grid.
		it = obstacles.cursor();
		while (it.valid()) {
			SelectableShape s = (SelectableShape)it.current();
			if ( s.kind == KIND_EDGE) {
				Edge e = (Edge)s.target;
				EdgeIterator eit = graph.getPath(e).segments();
				while (eit.valid()) {
					Line3 seg = eit.segment();
					rasterLine(grid, seg.start.x, seg.start.y, seg.end.x, seg.end.y, cellSize);
					eit.next();
				}				
			} else if (target && s.kind == KIND_SHAPE) {
				Bounds3 ob = s.getBounds();
				b.set(ob.originX - padding,  ob.originY - padding,  ob.width + 2 * padding,  ob.height + 2 * padding);
				// The end arguments are one past the cell holding the far side, so that cell is
				// included.
				grid.copyBits((int)Math.floor(b.x / cellSize),  (int)Math.floor(b.y / cellSize), 1 + (int)Math.floor((b.x + b.width) / cellSize), 1 + (int)Math.floor((b.y + b.height) / cellSize));
			} else {
				Bounds3 ob = s.getBounds();
				b.set(ob.originX,  ob.originY,  ob.width,  ob.height);
				grid.copyBits((int)Math.floor(b.x / cellSize),  (int)Math.floor(b.y / cellSize), 1 + (int)Math.floor((b.x + b.width) / cellSize), 1 + (int)Math.floor((b.y + b.height) / cellSize));
			}
			it.next();
		}
		// Runs only when fillHoles is true. Each set bit widens its row's x-range and its
		// column's y-range, and runs within both ranges are then set.
		if (fillHoles) {
			// A row with no set bits keeps minx = width and maxx = -1, so the fill loop skips it;
			// the same defaults mark empty columns.
			int[] minx = new int[grid.height];
			int[] maxx = new int[grid.height]; // range (maxx - minx) for each row
			int[] miny = new int[grid.width];
			int[] maxy = new int[grid.width]; // range (maxy - miny) for each column
			// create range information for filling holes
			for (int i = 0; i < minx.length; i++) {
				minx[i] = grid.width;
				maxx[i] = -1;
			}
			for (int i = 0; i < miny.length; i++) {
				miny[i] = grid.height;
				maxy[i] = -1;
			}
			// collect ranges of set bits
			int i = grid.bits.nextSetBit(0);
			while (i >= 0) {
				// get x, y position out of index
				int x = i % grid.width;
				int y = i / grid.width;
				// update range information
				minx[y] = Math.min(minx[y], x);
				miny[x] = Math.min(miny[x], y);
				maxx[y] = Math.max(maxx[y], x);
				maxy[x] = Math.max(maxy[x], y);
				i = grid.bits.nextSetBit(i + 1);
			}
			// fill holes based on x/y range
			int off = 0;
			for (int y = 0; y < grid.height; y++) {
				// iterate over whole line
				for (int x = minx[y]; x < maxx[y]; x++) {
					if ((miny[x] > y) || (maxy[x] < y)) {
						continue; // out of range for this row
					}
					// determine end of range
					int end = x + 1;
					while ((miny[end] <= y) && (maxy[end] >= y)) end ++;
					// fill in hole
					grid.bits.set(off + x, off + end);
				}
				// off is the bit index where the next row starts.
				off += grid.width;
			}
		}
		return grid;
	}

	/**
	 * Sets the cells that a line from (x1, y1) to (x2, y2), given in layout units, passes through.
	 * A line within one column, or nearly vertical, fills that column between its end rows, and
	 * the horizontal case is analogous. Otherwise it steps one cell at a time along the longer
	 * axis, setting one or two cells in the other axis per step and ending with the end cell.
	 */
	private static void rasterLine(BitGrid grid, double x1, double y1, double x2, double y2, double cellSize) {
		// raster one line into the bitgrid
		double xd = x2-x1;
		double yd = y2-y1;
		// start and end cell positions
		int x1pos, y1pos, x2pos, y2pos;
		x1pos = (int)Math.floor(x1 / cellSize);  
		y1pos = (int)Math.floor(y1 / cellSize);
		x2pos = (int)Math.floor(x2 / cellSize);  
		y2pos = (int)Math.floor(y2 / cellSize);
		
		
		int xdpos = x2pos - x1pos;
		int ydpos = y2pos - y1pos;
		double eps = 0.1;
		// eps shrinks by a factor of 10 for each digit of 1 + rint(cellSize): cell size 10 gives
		// 11, two digits, so 0.001. The min below then caps it at 0.00001, and it goes lower only
		// once that number has five digits.
		if (cellSize > 1){
			int tmp =  1 + (int)Math.rint(cellSize);
			while (tmp > 0) {	
				eps /= 10;
				tmp /= 10;
			}
		}
		eps = Math.min(eps, 0.00001);
		if (xdpos == 0 || Math.abs(xd) < eps) {
			// vertical line	
			grid.copyBits(x1pos,  Math.min(y1pos, y2pos),  x1pos + 1,  Math.max(y1pos, y2pos) + 1 );
		} else if (ydpos == 0 || Math.abs(yd) < eps) {
			// horizontal line
			grid.copyBits(Math.min(x1pos, x2pos),  y1pos,  Math.max(x1pos, x2pos) + 1,  y1pos + 1);
			
		} else {
			// diagonal line
			
			if (Math.abs(xd) > Math.abs(yd)) {
				// Swapping makes the walk go toward increasing x, so the loop below only counts
				// x1pos up.
				if (x1pos > x2pos) {
					// switch (x2, y2) and (x1, y1)
					double tx = x2, ty = y2;
					x2 = x1; y2 = y1; x1 = tx; y1 = ty;
					xd = x2-x1;
					yd = y2-y1;

					// swap cell positions too
					int tmp = x1pos;
					x1pos = x2pos;
					x2pos = tmp;
					tmp = y1pos;
					y1pos = y2pos;
					y2pos = tmp;				
				}
				// walk in positive x direction
				double slope = yd / xd;
				double offY1 = y1;
				// get next x position, starting at start cell
				double  xNext = Math.floor(x1 / cellSize) + 1;
				double yNext =  offY1 + slope * (xNext - x1pos);
				double xStep = cellSize;
				double yStep = slope * cellSize;
				// Each column from the start column up to the one before the end gets the row of
				// the current y and, if the line crosses into another row before the next column,
				// that row too; yStep advances y by one cell width of x.
				while (x1pos < x2pos) {
					int y1cur = (int)Math.floor(offY1 / cellSize);
					int y2cur = (int)Math.floor(yNext / cellSize);
					grid.setCell(x1pos,  y1cur);
					
					if (y1cur != y2cur && x1pos < x2pos) {
						grid.setCell(x1pos,  y2cur);	
					}
					x1pos ++;
					offY1 = yNext;
					xNext += xStep;
					yNext += yStep;	
				}
				// The end column is set at the row reached and at the end row, so the end cell is
				// always set.
				int y1cur = (int)Math.floor(offY1 / cellSize);
				grid.setCell(x1pos,  y1cur);
				if (y1cur != y2pos) {
					grid.setCell(x1pos,  y2pos);
				}
			} else {
				// Same walk with the axes exchanged, going toward increasing y.
				if (y1pos > y2pos) {
					// switch (x2, y2) and (x1, y1)
					double tx = x2, ty = y2;
					x2 = x1; y2 = y1; x1 = tx; y1 = ty;
					xd = x2-x1;
					yd = y2-y1;
					// swap cell positions too
					int tmp = x1pos;
					x1pos = x2pos;
					x2pos = tmp;
					tmp = y1pos;
					y1pos = y2pos;
					y2pos = tmp;				
	
				}
				// walk in positive y direction
				double slope = xd / yd;
				double offX1 = x1;
				// get next y position, starting at start cell
				double  yNext = Math.floor(y1 / cellSize) + 1;
				double xNext =  offX1 + slope * (yNext - y1pos);
				double xStep = slope * cellSize;
				double yStep = cellSize;
	
				while (y1pos < y2pos) {
					int x1cur = (int)Math.floor(offX1 / cellSize);
					int x2cur = (int)Math.floor(xNext / cellSize);
					grid.setCell(x1cur, y1pos);
					if (x1cur != x2cur) {
						grid.setCell(x2cur, y1pos);
					}
					y1pos ++;
					offX1 = xNext;
					xNext += xStep;
					yNext += yStep;	
				}
				int x1cur = (int)Math.floor(offX1 / cellSize);
				grid.setCell(x1cur,  y1pos);
				if (x1cur != x2pos) {
					grid.setCell(x2pos,  y1pos);
				}
	
			}
			
		}
	}
	
}
