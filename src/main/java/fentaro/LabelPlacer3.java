/*
 * Finds y coordinates for groups of nodes and sizes boxes for their labels. buildSegments merges
 * the occluders' overlapping horizontal spans into levels through assignLevels, which sorts them
 * with PositionComparator5, keeps one coordinate per level in positions, and turns the free levels
 * between the occluded nodes' neighbours into horizontal lines; extendPositions adds a level at
 * either end when none is free. placeLabels runs this queue by queue. computeBox and
 * computeSegments size a label box from a branch group's edge ends or from the most-bounded
 * anchor. nodeIndex and positions hold only until the next assignLevels call.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

final class LabelPlacer3 {
	/**
	 * Fallback spacing between levels, used by extendPositions when fewer than two positions exist
	 * to measure a spacing from.
	 */
	private static double maxDistance = 30;
	public static final double minGap = 30;
	/**
	 * sizeFactor, minSpan, maxSpan and padding shape every span as width * sizeFactor + 2 *
	 * padding, clamped to [minSpan, maxSpan]; with these defaults a span is exactly the node box.
	 */
	private double sizeFactor = 1;
	private double minSpan = 0;
	private double maxSpan = Double.MAX_VALUE;
	private double padding = 0;
	/**
	 * Filled by assignLevels; extendPositions adds one to every entry of the set it gets when it
	 * prepends a level, so indices stay aligned with positions.
	 */
	private NodeMap nodeIndex; //map that will map each of the checked nodes to the current level count;
	/**
	 * Indexed by level: entry i is the midpoint of the merged span of level i, so the list ascends
	 * by construction.
	 */
	private ArrayList positions; //list of all positions already allocated;
	/**
	 * Distance kept between a node's extent and a label anchor or box.
	 */
	double gap = minGap;

	PrioritySegmentBuilder solver = new PrioritySegmentBuilder();

	/** Creates a new instance of LabelPlacer3 */
	public LabelPlacer3() {
	}

	private void setGap(double gap) {
		this.gap = gap;
	}

	private double getGap() {
		return this.gap;
	}

	/**
	 * Builds the segments for every queue and shifts the nodes of each
	 * queue onto the first of its segments.
	 */
	private  Map placeLabels(LayoutGraph graph,
			NodeList[] queues, NodeList all) {
		// accumulated grows by each processed queue, so later queues treat earlier ones as
		// occluders and the order of queues changes the result.
		NodeList accumulated = new NodeList(all);
		Map map = new HashMap();

		for(int i = 0; i < queues.length; i++) {
			final NodeList queue = queues[i];
			final LinkedNodeList segments = buildSegments(graph, queue, accumulated);
			map.put(queue, segments);
			// buildSegments adds at least one line on every path, so head is set; d moves the
			// queue so its first node lands on that line, e.g. line y 60 and node at 45 gives d =
			// 15.
			final double d = ((Line3) segments.head.value).start.y - graph
			.getCoordinate(queue.first());
			GraphLayoutUtils.shiftNodesWithEdges(graph, queue.iterator(),
					0, d);
			accumulated.addAll(queue);
		}

		return map;
	}

	/**
	 * Same box computation as computeBox, followed by segment selection. clamp picks
	 * PrioritySegmentBuilder's segments over one full-width line.
	 */
	private SortedSet computeSegments(final LayoutGraph graph, final NodeList nodeList,
			final NodeList allNodes,
			final NodeMap nodeSet,
			final Map nodeMap,
			final Point anchor,
			final boolean clamp,
			final NodeMap branchGroups,
			final NodeMap sizes) {
		final Dimension dim = graph.getDimension();
		final double minDim = dim.getMinX();
		final double maxDim = dim.getMaxX();
		// The edges handled for this group are stored in nodeMap under the group's own node list.
		final EdgeList selected = (EdgeList) nodeMap.get(nodeList);
		final LabelPlacer3 paddingfactor = this;
		final EdgeList edges = selected;
		final NodeMap map = nodeSet;
		final NodeList group = nodeList;
		final LayoutGraph graph1 = graph;

		final Dimension size = graph1.getDimension();
		final double min = size.getMinX();
		final double max = size.getMaxX();
		final double minY = size.getMinY();
		final double maxY = size.getMaxY();
		final double range = maxY - minY;

		final Bounds2 allBox = GraphLayoutUtils.nodesBounds(graph1, group.iterator());
		final double bottomY = allBox.getY();

	  
		LabelBox2 box = null; 
	  
		// Membership of the first node alone decides the branch-group sizing for the whole group.
		if (branchGroups.containsKey(group.firstNode())) {

			EdgeList downEdges = null, upEdges = null;
			final AdjacencyIndex index = new AdjacencyIndex(graph1);
			final Node2 node = group.first();
			downEdges = index.getIncomingEdges(node);
			upEdges = index.getOutgoingEdges(node);
			// When the index yields no edges at all, the node's first in and out edges are added,
			// but only into lists that exist.
			if ((downEdges == null || downEdges.size() == 0) && (upEdges == null || upEdges.size() == 0)) {
				if (downEdges != null && node.firstInEdge() != null)
					downEdges.add(node.firstInEdge());
				if (upEdges != null && node.firstOutEdge() != null)
					upEdges.add(node.firstOutEdge());
			}
			double ybottom = maxY;
			double ytop = minY;
			boolean topFound = false;
			boolean bottomFound = false;
			// ytop ends at the largest source coordinate of the incoming edges; a source lying
			// exactly at minY never counts as found.
			if (downEdges != null) for (EdgeCursor c = downEdges.iterator(); c.hasCurrent(); c.advance()) {
				final Edge edge = c.current();
				if (graph1.getCoordinate(edge.source) > ytop) {
					ytop = graph1.getCoordinate(edge.source);
					bottomFound = true;
					double ytarget = 0;
					if (bottomFound)
						ytarget = graph1.getCoordinate(edge.target);
				}
			}

			// ybottom ends at the smallest target coordinate of the outgoing edges below maxY.
			if (upEdges != null) for (EdgeCursor c = upEdges.iterator(); c.hasCurrent(); c.advance()) {
				final Edge edge = c.current();
				if (graph1.getCoordinate(edge.target) < ybottom) {
					ybottom = graph1.getCoordinate(edge.target);
					topFound = true;
					double ysource = 0;
					if (topFound)
						ysource = graph1.getCoordinate(edge.source);
				}
			}
			
		final Size origSize = (Size) sizes.get(node);
		double newy = origSize.height;
		if (bottomFound && topFound) {
			newy = ybottom - ytop;
		}
		// The node only grows: with height 20, ytop 100 and ybottom 160 the new height is 60; if
		// either side is missing it keeps 20.
		double height = Math.max(origSize.height, newy);
		final Size tempSize = new Size(origSize.width, height);
		// Side effect: the enlarged size is written both to sizes and to the graph.
		sizes.put(node, tempSize);
		graph1.setNodeSize(node, tempSize);
		
	    double boxy = 0;
		final Insets2 inset = Insets2.fromValue(graph1.getNodeMap(LayoutKeys.GROUP_NODE_INSETS_KEY).get(node));
		// Both sides give the midpoint; one side puts the box half a height plus gap and inset
		// away from it; neither leaves y at 0.
		if (bottomFound && topFound) {
			boxy = (ybottom + ytop) / 2;
		} else if(bottomFound && !topFound) {
			boxy = ytop + (tempSize.height / 2) + gap + inset.top;
		} else if(!bottomFound && topFound) {
			boxy = ybottom - (tempSize.height / 2) - gap - inset.bottom;
		}		
		
		// The box reaches one layout width past each side, e.g. min 0 and max 100 give x -100 and
		// width 300; boxy serves as both box y and center y.
		box = new LabelBox2(min - (max - min), boxy, 
				(max - min) * 3, height, new Point(anchor.x, boxy));	    	
	} else {
	  
  		// Each group node gets its height minus bottomY; these values are subtracted from the
  		// anchors below and then written back to the graph.
  		final NodeMap p = graph1.getNodePositions();
		for (NodeIterator nodes = group.iterator(); nodes.hasNext(); nodes.advance()) {
			final Node2 node = nodes.current();
			final double shift = graph1.getSize(node).height - bottomY;
			p.put(node, shift);
		}
	
		final Anchor[] tops = new Anchor[edges.size()];
		int k = 0;
		for (EdgeCursor c = edges.iterator(); c.hasCurrent(); k++, c.advance()) {
			final Edge edge = c.current();
			// A source that needs a label bounds the box from below (LEFT_SIDE), just past the
			// source's half extent plus gap.
			if (map.containsKey(edge.source)) {
				double topGap = graph1.getCoordinate(edge.source) + graph1.getExtent(edge.source) / 2 + paddingfactor.gap;
				final double yo = p.getDouble(edge.target);
				topGap -= yo;
				tops[k] = new Anchor(topGap, Anchor.LEFT_SIDE);
			}

			// A target that needs a label bounds it from above (RIGHT_SIDE); if both ends qualify
			// this overwrites the LEFT anchor, and if neither does the slot stays null.
			if (map.containsKey(edge.target)) {
				final double yo = p.getDouble(edge.source);
				final double height = graph1.getExtent(edge.source);
				double topGap = graph1.getCoordinate(edge.target) - graph1.getExtent(edge.target) / 2 - paddingfactor.gap - height;
				topGap -= yo;
				tops[k] = new Anchor(topGap, Anchor.RIGHT_SIDE);
			}
		}
	
		graph1.setNodePositions(p);

		int counter = 0;
		double y = 0;
		double topSpace = range;
		double bottomSpace = range;
		// Same vote as in computeBox: each anchor position is a candidate scored by how many
		// anchors enclose it.
		for (int i = 0; i < tops.length; i++) {
			if (tops[i] == null) { 
				continue;
			}

			final double candidate = tops[i].position;
			int counter1 = 0;
			double topSpace1 = range;
			double bottomSpace1 = range;
			for (int p0 = 0; p0 < tops.length; p0++) {
				if (tops[p0] == null) {
					continue;
				}

				if (tops[p0].position >= candidate && tops[p0].side == Anchor.RIGHT_SIDE) {
					final double diff = tops[p0].position - candidate;
					if (diff < topSpace1) {
						topSpace1 = diff;
					}
					counter1++;
				}

				if (tops[p0].position <= candidate && tops[p0].side == Anchor.LEFT_SIDE) {
					final double diff = candidate - tops[p0].position;
					if (diff < bottomSpace1) {
						bottomSpace1 = diff;
					}
					counter1++;
				}
			}

			// Strict comparison keeps the first candidate among equal scores; with no anchors y
			// stays 0 and both spaces stay range.
			if (counter1 > counter) {
				counter = counter1;
				y = candidate;
				// The names swap here: topSpace takes the distance to the nearest LEFT anchor
				// below, bottomSpace that to the nearest RIGHT anchor above.
				topSpace = bottomSpace1;
				bottomSpace = topSpace1;
			}
		}
	  
		final double height = allBox.getHeight();
		final double centery = y + (height / 2);

		box = new LabelBox2(min - (max - min), centery - topSpace, (max - min) * 3, topSpace + bottomSpace, new Point(anchor.x, centery));    

	}
	
	final LabelBox2 labelBox = box;	
	SortedSet segments;
	// Without clamping, one line at the box center y reaching a layout width past each side, with
	// priority 0, is the only segment.
	if (clamp) {
	  
		segments = PrioritySegmentBuilder.buildSegments(graph, allNodes, nodeList, 
				labelBox, anchor, true);
	
	}else {
		segments = new TreeSet(PriorityEdge.PRIORITY_ORDER);
		segments.add(new PriorityEdge(new Point(minDim - (maxDim - minDim), 
				labelBox.center.y), new Point(maxDim + (maxDim - minDim), 
				labelBox.center.y), 0));
	}
	return segments;
}

/**
 * This method computes a text box bounding box.
 * The box is placed at the candidate position bounded by
 * the largest number of label anchors.
 */
private LabelBox2 computeBox(LayoutGraph graph, 
		NodeList nodes, 			   //Nodes that need a label;
		NodeMap needLabel,  		   //map of the nodes that need a label;
		EdgeList edgesInfo,            //edges whose labels have to be placed;
		Point anchor, 				   //its x is kept for the center of the box
		NodeMap branchGroups,          //group Node set where the Label may have to be enlarged;
		NodeMap sizes) {
	final Dimension dim = graph.getDimension();
	final double minDim = dim.getMinX();
	final double maxDim = dim.getMaxX();
	final double minY = dim.getMinY();
	final double maxY = dim.getMaxY();
	final double range = maxY - minY;

	final Bounds2 allBox = GraphLayoutUtils.nodesBounds(graph, nodes.iterator());
	final double bottomY = allBox.getY();

	// Membership of the first node decides this sizing for the whole list; in that case the graph
	// sizes and sizes map are enlarged and the rest is skipped.
	if (branchGroups.containsKey(nodes.firstNode())) {

		EdgeList minEdges = null, maxEdges = null;
		final AdjacencyIndex index = new AdjacencyIndex(graph);
		final Node2 node = nodes.first();
		minEdges = index.getIncomingEdges(node);
		maxEdges = index.getOutgoingEdges(node);
		if ((minEdges == null || minEdges.size() == 0) && (maxEdges == null || maxEdges.size() == 0)) {
			if (minEdges != null && node.firstInEdge() != null)
				minEdges.add(node.firstInEdge());
			if (maxEdges != null && node.firstOutEdge() != null)
				maxEdges.add(node.firstOutEdge());
		}
		// ymax becomes the highest incoming source and ymin the lowest outgoing target; a node
		// only grows, to the gap between them when both exist.
		double ymax = minY;
		double ymin = maxY;
		boolean maxFound = false;
		boolean minFound = false;
		if (minEdges != null) for (EdgeCursor c = minEdges.iterator(); c.hasCurrent(); c.advance()) {
			final Edge edge = c.current();
			if (graph.getCoordinate(edge.source) > ymax) {
				ymax = graph.getCoordinate(edge.source);
				maxFound = true;
				double ytarget = 0;
				if (maxFound)
					ytarget = graph.getCoordinate(edge.target);
			}
		}

		if (maxEdges != null) for (EdgeCursor c = maxEdges.iterator(); c.hasCurrent(); c.advance()) {
			final Edge edge = c.current();
			if (graph.getCoordinate(edge.target) < ymin) {
				ymin = graph.getCoordinate(edge.target);
				minFound = true;
				double ysource = 0;
				if (minFound)
					ysource = graph.getCoordinate(edge.source);
			}
		}

		final Size origSize = (Size) sizes.get(node);
		double newy = origSize.height;
		if (maxFound && minFound) {
			newy = ymin - ymax;
		}
		double height = Math.max(origSize.height, newy);
		final Size tempSize = new Size(origSize.width, height);
		sizes.put(node, tempSize);
		graph.setNodeSize(node, tempSize);

		double y = 0;
		final Insets2 inset = Insets2.fromValue(graph.getNodeMap(LayoutKeys.GROUP_NODE_INSETS_KEY).get(node));
		// With neither side found y stays 0, so the box and center sit at y 0.
		if (maxFound && minFound)
			y = (ymin + ymax) / 2;
		else if(maxFound && !minFound)
			y = ymax + (tempSize.height / 2) + this.gap + inset.top;
		else if(!maxFound && minFound)
			y = ymin - (tempSize.height / 2) - this.gap - inset.bottom;
		return new LabelBox2(minDim - (maxDim - minDim), y, 
				(maxDim - minDim) * 3, height, new Point(anchor.x, y));
	}

	final NodeMap p = graph.getNodePositions();
	for (NodeIterator iter = nodes.iterator(); iter.hasNext(); iter.advance()) {
		final Node2 node = iter.current();
		final double val = graph.getSize(node).height
		- bottomY;
		p.put(node, val);
	}

	// One slot per edge: LEFT anchors mark a lower bound above a source, RIGHT anchors an upper
	// bound below a target; edges with no labelled end leave null.
	final Anchor[] tops = new Anchor[edgesInfo.size()];
	int k = 0;
	for (EdgeCursor c = edgesInfo.iterator(); c.hasCurrent(); k++, c.advance()) {
		final Edge edge = c.current();
		if (needLabel.containsKey(edge.source)) {
			double topGap = graph.getCoordinate(edge.source) + graph.getExtent(edge.source) / 2 + this.gap;
			final double yo = p.getDouble(edge.target);
			topGap -= yo;
			tops[k] = new Anchor(topGap, Anchor.LEFT_SIDE);
		}

		if (needLabel.containsKey(edge.target)) {
			final double yo = p.getDouble(edge.source);
			final double height = graph.getExtent(edge.source);
			double topGap = graph.getCoordinate(edge.target) - graph.getExtent(edge.target) / 2 - this.gap - height;
			topGap -= yo;
			tops[k] = new Anchor(topGap, Anchor.RIGHT_SIDE);
		}
	}

	graph.setNodePositions(p);

	int counter = 0;
	double newy = 0;
	double topSpace = range;
	double bottomSpace = range;
	// Example: LEFT 10, RIGHT 40, LEFT 20. Candidate 10 scores 2, candidate 40 scores 3 (RIGHT 40
	// at 0, LEFTs at 30 and 20), candidate 20 also scores 3 but does not beat it. So newy 40,
	// topSpace 20, bottomSpace 0.
	for (int i = 0; i < tops.length; i++) {
		if (tops[i] == null) {
			continue;
		}

		final double candidate = tops[i].position;
		int counter1 = 0;
		double topSpace1 = range;
		double bottomSpace1 = range;
		for (int p0 = 0; p0 < tops.length; p0++) {
			if (tops[p0] == null) {
				continue;
			}

			if (tops[p0].position >= candidate && tops[p0].side == Anchor.RIGHT_SIDE) {
				final double diff = tops[p0].position - candidate;
				if (diff < topSpace1) {
					topSpace1 = diff;
				}
				counter1++;
			}

			if (tops[p0].position <= candidate && tops[p0].side == Anchor.LEFT_SIDE) {
				final double diff = candidate - tops[p0].position;
				if (diff < bottomSpace1) {
					bottomSpace1 = diff;
				}
				counter1++;
			}
		}

		if (counter1 > counter) {
			counter = counter1;
			newy = candidate;
			topSpace = bottomSpace1;
			bottomSpace = topSpace1;
		}
	}
	final double height = allBox.getHeight();
	// Continuing the example with an allBox height of 10: centery 45, box y 25, box height 20.
	final double centery = newy + (height / 2);
	return new LabelBox2(minDim - (maxDim - minDim), centery - topSpace, 
			(maxDim - minDim) * 3, topSpace + bottomSpace, new Point(anchor.x, centery));
}

/**
 * Builds the horizontal segments on which the occluded nodes may be placed,
 * taken from the levels of the occluders. */
private LinkedNodeList buildSegments(LayoutGraph graph,
		NodeList occluded, NodeList occluders) {
	// Lines run from one layout width left of the minimum x to two widths right of it.
	final double margin = graph.getDimension().getWidth();
	double maxX = graph.getDimension().getMinX();
	double minX= graph.getDimension().getMinX();
	minX = minX - margin;
	maxX = maxX + 2 * margin;
	final double minY = graph.getDimension().getMinY();
	final double maxY = graph.getDimension().getMaxY();
	final Bounds2 bound = GraphLayoutUtils.nodesBounds(graph, occluded.iterator());
	final LinkedNodeList result = new LinkedNodeList();
	int fCount = 0;
	int tCount = 0;
	int lCount = 0;
	// Levels are those of assignLevels on the occluders; fCount and tCount count successor and
	// predecessor links into the occluders.
	int fMax = 0; //max level of the occluders that are successors of the occluded set;
	int tMin = 0; //min level of the occluders that are predecessors of the occluded set;
	int levelCount = assignLevels(graph, occluders);
	// tMin starts at the highest level, so without predecessors it stays there.
	tMin = levelCount;

	//we cycle through the occluded set to find mins and maxs;
	for (NodeIterator cycle = occluded.iterator(); cycle.hasNext(); cycle.advance()) {
		final Node2 node = cycle.current();
		for (NodeIterator iter = node.successors(); iter.hasNext(); iter.advance()) {
			final Node2 succ = iter.current();
			if (occluders.contains(succ)) {
				fCount++;
				final int level = this.nodeIndex.getInt(succ);
				if (level > fMax) {
					fMax = level;
				}
			}
		}
		for (NodeIterator iter = node.predecessors(); iter.hasNext(); iter.advance()) {
			final Node2 pred = iter.current();
			if (occluders.contains(pred)) {
				tCount++;
				final int level = this.nodeIndex.getInt(pred);
				if (level < tMin) {
					tMin = level;
				}
			}
		}
	}

	// A free level lies strictly between successors and predecessors, e.g. fMax 0 and tMin 3 give
	// lines at levels 1 and 2.
	if (fMax < tMin - 1) {
		if (fCount == 0 && tCount == 0) {
			// No links to any occluder: the single line goes on level 0.
			double currentY = ((Double) positions.get(lCount)).doubleValue();
			result.add(new Line3(new Point(minX, currentY),
					new Point(maxX, currentY)));
		} else {
			for (int i = fMax + 1; i < tMin; i++) {
				double currentY = ((Double) positions.get(i)).doubleValue();
				result.add(new Line3(new Point(minX, currentY),
						new Point(maxX, currentY)));
			}

			// With no successor links the lines are reversed, so the head, which placeLabels uses,
			// is the level nearest the predecessors.
			if (fCount == 0) {
				result.reverse();
			}
		}
	} else {
		// No free level: go one past the successors when they have at least as many links, else
		// one before the predecessors.
		if (fCount >= tCount) {
			// fMax can equal levelCount, in which case level fMax + 1 exists only once
			// extendPositions appends it.
			if (fMax >= levelCount) {
				extendPositions(occluders, false);
			}
			final double currentY = ((Double) positions.get(fMax + 1))
			.doubleValue();
			result.add(new Line3(
					new Point(minX, currentY),
					new Point(maxX, currentY)));
		} else {
			// Prepending shifts every occluder's level up by one, so tMin is incremented to follow
			// its level and tMin - 1 becomes the new slot 0.
			if (tMin <= 0) {
				extendPositions(occluders, true);
				tMin++;
			}

			final double currentY = ((Double) positions.get(tMin - 1))
			.doubleValue();
			result.add(new Line3(
					new Point(minX, currentY),
					new Point(maxX, currentY)));
		}
	}

	return result;
}

private void extendPositions(NodeList nodeSet, boolean first) {
	double delta = maxDistance;
	// The new level is spaced like the two nearest existing ones, e.g. positions 10 and 27.5 give
	// a prepended -7.5 or an appended 45.
	if (first) {
		for (NodeIterator iter = nodeSet.iterator(); iter.hasNext(); iter.advance()) {
			final Node2 node = iter.current();
			final int value = this.nodeIndex.getInt(node) + 1;
			this.nodeIndex.put(node, value);
		}

		double min = 0;
		if (positions.size() > 0)
			min = ((Double) positions.get(0)).doubleValue();
		if (positions.size() > 1)
			delta = ((Double) positions.get(1)).doubleValue() - min;
		//at this point we make a hole in the position vector and update nodeIndex (for successors);
		final Double newMin = new Double(min - delta);
		positions.add(0, newMin);
	} else {
		double maxY = 0;
		if (positions.size() > 0)
			maxY = ((Double) positions.get(positions.size() - 1)).doubleValue();
		if (positions.size() > 1)
			delta = maxY - ((Double) positions.get(positions.size() - 2))
			.doubleValue();
		final Double newMax = new Double(maxY + delta);
		positions.add(newMax);
	}
}

private int assignLevels(LayoutGraph graph, NodeList nodeSet) {
	int levelCount = 0;
	// Both structures are rebuilt from scratch, discarding any levels added by extendPositions.
	this.nodeIndex = Containers.newObjectMap();
	this.positions = new ArrayList(); //used for assigning levels now it is sorted by construction;
	Node2[] nodes = nodeSet.toArray();
	// Sorting by span start lets one sweep merge spans, since a span can only overlap the current
	// level or start a new one.
	Arrays.sort(nodes, new PositionComparator5(this, graph));
	if (nodes != null && nodes.length > 0) {
		double start = lowerOffset(graph, nodes[0]);
		double end = upperOffset(graph, nodes[0]);
		this.nodeIndex.put(nodes[0], levelCount);
		for (int k = 1; k < nodes.length; k++) { //since this is sorted we scan through
			final Node2 n = nodes[k];
			final double candidateStart = lowerOffset(graph, n);
			final double candidateEnd = upperOffset(graph, n);
			// Only a strict gap starts a level; touching spans merge.
			if (candidateStart > end) {
				positions.add(levelCount, new Double(start + (end - start) / 2));
				levelCount++;
				start = candidateStart;
				end = candidateEnd;
			} else {
				if (candidateEnd > end)
					end = candidateEnd;
			}
			this.nodeIndex.put(n, levelCount);
		}
		// Example: spans [0,10], [5,20], [25,30] give levels 0, 0, 1 and positions 10 and 27.5,
		// and the method returns 1.
		positions.add(levelCount, new Double(start + (end - start) / 2));
	} else
		positions.add(0, new Double(0.0));

	// The result is the highest level index, one less than the number of levels.
	return levelCount;
}
/**
 * @return the Point closest to the given point that lies in
 * the given bounding box shrunk by the given size
 */
private static Point clampPoint(double x, double y, Bounds2 size, Bounds3 bounds) {
	// The bounds shrink by half the size on each side, e.g. bounds (0,0,20,20) and size 10x10 give
	// (5,5,10,10).
	final Bounds3 r = new Bounds3(bounds.originX + size.getWidth() / 2, bounds.originY + size.getHeight() / 2, bounds.width - size.getWidth(), bounds.height
			- size.getHeight());
	final double rx = r.originX;
	final double ry = r.originY;
	final double rw = r.width;
	final double rh = r.height;
	// A point outside snaps to the nearest point of the shrunk box: per axis it is pulled to the
	// nearer edge, e.g. (15,-3) against (5,5,10,10) becomes (15,5).
	if (!r.contains(x, y)) {
		if (x <= rx) {
			if (y <= ry) {
				x = rx;
				y = ry;
			} else if (y > ry && y <= ry + rh) {
				x = rx;
			} else if (y > ry + rh) {
				x = rx;
				y = ry + rh;
			}
		} else if (x > rx && x <= rx + rw) {
			if (y <= ry) {
				y = ry;
			} else if (y > ry && y <= ry + rh) {

			} else if (y > ry + rh) {
				y = ry + rh;
			}
		} else if (x > rx + rw) {
			if (y <= ry) {
				x = rx + rw;
				y = ry;
			} else if (y > ry && y <= ry + rh) {
				x = rx + rw;
			} else if (y > ry + rh) {
				x = rx + rw;
				y = ry + rh;
			}
		}
	}
	return new Point(x, y);
}

/**
 * Gets the lower end of the horizontal span of a node.
 */ 
protected final double lowerOffset(LayoutGraph graph, Node2 node) {
	Bounds4 nBox = graph.getNodeBounds(node);
	// The span is centred on the node box, e.g. x 100, width 40, padding 5 give span 50, so lower
	// 95; upperOffset gives 145.
	double diff = nBox.getWidth() * sizeFactor + padding * 2;
	diff = Math.max(minSpan, Math.min(maxSpan, diff));
	return nBox.getX() + 0.5 * (nBox.getWidth() - diff);
}

/**
 * Gets the upper end of the horizontal span of a node.
 */ 
private double upperOffset(LayoutGraph graph, Node2 node) {
	Bounds4 nBox = graph.getNodeBounds(node);
	double diff = nBox.getWidth() * sizeFactor + padding * 2;
	diff = Math.max(minSpan, Math.min(maxSpan, diff));
	return nBox.getX() + 0.5 * (nBox.getWidth() + diff);
}

private double leftOffset(LayoutGraph graph, Node2 node) {
	Bounds4 nBox = graph.getNodeBounds(node);
	// Same span rule applied to the box height, giving its low and high y ends.
	double diff = nBox.getHeight() * sizeFactor + padding * 2;
	diff = Math.max(minSpan, Math.min(maxSpan, diff));
	return nBox.getY() + 0.5 * (nBox.getHeight() - diff);
}

private double rightOffset(LayoutGraph graph, Node2 node) {
	Bounds4 nBox = graph.getNodeBounds(node);
	double diff = nBox.getHeight() * sizeFactor + padding * 2;
	diff = Math.max(minSpan, Math.min(maxSpan, diff));
	return nBox.getY() + 0.5 * (nBox.getHeight() + diff);
}

}
