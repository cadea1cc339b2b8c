/*
 * Repositions node labels and edge labels that overlap nodes, edge segments or other labels. It
 * searches a grid of cellSize cells around each such label for a free spot and writes the result
 * back as a new label model parameter. layout gathers the nodes the skip filter does not hold,
 * their labels, every edge segment and every edge label into one item list. It runs a collision
 * sweep over that list and keeps the movable labels as candidates. For each candidate it derives
 * an anchor and an oriented search area, rasterizes the nearby items into a BitRegion, and lets
 * the label's own rasterized footprint search rings of growing radius. The fields hold the tuning
 * values and, during a call, the graph, the item list and an optional node filter.
 */
package fentaro;

/**
 * Moves node labels and edge labels that overlap other elements of a layout
 * to free positions near their original place.
 */
final class EdgeRouter
{
	/**
	 * Graph being processed. layout stores it first, and the helpers below read paths, bends and
	 * node layouts through it, so they only work after layout has set it.
	 */
	LayoutGraph diagram;
	/**
	 * Item list rebuilt by every layout call: kind 0 nodes, kind 1 edge segments, kind 2 node
	 * labels, kind 3 edge labels. Neighbor searches scan it linearly.
	 */
	private LinkedNodeList items;
	/**
	 * Edge length of one grid cell in layout units. Coordinates are divided by it and floored, so
	 * with the default 15 an x of 40 falls in column 2 and an x of -1 in column -1.
	 */
	double cellSize;
	/**
	 * Search reach: half the height of the search area and the source of the ring limit,
	 * floor(clearance / cellSize), which is floor(60 / 15) = 4 with the defaults.
	 */
	double clearance;
	/**
	 * Controls the ring step, max(1, ceil(minGap / cellSize)). With 5 and 15 that is ceil(0.33) =
	 * 1 cell.
	 */
	double minGap;
	/**
	 * Passed to searchRing, and also allows falling back to the best shift recorded there when no
	 * ring yields a free spot.
	 */
	boolean shiftable;
	/**
	 * When true, only labels whose sweep hit count is above zero become candidates.
	 */
	boolean onlyConnected;
	/**
	 * Enables the rules that read the edge label's preferred placement bits to drop or narrow the
	 * search area.
	 */
	boolean preferStraight;
	/**
	 * Present only while layout runs and only when the graph has a data provider under
	 * AdjacencyIndex.KEY. Nodes it contains are left out of the item list, and layout restores and
	 * clears it at the end.
	 */
	private AdjacencyIndex skipFilter;

	private boolean getPreferStraight() {
		return this.preferStraight;
	}

	private void setPreferStraight(boolean value) {
		this.preferStraight = value;
	}

	private double getMinGap() {
		return this.minGap;
	}

	private void resetMinGap() {
		this.minGap = 5.0;
	}

	private boolean getOnlyConnected() {
		return this.onlyConnected;
	}

	private void resetOnlyConnected() {
		this.onlyConnected = true;
	}

	private boolean getShiftable() {
		return this.shiftable;
	}

	private void resetShiftable() {
		this.shiftable = true;
	}

	private double getClearance() {
		return this.clearance;
	}

	/**
	 * Sets 35, whereas the constructor starts clearance at 60. After this call the ring limit
	 * drops to floor(35 / 15) = 2 cells and the search area shrinks accordingly.
	 */
	private void resetClearance() {
		this.clearance = 35.0;
	}

	private double getCellSize() {
		return this.cellSize;
	}

	private void setCellSize(double value) {
		this.cellSize = value;
	}

	/**
	 * Defaults: 15-unit cells, 60-unit clearance, 5-unit ring gap, and all three flags on.
	 */
	EdgeRouter()
	{
		this.cellSize = 15.0;
		this.clearance = 60.0;
		this.minGap = 5.0;
		this.shiftable = true;
		this.onlyConnected = true;
		this.preferStraight = true;
	}

	/**
	 * Same pass with no label filter, so every label passes the filter test and only the model
	 * type decides whether it may move.
	 */
	private void layout(LayoutGraph diagram)
	{
		this.layout(diagram, null);
	}

	/**
	 * Labels are handled one at a time in comparator order. Each move is written straight into the
	 * label's model parameter, so a label already moved has its new parameter when later labels
	 * are processed. filter may be null, which accepts every label.
	 */
	public final void layout(LayoutGraph diagram, PropertyReader filter)
	{
		this.diagram = diagram;
		// The index is built only when the graph offers the provider. Otherwise skipFilter stays
		// null and every node is collected.
		if (diagram.getDataProvider(AdjacencyIndex.KEY) != null) {
			this.skipFilter = new AdjacencyIndex(diagram);
		}

		// collect nodes, node labels, edge segments and edge labels
		this.items = new LinkedNodeList();
		NodeIterator nodeCursor = this.diagram.nodes.nodeCursor();
		while (nodeCursor.ok()) {
			Node2 node = nodeCursor.node();
			// A node held by the skip filter is dropped together with all of its labels. Edges
			// below are not filtered, so their segments and labels are still collected.
			if (this.skipFilter == null || !this.skipFilter.contains(node)) {
				this.items.add(new LinkedItem(this, node, node, (byte) 0, false));
				Label2[] labels = this.diagram.getNodeLabels(node);
				for (int i = 0; i < labels.length; i++) {
					Label2 label = labels[i];
					boolean movable;
					// A node label can move only if the filter accepts it and its model is a
					// LinearLabelModel. Every other node label is still added as an obstacle with
					// movable false.
					if ((filter == null || filter.accepts(label)) && label.getModel() instanceof LinearLabelModel) {
						Bounds3 labelBounds = this.getEndpointBounds(label, node);
						// The label's current bounds come from its model. The item is marked not
						// movable when the node rectangle contains those bounds and the label
						// object is not itself a LinearLabelModel.
						movable = !(this.diagram.nodeRect(node).containsBounds(labelBounds) && !((Object) label instanceof LinearLabelModel));
					} else {
						movable = false;
					}
					this.items.add(new LinkedItem(this, label, node, (byte) 2, movable));
				}
			}
			nodeCursor.next();
		}

		// Each edge path with n points becomes n - 1 segment items whose owner is the edge. A path
		// with a single point adds no segment.
		EdgeIterator edgeCursor = this.diagram.edges.edgeCursor();
		while (edgeCursor.ok()) {
			Edge edge = edgeCursor.edge();
			PointIterator points = this.diagram.getPath(edge).pointIterator();
			// The first point is read before the loop so that each iteration pairs the previous
			// point with the current one.
			Point previous = points.point();
			points.next();
			while (points.ok()) {
				Point current = points.point();
				Line3 segment = new Line3(previous, current);
				this.items.add(new LinkedItem(this, segment, edge, (byte) 1, false));
				previous = current;
				points.next();
			}
			Arc[] edgeLabels = this.diagram.getEdgeLabels((Object) edge);
			for (int i = 0; i < edgeLabels.length; i++) {
				Arc edgeLabel = edgeLabels[i];
				// Edge labels move only when the filter accepts them and their model is a
				// RadialLabelModel.
				boolean movable = (filter == null || filter.accepts(edgeLabel)) && edgeLabel.getModel() instanceof RadialLabelModel;
				this.items.add(new LinkedItem(this, edgeLabel, edge, (byte) 3, movable));
			}
			edgeCursor.next();
		}

		boolean onlyConnected = this.onlyConnected;
		// The sweep must run before candidates are chosen, because the filter below reads each
		// item's hits.
		SegmentSweep.sweep(this.items, new PairCollisionCounter(this));
		LinkedNodeList candidates = new LinkedNodeList();
		ListCursor itemCursor = this.items.cursor();
		while (itemCursor.ok()) {
			LinkedItem item = (LinkedItem) itemCursor.current();
			// A candidate must be a label, have the movable flag given at construction, and, when
			// onlyConnected is set, have at least one hit.
			if (item.isLabel() && item.flag && (!onlyConnected || item.hits > 0)) {
				candidates.add(item);
			}
			itemCursor.next();
		}
		// Order matters: the labels are rewritten in this sequence, so the comparator decides
		// which label gets first pick of free space.
		candidates.sort(new DescendingHeightComparator(this));

		ListCursor candidateCursor = candidates.cursor();
		while (candidateCursor.ok()) {
			LinkedItem item = (LinkedItem) candidateCursor.current();
			Placeable label = (Placeable) item.value;
			// Center of the label's current bounds. The final position is expressed as an offset
			// from this point.
			Bounds3 itemBounds = item.bounds();
			Point center = new Point(itemBounds.originX + itemBounds.width * 0.5, itemBounds.originY + itemBounds.height * 0.5);

			// anchor: nearest path point for edge labels, node center for node labels
			Bounds3 anchorBounds = item.bounds();
			Point anchorCenter = new Point(anchorBounds.originX + anchorBounds.width * 0.5, anchorBounds.originY + anchorBounds.height * 0.5);
			Point anchor;
			// For an edge label the anchor is the point of the edge path nearest to the label
			// center. nearest holds x, y, distance, segment index, ratio along that segment, and
			// the path fraction of that point; only x and y are used afterwards.
			if (item.kind == 3) {
				Edge edge = (Edge) item.other;
				PointPath path = this.diagram.getPath(edge);
				double[] nearest = new double[6];
				double pathLength = 0.0;
				EdgeIterator segments;
				double[] result;
				if (!(segments = path.segments()).ok()) {
					result = null;
				} else {
					// The search starts from the first path point, and a later point replaces it
					// only if strictly closer, so on ties the earlier segment wins.
					Point first = segments.segment().start;
					double minDistance = Point.distance(anchorCenter.x, anchorCenter.y, first.x, first.y);
					nearest[0] = first.x;
					nearest[1] = first.y;
					nearest[2] = minDistance;
					nearest[3] = 0.0;
					nearest[4] = 0.0;
					nearest[5] = 0.0;
					int index = 0;
					double lengthBefore = 0.0;
					while (segments.ok()) {
						Line3 segment = segments.segment();
						Point start = segment.start;
						Point closest = segment.end;
						// The branches below treat this vector as pointing from start to end. Its
						// length, taken before normalizing, is the segment length added to
						// pathLength.
						Vector2D direction = new Vector2D(closest, start);
						double segmentLength = direction.length();
						pathLength += segmentLength;
						direction.normalize();
						// Foot of the perpendicular from the label center onto the infinite line
						// through the segment. The projection of start-to-foot onto the unit
						// direction then tells where that foot lies along the segment.
						Point foot = Line2.intersection(new Line2(start, direction), new Line2(anchorCenter, Vector2D.perpendicular(direction)));
						Vector2D toFoot = new Vector2D(foot, start);
						double projectedLength = Vector2D.dot(new Vector2D(closest, start), direction);
						double projection;
						double distance;
						double ratio;
						// The foot is clamped to the segment: a projection at or before start
						// gives start with ratio 0, one at or past the segment length gives the
						// end with ratio 1, and anything between gives the foot itself.
						if ((projection = Vector2D.dot(toFoot, direction)) <= 0.0) {
							distance = Point.distance(anchorCenter, start);
							closest = start;
							ratio = 0.0;
						} else if (projection >= projectedLength) {
							distance = Point.distance(anchorCenter, closest);
							ratio = 1.0;
						} else {
							distance = Point.distance(anchorCenter, foot);
							closest = foot;
							ratio = projection / projectedLength;
						}

						if (distance < minDistance) {
							minDistance = distance;
							nearest[0] = closest.x;
							nearest[1] = closest.y;
							nearest[2] = minDistance;
							nearest[3] = index;
							nearest[4] = ratio;
							// Example: path (0,0)-(10,0)-(10,10) and center (12,5). Segment 0
							// clamps to (10,0) at distance about 5.39. Segment 1 has its foot at
							// (10,5) with projection 5 of 10, distance 2, ratio 0.5, and path
							// position 10 * 0.5 + 10 = 15.
							nearest[5] = segmentLength * ratio + lengthBefore;
						}

						index++;
						lengthBefore = pathLength;
						segments.next();
					}

					// The path position becomes a fraction of the total length, 15 / 20 = 0.75 in
					// the example. A zero-length path stores 0 instead of dividing.
					if (pathLength > 0.0) {
						nearest[5] /= pathLength;
					} else {
						nearest[5] = 0.0;
					}

					result = nearest;
				}
				anchor = new Point(result[0], result[1]);
			} else if (item.kind == 2) {
				Node2 node = (Node2) item.other;
				// A node label is anchored at its node's center.
				anchor = this.diagram.getCenter(node);
			} else {
				// Any other item uses its own center, which makes center equal anchor and selects
				// the square search area below.
				anchor = anchorCenter;
			}

			// area around the label in which a new position is searched
			LabelShape searchArea;
			// With preferStraight on, an edge label whose placement bits under 0x38 equal 8 gets
			// no search area and keeps its position.
			if (this.preferStraight && (label instanceof Arc && (((Arc) label).getPreferredPlacement() & 0x38) == 8)) {
				searchArea = null;
			} else if (center.equals(anchor)) {
				// Label sitting on its anchor: an axis-aligned 2 * clearance square whose anchor
				// point is offset by clearance from the center on both axes.
				searchArea = new LabelShape(center.x - this.clearance, center.y + this.clearance, 2.0 * this.clearance, 2.0 * this.clearance);
			} else {
				// Otherwise the area is oriented by the center-to-anchor vector. Its width is
				// clearance plus extra, where extra reaches further when the label is closer to
				// the anchor than clearance. Example: clearance 60 and distance 20 give extra 40,
				// a 100 by 120 area, and a corner moved 60 along the normal and 40 along the
				// direction.
				Vector2D direction = new Vector2D(anchor, center);
				double distance = direction.length();
				double extra = Math.max(this.clearance - distance, 0.0);
				direction.normalize();
				Vector2D normal = Vector2D.perpendicular(direction);
				Point corner = Vector2D.translate(center, new Vector2D(-normal.dx * this.clearance, -normal.dy * this.clearance));
				if (extra > 0.0) {
					corner = Vector2D.translate(corner, new Vector2D(-direction.dx * extra, -direction.dy * extra));
				}

				searchArea = new LabelShape(corner, new Size(this.clearance + extra, 2.0 * this.clearance), direction);
				int placement;
				// For placement bits 16 or 32 the width becomes distance + extra. Whenever
				// distance is below clearance this equals clearance, so the example narrows from
				// 100 to 60 wide.
				if (this.preferStraight && this.clearance > distance && label instanceof Arc
						&& ((placement = ((Arc) label).getPreferredPlacement() & 0x38) == 16 || placement == 32)) {
					searchArea = new LabelShape(corner, new Size(distance + extra, 2.0 * this.clearance), direction);
				}
			}

			// A null area means the label is skipped and its parameter stays unchanged.
			if (searchArea != null) {
				LinkedNodeList neighbors = new LinkedNodeList();
				Size size = item.bounds();
				double diagonal = Math.sqrt(size.width * size.width + size.height * size.height);
				// The margin widens the proximity test by one cell plus half the label diagonal. A
				// 30 by 40 label has diagonal 50, so the margin is 15 + 25 = 40.
				double margin = this.cellSize + diagonal * 0.5;
				ListCursor neighborCursor = this.items.cursor();
				while (neighborCursor.ok()) {
					LinkedItem other = (LinkedItem) neighborCursor.current();
					// The label itself is excluded so that it never blocks its own spot.
					if (other != item) {
						if (other.kind == 1) {
							if (LabelShape.nearSegment(searchArea, (Line3) other.value, margin)) {
								neighbors.add(other);
							}
						} else if (LabelShape.nearRect(searchArea, other.bounds(), margin)) {
							neighbors.add(other);
						}
					}
					neighborCursor.next();
				}

				// Cell range spanned by the neighbors' bounds, used only to size the obstacle
				// region.
				int minX = Integer.MAX_VALUE;
				int maxX = Integer.MIN_VALUE;
				int minY = Integer.MAX_VALUE;
				int maxY = Integer.MIN_VALUE;
				Rectangle3 rect = new Rectangle3();
				ListCursor boundsCursor = neighbors.cursor();
				while (boundsCursor.ok()) {
					Bounds3 neighborBounds = ((LinkedItem) boundsCursor.current()).bounds();
					rect.set(neighborBounds.originX, neighborBounds.originY, neighborBounds.width, neighborBounds.height);
					minX = Math.min((int) Math.floor(rect.x / this.cellSize), minX);
					minY = Math.min((int) Math.floor(rect.y / this.cellSize), minY);
					maxX = Math.max((int) Math.floor((rect.x + rect.width) / this.cellSize), maxX);
					maxY = Math.max((int) Math.floor((rect.y + rect.height) / this.cellSize), maxY);
					boundsCursor.next();
				}

				// Two cells of padding on every side keep the outline cells of shapes at the
				// border inside the region.
				minX -= 2;
				minY -= 2;
				maxX += 2;
				maxY += 2;
				// Width and height are counts of cells between the padded minimum and maximum
				// indices.
				BitRegion obstacles = new BitRegion(minX, minY, maxX - minX, maxY - minY);
				ListCursor obstacleCursor = neighbors.cursor();
				while (obstacleCursor.ok()) {
					LinkedItem other = (LinkedItem) obstacleCursor.current();
					if (other.kind == 1) {
						Line3 segment = (Line3) other.value;
						// A segment blocks the cells its line passes through.
						markLine(obstacles, segment.start, segment.end, this.cellSize);
					} else if (other.kind == 0) {
						Bounds3 nodeBounds = other.bounds();
						Rectangle3 nodeRect = new Rectangle3();
						nodeRect.set(nodeBounds.originX, nodeBounds.originY, nodeBounds.width, nodeBounds.height);
						// A node blocks its whole bounding rectangle. fillRect takes an exclusive
						// end, hence the + 1: x from 0 to 30 with 15-unit cells fills columns 0, 1
						// and 2.
						obstacles.fillRect((int) Math.floor(nodeRect.x / this.cellSize), (int) Math.floor(nodeRect.y / this.cellSize),
								1 + (int) Math.floor((nodeRect.x + nodeRect.width) / this.cellSize),
								1 + (int) Math.floor((nodeRect.y + nodeRect.height) / this.cellSize));
					} else {
						// Other labels block the filled cells of their rotated model shape, not
						// just their axis-aligned bounds.
						obstacles.merge(rasterize(this.getFootprint(other), this.cellSize));
					}
					obstacleCursor.next();
				}

				// The label's own footprint is rasterized the same way as obstacle labels, so its
				// cells are compared with obstacles at the same resolution.
				BitRegion footprint = rasterize(this.getFootprint(item), this.cellSize);
				// The search area is scaled into cell units, keeping its orientation, so
				// searchRing can test candidate cells against it.
				LabelShape gridArea = new LabelShape(searchArea.anchorX / this.cellSize, searchArea.anchorY / this.cellSize,
						searchArea.width / this.cellSize, searchArea.height / this.cellSize, searchArea.upX, searchArea.upY);
				int centerX = (int) Math.floor(center.x / this.cellSize);
				int centerY = (int) Math.floor(center.y / this.cellSize);
				int step = (int) Math.max(1.0, Math.ceil(this.minGap / this.cellSize));
				int maxRadius = (int) Math.floor(this.clearance / this.cellSize);
				boolean shiftable = this.shiftable;
				// The best-shift record starts empty, so the fallback below moves nothing unless
				// searchRing stored a shift.
				footprint.bestScore = Integer.MAX_VALUE;
				footprint.bestDx = 0;
				footprint.bestDy = 0;
				// Centers the footprint on the label's center cell. For example, x 10 and width 4
				// give a middle of 12, and a center cell of 5 translates it by -7.
				footprint.translate(centerX - (footprint.x + footprint.width / 2), centerY - (footprint.y + footprint.height / 2));

				// search in growing rings, falling back to the best shift found
				boolean moved;
				int radius = 0;
				while (true) {
					// Once the rings pass the limit, the label moves to the best shift recorded
					// only if shifting is allowed and that shift is not zero. Otherwise it stays.
					if (radius >= maxRadius) {
						if (shiftable && (footprint.bestDx != 0 || footprint.bestDy != 0)) {
							footprint.x += footprint.bestDx;
							footprint.y += footprint.bestDy;
							footprint.originX += footprint.bestDx;
							footprint.originY += footprint.bestDy;
							moved = true;
						} else {
							moved = false;
						}
						break;
					}
					// A hit at radius 0 means the current spot is already free, so the label
					// counts as not moved.
					if (footprint.searchRing(obstacles, 0, 0, radius, gridArea, shiftable)) {
						moved = radius != 0;
						break;
					}
					// With step 1 and limit 4 the radii tried are 0, 1, 2 and 3.
					radius += step;
				}

				if (moved) {
					// footprint.originX and originY are treated as a cell offset from the starting
					// position, so the new center is the old center plus that offset times
					// cellSize.
					double newX = center.x + footprint.originX * this.cellSize;
					double newY = center.y + footprint.originY * this.cellSize;
					Object owner = item.other;
					// The edge label model converts the shape centered at the new point into its
					// own parameter, using the edge bends and both end node layouts.
					if (label instanceof Arc) {
						Arc edgeLabel = (Arc) label;
						LabelPlacementStrategy model = edgeLabel.getModel();
						Edge edge = (Edge) owner;
						BendList bends = this.diagram.getBends((Object) edge);
						Bounds4 sourceLayout = this.diagram.getNodeLayout((Object) edge.source);
						Bounds4 targetLayout = this.diagram.getNodeLayout((Object) edge.target);
						LabelShape shape = new LabelShape(label.getLabelShape());
						shape.setCenter(newX, newY);
						edgeLabel.setModelParameter(model.createParameter(shape, bends, sourceLayout, targetLayout));
					} else if (label instanceof Label2) {
						Label2 nodeLabel = (Label2) label;
						LabelShape shape = new LabelShape(label.getLabelShape());
						shape.setCenter(newX, newY);
						nodeLabel.setModelParameter(nodeLabel.getModel().createParameter(shape, this.diagram.getNodeLayout(owner)));
					}
				}
			}

			candidateCursor.next();
		}

		// The filter is restored only after every label is processed and is then dropped, so the
		// next call decides afresh whether to create one.
		if (this.skipFilter != null) {
			this.skipFilter.restore();
			this.skipFilter = null;
		}
	}

	/**
	 * True when the node label uses a LinearLabelModel, the same model test that decides whether
	 * node labels may move.
	 */
	private static boolean isSpecialEdge(Label2 label)
	{
		return label.getModel() instanceof LinearLabelModel;
	}

	/**
	 * True when the edge label uses a RadialLabelModel, the model test that decides whether edge
	 * labels may move.
	 */
	private static boolean isMarkedNode(Arc edgeLabel)
	{
		return edgeLabel.getModel() instanceof RadialLabelModel;
	}

	/**
	 * Containment test from item collection: the node rectangle holds the label's model bounds and
	 * the label is not itself a LinearLabelModel.
	 */
	private boolean isBlocked(Node2 node, Label2 label)
	{
		Bounds3 labelBounds = this.getEndpointBounds(label, node);
		return this.diagram.nodeRect(node).containsBounds(labelBounds) && !((Object) label instanceof LinearLabelModel);
	}

	/**
	 * Builds the same item list as layout, with the same movable rules. It needs diagram set and
	 * reads skipFilter as it stands.
	 */
	private void buildItems(PropertyReader filter)
	{
		this.items = new LinkedNodeList();
		NodeIterator nodeCursor = this.diagram.nodes.nodeCursor();
		while (nodeCursor.ok()) {
			Node2 node = nodeCursor.node();
			if (this.skipFilter == null || !this.skipFilter.contains(node)) {
				this.items.add(new LinkedItem(this, node, node, (byte) 0, false));
				Label2[] labels = this.diagram.getNodeLabels(node);
				for (int i = 0; i < labels.length; i++) {
					Label2 label = labels[i];
					boolean movable;
					if ((filter == null || filter.accepts(label)) && label.getModel() instanceof LinearLabelModel) {
						Bounds3 labelBounds = this.getEndpointBounds(label, node);
						movable = !(this.diagram.nodeRect(node).containsBounds(labelBounds) && !((Object) label instanceof LinearLabelModel));
					} else {
						movable = false;
					}
					this.items.add(new LinkedItem(this, label, node, (byte) 2, movable));
				}
			}
			nodeCursor.next();
		}

		EdgeIterator edgeCursor = this.diagram.edges.edgeCursor();
		while (edgeCursor.ok()) {
			Edge edge = edgeCursor.edge();
			PointIterator points = this.diagram.getPath(edge).pointIterator();
			Point previous = points.point();
			points.next();
			while (points.ok()) {
				Point current = points.point();
				Line3 segment = new Line3(previous, current);
				this.items.add(new LinkedItem(this, segment, edge, (byte) 1, false));
				previous = current;
				points.next();
			}
			Arc[] edgeLabels = this.diagram.getEdgeLabels((Object) edge);
			for (int i = 0; i < edgeLabels.length; i++) {
				Arc edgeLabel = edgeLabels[i];
				boolean movable = (filter == null || filter.accepts(edgeLabel)) && edgeLabel.getModel() instanceof RadialLabelModel;
				this.items.add(new LinkedItem(this, edgeLabel, edge, (byte) 3, movable));
			}
			edgeCursor.next();
		}
	}

	/**
	 * Neighbor margin: one cell plus half the diagonal of the item's bounds, for example 15 + 25 =
	 * 40 for a 30 by 40 label.
	 */
	private double getHalfExtent(LinkedItem item) {
		Size size = item.bounds();
		double diagonal = Math.sqrt(size.width * size.width + size.height * size.height);
		return this.cellSize + diagonal * 0.5;
	}

	/**
	 * Collects every other item that lies within that margin of the area: segments by the segment
	 * test, everything else by its bounding rectangle.
	 */
	private LinkedNodeList findNeighbors(LabelShape area, LinkedItem item)
	{
		LinkedNodeList neighbors = new LinkedNodeList();
		Size size = item.bounds();
		double diagonal = Math.sqrt(size.width * size.width + size.height * size.height);
		double margin = this.cellSize + diagonal * 0.5;
		ListCursor cursor = this.items.cursor();
		while (cursor.ok()) {
			LinkedItem other = (LinkedItem) cursor.current();
			if (other != item) {
				if (other.kind == 1) {
					if (LabelShape.nearSegment(area, (Line3) other.value, margin)) {
						neighbors.add(other);
					}
				} else if (LabelShape.nearRect(area, other.bounds(), margin)) {
					neighbors.add(other);
				}
			}
			cursor.next();
		}

		return neighbors;
	}

	/**
	 * Runs the collision sweep and then filters the items by the candidate rule. The result is not
	 * sorted.
	 */
	private LinkedNodeList collectRoutable(boolean onlyConnected)
	{
		SegmentSweep.sweep(this.items, new PairCollisionCounter(this));
		LinkedNodeList candidates = new LinkedNodeList();
		ListCursor cursor = this.items.cursor();
		while (cursor.ok()) {
			LinkedItem item = (LinkedItem) cursor.current();
			if (item.isLabel() && item.flag && (!onlyConnected || item.hits > 0)) {
				candidates.add(item);
			}
			cursor.next();
		}

		return candidates;
	}

	/**
	 * Anchor rule from layout: nearest path point for edge labels, node center for node labels,
	 * and the item's own center otherwise.
	 */
	private Point getAnchor(LinkedItem item)
	{
		Bounds3 itemBounds = item.bounds();
		Point center = new Point(itemBounds.originX + itemBounds.width * 0.5, itemBounds.originY + itemBounds.height * 0.5);
		if (item.kind == 3) {
			Edge edge = (Edge) item.other;
			PointPath path = this.diagram.getPath(edge);
			double[] nearest = new double[6];
			double pathLength = 0.0;
			EdgeIterator segments;
			double[] result;
			if (!(segments = path.segments()).ok()) {
				result = null;
			} else {
				Point first = segments.segment().start;
				double minDistance = Point.distance(center.x, center.y, first.x, first.y);
				nearest[0] = first.x;
				nearest[1] = first.y;
				nearest[2] = minDistance;
				nearest[3] = 0.0;
				nearest[4] = 0.0;
				nearest[5] = 0.0;
				int index = 0;
				double lengthBefore = 0.0;
				while (segments.ok()) {
					Line3 segment = segments.segment();
					Point start = segment.start;
					Point closest = segment.end;
					Vector2D direction = new Vector2D(closest, start);
					double segmentLength = direction.length();
					pathLength += segmentLength;
					direction.normalize();
					Point foot = Line2.intersection(new Line2(start, direction), new Line2(center, Vector2D.perpendicular(direction)));
					Vector2D toFoot = new Vector2D(foot, start);
					double projectedLength = Vector2D.dot(new Vector2D(closest, start), direction);
					double projection;
					double distance;
					double ratio;
					if ((projection = Vector2D.dot(toFoot, direction)) <= 0.0) {
						distance = Point.distance(center, start);
						closest = start;
						ratio = 0.0;
					} else if (projection >= projectedLength) {
						distance = Point.distance(center, closest);
						ratio = 1.0;
					} else {
						distance = Point.distance(center, foot);
						closest = foot;
						ratio = projection / projectedLength;
					}

					if (distance < minDistance) {
						minDistance = distance;
						nearest[0] = closest.x;
						nearest[1] = closest.y;
						nearest[2] = minDistance;
						nearest[3] = index;
						nearest[4] = ratio;
						nearest[5] = segmentLength * ratio + lengthBefore;
					}

					index++;
					lengthBefore = pathLength;
					segments.next();
				}

				if (pathLength > 0.0) {
					nearest[5] /= pathLength;
				} else {
					nearest[5] = 0.0;
				}

				result = nearest;
			}

			return new Point(result[0], result[1]);
		} else if (item.kind == 2) {
			Node2 node = (Node2) item.other;
			return this.diagram.getCenter(node);
		} else {
			return center;
		}
	}

	/**
	 * Same search-area rules as in layout. Returns null when preferStraight is on and the edge
	 * label's placement bits equal 8.
	 */
	private LabelShape computeBounds(Point center, Point anchor, Placeable label)
	{
		if (this.preferStraight && (label instanceof Arc && (((Arc) label).getPreferredPlacement() & 0x38) == 8)) {
			return null;
		}

		LabelShape area;
		if (center.equals(anchor)) {
			area = new LabelShape(center.x - this.clearance, center.y + this.clearance, 2.0 * this.clearance, 2.0 * this.clearance);
		} else {
			Vector2D direction = new Vector2D(anchor, center);
			double distance = direction.length();
			double extra = Math.max(this.clearance - distance, 0.0);
			direction.normalize();
			Vector2D normal = Vector2D.perpendicular(direction);
			Point corner = Vector2D.translate(center, new Vector2D(-normal.dx * this.clearance, -normal.dy * this.clearance));
			if (extra > 0.0) {
				corner = Vector2D.translate(corner, new Vector2D(-direction.dx * extra, -direction.dy * extra));
			}

			area = new LabelShape(corner, new Size(this.clearance + extra, 2.0 * this.clearance), direction);
			int placement;
			if (this.preferStraight && this.clearance > distance && label instanceof Arc
					&& ((placement = ((Arc) label).getPreferredPlacement() & 0x38) == 16 || placement == 32)) {
				area = new LabelShape(corner, new Size(distance + extra, 2.0 * this.clearance), direction);
			}
		}

		return area;
	}

	/**
	 * True for edge labels whose placement bits under 0x38 are 16 or 32, the case that narrows the
	 * search area.
	 */
	private static boolean isStraightEdge(Placeable label)
	{
		if (label instanceof Arc) {
			int placement = ((Arc) label).getPreferredPlacement() & 0x38;
			return placement == 16 || placement == 32;
		}
		return false;
	}

	/**
	 * True for edge labels whose placement bits under 0x38 equal 8, the case that suppresses the
	 * search.
	 */
	private static boolean isCurveEdge(Placeable label)
	{
		return label instanceof Arc && (((Arc) label).getPreferredPlacement() & 0x38) == 8;
	}

	/**
	 * Processes one item the way layout's candidate loop does. Returns true only when the label's
	 * model parameter was rewritten.
	 */
	private boolean tryRoute(LinkedItem item)
	{
		Placeable label = (Placeable) item.value;
		Bounds3 itemBounds = item.bounds();
		Point center = new Point(itemBounds.originX + itemBounds.width * 0.5, itemBounds.originY + itemBounds.height * 0.5);

		Bounds3 anchorBounds = item.bounds();
		Point anchorCenter = new Point(anchorBounds.originX + anchorBounds.width * 0.5, anchorBounds.originY + anchorBounds.height * 0.5);
		Point anchor;
		if (item.kind == 3) {
			Edge edge = (Edge) item.other;
			PointPath path = this.diagram.getPath(edge);
			double[] nearest = new double[6];
			double pathLength = 0.0;
			EdgeIterator segments;
			double[] result;
			if (!(segments = path.segments()).ok()) {
				result = null;
			} else {
				Point first = segments.segment().start;
				double minDistance = Point.distance(anchorCenter.x, anchorCenter.y, first.x, first.y);
				nearest[0] = first.x;
				nearest[1] = first.y;
				nearest[2] = minDistance;
				nearest[3] = 0.0;
				nearest[4] = 0.0;
				nearest[5] = 0.0;
				int index = 0;
				double lengthBefore = 0.0;
				while (segments.ok()) {
					Line3 segment = segments.segment();
					Point start = segment.start;
					Point closest = segment.end;
					Vector2D direction = new Vector2D(closest, start);
					double segmentLength = direction.length();
					pathLength += segmentLength;
					direction.normalize();
					Point foot = Line2.intersection(new Line2(start, direction), new Line2(anchorCenter, Vector2D.perpendicular(direction)));
					Vector2D toFoot = new Vector2D(foot, start);
					double projectedLength = Vector2D.dot(new Vector2D(closest, start), direction);
					double projection;
					double distance;
					double ratio;
					if ((projection = Vector2D.dot(toFoot, direction)) <= 0.0) {
						distance = Point.distance(anchorCenter, start);
						closest = start;
						ratio = 0.0;
					} else if (projection >= projectedLength) {
						distance = Point.distance(anchorCenter, closest);
						ratio = 1.0;
					} else {
						distance = Point.distance(anchorCenter, foot);
						closest = foot;
						ratio = projection / projectedLength;
					}

					if (distance < minDistance) {
						minDistance = distance;
						nearest[0] = closest.x;
						nearest[1] = closest.y;
						nearest[2] = minDistance;
						nearest[3] = index;
						nearest[4] = ratio;
						nearest[5] = segmentLength * ratio + lengthBefore;
					}

					index++;
					lengthBefore = pathLength;
					segments.next();
				}

				if (pathLength > 0.0) {
					nearest[5] /= pathLength;
				} else {
					nearest[5] = 0.0;
				}

				result = nearest;
			}
			anchor = new Point(result[0], result[1]);
		} else if (item.kind == 2) {
			Node2 node = (Node2) item.other;
			anchor = this.diagram.getCenter(node);
		} else {
			anchor = anchorCenter;
		}

		LabelShape searchArea;
		if (this.preferStraight && (label instanceof Arc && (((Arc) label).getPreferredPlacement() & 0x38) == 8)) {
			searchArea = null;
		} else if (center.equals(anchor)) {
			searchArea = new LabelShape(center.x - this.clearance, center.y + this.clearance, 2.0 * this.clearance, 2.0 * this.clearance);
		} else {
			Vector2D direction = new Vector2D(anchor, center);
			double distance = direction.length();
			double extra = Math.max(this.clearance - distance, 0.0);
			direction.normalize();
			Vector2D normal = Vector2D.perpendicular(direction);
			Point corner = Vector2D.translate(center, new Vector2D(-normal.dx * this.clearance, -normal.dy * this.clearance));
			if (extra > 0.0) {
				corner = Vector2D.translate(corner, new Vector2D(-direction.dx * extra, -direction.dy * extra));
			}

			searchArea = new LabelShape(corner, new Size(this.clearance + extra, 2.0 * this.clearance), direction);
			int placement;
			if (this.preferStraight && this.clearance > distance && label instanceof Arc
					&& ((placement = ((Arc) label).getPreferredPlacement() & 0x38) == 16 || placement == 32)) {
				searchArea = new LabelShape(corner, new Size(distance + extra, 2.0 * this.clearance), direction);
			}
		}

		// No search area means the item is left untouched.
		if (searchArea == null) {
			return false;
		}

		LinkedNodeList neighbors = new LinkedNodeList();
		Size size = item.bounds();
		double diagonal = Math.sqrt(size.width * size.width + size.height * size.height);
		double margin = this.cellSize + diagonal * 0.5;
		ListCursor neighborCursor = this.items.cursor();
		while (neighborCursor.ok()) {
			LinkedItem other = (LinkedItem) neighborCursor.current();
			if (other != item) {
				if (other.kind == 1) {
					if (LabelShape.nearSegment(searchArea, (Line3) other.value, margin)) {
						neighbors.add(other);
					}
				} else if (LabelShape.nearRect(searchArea, other.bounds(), margin)) {
					neighbors.add(other);
				}
			}
			neighborCursor.next();
		}

		int minX = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		Rectangle3 rect = new Rectangle3();
		ListCursor boundsCursor = neighbors.cursor();
		while (boundsCursor.ok()) {
			Bounds3 neighborBounds = ((LinkedItem) boundsCursor.current()).bounds();
			rect.set(neighborBounds.originX, neighborBounds.originY, neighborBounds.width, neighborBounds.height);
			minX = Math.min((int) Math.floor(rect.x / this.cellSize), minX);
			minY = Math.min((int) Math.floor(rect.y / this.cellSize), minY);
			maxX = Math.max((int) Math.floor((rect.x + rect.width) / this.cellSize), maxX);
			maxY = Math.max((int) Math.floor((rect.y + rect.height) / this.cellSize), maxY);
			boundsCursor.next();
		}

		minX -= 2;
		minY -= 2;
		maxX += 2;
		maxY += 2;
		BitRegion obstacles = new BitRegion(minX, minY, maxX - minX, maxY - minY);
		ListCursor obstacleCursor = neighbors.cursor();
		while (obstacleCursor.ok()) {
			LinkedItem other = (LinkedItem) obstacleCursor.current();
			if (other.kind == 1) {
				Line3 segment = (Line3) other.value;
				markLine(obstacles, segment.start, segment.end, this.cellSize);
			} else if (other.kind == 0) {
				Bounds3 nodeBounds = other.bounds();
				Rectangle3 nodeRect = new Rectangle3();
				nodeRect.set(nodeBounds.originX, nodeBounds.originY, nodeBounds.width, nodeBounds.height);
				obstacles.fillRect((int) Math.floor(nodeRect.x / this.cellSize), (int) Math.floor(nodeRect.y / this.cellSize),
						1 + (int) Math.floor((nodeRect.x + nodeRect.width) / this.cellSize),
						1 + (int) Math.floor((nodeRect.y + nodeRect.height) / this.cellSize));
			} else {
				obstacles.merge(rasterize(this.getFootprint(other), this.cellSize));
			}
			obstacleCursor.next();
		}

		BitRegion footprint = rasterize(this.getFootprint(item), this.cellSize);
		LabelShape gridArea = new LabelShape(searchArea.anchorX / this.cellSize, searchArea.anchorY / this.cellSize,
				searchArea.width / this.cellSize, searchArea.height / this.cellSize, searchArea.upX, searchArea.upY);
		int centerX = (int) Math.floor(center.x / this.cellSize);
		int centerY = (int) Math.floor(center.y / this.cellSize);
		int step = (int) Math.max(1.0, Math.ceil(this.minGap / this.cellSize));
		int maxRadius = (int) Math.floor(this.clearance / this.cellSize);
		boolean shiftable = this.shiftable;
		footprint.bestScore = Integer.MAX_VALUE;
		footprint.bestDx = 0;
		footprint.bestDy = 0;
		footprint.translate(centerX - (footprint.x + footprint.width / 2), centerY - (footprint.y + footprint.height / 2));

		boolean moved;
		int radius = 0;
		while (true) {
			// Past the ring limit, only a non-zero best shift with shifting allowed still counts
			// as a move.
			if (radius >= maxRadius) {
				if (shiftable && (footprint.bestDx != 0 || footprint.bestDy != 0)) {
					footprint.x += footprint.bestDx;
					footprint.y += footprint.bestDy;
					footprint.originX += footprint.bestDx;
					footprint.originY += footprint.bestDy;
					moved = true;
				} else {
					moved = false;
				}
				break;
			}
			// Success at radius 0 leaves the label where it is.
			if (footprint.searchRing(obstacles, 0, 0, radius, gridArea, shiftable)) {
				moved = radius != 0;
				break;
			}
			radius += step;
		}

		if (moved) {
			double newX = center.x + footprint.originX * this.cellSize;
			double newY = center.y + footprint.originY * this.cellSize;
			Object owner = item.other;
			if (label instanceof Arc) {
				Arc edgeLabel = (Arc) label;
				LabelPlacementStrategy model = edgeLabel.getModel();
				Edge edge = (Edge) owner;
				BendList bends = this.diagram.getBends((Object) edge);
				Bounds4 sourceLayout = this.diagram.getNodeLayout((Object) edge.source);
				Bounds4 targetLayout = this.diagram.getNodeLayout((Object) edge.target);
				LabelShape shape = new LabelShape(label.getLabelShape());
				shape.setCenter(newX, newY);
				edgeLabel.setModelParameter(model.createParameter(shape, bends, sourceLayout, targetLayout));
			} else if (label instanceof Label2) {
				Label2 nodeLabel = (Label2) label;
				LabelShape shape = new LabelShape(label.getLabelShape());
				shape.setCenter(newX, newY);
				nodeLabel.setModelParameter(nodeLabel.getModel().createParameter(shape, this.diagram.getNodeLayout(owner)));
			}
		}

		return moved;
	}

	/**
	 * Writes a new center into the label's parameter. Edge labels use bends and end node layouts;
	 * node labels use the owner's layout. Other placeables are ignored.
	 */
	private void moveTo(Placeable label, double x, double y, Object owner)
	{
		if (label instanceof Arc) {
			Arc edgeLabel = (Arc) label;
			LabelPlacementStrategy model = edgeLabel.getModel();
			Edge edge = (Edge) owner;
			BendList bends = this.diagram.getBends((Object) edge);
			Bounds4 sourceLayout = this.diagram.getNodeLayout((Object) edge.source);
			Bounds4 targetLayout = this.diagram.getNodeLayout((Object) edge.target);
			LabelShape shape = new LabelShape(label.getLabelShape());
			shape.setCenter(x, y);
			edgeLabel.setModelParameter(model.createParameter(shape, bends, sourceLayout, targetLayout));
			return;
		}

		if (label instanceof Label2) {
			Label2 nodeLabel = (Label2) label;
			LabelShape shape = new LabelShape(label.getLabelShape());
			shape.setCenter(x, y);
			nodeLabel.setModelParameter(nodeLabel.getModel().createParameter(shape, this.diagram.getNodeLayout(owner)));
		}
	}

	/**
	 * Bounds of the shape the label's model produces from its size, its current parameter and the
	 * owner's geometry. Returns null for placeables that are neither kind.
	 */
	final Bounds3 getEndpointBounds(Placeable label, Object owner)
	{
		if (label instanceof Arc) {
			Arc edgeLabel = (Arc) label;
			Edge edge = (Edge) owner;
			return edgeLabel.getModel().getShape(edgeLabel.getLabelShape().getSize(), this.diagram.getBends((Object) edge),
					this.diagram.getNodeLayout((Object) edge.source), this.diagram.getNodeLayout((Object) edge.target),
					edgeLabel.getModelParameter()).bounds();
		}

		if (label instanceof Label2) {
			Label2 nodeLabel = (Label2) label;
			Node2 node = (Node2) owner;
			return nodeLabel.getModel().getShape(nodeLabel.getLabelShape().getSize(), this.diagram.getNodeLayout((Object) node),
					nodeLabel.getModelParameter()).bounds();
		}

		return null;
	}

	/**
	 * Oriented model shape of a label item, used for rasterizing. Non-label items yield null, so
	 * callers handle nodes and segments before reaching this.
	 */
	private LabelShape getFootprint(LinkedItem item)
	{
		if (!item.isLabel()) {
			return null;
		}

		if (item.value instanceof Arc) {
			Arc edgeLabel = (Arc) item.value;
			Edge edge = (Edge) item.other;
			Size size = edgeLabel.getLabelShape().getSize();
			return edgeLabel.getModel().getShape(size, this.diagram.getBends((Object) edge), this.diagram.getNodeLayout((Object) edge.source),
					this.diagram.getNodeLayout((Object) edge.target), edgeLabel.getModelParameter());
		}

		if (item.value instanceof Label2) {
			Label2 nodeLabel = (Label2) item.value;
			Node2 node = (Node2) item.other;
			Size size = nodeLabel.getLabelShape().getSize();
			return nodeLabel.getModel().getShape(size, this.diagram.getNodeLayout((Object) node), nodeLabel.getModelParameter());
		}

		return null;
	}

	/**
	 * Region padded by two cells around the given bounds, with the cells of those bounds filled.
	 */
	private BitRegion toGrid(Bounds3 bounds)
	{
		double width = bounds.width;
		double height = bounds.height;
		double x = bounds.originX;
		double y = bounds.originY;
		int minX = Math.min((int) Math.floor(x / this.cellSize), Integer.MAX_VALUE);
		int minY = Math.min((int) Math.floor(y / this.cellSize), Integer.MAX_VALUE);
		int maxX = Math.max((int) Math.floor((x + width) / this.cellSize), Integer.MIN_VALUE);
		int maxY = Math.max((int) Math.floor((y + height) / this.cellSize), Integer.MIN_VALUE);
		minX -= 2;
		minY -= 2;
		maxX += 2;
		maxY += 2;
		BitRegion region = new BitRegion(minX, minY, maxX - minX, maxY - minY);
		region.fillRect((int) Math.floor(x / this.cellSize), (int) Math.floor(y / this.cellSize),
				1 + (int) Math.floor((x + width) / this.cellSize), 1 + (int) Math.floor((y + height) / this.cellSize));
		return region;
	}

	/**
	 * Obstacle grid for a list of items, built with the same padding and marking rules as the
	 * inline code in layout.
	 */
	private BitRegion buildGrid(LinkedNodeList list)
	{
		int minX = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		Rectangle3 rect = new Rectangle3();
		ListCursor boundsCursor = list.cursor();
		while (boundsCursor.ok()) {
			Bounds3 itemBounds = ((LinkedItem) boundsCursor.current()).bounds();
			rect.set(itemBounds.originX, itemBounds.originY, itemBounds.width, itemBounds.height);
			minX = Math.min((int) Math.floor(rect.x / this.cellSize), minX);
			minY = Math.min((int) Math.floor(rect.y / this.cellSize), minY);
			maxX = Math.max((int) Math.floor((rect.x + rect.width) / this.cellSize), maxX);
			maxY = Math.max((int) Math.floor((rect.y + rect.height) / this.cellSize), maxY);
			boundsCursor.next();
		}

		minX -= 2;
		minY -= 2;
		maxX += 2;
		maxY += 2;
		BitRegion region = new BitRegion(minX, minY, maxX - minX, maxY - minY);
		ListCursor itemCursor = list.cursor();
		while (itemCursor.ok()) {
			LinkedItem item = (LinkedItem) itemCursor.current();
			if (item.kind == 1) {
				Line3 segment = (Line3) item.value;
				markLine(region, segment.start, segment.end, this.cellSize);
			} else if (item.kind == 0) {
				Bounds3 nodeBounds = item.bounds();
				Rectangle3 nodeRect = new Rectangle3();
				nodeRect.set(nodeBounds.originX, nodeBounds.originY, nodeBounds.width, nodeBounds.height);
				region.fillRect((int) Math.floor(nodeRect.x / this.cellSize), (int) Math.floor(nodeRect.y / this.cellSize),
						1 + (int) Math.floor((nodeRect.x + nodeRect.width) / this.cellSize),
						1 + (int) Math.floor((nodeRect.y + nodeRect.height) / this.cellSize));
			} else {
				region.merge(rasterize(this.getFootprint(item), this.cellSize));
			}
			itemCursor.next();
		}

		return region;
	}

	/**
	 * Adds the filled cells of the shape to an existing region.
	 */
	private static void markArea(BitRegion region, LabelShape shape, double cellSize)
	{
		region.merge(rasterize(shape, cellSize));
	}

	/**
	 * Turns an oriented shape into a filled cell region: the four edges are traced first, then the
	 * cells enclosed by them are filled.
	 */
	private static BitRegion rasterize(LabelShape shape, double cellSize)
	{
		Bounds3 bounds = shape.bounds();
		// Two cells of padding beyond the bounds guarantee empty columns to the right of the
		// outline, which stop the fill run below.
		int minX = (int) (Math.floor(bounds.originX / cellSize) - 2.0);
		int minY = (int) (Math.floor(bounds.originY / cellSize) - 2.0);
		int maxX = (int) (Math.floor((bounds.originX + bounds.width) / cellSize) + 2.0);
		int maxY = (int) (Math.floor((bounds.originY + bounds.height) / cellSize) + 2.0);
		BitRegion region = new BitRegion(minX, minY, maxX - minX, maxY - minY);
		Point[] corners = LabelShape.corners(shape);
		// The corners are joined in order 0-1-2-3-0, so the outline is closed.
		markLine(region, corners[0], corners[1], cellSize);
		markLine(region, corners[1], corners[2], cellSize);
		markLine(region, corners[2], corners[3], cellSize);
		markLine(region, corners[3], corners[0], cellSize);

		// fill the cells enclosed by the outline
		int[] rowStart = new int[region.height];
		int[] rowEnd = new int[region.height];
		int[] columnStart = new int[region.width];
		int[] columnEnd = new int[region.width];
		// Sentinels: a row with no marked cell keeps start at width and end at -1, so its column
		// loop never runs.
		for (int row = 0; row < rowStart.length; row++) {
			rowStart[row] = region.width;
			rowEnd[row] = -1;
		}

		for (int column = 0; column < columnStart.length; column++) {
			columnStart[column] = region.height;
			columnEnd[column] = -1;
		}

		// Bits are stored row by row, index = row * width + column.
		for (int bit = region.bits.nextSetBit(0); bit >= 0; bit = region.bits.nextSetBit(bit + 1)) {
			int column = bit % region.width;
			int row = bit / region.width;
			rowStart[row] = Math.min(rowStart[row], column);
			columnStart[column] = Math.min(columnStart[column], row);
			rowEnd[row] = Math.max(rowEnd[row], column);
			columnEnd[column] = Math.max(columnEnd[column], row);
		}

		// A cell is filled when it lies within its row's marked column span and its column's
		// marked row span. This fills the inside of a convex outline such as a rotated rectangle.
		int offset = 0;
		for (int row = 0; row < region.height; row++) {
			for (int column = rowStart[row]; column < rowEnd[row]; column++) {
				if (columnStart[column] <= row && columnEnd[column] >= row) {
					int end;
					// Extends the run while neighboring columns also span this row. Padded columns
					// have start at height, which ends the run.
					for (end = column + 1; columnStart[end] <= row && columnEnd[end] >= row; end++) {
					}
					// Sets the half-open bit range of the run inside the current row's block.
					region.bits.set(offset + column, offset + end);
				}
			}

			offset += region.width;
		}

		return region;
	}

	/**
	 * Fills the cells covered by the bounds, with an exclusive end one cell past the last covered
	 * index.
	 */
	private static void markRect(BitRegion region, Bounds3 bounds, double cellSize)
	{
		Rectangle3 rect = new Rectangle3();
		rect.set(bounds.originX, bounds.originY, bounds.width, bounds.height);
		region.fillRect((int) Math.floor(rect.x / cellSize), (int) Math.floor(rect.y / cellSize),
				1 + (int) Math.floor((rect.x + rect.width) / cellSize), 1 + (int) Math.floor((rect.y + rect.height) / cellSize));
	}

	private static void markSegment(BitRegion region, Line3 segment, double cellSize)
	{
		markLine(region, segment.start, segment.end, cellSize);
	}

	/**
	 * Marks every cell that the segment between the two points touches. Nearly axis-parallel lines
	 * fill a straight run of cells; other lines step one column or one row at a time along the
	 * longer axis.
	 */
	private static void markLine(BitRegion region, Point from, Point to, double cellSize)
	{
		double x1 = from.x;
		double y1 = from.y;
		double x2 = to.x;
		double y2 = to.y;
		double dx = x2 - x1;
		double dy = y2 - y1;
		double epsilonX = 0.1;
		if (cellSize > 1.0) {
			// The tolerance shrinks by a factor of ten per decimal digit of round(cellSize) + 1.
			// For 15 that is 16, two digits, giving 0.001. The min below then caps it at 1e-5.
			for (int i = 1 + (int) Math.rint(cellSize); i > 0; i /= 10) {
				epsilonX /= 10.0;
			}
		}

		double minDx = Math.min(epsilonX, 1.0E-5);
		double epsilonY = 0.1;
		if (cellSize > 1.0) {
			for (int i = 1 + (int) Math.rint(cellSize); i > 0; i /= 10) {
				epsilonY /= 10.0;
			}
		}

		double minDy = Math.min(epsilonY, 1.0E-5);
		int column1 = (int) Math.floor(x1 / cellSize);
		int row1 = (int) Math.floor(y1 / cellSize);
		int column2 = (int) Math.floor(x2 / cellSize);
		int row2 = (int) Math.floor(y2 / cellSize);
		int columns = column2 - column1;
		int rows = row2 - row1;
		// When both ends share a column or dx is negligible, the whole column span between the two
		// rows is filled.
		if (columns == 0 || Math.abs(dx) < minDx) {
			// vertical line
			region.fillRect(column1, Math.min(row1, row2), column1 + 1, Math.max(row1, row2) + 1);
			return;
		}

		// When both ends share a row or dy is negligible, the whole row span between the two
		// columns is filled.
		if (rows == 0 || Math.abs(dy) < minDy) {
			// horizontal line
			region.fillRect(Math.min(column1, column2), row1, Math.max(column1, column2) + 1, row1 + 1);
			return;
		}

		// Flatter lines step by column and mark the rows of the current and next y values, so a
		// row change within a column marks both cells.
		if (Math.abs(dx) > Math.abs(dy)) {
			// For right-to-left lines the walk starts from the second point, so the loop always
			// moves toward higher column indices.
			if (column1 > column2) {
				double slope = dy / dx;
				double currentY = y2;
				double nextY = (Math.floor(x2 / cellSize) + 1.0 - column2) * slope + y2;
				double stepY = cellSize * slope;
				for (int column = column2; column < column1; column++) {
					int rowA = (int) Math.floor(currentY / cellSize);
					int rowB = (int) Math.floor(nextY / cellSize);
					region.set(column, rowA);
					if (rowA != rowB && column < column1) {
						region.set(column, rowB);
					}

					currentY = nextY;
					nextY += stepY;
				}

				// The final column gets the row the walk reached and the endpoint's own row, in
				// case rounding left the end cell unmarked.
				int lastRow = (int) Math.floor(currentY / cellSize);
				region.set(column1, lastRow);
				if (lastRow != row1) {
					region.set(column1, row1);
				}
				return;
			}

			double slope = dy / dx;
			double currentY = y1;
			double nextY = (Math.floor(x1 / cellSize) + 1.0 - column1) * slope + y1;
			double stepY = cellSize * slope;
			for (int column = column1; column < column2; column++) {
				int rowA = (int) Math.floor(currentY / cellSize);
				int rowB = (int) Math.floor(nextY / cellSize);
				region.set(column, rowA);
				if (rowA != rowB) {
					region.set(column, rowB);
				}

				currentY = nextY;
				nextY += stepY;
			}

			int lastRow = (int) Math.floor(currentY / cellSize);
			region.set(column2, lastRow);
			if (lastRow != row2) {
				region.set(column2, row2);
			}
			return;
		}

		// Steeper lines step by row and mark the columns of the current and next x values.
		// Bottom-to-top lines start from the second point.
		if (row1 > row2) {
			double slope = dx / dy;
			double currentX = x2;
			double nextX = (Math.floor(y2 / cellSize) + 1.0 - row2) * slope + x2;
			double stepX = cellSize * slope;
			for (int row = row2; row < row1; row++) {
				int columnA = (int) Math.floor(currentX / cellSize);
				int columnB = (int) Math.floor(nextX / cellSize);
				region.set(columnA, row);
				if (columnA != columnB) {
					region.set(columnB, row);
				}

				currentX = nextX;
				nextX += stepX;
			}

			int lastColumn = (int) Math.floor(currentX / cellSize);
			region.set(lastColumn, row1);
			if (lastColumn != column1) {
				region.set(column1, row1);
			}
			return;
		}

		double slope = dx / dy;
		double currentX = x1;
		double nextX = (Math.floor(y1 / cellSize) + 1.0 - row1) * slope + x1;
		double stepX = cellSize * slope;
		for (int row = row1; row < row2; row++) {
			int columnA = (int) Math.floor(currentX / cellSize);
			int columnB = (int) Math.floor(nextX / cellSize);
			region.set(columnA, row);
			if (columnA != columnB) {
				region.set(columnB, row);
			}

			currentX = nextX;
			nextX += stepX;
		}

		// The end row gets the column the walk reached and the endpoint's own column.
		int lastColumn = (int) Math.floor(currentX / cellSize);
		region.set(lastColumn, row2);
		if (lastColumn != column2) {
			region.set(column2, row2);
		}
	}
}
