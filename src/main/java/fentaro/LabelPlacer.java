/*
 * Walks every node and picks those whose label mode matches, or those with no label settings when
 * considerUnsets is set. For each picked vertex of type 0, it feeds the boxes of the node's
 * labels, taken from a graph property, into the four side intervals of its vertex record.
 */
package fentaro;

final class LabelPlacer {
	public LabelPlacer() {}

	public static void placeLabels(LayoutGraph graph, EdgeVertexMapper mapper, byte mode, boolean considerUnsets) {
		NodeIterator nodes = graph.nodes.nodeCursor();
		while(nodes.hasNext()) {
			LabelSettings info = mapper.getVertexInfo(nodes.current()).getLabelInfo();
			// The && parts bind before ||: a node is picked when its settings exist with the given
			// mode, or when it has none and considerUnsets is true.
			if (info!=null && info.mode==mode || info==null && considerUnsets) {
				placeNodeLabels(graph, nodes.current(), mapper);
			}
			nodes.advance();
		}
	}
	
	private static void placeNodeLabels(LayoutGraph graph, Node2 vertex, EdgeVertexMapper mapper) {
		NodeView info = mapper.getVertexInfo(vertex);
		if (info.getType()==0) {
			EdgeLabelLayout[] labels = getLabelLayouts(graph, vertex);
			if (labels!=null && labels.length>0) {
				Bounds4 geom = graph.getBounds(vertex);
				double x = geom.getX();
				double y = geom.getY();
				// The bounds are moved to the origin for the loop and restored afterwards, so the
				// node keeps its position once its labels are processed.
				geom.setPosition(0.0d, 0.0d);
				for (int i=0; i<labels.length; i++) {
					EdgeLabelLayout label = labels[i];
					double dx = 0.5d*geom.getWidth(), dy = 0.5d*geom.getHeight();
					// Label offsets are relative to the node centre: for width 40 and label x -10,
					// lx is 20-10 = 10.
					double lx = dx+label.getX(), ly = dy+label.getY();
					double lw = label.getWidth(), lh = label.getHeight();
					setSideSegments(info, geom, lx, ly, lw, lh);
				}
				geom.setPosition(x, y);
			}
		}
	}
	
	private static EdgeLabelLayout[] getLabelLayouts(LayoutGraph graph, Node2 vertex) {
		PropertyReader reader = graph.getProperty("LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY");
		// With no such property on the graph, no labels are handled for the node.
		return reader!=null?(EdgeLabelLayout[])reader.getValue(vertex):null;
	}
	
	/**
	 * Top and left use setStart, right and bottom use setEnd. Each interval gets the label's
	 * extent along its side plus the matching label edge: y for the top, x+lw for the right, y+lh
	 * for the bottom and x for the left.
	 */
	private static void setSideSegments(NodeView info, Bounds4 geom, double x, double y, double lw, double lh) {
		Interval top = info.getOrCreateSegment(0, geom);
		if (top!=null) {
			top.setStart(x, x+lw, y);
		}
		Interval right = info.getOrCreateSegment(1, geom);
		if (right!=null) {
			right.setEnd(y, y+lh, x+lw);
		}
		Interval bottom = info.getOrCreateSegment(2, geom);
		if (bottom!=null) {
			bottom.setEnd(x, x+lw, y+lh);
		}
		Interval left = info.getOrCreateSegment(3, geom);
		if (left!=null) {
			left.setStart(y, y+lh, x);
		}
	}
}
