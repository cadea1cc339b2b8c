package fentaro;

import java.util.HashMap;

/**
 * Calculates the cost of a cell, either by the distance of an edge cell to its edge anchor
 * or by comparing a label's value with its stored edge type.
 */
public final class VsmEdgeCostCalculator implements NodeSizeFunction {

	private LayoutGraph graph;

	private HashMap<Label2, Integer> edgeTypes;

	private PropertyReader edgeTypeProvider;

	/**
	 * Initializes a new instance and collects the edge types of all node labels.
	 */
	public VsmEdgeCostCalculator(LayoutGraph layoutGraph) {
		this.graph = layoutGraph;
		this.edgeTypes = new HashMap<>();
		// May be null; measure then gives every edge cell a cost of 0.
		edgeTypeProvider = layoutGraph.getValue("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_EDGE_TYPE_DPKEY");

		// Only labels on nodes at construction time are recorded. Labels added later cost 0 in
		// measure.
		NodeIterator nodeIt = layoutGraph.nodeList.nodes();
		while (nodeIt.hasNext()) {//going through the nodes
			Label2[] lbls = layoutGraph.getLabels(nodeIt.current());
			for (int idx = 0; idx < lbls.length; idx++) {
				if (lbls[idx].getModel() instanceof LabelInfo) {
					// The label data must be an Integer, otherwise this cast throws
					// ClassCastException.
					edgeTypes.put(lbls[idx], (Integer) lbls[idx].getModelParameter());
				}

			}
			nodeIt.next();
		}

	}

	/**
     * The minimal clearance used to scale edge costs.
     */
	public final double minimumClearance = 40.0;
	/**
	 * Below this distance an edge cell costs 0.5 rather than the near-1 value from the linear
	 * formula.
	 */
	public final double proximityThreshold = 3.0;

	/**
	 * Determines the cost of the given cell.
	 */
	@Override
	public final double measure(Cell childCell) {

		if (childCell.content instanceof Arc) {
			Edge edge = graph.getEdge((Arc) childCell.content);
			if (edgeTypeProvider != null && edgeTypeProvider.getInt(edge) == VsmNodeTypes.TYPE_FOUR) {

				//the required clearance grows with the summed segment sizes of the edge path
				double clearance = Math.max(minimumClearance, sumChildSizes(graph, edge) * 0.2);
				//distance between the cell bounds and the edge anchor
				double pathClearance = minDistanceToBoundary(childCell.getBounds(), graph.getAnchor(edge));
				// Cost falls linearly from 1 toward 0 at the clearance. For example, distance 15
				// against clearance 60 costs 0.75.
				if (pathClearance > clearance) {
					return 0.0;
				} else if (pathClearance < proximityThreshold) {
					return 0.5;
				} else {
					return 1.0 - pathClearance / clearance;
				}
			} else {

				return 0.0;
			}

		} else { //label costs by edge type
			// Any content that is not an Arc is cast to Label2; other types throw
			// ClassCastException.
			Label2 label = (Label2) childCell.content;
			if (label.getModel() instanceof LabelInfo) {
				int current = (int) childCell.value;

				// Labels not recorded by the constructor cost nothing.
				if (this.edgeTypes.get(label) == null) {
					return 0;
				} else if (current == edgeTypes.get(label)) {
					return 1.0;
				} else {
					// A value that does not match still costs 0.95 or 0.9 for these flags. Any
					// other value falls through to 0.
					switch (current) {
						case 1:
						case 8:
						case 16:
						case 32:
							return 0.95;
						case 2:
						case 4:
						case 64:
						case 128:
							return 0.9;
						default:
					}
				}

			}
		}

		return 0.0;
	}

	// cost of an edge cell, scaled by its distance to the edge anchor
	private double computeNodeClearance(LayoutGraph graph, Cell cell) {
		Edge edge = graph.getEdge((Arc) cell.content);
		if (edgeTypeProvider != null && edgeTypeProvider.getInt(edge) == VsmNodeTypes.TYPE_FOUR) {

			double clearance = Math.max(minimumClearance, sumChildSizes(graph, edge) * 0.2);
			double pathClearance = minDistanceToBoundary(cell.getBounds(), graph.getAnchor(edge));
			if (pathClearance > clearance) {
				return 0.0;
			}
			if (pathClearance < proximityThreshold) {
				return 0.5;
			}
			return 1.0 - pathClearance / clearance;
		} else {
			return 0.0;
		}
	}

	//sums the cell heights of all segments of the edge path
	private static double sumChildSizes(LayoutGraph graph, Edge edge) {
		PointPath edgePath = graph.getEdgePath(edge);
		double result = 0;
		var es = edgePath.segments();
		while (es.hasNext()) {
			result += ((Line3) es.current()).getBounds().getHeight();
			es.advance();
		}
		return result;
	}

	/**
	 * Returns 0 inside the rectangle, otherwise the least distance to any of its four sides.
	 * Double.MAX_VALUE only seeds the minimum.
	 */
	private static double minDistanceToBoundary(Bounds3 r, Point p) {
		if (r.contains(p)) {
			return 0.0;
		}
		Point lt = r.origin();
		Point lb = new Point(lt.x, lt.y + r.height);
		Point rt = new Point(lt.x + r.width, lb.y);
		Point rb = new Point(rt.x, lt.y);
		return Math.min(Math.min(Math.min(Math.min(Double.MAX_VALUE, pointSegmentDistance(new Line3(lt, lb), p)), pointSegmentDistance(
				new Line3(rb, rt), p)), pointSegmentDistance(new Line3(lt, rb), p)), pointSegmentDistance(new Line3(lb, rt), p));
	}

	//compute the minimum distance between a point and a line segment s
	private static double pointSegmentDistance(Line3 s, Point p) {

		double x1 = s.start.x;
		double x2 = s.end.x;
		double y1 = s.start.y;
		double y2 = s.end.y;
		double x = p.x;
		double y = p.y;

		double dx = x2 - x1;
		double dy = y2 - y1;
		double px = x - x1;
		double py = y - y1;
		double result = 0.0;
		// Example: segment (0,0)-(10,0) and point (4,3) give dot 40 > 0, vector to end (6,-3) and
		// projection 60. Then 60*60/100 = 36, 36+9-36 = 9, distance 3.
		if (px * dx + py * dy > 0.0) {
			// measure from the segment end instead
			px = dx - px;
			py = dy - py;
			double dot = px * dx + py * dy;
			if (dot <= 0.0) {
				result = 0.0;
			} else {
				result = dot * dot / (dx * dx + dy * dy);
			}
		}

		// A point before the start keeps result 0, giving its plain distance to the start. A
		// negative rounding residue is clamped to 0.
		double reval = px * px + py * py - result;
		if (reval < 0) {
			return 0.0;
		} else {
			return Math.sqrt(reval);
		}
	}
}
