/*
 * Adds overlap costs for one pair of wrappers passed to visit through PairCallback, and writes
 * them into state held by the owning BaseSolver. A pair counts only when one side is a KIND_NODE
 * wrapper, and the kind of the other side picks the case. A free wrapper adds the overlap of its
 * bounds with the cell shape to the scorer's horizontalFit. Another node wrapper adds an overlap
 * cost on an edge joining the two graph nodes, and any other kind is read as an edge line whose
 * crossing of the cell adds a score to verticalFit. Values here are only ever added, never
 * cleared.
 */
package fentaro;

final class PairCostFunction implements PairCallback {

   /**
    * Solver whose graph, nodeOf map, costs, filter, state and scorer every visit reads or updates.
    */
   final BaseSolver owner;

   
   PairCostFunction(BaseSolver owner) {
      this.owner = owner;
   }
   
   
   @Override
   public final void visit(Object o1, Object o2) {
      Wrapper w1 = (Wrapper)o1;
      Wrapper w2 = (Wrapper)o2;

      // When both wrappers are KIND_NODE, w1 becomes the mover; when neither is, mover stays null
      // and the pair adds nothing.
      Wrapper mover = null;
      Wrapper mobile = null;
      if (w1.kind == Wrapper.KIND_NODE) {
         mover = w1;
         mobile = w2;
      } 
      else if (w2.kind == Wrapper.KIND_NODE) {
         mover = w2;
         mobile = w1; 
      }

      if (mover != null) {
         Cell cell = mover.node;

            //--- the node wrapper is paired with a free wrapper
            if (mobile.kind == Wrapper.KIND_FREE) {
               Object other = mobile.value;
               // A node wrapper whose value equals the free wrapper's value is skipped, so a cell
               // is never scored against its own label.
               if (mover.value != null && mover.value != other) {

                  //--- add up placement cost 
                  Node2 n = (Node2)other;         
                  // The bounds come from the free wrapper's parent shape, not from its value.
                  Bounds3 labelBounds = mobile.getBounds();
                  // Each branch checks state 4 before writing any cost, so a visit made in that
                  // state changes no score.
                  if (owner.state == 4) return;

                  // Nodes in the owner's filter are left out of the horizontal score.
                  if (owner.filter != null && owner.filter.contains(n)) return;

                  if (LabelShape.intersectsBounds(cell.shape, labelBounds, 0.001)) {
                     LayoutScorer scorer = (LayoutScorer)owner.scorer;                        
                     // The cell must have an entry in scorer.indices; a missing entry makes
                     // intValue throw instead of being skipped.
                     int i = ((Integer)scorer.indices.get(cell)).intValue();
                     double olap  = OverlapMath.overlapRatio(cell.shape, new LabelShape(labelBounds));
                     // Overlaps from several free wrappers add up in the same slot for this cell.
                     scorer.horizontalFit[i] = scorer.horizontalFit[i] + olap;
                  }
               }
            }
            else {
               if (mobile.kind == Wrapper.KIND_NODE) {
                  Cell other = mobile.node;
                  Node2 n1 = (Node2)owner.nodeOf.get(cell);                      
                  Node2 n2 = (Node2)owner.nodeOf.get(other);
                  // The edge is got from graph.connect before the state check, so it is requested
                  // even when the visit then returns without a cost.
                  Edge edge = owner.graph.connect(n1, n2);
                  if (owner.state == 4) return;

                  //--- both wrappers hold nodes:
                  //--- add up a cost on the edge between the two nodes
                  double checkdistance  = OverlapMath.overlapRatio(cell.shape, other.shape);
                  // The cost grows with how much the two cell shapes overlap, as computed by
                  // OverlapMath.overlapRatio.
                  owner.costs.addCost(edge, checkdistance);
               }
               else {
                  //--- assign to edge line
                  Edge e = (Edge)mobile.value;
                  // In this branch the wrapper's value is the edge and its parent is the edge's
                  // line, so both casts depend on how the wrapper was built.
                  Line3 line = (Line3)mobile.parent;
                  if (owner.state == 4) return;

                  if (LabelShape.intersectsLine(cell.shape,     
                                                line, 
                                                0.001)) {

                          LayoutScorer scorer = (LayoutScorer)owner.scorer;                        
                          int i = ((Integer)scorer.indices.get(cell)).intValue();

                          // x stays 0 when the axis-aligned rectangle does not meet the line, and
                          // then verticalFit gets nothing added.
                          double x   = 0.0;
                          if (OverlapMath.isAxisAligned(cell.shape)) {
                             
                             //--- the shape is an axis-aligned rectangle
                             Bounds3 rect = OverlapMath.toAxisRect(cell.shape);
                             // Corners ll, ul, ur and lr are built from rect's origin as the
                             // lower-left point, with y growing upward.
                             if (line.intersectsRect(rect)) {
                                
                                //--- Compute the center and the corners of the rectangle
                                Point origin = new Point(rect.originX + rect.width * 0.5, rect.originY + rect.height * 0.5); 
                                Line3 cuttingLine = new Line3(origin, rect.origin()); 
                                Vector2D ctrLine = cuttingLine.getReversedLine();
                                // maxL is the length from the center to a corner, which is half
                                // the diagonal and the largest possible distance from the center
                                // inside the rectangle.
                                double maxL = ctrLine.length();

                                double diag = Math.sqrt(rect.width * rect.width + rect.height * rect.height);
                                Size box = rect;
                                Point ll = rect.origin();
                                Point ul = new Point(ll.x, ll.y + box.height);
                                Point ur = new Point(ul.x + box.width, ul.y);
                                Point lr = new Point(ur.x, ll.y);

                                //--- Find intersections with the Bounds3 sides
                                LinkedNodeList intersections = new LinkedNodeList();
                                Point p;
                                // All four sides are tested, and corners lying on the line are
                                // added after, so a line through a corner can add the same point
                                // more than once.
                                if ((p = Line3.intersection(new Line3(ll, ul), line)) != null) {
                                   intersections.add(p);
                                }
                                if ((p = Line3.intersection(new Line3(lr, ur), line)) != null) {
                                   intersections.add(p);
                                }
                                if ((p = Line3.intersection(new Line3(ll, lr), line)) != null) {
                                   intersections.add(p);
                                }
                                if ((p = Line3.intersection(new Line3(ul, ur), line)) != null) {
                                   intersections.add(p);
                                }

                                //--- Find Bounds3 corners which are on the line
                                if (line.nearPoint(ll)) {
                                   intersections.add(ll);
                                }
                                if (line.nearPoint(lr)) {
                                   intersections.add(lr);
                                }
                                if (line.nearPoint(ul)) {
                                   intersections.add(ul);
                                }
                                if (line.nearPoint(ur)) {
                                   intersections.add(ur);
                                }                                    
                                
                                // intervals stays null when no point was found, and then the whole
                                // line serves as the proxy.
                                Point[] intervals = null;
                                if (!intersections.isEmpty()) {
                                   int i0 = 0;
                                   intervals = new Point[intersections.size()];
                                   ListCursor ic = intersections.cursor();
                                   while (ic.hasCurrent()) {
                                      intervals[i0++] = (Point)ic.current();
                                      ic.advance();
                                   }
                                }

                                //--- Reconstruct the proxy label line from the intervals
                                Line3 proxy = intervals == null ? line :
                                                              intervals.length == 1 ? new Line3(rect.contains(line.start) ? line.start : line.end, intervals[0]) :
                                                                                      new Line3(intervals[0], intervals[1]);
                                 
                                //--- Compute norm
                                Vector2D labelCenterLine = proxy.getReversedLine();
                                // A single crossing means one end of the line lies inside, so the
                                // proxy runs from that end to the crossing; with two or more, only
                                // the first two points are used.
                                double shaftLength    = labelCenterLine.length();
                                // norm is the share of the diagonal covered by the line inside the
                                // cell.
                                double norm           = shaftLength / diag;  
                              
                                //--- Inner fit weighs the distance of the proxy line to the center
                                double minR  = GeometryDistance.edgeToPointDistance(proxy, origin);
                                // innerFit is 3 when the proxy passes through the center and falls
                                // toward 0 as it nears a corner, so centering weighs three times
                                // as much as length.
                                double innerFit = (1.0 - minR / maxL) * 3.0;

                                // Example: a 4 by 3 rectangle has diag 5 and maxL 2.5; a
                                // horizontal line through the center gives a proxy of length 4,
                                // norm 0.8, minR 0, innerFit 3 and x (0.8 + 3) / 4 = 0.95.
                                x   = (norm + innerFit) / 4.0;
                             }
                          }
                          else {
                             // This branch handles rotated or other shapes by walking the corners
                             // from LabelShape.corners, using the same scoring as the rectangle
                             // case.
                             if (LabelShape.intersectsLine(cell.shape,     
                                                           line, 
                                                           0.001)) {

                             //--- compute norm now
                             Point origin = cell.shape.center(); 
                             Line3 cuttingLine = new Line3(origin, cell.shape.origin()); 
                             Vector2D ctrLine = cuttingLine.getReversedLine();
                             double maxL = ctrLine.length();

                             // diag and maxL use the shape's width and height, so the norm stays
                             // on the same scale as in the rectangle case.
                             double diag = Math.sqrt(cell.shape.width * cell.shape.width + cell.shape.height * cell.shape.height);
                             Point[] corners = LabelShape.corners(cell.shape);

                             //--- Find intersections with the outline path
                             LinkedNodeList intersections = new LinkedNodeList();
                             Point p;
                             Line3 tmp;
                             // Each side runs from corner i0 to the next one, wrapping from the
                             // last corner back to the first.
                             for (int i0 = 0; i0 < 4; i0++) {
                                tmp = new Line3(corners[i0], corners[(i0 + 1) % 4]);
                                if ((p = Line3.intersection(tmp, line)) != null) {
                                   intersections.add(p);
                                }
                                else
                                if (line.nearPoint(corners[i0])) {
                                   // A corner is added only when the side starting at that corner
                                   // has no crossing, which avoids counting the same crossing
                                   // twice.
                                   intersections.add(corners[i0]);
                                }
                             }


                             // When exactly one point is found, containsPoint with tolerance 0.001
                             // picks the line end that lies inside the shape.
                             Point[] intervals = null;
                             if (!intersections.isEmpty()) {
                                int i0 = 0;
                                intervals = new Point[intersections.size()];
                                ListCursor ic = intersections.cursor();
                                while (ic.hasCurrent()) {
                                   intervals[i0++] = (Point)ic.current();
                                   ic.advance();
                                }
                             }

                             //--- Reconstruct the proxy label line from the intervals
                             Line3 proxy = intervals == null ? line :
                                                           intervals.length == 1 ? new Line3(LabelShape.containsPoint(cell.shape, line.start, 0.001) ? line.start : line.end, intervals[0]) :
                                                                                   new Line3(intervals[0], intervals[1]);
                            
                             //--- Compute norm
                             Vector2D labelCenterLine = proxy.getReversedLine();
                             double shaftLength    = labelCenterLine.length();
                             double norm           = shaftLength / diag;  
                           
                             //--- Inner fit weighs the distance of the proxy line to the center
                             double minR  = GeometryDistance.edgeToPointDistance(proxy, origin);
                             double innerFit = (1.0 - minR / maxL) * 3.0;

                             // Same weighting as the rectangle case: (norm + 3 times centering) /
                             // 4.
                             x   = (norm + innerFit) / 4.0;
                             }
                          }

                          // When the cell's arc maps through the edge's LayoutGraph to this same
                          // edge, the line is the cell's own edge, and its score is halved.
                          if (cell.arc != null && cell.arc instanceof Arc) {
                             Arc arc = cell.arc;
                             if (e.graph != null && e.graph instanceof LayoutGraph) {
                                LayoutGraph lg = (LayoutGraph) e.graph;
                                Edge a = lg.edgeOf(arc);
                                if (e.equals(a)) {                                   
                                   x /= 2.0;
                                }
                             }
                          }
                          // Scores from all edge lines crossing this cell add up in one slot,
                          // indexed like horizontalFit.
                          scorer.verticalFit[i] = scorer.verticalFit[i] + x;

                  }
               }
            }
         }
   }
   
}
