/*
 * Computes x-coordinates through an auxiliary graph whose node values d are positions scaled by
 * UNIT. The nodes of each layer are chained in order with minimum separations, and each following
 * layer is shifted so that one connecting edge runs straight. Every edge whose ends are distinct
 * auxiliary nodes gets a via node tied to both ends, weighted by its cost. A min-cost solver then
 * adjusts d, which is scaled back into node positions. Temporary edges that linked layers without
 * out-edges are removed at the end.
 */
package fentaro;

/**
 * Places the nodes of each layer horizontally by solving a constraint
 * graph built from the layers and the edges between them.
 */
public final class FixedCostLayout extends AbstractNodePlacer {

   private long limit = Long.MAX_VALUE;
   /**
    * Base cost of an unflagged edge whose ends are both simple nodes; getLayerSpacing returns this
    * value.
    */
   private int fixedCost = 32000;
   /**
    * Base cost of the other edges; four times this is added to a middle edge.
    */
   private int penalty = 40;
   /**
    * Coordinates are multiplied by UNIT into ints and divided back by it when positions are set.
    */
   private static final int UNIT = 2520;
   /**
    * When true, chains of simple nodes share one auxiliary node, the layer shift is skipped and
    * the limited solver runs without capacities.
    */
   private boolean simple = false;

   private int getLayerSpacing() {
      return fixedCost;
   }

   private void setFixedCost(int c) {
      fixedCost = c;
   }

   private long getLimit() {
      return limit;
   }

   private void setLimit(long limit) {
      this.limit = limit;
   }

   /**
    * Assigns x-coordinates to the nodes of the given layers.
    */
   @Override
   protected final void arrange(NodeList[] layers, PropertyReader port) {
      placeGroups(graph, layers);
      int[] order = new int[graph.nodes.count];
      int i = 0, j;

      //precompute order of each node in layer
      for (; i < layers.length; ++i) {
         j = 0;
         NodeCursor c = layers[i].cursor();
         while (c.hasCurrent()) {
            order[c.current().index()] = j++;
            c.advance();
         }
      }

      //pick an edge leaving each layer, adding a temporary one where none exists
      EdgeList tmp = new EdgeList();
      // Needs at least one layer, since the array length is layers.length - 1. The loop keeps
      // overwriting ce[i], so it ends as the first out-edge of the last node in the layer that has
      // any.
      Edge[] ce = new Edge[layers.length - 1];
      for (i = 0; i < layers.length - 1; ++i) {
         NodeCursor c = layers[i].cursor();
         while (c.hasCurrent()) {
            if (c.current().outDegree > 0) {
               ce[i] = c.current().firstOut;
            }
            c.advance();
         }
         if (ce[i] == null) {
            ce[i] = graph.createEdge(layers[i].first(),
                                     layers[i + 1].first());
            tmp.add(ce[i]);
         }
      }

      // Per-edge flags built from an all-false array and handed to Assigner.assign; every later
      // getBool read sees what that call left.
      PropertyStore fxd =
         Containers.flagsFromBooleans(new boolean[graph.edges.count]);
      Assigner.assign(layers, fxd, graph, order);

      Graph hpg = new Graph();
      PropertyStore weight = hpg.createPropertyStore();
      PropertyStore dist = hpg.createPropertyStore();
      PropertyStore capacity = hpg.createPropertyStore();
      NodeMap d = hpg.newNodeMap();
      // sm maps an edge index to its via node and nm maps a node index to its auxiliary node; in
      // simple mode several nodes can share one nm entry.
      Node2[] sm = new Node2[graph.edges.count];
      Node2[] nm = new Node2[graph.nodes.count];
      Node2 first, last;
      NodeCursor m;
      Node2 c;
      int x0;
      Edge n;
      int tmp0;

      //chain the nodes of each layer with their minimum separation
      for (i = 0; i < layers.length; ++i) {
         last = null;
         first = null;
         x0 = 0;
         m = layers[i].cursor();
         while (m.hasCurrent()) {
            c = m.current();
            int index = c.index();
            // isSimpleNode(c) is tested first, so firstIn and firstOut exist before they are
            // dereferenced. A merged node reuses its predecessor's auxiliary node, which an
            // earlier layer created.
            if (simple && isSimpleNode(graph, c) &&
                isSimpleNode(graph, c.firstIn.source) &&
                isSimpleNode(graph, c.firstOut.target)
                && !fxd.getBool(c.firstIn)) {
               nm[index] = nm[c.firstIn.source.index()];
            } else {
               nm[index] = hpg.createNode();
            }

            if (first != null) {
               Edge cur = hpg.createEdge(first, nm[index]);
               capacity.put(cur, true);
               weight.put(cur, 0);
               // getPosition of the previous node plus half of both widths, in UNITs: 10 with
               // widths 20 and 30 gives (10 + 25) * 2520 = 88200. x0 sums these, so the seed d
               // packs the layer from 0.
               int lx0 = (int) (UNIT * (getPosition(last) + (graph.nodeWidth(last) +
                                                             graph.nodeWidth(c)) *
                                        .5));
               dist.put(cur, lx0);
               x0 += lx0;
            }
            d.set(nm[index], x0);
            first = nm[index];
            last = c;
            m.advance();
         }
      }

      double d0, d1;
      //shift each following layer by the offset of its connecting edge
      if (!simple) {
         for (i = 0; i < layers.length - 1; ++i) {
            n = ce[i];
            d0 = graph.sourcePoint(n).x;
            d1 = graph.targetPoint(n).x;
            // After the shift, d(target) + UNIT * target x equals d(source) + UNIT * source x.
            // Layers are shifted in order, so layer i is already placed when layer i + 1 is
            // computed.
            tmp0 = d.getInt(nm[n.source.index()]) -
                   d.getInt(nm[n.target.index()]) +
                   (int)(UNIT * (d0 - d1));

            NodeCursor mc = layers[i + 1].cursor();
            while (mc.hasCurrent()) {
               addOffset(nm[mc.current().index()], d, tmp0);
               mc.advance();
            }
         }
      }

      //cost of each edge whose end nodes are separate constraint nodes
      int[] costs = new int[graph.edges.count];
      int halfW;
      int k;
      boolean simple1, simple2;
      m = graph.nodes.cursor();
      while (m.hasCurrent()) {
         // k runs upward from -outDegree/2, so with 3 edges it takes -1, 0, 1 and the second edge
         // is the middle one.
         halfW = (m.current().outDegree & 1) == 1 ? 1 : 0;
         k = -m.current().outDegree / 2;
         n = m
            .current().firstOut;

         while (n != null) {
            // Edges whose ends share an auxiliary node keep cost 0 and get no via node.
            if (nm[n.source.index()] != nm[n.target.
               index()]) {
               tmp0 = penalty;
               if (!fxd.getBool(n)) {
                  simple1 = isSimpleNode(graph, n.source);
                  simple2 = isSimpleNode(graph, n.target);
                  if (simple1 && simple2) {
                     tmp0 = fixedCost;
                  }
               }
               //the middle edge of an odd number of edges costs more
               if (halfW == 1 && k == 0) {
                  tmp0 += penalty * 4;
               }
               costs[n.index()] = tmp0;
            }
            n = n.nextOut;
            ++k;
         }
         m.advance();
      }

      m = graph.nodes.cursor();
      while (m.hasCurrent()) {
         // Only odd in-degrees add, and the addition stacks with the outgoing one.
         halfW = (m.current().inDegree & 1) == 1 ? 1 : 0;
         if (halfW == 1) {
            k = -m.current().inDegree / 2;
            n = m
               .current().firstIn;
            while (n != null) {
               if (nm[n.source.index()] != nm[n.target.
                  index()]) {
                  if (k == 0) {
                     costs[n.index()] += penalty * 4;
                  }
               }
               n = n.nextIn;
               ++k;
            }
         }
         m.advance();
      }

      //discount edges between highly connected nodes, and halve fixed ones
      EdgeCursor ec = graph.edges.cursor();
      while (ec.hasCurrent()) {
         n = ec.current();
         k = n.index();
         // The compound assignment truncates to int. Every edge has source out-degree and target
         // in-degree of at least 1, so the factor lies between 0.2 and 1. Cost 40 with degrees 3
         // and 2 gives 40 * 0.7 = 28, and a flagged edge halves that to 14.
         costs[k] *= (1. - .1 *
                      Math.min(8,n.source.outDegree + n
                         .target.
                         inDegree - 2));
         if (fxd.getBool(n)) {
            costs[k] *= .5;
         }
         ec.advance();
      }

      //add a constraint node per costed edge, linked to both end nodes
      Edge f, t;
      m = graph.nodes.cursor();
      while (m.hasCurrent()) {
         for (n = m.current().firstOut; n != null; n = n.nextOut) {
            k = n.index();
            if (costs[k] > 0) {
               first = nm[n.source.index()];
               last = nm[n.target.index()];
               Node2 via = hpg.createNode();
               sm[k] = via;
               f = hpg
                  .createEdge(via, first);
               t = hpg
                  .createEdge(via, last);
               weight.put(f, costs[k]);
               weight.put(t, costs[k]);
               d0 = UNIT * graph.sourcePoint(n).x;
               d1 = UNIT * graph.targetPoint(n).x;

               // The via node takes the largest value with d(first) - via >= dist(f) and d(last) -
               // via >= dist(t). With scaled port x 5040 and 2520, tmp0 = 2520; then d(first)
               // 10000 and d(last) 11000 give via = min(10000, 8480) = 8480.
               if (d0 > d1) {
                  tmp0 = (int) Math.rint(d0 - d1);
                  dist.put(f, 0);
                  dist.put(t, tmp0);
                  d.set(via, Math.min(d.getInt(first),
                                           d.getInt(last) -
                                           tmp0));
               } else {
                  tmp0 = (int) Math
                     .rint(d1 - d0);
                  dist.put(f, tmp0);
                  dist.put(t, 0);
                  d.set(via, Math.min(d.getInt(first) -
                                           tmp0,
                                           d.getInt(last)));
               }
               // Marks the via edge that is tight at the seed. In the example f has slack 1520, so
               // t, with 11000 - 8480 = 2520 = dist(t), is marked.
               if ((d.getInt(first) - d.getInt(via)) ==
                   dist.getInt(f)) {
                  capacity.put(f, true);
               } else {
                  capacity.put(t, true);
               }
            }
         }
         m.advance();
      }

      // Without simple merging no two nodes share an auxiliary node and every cost stays positive,
      // so each ce[i] has a via node here.
      if (!simple) {
         for (i = 0; i < layers.length - 1; ++i) {
            EdgeCursor cn = sm[ce[i].index()].edgeCursor();
            while (cn.hasCurrent()) {
               capacity.put(cn.current(), true);
               cn.advance();
            }
         }
      }

      //assign x-coordinates to nodes in graph.
      if (simple) {
         // d is read back after this call to set the node positions.
         MinCostSolver.minCostWithLimit(hpg, d, weight, dist, limit);
      } else {
         MinCostSolver.minCostFull(hpg, d, weight, dist, capacity, true, limit);
      }
      m = graph.nodes.cursor();
      while (m.hasCurrent()) {
         c = m.current();
         // d is the center: d 88200 and width 20 give x = 25.0. y is kept.
         graph.setNodePosition(c,
                               d.getInt(nm[c.index()]) / (double) UNIT - graph.nodeWidth(c) / 2,
                               graph.nodeY(c));
         m.advance();
      }

      EdgeCursor m1 = tmp.edges();
      while (m1.hasCurrent()) {
         graph.removeEdge(m1.current());
         m1.advance();
      }
   }

   /**
    * Sums the weighted slack of every auxiliary edge. In the via example the slacks are 1520 and
    * 0, so weight 28 gives 42560.
    */
   private static int totalWeight(Graph pg,
                                  NodeMap d,
                                  PropertyStore weight,
                                  PropertyStore dist) {
      int c = 0;
      EdgeCursor m = pg.edges.cursor();
      while (m.hasCurrent()) {
         Edge n = m.current();
         c += (d.getInt(n.target) - d.getInt(n.source) - dist.getInt(n)) * weight.getInt(n);
         m.advance();
      }
      return c;
   }

   private static void addOffset(Node2 c, NodeMap objD, int tmp0) {
      objD.set(c, objD.getInt(c) + tmp0);
   }

   /**
    * Simple means width at most 1 with exactly one incoming and one outgoing edge.
    */
   private static boolean isSimpleNode(LayoutGraph g, Node2 node) {
      if (g.nodeWidth(node) > 1) {
         return false;
      }
      if (node.inDegree == 1 && node.outDegree == 1) {
         return true;
      }
      return false;
   }
}
