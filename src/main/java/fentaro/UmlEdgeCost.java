/*
 * Scores layout cells, with results from 0 to 1. A cell owned by an edge arc is rated by how close
 * it sits to that edge's port. A cell owned by a label whose model is an EdgeTypeMarker is rated
 * by how closely its candidate edge type matches the value the label held when this object was
 * built. The constructor indexes those labels once from every node of the graph, so measure only
 * recognises labels that existed at that point. Any case not covered scores 0.
 */
package fentaro;

import java.util.HashMap;

public final class UmlEdgeCost implements NodeSizeFunction
{
    /**
     * Floor for the reference length in edgeCost, so short edges still tolerate a clearance of up
     * to 40.
     */
    public final double minLength = 40;
    /**
     * A clearance below this, including a port inside the cell, gets a flat 0.5 in edgeCost.
     */
    public final double minClearance = 3;

    private LayoutGraph graph;
    /**
     * Maps each edge-type label to the type value it held at construction; measure compares
     * candidate values against it.
     */
    private HashMap<Label2, Integer> edgeTypeIndex;
	/**
	 * Reads per-edge type codes from the graph value under UC_EDGE_TYPE_DPKEY; when it is null,
	 * edgeCost scores every arc 0.
	 */
	private PropertyReader edgeTypeKey;
    
    public UmlEdgeCost(LayoutGraph graph) {
        this.graph = graph;
        edgeTypeIndex = new HashMap<Label2, Integer>();
        edgeTypeKey = graph.getValue(UmlLayouter.UC_EDGE_TYPE_DPKEY);
        NodeIterator nodes = graph.nodes.nodeIterator();
        while
        (nodes.hasNext()) {
            Node2 v = nodes.current();
			Label2[] labels = graph.labelsOf(v);
			for (int j = 0; j < labels.length; j++) {
				LabelModel owner = labels[j].getOwner();
				if (owner instanceof EdgeTypeMarker) {
			        edgeTypeIndex.put(labels[j], labels[j].getValue());
				}
			}
			nodes.advance();
        }
        
    }
    
    // edge cells are rated by their clearance to the port, label cells by the edge type they stand for
    @Override
    public final double measure(Cell cell)
    {
        double cost = 0.0;
        
        if(cell.owner instanceof Arc) {
			cost += edgeCost(graph, cell);
        } else {
            // Any cell not owned by an Arc must be owned by a Label2, or the cast throws; labels
            // of other models keep cost 0.
            Label2 label = (Label2)cell.owner;
            LabelModel owner = label.getOwner();
            if(owner instanceof EdgeTypeMarker) {
                // The candidate type must be an Integer, since unboxing null throws.
                int type = (Integer) cell.value;
                // Labels added after construction are not in the index and score 0.
                if (edgeTypeIndex.get(label) == null)
                    return 0.0;
                if(type == edgeTypeIndex.get(label).intValue()) {
                    cost += 1;
                } else {
					// A non-matching type scores by group: 0.95 for 1, 8, 16 or 32, 0.9 for 2, 4,
					// 64 or 128, and 0 for any other value.
					switch ( type ) {
	                    case 1:
	                    case 8:
	                    case 16:
	                    case 32:
	    					cost += 0.95;
						break;
	                    case 2:
	                    case 4:
	                    case 64:
	                    case 128:
	    					cost += 0.9;
						break;
					}
                }    
            }
        }
        return cost;
    }
    
    /**
     * Only edges whose type code is 6 are rated; all others score 0.
     */
    private double edgeCost(LayoutGraph diagram1, Cell cell)
    {
		Edge e = diagram1.edgeOf((Arc)cell.owner);
		if (edgeTypeKey == null) return 0;
		if (edgeTypeKey.getInt(e) == 6) {
	        double clearance = 0;
			double len = totalLength(diagram1, e);
	    	// A 500-long path gives a reference length of 100, while a 150-long path is raised to
	    	// the floor of 40.
	    	len = Math.max(minLength, len * 0.2);
	        Bounds3 b = cell.getBounds();
	        Point port = diagram1.portOf(e);
	        // A port inside the cell counts as zero clearance; otherwise the clearance is the
	        // smallest distance from the port to the four sides, the same computation as
	        // distanceToRect.
	        if (b.contains(port)) {
	            clearance = 0;
	        } else {
				Point tl = b.origin();
				Point point_bl = new Point(tl.x, tl.y + b.height);
				Point point_br = new Point(point_bl.x + b.width, point_bl.y);
				Point point_tr = new Point(point_br.x, tl.y);
				
	            double min = Double.MAX_VALUE;
	            min = Math.min(min, segmentDistance(new Line3(tl, point_bl), port));
	            min = Math.min(min, segmentDistance(new Line3(point_tr, point_br), port));
	            min = Math.min(min, segmentDistance(new Line3(tl, point_tr), port));
	            min = Math.min(min, segmentDistance(new Line3(point_bl, point_br), port));	            
	            clearance = min;
	        }
	        // With len 100, clearance 150 scores 0, clearance 2 scores 0.5, and clearance 25
	        // scores 0.75; just above minClearance the score is near 1 and falls linearly to 0 at
	        // len.
	        if (clearance > len) {
	            return 0;
	        } else if(clearance < minClearance) {
				return 0.5;
	        } else {
				return 1 - (clearance / len);
			}	
		}
		return 0;
    }
    
	/**
	 * Sums the segment lengths of the edge's point path; a path without segments yields 0.
	 */
	private static double totalLength(LayoutGraph graph2, Edge e) {
	    PointPath path = graph2.pathOf(e);
	    
	    double len = 0;
	    EdgeIterator it = path.segments();
	    Line3 line;
	    while (it.hasNext()) {
	        line = it.segment();
	        len += line.length();
	        it.advance();
	    }
	    return len;
	}
	
    /**
     * Returns 0 for a point inside the bounds, else the least distance to the four sides.
     */
    private static double distanceToRect(Bounds3 b, Point p) {
        if (b.contains(p)) return 0;
		Point tl = b.origin();
	    Point point_bl = new Point(tl.x, tl.y + b.height);
		Point point_br = new Point(point_bl.x + b.width, point_bl.y);
		Point point_tr = new Point(point_br.x, tl.y);
			
        double min = Double.MAX_VALUE;
        min = Math.min(min, segmentDistance(new Line3(tl, point_bl), p));
        min = Math.min(min, segmentDistance(new Line3(point_tr, point_br), p));
        min = Math.min(min, segmentDistance(new Line3(tl, point_tr), p));
        min = Math.min(min, segmentDistance(new Line3(point_bl, point_br), p));	            
        return min;
    }

    // distance between a point and a line segment
    private static double segmentDistance(Line3 l, Point p) {
        double v_x = l.start.x;
        double w_x = l.end.x;
        double v_y = l.start.y;
        double w_y = l.end.y;
        
        double p_x = p.x;
        double p_y = p.y;
        
        // Used as a divisor only when the projection lies strictly inside; a zero-length segment
        // makes param 0, so it is never divided by.
        double l2 = (w_x - v_x)*(w_x - v_x) + (w_y - v_y)*(w_y - v_y);
        
        double l_x = w_x - v_x;    // l_x = w - v
        double l_y = w_y - v_y;    // l_y = w - v
        
        double p_x_ = p_x - v_x;    // p_x_ = p - v
        double p_y_ = p_y - v_y;    // p_y_ = p - v
        // Dot product of p - v with the segment; 0 or less means p projects at or before the
        // start, so the result is the distance to v.
        double param = p_x_ * l_x + p_y_ * l_y;
        
        double r = 0;
        
        if ( param > 0){
            p_x_ = l_x - p_x_;    // p_x_ = l_x - p_x_;
            p_y_ = l_y - p_y_;    // p_y_ = l_y - p_y_;

            // Dot product of w - p with the segment; 0 or less means p projects at or past the
            // end, giving the distance to w; otherwise r is the squared projection, subtracted
            // below to leave the perpendicular distance.
            param = p_x_ * l_x + p_y_ * l_y;
            
            if (param <= 0) r = 0;
            else r = param * param / l2;
        }
                
        // For segment (0,0)-(10,0) and p (5,3), both products are 50, r is 25, and s = 34 - 25 =
        // 9, so the result is 3; for p (12,4) the second product is -20, so the result is
        // sqrt(20).
        double s = p_x_ * p_x_ + p_y_ * p_y_ - r;
        
        // Rounding can push s slightly below zero, so it is clamped before the square root.
        if (s < 0) return 0;
        else       return Math.sqrt(s);
    
    }
    
}
