/*
 * Routes the graph's self-loop edges around their node. The constructor collects the loops.
 * assignLanes files each loop under its source node's NodeLanes and puts its movable ends into
 * lanes chosen by the turn between its start and end sides. buildPaths then visits every node that
 * has a NodeLanes, resets its lanes and appends each loop's end stubs and corner bends in
 * SlotOrder order. resolveStart and resolveEnd fall back to the other end's constraint. applyAll
 * hides the loops, and refreshAll unhides them and clears their bends, since buildPaths only
 * appends.
 */
package fentaro;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

final class SpacingRouter {
   LayoutGraph graph;
   EdgeList edges;
   Map nodeCache;
   LayeredEdgeRouter geometry;
   double spacing = 20.;
   double offset;

   //comparator on edge by travel direction
   private Comparator ordering = new SlotOrder(this);
   //unit step for each side index

   private static final double[] DIR_X = { 0., 1., 0., -1. };
   /**
    * Together with DIR_X: side 0 steps toward negative y, side 2 toward positive y, side 1 toward
    * positive x and side 3 toward negative x.
    */
   private static final double[] DIR_Y = { -1., 0., 1., 0. };

   /**
    * Only edges for which isLoop holds are kept; every later pass walks this list.
    */
   public SpacingRouter(LayoutGraph g, LayeredEdgeRouter r) {
      geometry = r;
      graph = g;
      edges = new EdgeList();
      nodeCache = new HashMap();
      EdgeCursor c = g.edges.cursor();
      while (c.hasCurrent()) {
         if (c.current().isLoop()) {
            edges.addEdge(c.current());
         }
         c.advance();
      }
   }

   private void setSpacing(double d) {
      spacing = d;
   }

   private boolean hasEdges() {
      if (edges.size() > 0) {
         return true;
      }
      return false;
   }

   public final void applyAll() {
      ListNode2 n = edges.head;
      while (n != null) {
         graph.hideEdge((Edge)n.value);
         n = n.next;
      }
   }

   /**
    * Emptying the bend lists here matters because buildPaths adds bends without clearing them.
    */
   public final void refreshAll() {
      ListNode2 n = edges.head;
      while (n != null) {
         graph.unhideEdge((Edge)n.value);
         graph.bendsOf(n.value).clear();
         n = n.next;
      }
   }

   private void release() {
      graph = null;
      edges = null;
      nodeCache = null;
      geometry = null;
   }

   public final NodeLanes getOrCreateNode(Node2 node) {
      NodeLanes lb;
      // One NodeLanes per node, created on first use. hasNode is true from then on, and
      // buildPaths visits only such nodes.
      if ((lb = (NodeLanes) nodeCache.get(node)) == null) {
         lb = new NodeLanes(graph.getNodeLayout((Object) node));
         nodeCache.put(node, lb);
      }
      return lb;
   }

   public final boolean hasNode(Node2 node) {
      return nodeCache.containsKey(node);
   }

   public final void assignLanes() {
      ListNode2 n = edges.head;
      while (n != null) {
         Edge e = (Edge) n.value;
         NodeLanes lb;
         (lb = getOrCreateNode(e.source)).edges.add(e);
         final Constraint src = resolveStart(e);
         Constraint tgt = resolveEnd(e);

         final boolean srcRel = !src.fixed;
         final boolean tgtRel = !tgt.fixed;
         final int sa = LayeredEdgeRouter.portToSide(src.side, 2);
         final int ta = LayeredEdgeRouter.portToSide(tgt.side, 0);
         // Start side 1 and end side 0 give (4 + 0 - 1) & 3 = 3. Since the value is always 0 to 3,
         // the outer switch takes every edge.
         final int di = 4 + ta - sa & 3;
         switch (di) {
            case 2:
            case 3:
            case 1:
            case 0:
               // Fixed ends join no lane. A movable start joins sideLane for turn 3, pairLane for
               // turns 1 and 2, and oppositeLane for turn 0. A movable end swaps sideLane and
               // pairLane.
               if (srcRel || tgtRel) {
                  if (srcRel) {
                     switch (di) {
                        case 3:{
                           lb.sideLane(sa).lanes.add(e);
                           break;
                        }
                        case 2:
                        case 1:{
                           lb.pairLane(sa).lanes.add(e);
                           break;
                        }
                        case 0:{
                           lb.oppositeLane(sa).lanes.add(e);
                           break;
                        }
                     }
                  }
                  if (tgtRel) {
                     switch (di) {
                        case 3: {
                           lb.pairLane(ta).lanes.add(e);
                           break;
                        }
                        case 2:
                        case 1:{
                           lb.sideLane(ta).lanes.add(e);
                           break;
                        }
                        case 0:{
                           lb.oppositeLane(ta).lanes.add(e);
                           break;
                        }
                     }
                  }
               }
               break;
         }
         // Re-sorted after every addition, so the list is in SlotOrder order whenever buildPaths
         // reads it.
         lb.edges.sort(ordering);
         n = n.next;
      }
   }

   /**
    * Calls spread, and for turn 2 also laneOffset of the next side, on the lanes buildPaths uses
    * for each loop of the node. The results are discarded, and the NodeLanes is created if absent.
    */
   private void clearLanes(Node2 node) {
      NodeLanes lb;
      ListNode2 t = (lb = getOrCreateNode(node)).edges.head;
      while (t != null) {
         final Edge e = (Edge)t.value;
         final Constraint src = resolveStart(e);
         final Constraint tgt = resolveEnd(e);
         final int sti = LayeredEdgeRouter.portToSide(src.side, 2);
         final int eti = LayeredEdgeRouter.portToSide(tgt.side, 0);
         switch (4 + eti - sti & 3) {
            case 3:{
               lb.sideLane(sti).spread();
               lb.pairLane(eti).spread();
               break;
            }
            case 2:{
               lb.pairLane(sti).spread();
               lb.laneOffset(sti + 1 & 3);
               lb.sideLane(eti).spread();
               break;
            }
            case 1:{
               lb.pairLane(sti).spread();
               lb.sideLane(eti).spread();
               break;
            }
            case 0:{
               lb.oppositeLane(sti).spread();
               break;
            }
         }
         t = t.next;
      }
   }

   public final void buildPaths() {
      NodeCursor nc;
      nc = graph.nodes.cursor();
      while (nc.hasCurrent()) {
         Node2 node = nc.current();
         if (hasNode(node)) {
            NodeLanes lb;
            (lb = getOrCreateNode(node)).setKey(graph.getNodeLayout((Object) node));
            Lane2[] lanes = lb.lanes;
            // Every NodeLanes must hold at least 12 lanes. Each lane's bounds are reset from its
            // lower and upper values before any point is taken.
            for (int i = 11; i >= 0; --i) {
               Lane2 lane = lanes[i];
               lane.setLowerBound(lane.lower);
               lane.setUpperBound(lane.upper);
            }
            LinkedNodeList m = new LinkedNodeList();
            ListNode2 n = lb.edges.head;
            while (n != null) {
               final Edge e = (Edge) n.value;
               // m holds one loop's corner points and is reused, so it is cleared for each edge.
               m.clear();
               Constraint src = resolveStart(e);
               Constraint tgt = resolveEnd(e);
               int sti = LayeredEdgeRouter.portToSide(src.side, 2);
               int eti = LayeredEdgeRouter.portToSide(tgt.side, 0);
               Point ls = null, le = null, es = null, ee = null;
               switch (4 + eti - sti&3) {
                  case 0:{
                     double len;
                     Lane2 ln;
                     // A movable end takes the lane's next point and writes it back as the edge's
                     // absolute end point. A fixed end keeps its point but takes one coordinate
                     // from the opposite lane: the width for odd sides, the height for even ones.
                     // The same rule holds in every case.
                     if (!src.fixed) {
                        ls = (ln = lb.oppositeLane(sti)).pointAt(ln.nextIndex());
                        graph.setSourcePointAbs(e, ls);
                     } else {
                        ls = graph.sourcePointAbs(e);
                        ls = ((sti & 1) == 1) ? new Point(lb.oppositeLane(sti).width, ls.y)
                           : new Point(ls.x, lb.oppositeLane(sti).height);
                     }
                     if (!tgt.fixed) {
                        le = (ln = lb.oppositeLane(eti)).pointAt(ln.nextIndex());
                        graph.setTargetPointAbs(e, le);
                     } else {
                        le = graph.targetPointAbs(e);
                        le = ((eti & 1) == 1) ? new Point(lb.oppositeLane(eti).width, le.y)
                           : new Point(le.x, lb.oppositeLane(eti).height);
                     }
                     // Turn 0 uses a single stub length, the spread of the start side's opposite
                     // lane, for both ends and stores it in spreadWidth; no corner goes between es
                     // and ee.
                     ln = lb.oppositeLane(sti);
                     len = ln.spread();
                     ln.spreadWidth = len;
                     // Stubs step outward by len along the side's direction, so side 1 with len 15
                     // moves x by +15.
                     es = new Point(ls.x + DIR_X[sti] * len, ls.y + DIR_Y[sti] * len);
                     ee = new Point(le.x + DIR_X[eti] * len, le.y + DIR_Y[eti] * len);
                     break;
                  }
                  case 1:{
                     double len;
                     Lane2 ln;
                     if (!src.fixed) {
                        ls = (ln = lb.pairLane(sti)).pointAt(ln.nextIndex());
                        graph.setSourcePointAbs(e, ls);
                     } else {
                        ls = graph.sourcePointAbs(e);
                        ls = ((sti & 1) == 1) ? new Point(lb.oppositeLane(sti).width, ls.y)
                           : new Point(ls.x, lb.oppositeLane(sti).height);
                     }
                     if (!tgt.fixed) {
                        le = (ln = lb.sideLane(eti)).pointAt(ln.nextIndex());
                        graph.setTargetPointAbs(e, le);
                     } else {
                        le = graph.targetPointAbs(e);
                        le = ((eti & 1) == 1) ? new Point(lb.oppositeLane(eti).width, le.y)
                           : new Point(le.x, lb.oppositeLane(eti).height);
                     }
                     len = lb.pairLane(sti).spread();
                     es = new Point(ls.x + DIR_X[sti] * len, ls.y + DIR_Y[sti] * len);
                     len = lb.sideLane(eti).spread();
                     ee = new Point(le.x + DIR_X[eti] * len, le.y + DIR_Y[eti] * len);
                     // One corner joins the stubs: an even start side keeps es.y and takes ee.x,
                     // and an odd one keeps es.x and takes ee.y.
                     if ((sti & 1) == 0) {
                        m.add(new Point(ee.x, es.y));
                     } else {
                        m.add(new Point(es.x, ee.y));
                     }
                     break;
                  }
                  case 2:{
                     double len;
                     Lane2 ln;
                     if (!src.fixed) {
                        ls = (ln = lb.pairLane(sti)).pointAt(ln.nextIndex());
                        graph.setSourcePointAbs(e, ls);
                     } else {
                        ls = graph.sourcePointAbs(e);
                        ls = ((sti & 1) == 1) ? new Point(lb.oppositeLane(sti).width, ls.y)
                           : new Point(ls.x, lb.oppositeLane(sti).height);
                     }
                     if (!tgt.fixed) {
                        le = (ln = lb.sideLane(eti)).pointAt(ln.nextIndex());
                        graph.setTargetPointAbs(e, le);
                     } else {
                        le = graph.targetPointAbs(e);
                        le = ((eti & 1) == 1) ? new Point(lb.oppositeLane(eti).width, le.y)
                           : new Point(le.x, lb.oppositeLane(eti).height);
                     }
                     // Turn 2 passes the next side, so start 0 and end 2 pass side 1. That lane's
                     // offset becomes a line, via topEdge for even sides and leftEdge for odd
                     // ones, which carries two corners aligned with the stubs.
                     int eit = sti + 1 & 3;
                     len = lb.pairLane(sti).spread();
                     es = new Point(ls.x + DIR_X[sti] * len, ls.y + DIR_Y[sti] * len);
                     len = lb.sideLane(eti).spread();
                     ee = new Point(le.x + DIR_X[eti] * len, le.y + DIR_Y[eti] * len);
                     ln = lb.sideLane(eit);
                     len = lb.laneOffset(eit);
                     if ((eit & 1) == 0) {
                        len = ln.topEdge(len);
                        m.add(new Point(es.x, len));
                        m.add(new Point(ee.x, len));
                     } else {
                        len = ln.leftEdge(len);
                        m.add(new Point(len, es.y));
                        m.add(new Point(len, ee.y));
                     }
                     break;
                  }
                  case 3:{
                     double len;
                     Lane2 ln;
                     if (!src.fixed) {
                        ls = (ln = lb.sideLane(sti)).pointAt(ln.nextIndex());
                        graph.setSourcePointAbs(e, ls);
                     } else {
                        ls = graph.sourcePointAbs(e);
                        ls = ((sti & 1) == 1) ? new Point(lb.oppositeLane(sti).width, ls.y)
                           : new Point(ls.x, lb.oppositeLane(sti).height);
                     }
                     if (!tgt.fixed) {
                        le = (ln = lb.pairLane(eti)).pointAt(ln.nextIndex());
                        graph.setTargetPointAbs(e, le);
                     } else {
                        le = graph.targetPointAbs(e);
                        le = ((eti & 1) == 1) ? new Point(lb.oppositeLane(eti).width, le.y)
                           : new Point(le.x, lb.oppositeLane(eti).height);
                     }
                     len = lb.sideLane(sti).spread();
                     es = new Point(ls.x + DIR_X[sti] * len, ls.y + DIR_Y[sti] * len);
                     len = lb.pairLane(eti).spread();
                     ee = new Point(le.x + DIR_X[eti] * len, le.y + DIR_Y[eti] * len);
                     if ((sti & 1) == 0) {
                        m.add(new Point(ee.x, es.y));
                     } else {
                        m.add(new Point(es.x, ee.y));
                     }
                     break;
                  }
               }
               // The stubs frame the corners, and every point is appended to the edge's existing
               // bends.
               m.addFirst(es);
               m.addLast(ee);
               Object p;
               BendList b = graph.bendsOf(p = e);
               ListNode2 s = m.head;
               while (s != null) {
                  b.addPoint(((Point)s.value).x, ((Point)s.value).y);
                  s = s.next;
               }
               n = n.next;
            }
         }
         nc.advance();
      }
   }

   /**
    * Returns the source Constraint when it is present and defined. Otherwise it maps the target
    * Constraint's direction to a fixed code, or gives code 1 when that is missing too. A defined
    * target that matches none of the four checks falls through to return src0 as found.
    */
   final Constraint resolveStart(Edge e) {
      PropertyReader src;
      Constraint src0 = null;
      if ((src = graph.getProperty(PortKeysHolder.SOURCE_KEY)) != null) {
         src0 = (Constraint) src.getValue(e);
      }
      if (src0 == null || src0.isUndefined()) {
         if ((src = graph.getProperty(PortKeysHolder.TARGET_KEY)) == null) {
            return Constraint.of((byte) 1);
         }
         Constraint src1 = (Constraint) src.getValue(e);
         if (src1 == null || src1.isUndefined()) {
            return Constraint.of((byte) 1);
         } else if (src1.isNorth()) {
            return Constraint.of((byte) 8);
         } else if (src1.isWest()) {
            return Constraint.of((byte) 1);
         } else if (src1.isSouth()) {
            return Constraint.of((byte) 4);
         } else if (src1.isEast()) {
            return Constraint.of((byte) 2);
         }
      }
      return src0;
   }

   /**
    * Mirrors resolveStart with the keys swapped, using the same direction codes; the default here
    * is code 8.
    */
   final Constraint resolveEnd(Edge e) {
      PropertyReader ta;
      Constraint ta0 = null;
      if ((ta = graph.getProperty(PortKeysHolder.TARGET_KEY)) != null) {
         ta0 = (Constraint) ta.getValue(e);
      }
      if (ta0 == null || ta0.isUndefined()) {
         if ((ta = graph.getProperty(PortKeysHolder.SOURCE_KEY)) == null) {
            return Constraint.of((byte) 8);
         }
         Constraint ta1 = (Constraint) ta.getValue(e);
         if (ta1 == null || ta1.isUndefined()) {
            return Constraint.of((byte) 8);
         } else if (ta1.isNorth()) {
            return Constraint.of((byte) 8);
         } else if (ta1.isWest()) {
            return Constraint.of((byte) 1);
         } else if (ta1.isSouth()) {
            return Constraint.of((byte) 4);
         } else if (ta1.isEast()) {
            return Constraint.of((byte) 2);
         }
      }
      return ta0;
   }

   private void setOffset(double d) {
      offset = d;
   }
}
