/*
 * Computes betweenness centrality of nodes, of edges, or of both, by running one single-source
 * shortest-path search from every node and then walking the settled nodes backwards to add up
 * dependencies. Unweighted graphs use a breadth-first search with a FifoQueue; weighted graphs use
 * a Dijkstra search on a DoubleIndexedQueue, with lengths read through edgeLength. Each search
 * records, per node, the number of shortest paths from the source and a predecessor list, and
 * pushes nodes on a stack in settling order. Popping that stack lets each node's dependency be
 * final before it is passed back to its predecessors. Results are added onto whatever the caller's
 * maps already hold, and when directed is false incoming edges are also followed, in reverse.
 * Overflowing path counts, distances or scores raise ArithmeticException.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Betweenness centrality computations for nodes and edges based on the
 * all-pairs shortest path approach proposed by Brandes.
 */
final class BrandesBetweenness {

  /**
   * Used two ways: edge lengths below it are replaced by 1, and in the weighted passes two
   * distances closer than it count as the same shortest distance.
   */
  static final double EPSILON = 0.0001;

  /**
   * Accumulation phase of Brandes algorithm for unweighted graphs, computing
   * node centrality.
   *
   * @param directed True for directed shortest paths, false otherwise.
   */
  private static void accumulateUnweighted(Graph graph, NodeMap result, boolean directed) {
    // With no edges no node lies on a path between two others, so the caller's map is left exactly
    // as it was.
    if (graph.edges.count == 0) {
      return;
    }

    // Working maps are sized once and reset for every source: paths holds shortest-path counts,
    // dist holds hop distances with -1 for unreached, pred holds predecessor nodes, and delta
    // holds dependencies.
    NodeMap paths = Containers.fromDoubles(new double[graph.nodes.count]);
    NodeMap dist = Containers.fromInts(new int[graph.nodes.count]);
    NodeMap pred = Containers.fromObjects(new ArrayList[graph.nodes.count]);
    NodeMap delta = Containers.fromDoubles(new double[graph.nodes.count]);

    // Every node serves as source once, and each pass adds its dependencies into result.
    for (NodeIterator it = graph.nodes.iterator(); it.valid(); it.next()) {
      Node2 s = it.current();

      // Intialize single source shortest paths algorithm
      FifoQueue queue = new FifoQueue(graph.nodes.count);
      // Nodes are pushed in the order the queue hands them out, which is nondecreasing distance
      // from s, so popping later yields the farthest nodes first.
      ArrayList stack = new ArrayList();

      for (NodeIterator it2 = graph.nodes.iterator(); it2.valid(); it2.next()) {
        Node2 n = it2.current();
        pred.put(n, new ArrayList());
        delta.put(n, 0d);

        // Only the source starts reached, with distance 0 and exactly one path to itself.
        if (n != s) {
          paths.put(n, 0d);
          dist.put(n, -1);
        } else {
          paths.put(n, 1d);
          dist.put(n, 0);
        }
      }

      // A node is enqueued only while its dist is still -1 and gets a distance at once, so each
      // node enters the queue at most once and the capacity of nodes.count suffices.
      queue.enqueue(s);
      while (!queue.isEmpty()) {
        Node2 v = (Node2) queue.dequeue();
        stack.add(v);

        for (Edge e = v.firstOut; e != null; e = e.nextOut) {
          Node2 w = e.target;

          // w found for the first time?
          if ((dist.getInt(w) < 0)) {
            queue.enqueue(w);
            dist.put(w, dist.getInt(v) + 1);
          }

          // shortest path to w via v?
          if ((dist.getInt(w) == dist.getInt(v) + 1)) {
            // A sum past Double.MAX_VALUE evaluates to infinity, which this comparison catches
            // before the count is stored.
            if (paths.getDouble(w) + paths.getDouble(v) > Double.MAX_VALUE) {
              throw new ArithmeticException("Number of Paths between " + s + " and " + w + " overflows double");
            }
            paths.put(w, paths.getDouble(w) + paths.getDouble(v));
            // The predecessor list is fetched, extended with v and put back under w.
            ArrayList list = (ArrayList) pred.get(w);
            list.add(v);
            pred.put(w, list);
          }
        }

        // For directed search only out-edges count; otherwise the loop below treats each in-edge
        // as a step from v back to its source.
        if (directed) {
          continue;
        }

        for (Edge e = v.firstIn; e != null; e = e.nextIn) {
          Node2 w = e.source;

          // w found for the first time?
          if ((dist.getInt(w) < 0)) {
            queue.enqueue(w);
            dist.put(w, dist.getInt(v) + 1);
          }

          // shortest path to w via v?
          if ((dist.getInt(w) == dist.getInt(v) + 1)) {
            if (paths.getDouble(w) + paths.getDouble(v) > Double.MAX_VALUE) {
              throw new ArithmeticException("Number of Paths between " + s + " and " + w + " overflows double");
            }
            paths.put(w, paths.getDouble(w) + paths.getDouble(v));
            ArrayList list = (ArrayList) pred.get(w);
            list.add(v);
            pred.put(w, list);
          }
        }
      }

      // Accumulation phase of algorithm
      while (!stack.isEmpty()) {
        Node2 w = (Node2) stack.remove(stack.size() - 1);

        ArrayList preds = (ArrayList) pred.get(w);
        // Each predecessor v gets its share of w's dependency, weighted by the fraction of w's
        // shortest paths that run through v.
        for (int size = preds.size(); size != 0; size--) {
          Node2 v = (Node2) preds.get(size - 1);

          // Trace on the path a-b-c with source a: popping c gives b the value 0 + 1*(1+0)/1 = 1,
          // then popping b gives a 0 + 1*(1+1)/1 = 2.
          double d = delta.getDouble(v) + paths.getDouble(v) * (1d + delta.getDouble(w)) / paths.getDouble(w);
          if (d == Double.POSITIVE_INFINITY) {
            throw new ArithmeticException("Centrality index of " + v + " too high");
          } else {
            delta.put(v, d);
          }
        }

        // The source lies on no path that starts at itself, so its dependency is not added to its
        // own score.
        if (w != s) {
          double d = result.getDouble(w);
          d += delta.getDouble(w);
          if (d == Double.POSITIVE_INFINITY) {
            throw new ArithmeticException("Centrality index of " + w + " too high");
          } else {
            result.put(w, d);
          }
        }
      }
    }
    // The working maps are handed to graph.storeResult only after every source has been processed;
    // the scores themselves are already in result.
    graph.storeResult(paths);
    graph.storeResult(delta);
    graph.storeResult(pred);
    graph.storeResult(dist);
  }

  /**
   * Accumulation phase of Brandes algorithm for weighted graphs, computing
   * node centrality.
   *
   * @param directed True for directed shortest paths, false otherwise.
   */
  protected static void accumulateWeighted(Graph graph, NodeMap result,
          PropertyReader lengths, boolean directed) {

    // An edgeless graph leaves result untouched, as in the unweighted case.
    if (graph.edges.count == 0) {
      return;
    }

    // Unlike the breadth-first version, dist holds tentative weighted distances and closed marks
    // nodes whose distance is settled.
    NodeMap paths = Containers.fromDoubles(new double[graph.nodes.count]);
    NodeMap pred = Containers.fromObjects(new ArrayList[graph.nodes.count]);
    NodeMap delta = Containers.fromDoubles(new double[graph.nodes.count]);
    NodeMap dist = Containers.fromDoubles(new double[graph.nodes.count]);
    NodeMap closed = Containers.fromBooleans(new boolean[graph.nodes.count]);
    // One queue is built for the whole run and emptied again before each source.
    DoubleIndexedQueue queue = new DoubleIndexedQueue(graph);

    for (NodeIterator it = graph.nodes.iterator(); it.valid(); it.next()) {
      Node2 s = it.current();

      // Intialize single source shortest paths algorithm
      List stack = new ArrayList();

      for (NodeIterator it2 = graph.nodes.iterator(); it2.valid(); it2.next()) {
        Node2 s2 = it2.current();
        pred.put(s2, new ArrayList());
        delta.put(s2, 0d);
        paths.put(s2, 0d);
        // Double.MAX_VALUE marks an unreached node, so any finite path length compares smaller.
        dist.put(s2, Double.MAX_VALUE);
        closed.put(s2, false);
      }

      dist.put(s, 0d);
      paths.put(s, 1d);
      // Closing the source at once means edges leading back into s are skipped during the search.
      closed.put(s, true);

      queue.clear();
      // Direct neighbours are seeded with the edge length as tentative distance and s as their
      // only predecessor before the main loop starts.
      for (Edge e = s.firstOut; e != null; e = e.nextOut) {
        Node2 t = e.target;

        double alt = edgeLength(lengths, e);
        checkFinite(alt, t);
        dist.put(t, alt);
        updateDistance(queue, t, alt);

        Collection predecessors = (Collection) pred.get(t);
        predecessors.add(s);
      }

      if (!directed) {
        for (Edge e = s.firstIn; e != null; e = e.nextIn) {
          Node2 t = e.source;

          double alt = edgeLength(lengths, e);
          checkFinite(alt, t);
          dist.put(t, alt);
          updateDistance(queue, t, alt);

          Collection predecessors = (Collection) pred.get(t);
          predecessors.add(s);
        }
      }

      // The source never passes through the queue, so it is pushed by hand to be at the bottom of
      // the stack.
      stack.add(s);
      while (!queue.heap.isEmpty()) {

        // removeMin hands out the open node with the smallest tentative distance, which becomes
        // its final one; all lengths are at least EPSILON, so no later node can improve on it.
        Node2 v = queue.removeMin();
        double dv = dist.getDouble(v);
        stack.add(v);
        closed.put(v, true);

        // compute path number
        List list = (List) pred.get(v);
        // A node's path count is summed only when it is settled; every predecessor was settled
        // earlier, so its own count is already final.
        for (int i = list.size(); i != 0; i--) {
          paths.put(v, paths.getDouble(v) + paths.getDouble(list.get(i - 1)));
        }

        double temp = paths.getDouble(v);
        // The summed count is checked here because it is not checked while being added up.
        checkFinite(temp, v);

        for (Edge e = v.firstOut; e != null; e = e.nextOut) {
          Node2 w = e.target;
          // Settled nodes are skipped, so predecessor lists only gain nodes that are closer to s.
          if (!closed.getBoolean(w)) {
            double m = dist.getDouble(w);

            double alt = dv + edgeLength(lengths, e);
            checkFinite(alt, v);

            // A distance within EPSILON of the current best counts as equal: with dv = 2 and an
            // edge of length 3, alt = 5 against m = 5.00002 makes v one more predecessor while
            // dist stays as it is.
            if (Math.abs(alt - m) < EPSILON) {
              Collection preds = (Collection) pred.get(w);
              preds.add(v);
            } else if (alt < m) {
              dist.put(w, alt);
              updateDistance(queue, w, alt);
              Collection preds = (Collection) pred.get(w);
              preds.clear();
              preds.add(v);
            }
          }
        }

        if (directed) {
          continue;
        }

        // In undirected mode in-edges are relaxed the same way, reaching their source node.
        for (Edge e = v.firstIn; e != null; e = e.nextIn) {
          Node2 w = e.source;
          if (!closed.getBoolean(w)) {
            double m = dist.getDouble(w);

            double alt = dv + edgeLength(lengths, e);
            checkFinite(alt, v);

            if (Math.abs(alt - m) < EPSILON) {
              Collection preds = (Collection) pred.get(w);
              preds.add(v);
            } else if (alt < m) {
              dist.put(w, alt);
              updateDistance(queue, w, alt);
              Collection preds = (Collection) pred.get(w);
              preds.clear();
              preds.add(v);
            }
          }
        }
      }

      // accumulate dependencies
      while (!stack.isEmpty()) {
        Node2 w = (Node2) stack.remove(stack.size() - 1);
        List list = (List) pred.get(w);

        for (int i = list.size(); i != 0; i--) {
          Node2 v = (Node2) list.get(i - 1);

          double temp = delta.getDouble(v) + paths.getDouble(v) * (1d + delta.getDouble(w)) / paths.getDouble(w);
          checkFinite(temp, v);

          delta.put(v, temp);
        }

        if (w != s) {
          // The source is again left out of its own score.
          double temp = result.getDouble(w) + delta.getDouble(w);
          checkFinite(temp, w);

          result.put(w, temp);
        }
      }
    }
  }

  /**
   * Accumulation phase of Brandes algorithm for unweighted graphs, computing
   * edge centrality.
   *
   * @param directed True for directed shortest paths, false otherwise.
   */
  private static void accumulateEdgeUnweighted(Graph graph, PropertyStore edgeCentrality, boolean directed) {
    // Without edges the caller's edge scores stay unchanged.
    if (graph.edges.count == 0) {
      return;
    }

    NodeMap paths = Containers.fromDoubles(new double[graph.nodes.count]);
    NodeMap dist = Containers.fromInts(new int[graph.nodes.count]);
    NodeMap pred = Containers.fromObjects(new ArrayList[graph.nodes.count]);
    // edgeDelta holds the share that the current source gives each edge; the running total lives
    // in edgeCentrality.
    PropertyStore edgeDelta = Containers.flagsFromDoubles(new double[graph.edges.count]);
    NodeMap delta = Containers.fromDoubles(new double[graph.nodes.count]);

    for (NodeIterator it = graph.nodes.iterator(); it.valid(); it.next()) {
      Node2 s = it.current();

      // Intialize single source shortest paths algorithm
      ArrayList stack = new ArrayList();

      // Per-edge shares are zeroed for each source before the search.
      for (EdgeCursor ec = graph.edges.iterator(); ec.valid(); ec.next()) {
        Edge edge = ec.current();

        edgeDelta.put(edge, 0d);
      }

      for (NodeIterator it2 = graph.nodes.iterator(); it2.valid(); it2.next()) {
        Node2 n = it2.current();
        pred.put(n, new ArrayList());
        delta.put(n, 0d);

        if (n != s) {
          paths.put(n, 0d);
          dist.put(n, -1);
        } else {
          paths.put(n, 1d);
          dist.put(n, 0);
        }
      }

      FifoQueue queue = new FifoQueue(graph.nodes.count);

      queue.enqueue(s);
      while (!queue.isEmpty()) {
        Node2 v = (Node2) queue.dequeue();
        stack.add(v);
        Edge e;

        // The loop variable e is declared outside so the edge itself can be stored as predecessor.
        for (e = v.firstOut; e != null; e = e.nextOut) {
          Node2 w = e.target;

          // w found for the first time?
          if (dist.getInt(w) < 0) {
            queue.enqueue(w);
            dist.put(w, dist.getInt(v) + 1);
          }

          // shortest path to w via v?
          if (dist.getInt(w) == dist.getInt(v) + 1) {
            if (paths.getDouble(w) + paths.getDouble(v) > Double.MAX_VALUE) {
              throw new ArithmeticException("Number of Paths between " + s + " and " + w + " overflows double");
            }
            paths.put(w, paths.getDouble(w) + paths.getDouble(v));
            ArrayList list = (ArrayList) pred.get(w);
            // Here pred stores the edge that leads in, not the node, so the accumulation can
            // credit that edge.
            list.add(e);
            pred.put(w, list);
          }
        }

        if (directed) {
          continue;
        }

        for (Edge e2 = v.firstIn; e2 != null; e2 = e2.nextIn) {
          Node2 w = e2.source;

          // w found for the first time?
          if (dist.getInt(w) < 0) {
            queue.enqueue(w);
            dist.put(w, dist.getInt(v) + 1);
          }

          // shortest path to w via v?
          if (dist.getInt(w) == dist.getInt(v) + 1) {
            if (paths.getDouble(w) + paths.getDouble(v) > Double.MAX_VALUE) {
              throw new ArithmeticException("Number of Paths between " + s + " and " + w + " overflows double");
            }
            paths.put(w, paths.getDouble(w) + paths.getDouble(v));
            ArrayList list = (ArrayList) pred.get(w);
            list.add(e2);
            pred.put(w, list);
          }
        }
      }

      // Accumulation phase of algorithm
      while (!stack.isEmpty()) {
        // Each stored edge's opposite end from v is the predecessor node w.
        Node2 v = (Node2) stack.remove(stack.size() - 1);

        ArrayList preds = (ArrayList) pred.get(v);
        for (int i = preds.size() - 1; i >= 0; i--) {
          Edge e = (Edge) preds.get(i);
          Node2 w = e.opposite(v);

          // This is the node dependency recurrence with the roles of v and w swapped relative to
          // the node-only pass: w is the predecessor, v the farther node.
          delta.put(w, delta.getDouble(w) + paths.getDouble(w) / paths.getDouble(v) * (delta.getDouble(v) + 1d));
          // An edge's share is the predecessor's fraction of v's paths times one plus v's
          // dependency; on the path a-b-c from a, edge b-c gets 1*(0+1) = 1 and edge a-b gets
          // 1*(1+1) = 2.
          edgeDelta.put(e, paths.getDouble(w) / paths.getDouble(v) * (delta.getDouble(v) + 1d));
          edgeCentrality.put(e, edgeCentrality.getDouble(e) + edgeDelta.getDouble(e));
        }
      }
    }
  }

  /**
   * Accumulation phase of Brandes algorithm for weighted graphs, computing
   * edge centrality.
   *
   * @param directed True for directed shortest paths, false otherwise.
   */
  protected static void accumulateEdgeWeighted(Graph graph, PropertyStore edgeCentrality,
          PropertyReader lengths, boolean directed) {

    // With no edges there is nothing to score, so edgeCentrality is left as it was.
    if (graph.edges.count == 0) {
      return;
    }

    NodeMap paths = Containers.fromDoubles(new double[graph.nodes.count]);
    NodeMap dist = Containers.fromDoubles(new double[graph.nodes.count]);
    NodeMap pred = Containers.fromObjects(new ArrayList[graph.nodes.count]);
    NodeMap delta = Containers.fromDoubles(new double[graph.nodes.count]);
    // minDist holds tentative distances used as queue keys, while dist receives a node's distance
    // only when it is settled.
    NodeMap minDist = Containers.fromDoubles(new double[graph.nodes.count]);
    NodeMap closed = Containers.fromBooleans(new boolean[graph.nodes.count]);
    // alt is the map that dependencies are accumulated in during this pass.
    NodeMap alt = Containers.fromDoubles(new double[graph.nodes.count]);
    PropertyStore edgeDelta = Containers.flagsFromDoubles(new double[graph.edges.count]);
    DoubleIndexedQueue queue = new DoubleIndexedQueue(graph);

    for (NodeIterator it = graph.nodes.iterator(); it.valid(); it.next()) {
      Node2 s = it.current();

      // Intialize single source shortest paths algorithm
      List stack = new ArrayList();

      for (EdgeCursor ec = graph.edges.iterator(); ec.valid(); ec.next()) {
        Edge edge = ec.current();

        edgeDelta.put(edge, 0d);
      }

      for (NodeIterator it2 = graph.nodes.iterator(); it2.valid(); it2.next()) {
        Node2 s2 = it2.current();
        pred.put(s2, new ArrayList());
        delta.put(s2, 0d);
        alt.put(s2, 0d);

        if (s2 != s) {
          closed.put(s2, false);
          paths.put(s2, 0d);
          dist.put(s2, Double.MAX_VALUE);
          minDist.put(s2, Double.MAX_VALUE);
        } else {
          paths.put(s2, 1d);
          dist.put(s2, 0d);
          closed.put(s2, true);
        }
      }

      queue.clear();
      Edge nextEdge;
      for (nextEdge = s.firstOut; nextEdge != null; nextEdge = nextEdge.nextOut) {
        Node2 t = nextEdge.target;

        // The raw weight is tested because edgeLength passes infinity through unchanged.
        if (lengths.getDouble(nextEdge) == Double.POSITIVE_INFINITY) {
          throw new ArithmeticException("Edge weight between " + s + " and " + t
                  + " overflows double");
        }

        minDist.put(t, edgeLength(lengths, nextEdge));
        // A node reached by several seeding edges is already queued, so only its priority is
        // changed.
        if (!queue.contains(t)) {
          queue.insert(t, minDist.getDouble(t));
        } else {
          queue.setPriority(t, minDist.getDouble(t));
        }

        // The seeding edge becomes t's predecessor, so the later path count for t adds the
        // source's single path.
        ArrayList list = (ArrayList) pred.get(t);
        list.add(nextEdge);
        pred.put(t, list);
      }

      if (!directed) {
        for (nextEdge = s.firstIn; nextEdge != null; nextEdge = nextEdge.nextIn) {
          Node2 t = nextEdge.source;
          minDist.put(t, edgeLength(lengths, nextEdge));
          if (!queue.contains(t)) {
            queue.insert(t, minDist.getDouble(t));
          } else {
            queue.setPriority(t, minDist.getDouble(t));
          }

          ArrayList list = (ArrayList) pred.get(t);
          list.add(nextEdge);
          pred.put(t, list);
        }
      }

      stack.add(s);
      while (!queue.heap.isEmpty()) {

        Node2 v = queue.removeMin();
        stack.add(v);
        // The key a node leaves the queue with becomes its settled distance.
        dist.put(v, minDist.getDouble(v));
        closed.put(v, true);

        // compute path number
        ArrayList list = (ArrayList) pred.get(v);
        // Each predecessor edge contributes the count of the node at its other end, which was
        // settled before v.
        for (int i = list.size() - 1; i >= 0; i--) {
          Edge edge = (Edge) list.get(i);
          paths.put(v, paths.getDouble(v) + paths.getDouble(edge.opposite(v)));
        }
        if (paths.getDouble(v) == Double.POSITIVE_INFINITY) {
          throw new ArithmeticException("Number of Paths between " + s
                  + " and " + v + " overflows double");
        }

        Edge next;
        for (next = v.firstOut; next != null; next = next.nextOut) {
          Node2 w = next.target;
          if (!closed.getBoolean(w)) {
            // m is the length of the route through v, n the best tentative distance known for w.
            double m = dist.getDouble(v) + edgeLength(lengths, next);
            double n = minDist.getDouble(w);
            if (m == Double.POSITIVE_INFINITY) {
              throw new ArithmeticException("Distance between " + s + " and "
                      + v + " overflows double");
            }

            // Distances within EPSILON count as ties here. For
            // example, 3.00005 against 3.0 adds another predecessor edge.
            if (Math.abs(m - n) < EPSILON) {
              ArrayList preds = (ArrayList) pred.get(w);
              preds.add(next);
              pred.put(w, preds);
            } else if (m < n) {
              // A strictly shorter route lowers w's key, or inserts w if it was never queued, and
              // makes this edge w's only predecessor.
              minDist.put(w, m);
              if (!queue.contains(w)) {
                queue.insert(w, minDist.getDouble(w));
              } else {
                queue.setPriority(w, minDist.getDouble(w));
              }

              ArrayList preds = (ArrayList) pred.get(w);
              preds.clear();
              preds.add(next);
              pred.put(w, preds);
            }
          }
        }

        if (directed) {
          continue;
        }

        // Undirected mode relaxes in-edges with the same rules.
        for (next = v.firstIn; next != null; next = next.nextIn) {
          Node2 w = next.source;
          if (!closed.getBoolean(w)) {
            double m = dist.getDouble(v) + edgeLength(lengths, next);
            double n = minDist.getDouble(w);
            if (m == Double.POSITIVE_INFINITY) {
              throw new ArithmeticException("Distance between " + s + " and "
                      + v + " overflows double");
            }

            if (Math.abs(m - n) < EPSILON) {
              ArrayList preds = (ArrayList) pred.get(w);
              preds.add(next);
              pred.put(w, preds);
            } else if (m < n) {
              minDist.put(w, m);
              if (!queue.contains(w)) {
                queue.insert(w, minDist.getDouble(w));
              } else {
                queue.setPriority(w, minDist.getDouble(w));
              }

              ArrayList preds = (ArrayList) pred.get(w);
              preds.clear();
              preds.add(next);
              pred.put(w, preds);
            }
          }
        }
      }

      // Nodes come off the stack farthest first, so alt of v is final when it is split over v's
      // predecessor edges.
      while (!stack.isEmpty()) {
        Node2 v = (Node2) stack.remove(stack.size() - 1);
        ArrayList preds = (ArrayList) pred.get(v);

        for (int i = preds.size() - 1; i >= 0; i--) {
          Edge edge = (Edge) preds.get(i);
          Node2 w = edge.opposite(v);

          // The predecessor w gains v's dependency scaled by w's share of v's shortest paths.
          alt.put(w, alt.getDouble(w) + paths.getDouble(w) / paths.getDouble(v) * (alt.getDouble(v) + 1d));
          // The same share is credited to the connecting edge, then added to the running total for
          // that edge.
          edgeDelta.put(edge, paths.getDouble(w) / paths.getDouble(v) * (alt.getDouble(v) + 1d));
          edgeCentrality.put(edge, edgeCentrality.getDouble(edge) + edgeDelta.getDouble(edge));
        }
      }
    }
  }

  /**
   * Accumulation phase of Brandes algorithm for unweighted graphs, computing
   * node and edge centrality in one pass.
   *
   * @param directed True for directed shortest paths, false otherwise.
   */
  private static void accumulateVertexEdgeUnweighted(Graph graph, NodeMap vertexCentrality,
          PropertyStore edgeCentrality, boolean directed) {
    // An edgeless graph leaves both node and edge scores unchanged.
    if (graph.edges.count == 0) {
      return;
    }

    NodeMap paths = Containers.fromDoubles(new double[graph.nodes.count]);
    NodeMap dist = Containers.fromInts(new int[graph.nodes.count]);
    NodeMap pred = Containers.fromObjects(new ArrayList[graph.nodes.count]);
    NodeMap delta = Containers.fromDoubles(new double[graph.nodes.count]);
    PropertyStore edgeDelta = Containers.flagsFromDoubles(new double[graph.edges.count]);
    // alt keeps a second dependency sum used only for the edge shares, while delta feeds the node
    // scores.
    NodeMap alt = Containers.fromDoubles(new double[graph.nodes.count]);

    // Breadth-first search proceeds as in the edge-only pass, with predecessor edges stored in
    // pred.
    for (NodeIterator it = graph.nodes.iterator(); it.valid(); it.next()) {
      Node2 s = it.current();

      // Intialize single source shortest paths algorithm
      ArrayList stack = new ArrayList();

      for (EdgeCursor ec = graph.edges.iterator(); ec.valid(); ec.next()) {
        Edge edge = ec.current();

        edgeDelta.put(edge, 0d);
      }

      for (NodeIterator it2 = graph.nodes.iterator(); it2.valid(); it2.next()) {
        Node2 n = it2.current();
        pred.put(n, new ArrayList());
        delta.put(n, 0d);
        alt.put(n, 0d);

        if (n != s) {
          paths.put(n, 0d);
          dist.put(n, -1);
        } else {
          paths.put(n, 1d);
          dist.put(n, 0);
        }
      }

      FifoQueue queue = new FifoQueue(graph.nodes.count);

      queue.enqueue(s);
      while (!queue.isEmpty()) {
        Node2 v = (Node2) queue.dequeue();
        stack.add(v);

        for (Edge e = v.firstOut; e != null; e = e.nextOut) {
          Node2 w = e.target;

          // w found for the first time?
          if (dist.getInt(w) < 0) {
            queue.enqueue(w);
            dist.put(w, dist.getInt(v) + 1);
          }

          // shortest path to w via v?
          if ((dist.getInt(w) == dist.getInt(v) + 1)) {
            if (paths.getDouble(w) + paths.getDouble(v) > Double.MAX_VALUE) {
              throw new ArithmeticException("Number of Paths between " + s + " and " + w + " overflows double");
            }
            paths.put(w, paths.getDouble(w) + paths.getDouble(v));
            ArrayList list = (ArrayList) pred.get(w);
            list.add(e);
            pred.put(w, list);
          }
        }

        if (directed) {
          continue;
        }

        for (Edge e = v.firstIn; e != null; e = e.nextIn) {
          Node2 w = e.source;

          // w found for the first time?
          if ((dist.getInt(w) < 0)) {
            queue.enqueue(w);
            dist.put(w, dist.getInt(v) + 1);
          }

          // shortest path to w via v?
          if ((dist.getInt(w) == dist.getInt(v) + 1)) {
            if (paths.getDouble(w) + paths.getDouble(v) > Double.MAX_VALUE) {
              throw new ArithmeticException("Number of Paths between " + s + " and " + w + " overflows double");
            }
            paths.put(w, paths.getDouble(w) + paths.getDouble(v));
            ArrayList list = (ArrayList) pred.get(w);
            list.add(e);
            pred.put(w, list);
          }
        }
      }

      // Accumulation phase of algorithm
      while (!stack.isEmpty()) {
        Node2 v = (Node2) stack.remove(stack.size() - 1);

        ArrayList preds = (ArrayList) pred.get(v);
        for (int i = preds.size() - 1; i >= 0; i--) {
          Edge edge = (Edge) preds.get(i);
          Node2 w = edge.opposite(v);

          // Node dependency: w is the predecessor, v the farther node; an infinite result aborts
          // the run.
          double d = delta.getDouble(w) + paths.getDouble(w) * (1d + delta.getDouble(v)) / paths.getDouble(v);
          if (d == Double.POSITIVE_INFINITY) {
            throw new ArithmeticException("Centrality index of " + w + " too high");
          } else {
            delta.put(w, d);
          }

          // Same recurrence as delta, written with the division first, kept in its own map and not
          // checked for infinity.
          double t = alt.getDouble(w) + paths.getDouble(w) / paths.getDouble(v) * (alt.getDouble(v) + 1d);
          alt.put(w, t);

          // The edge share uses v's finished alt value; on a-b-c from a this gives 1 for b-c and 2
          // for a-b.
          edgeDelta.put(edge, paths.getDouble(w) / paths.getDouble(v) * (alt.getDouble(v) + 1d));
          edgeCentrality.put(edge, edgeCentrality.getDouble(edge) + edgeDelta.getDouble(edge));
        }

        // Only nodes other than the source receive their dependency as a node score.
        if (v != s) {
          double d = vertexCentrality.getDouble(v);
          d += delta.getDouble(v);

          if (d == Double.POSITIVE_INFINITY) {
            throw new ArithmeticException("Centrality index of " + v + " too high");
          } else {
            vertexCentrality.put(v, d);
          }
        }
      }
    }
  }

  /**
   * Accumulation phase of Brandes algorithm for weighted graphs, computing
   * node and edge centrality in one pass.
   *
   * @param directed True for directed shortest paths, false otherwise.
   */
  protected static void accumulateVertexEdgeWeighted(Graph graph, NodeMap vertexCentrality,
          PropertyStore edgeCentrality, PropertyReader lengths, boolean directed) {

    // No edges means no scores change.
    if (graph.edges.count == 0) {
      return;
    }

    NodeMap paths = Containers.fromDoubles(new double[graph.nodes.count]);
    NodeMap dist = Containers.fromDoubles(new double[graph.nodes.count]);
    NodeMap pred = Containers.fromObjects(new ArrayList[graph.nodes.count]);
    NodeMap delta = Containers.fromDoubles(new double[graph.nodes.count]);
    // alt collects the dependencies used for edge shares, and delta the ones added to node scores.
    NodeMap alt = Containers.fromDoubles(new double[graph.nodes.count]);
    NodeMap closed = Containers.fromBooleans(new boolean[graph.nodes.count]);
    // alt2 holds tentative distances used as queue keys; dist holds each node's distance once it
    // is settled.
    NodeMap alt2 = Containers.fromDoubles(new double[graph.nodes.count]);
    PropertyStore edgeDelta = Containers.flagsFromDoubles(new double[graph.edges.count]);
    DoubleIndexedQueue queue = new DoubleIndexedQueue(graph);

    for (NodeIterator it = graph.nodes.iterator(); it.valid(); it.next()) {
      Node2 s = it.current();

      // Intialize single source shortest paths algorithm
      List stack = new ArrayList();

      for (EdgeCursor ec = graph.edges.iterator(); ec.valid(); ec.next()) {
        Edge edge = ec.current();

        edgeDelta.put(edge, 0d);
      }

      for (NodeIterator it2 = graph.nodes.iterator(); it2.valid(); it2.next()) {
        Node2 s2 = it2.current();
        pred.put(s2, new ArrayList());
        delta.put(s2, 0d);
        alt.put(s2, 0d);

        // Every node except the source starts unsettled, with no paths and an unreached tentative
        // distance.
        if (s2 != s) {
          closed.put(s2, false);
          paths.put(s2, 0d);
          dist.put(s2, Double.MAX_VALUE);
          alt2.put(s2, Double.MAX_VALUE);
        } else {
          paths.put(s2, 1d);
          dist.put(s2, 0d);
          closed.put(s2, true);
        }
      }

      queue.clear();
      for (Edge nextEdge = s.firstOut; nextEdge != null; nextEdge = nextEdge.nextOut) {
        Node2 t = nextEdge.target;

        // Only out-edges of the source have their raw weight tested for infinity here.
        if (lengths.getDouble(nextEdge) == Double.POSITIVE_INFINITY) {
          throw new ArithmeticException("Edge weight between " + s + " and " + t
                  + " overflows double");
        }

        // Each direct neighbour of the source starts with the edge length as its tentative
        // distance.
        alt2.put(t, edgeLength(lengths, nextEdge));

        if (!queue.contains(t)) {
          queue.insert(t, alt2.getDouble(t));
        } else {
          queue.setPriority(t, alt2.getDouble(t));
        }

        ArrayList list = (ArrayList) pred.get(t);
        list.add(nextEdge);
        pred.put(t, list);
      }

      if (!directed) {
        for (Edge nextEdge = s.firstIn; nextEdge != null; nextEdge = nextEdge.nextIn) {
          Node2 t = nextEdge.source;
          alt2.put(t, edgeLength(lengths, nextEdge));
          if (!queue.contains(t)) {
            queue.insert(t, alt2.getDouble(t));
          } else {
            queue.setPriority(t, alt2.getDouble(t));
          }

          ArrayList list = (ArrayList) pred.get(t);
          list.add(nextEdge);
          pred.put(t, list);
        }
      }

      stack.add(s);
      while (!queue.heap.isEmpty()) {

        // The node with the smallest tentative distance is settled, pushed on the stack and closed
        // before its edges are relaxed.
        Node2 v = queue.removeMin();
        stack.add(v);
        dist.put(v, alt2.getDouble(v));
        closed.put(v, true);

        // compute path number
        ArrayList list = (ArrayList) pred.get(v);
        // Path count of v is the sum over predecessor edges of the counts at their other ends.
        for (int i = list.size() - 1; i >= 0; i--) {
          Edge edge = (Edge) list.get(i);
          paths.put(v, paths.getDouble(v) + paths.getDouble(edge.opposite(v)));
        }
        if (paths.getDouble(v) == Double.POSITIVE_INFINITY) {
          throw new ArithmeticException("Number of Paths between " + s
                  + " and " + v + " overflows double");
        }

        for (Edge nextEdge = v.firstOut; nextEdge != null; nextEdge = nextEdge.nextOut) {
          Node2 w = nextEdge.target;
          if (!closed.getBoolean(w)) {
            // Tentative length of the route to w through the newly settled v.
            double m = dist.getDouble(v) + edgeLength(lengths, nextEdge);
            double n = alt2.getDouble(w);
            if (m == Double.POSITIVE_INFINITY) {
              throw new ArithmeticException("Distance between " + s + " and "
                      + v + " overflows double");
            }

            // Distances within EPSILON count as a tie, adding another predecessor edge.
            if (Math.abs(m - n) < EPSILON) {
              ArrayList preds = (ArrayList) pred.get(w);
              preds.add(nextEdge);
              pred.put(w, preds);
            } else if (m < n) {
              alt2.put(w, m);
              if (!queue.contains(w)) {
                queue.insert(w, alt2.getDouble(w));
              } else {
                queue.setPriority(w, alt2.getDouble(w));
              }

              ArrayList preds = (ArrayList) pred.get(w);
              preds.clear();
              preds.add(nextEdge);
              pred.put(w, preds);
            }
          }
        }

        if (directed) {
          continue;
        }

        // In undirected mode the in-edges are relaxed in reverse using the same tie and
        // improvement rules.
        for (Edge nextEdge = v.firstIn; nextEdge != null; nextEdge = nextEdge.nextIn) {
          Node2 w = nextEdge.source;
          if (!closed.getBoolean(w)) {
            double m = dist.getDouble(v) + edgeLength(lengths, nextEdge);
            double n = alt2.getDouble(w);
            if (m == Double.POSITIVE_INFINITY) {
              throw new ArithmeticException("Distance between " + s + " and "
                      + v + " overflows double");
            }
            // As above, distances differing by less than EPSILON add a further predecessor edge
            // instead of replacing the list.
            if (Math.abs(m - n) < EPSILON) {
              ArrayList preds = (ArrayList) pred.get(w);
              preds.add(nextEdge);
              pred.put(w, preds);
            } else if (m < n) {
              alt2.put(w, m);
              if (!queue.contains(w)) {
                queue.insert(w, alt2.getDouble(w));
              } else {
                queue.setPriority(w, alt2.getDouble(w));
              }

              ArrayList preds = (ArrayList) pred.get(w);
              preds.clear();
              preds.add(nextEdge);
              pred.put(w, preds);
            }
          }
        }
      }

      // accumulate dependencies
      while (!stack.isEmpty()) {
        Node2 v = (Node2) stack.remove(stack.size() - 1);
        ArrayList preds = (ArrayList) pred.get(v);

        for (int i = preds.size() - 1; i >= 0; i--) {
          Edge edge = (Edge) preds.get(i);
          Node2 w = edge.opposite(v);

          // An infinite dependency aborts the run before it is stored.
          double temp = delta.getDouble(w) + paths.getDouble(w) * (1d + delta.getDouble(v)) / paths.getDouble(v);
          if (temp == Double.POSITIVE_INFINITY) {
            throw new ArithmeticException("Centrality index of " + w + " too high");
          } else {
            delta.put(w, temp);
          }

          double d = alt.getDouble(w) + paths.getDouble(w) / paths.getDouble(v) * (alt.getDouble(v) + 1d);
          alt.put(w, d);

          // The edge share uses the already finished alt value of v.
          edgeDelta.put(edge, paths.getDouble(w) / paths.getDouble(v) * (alt.getDouble(v) + 1d));
          edgeCentrality.put(edge, edgeCentrality.getDouble(edge) + edgeDelta.getDouble(edge));
        }

        // The source is excluded from its own node score.
        if (v != s) {
          double temp = vertexCentrality.getDouble(v) + delta.getDouble(v);
          if (temp == Double.POSITIVE_INFINITY) {
            throw new ArithmeticException("Centrality index of " + v + " too high");
          } else {
            vertexCentrality.put(v, temp);
          }
        }
      }
    }
  }

  private static void checkFinite(double value, Object n) {
    // Both positive infinity and NaN are rejected; n only names the element in the message.
    if (value == Double.POSITIVE_INFINITY || Double.isNaN(value)) {
      throw new ArithmeticException("Value of element '" + n + "' is too large.");
    }
  }

  private static void updateDistance(DoubleIndexedQueue queue, Node2 representant, double value) {
    // Inserting a node already held by the queue is avoided by changing its priority instead.
    if (queue.contains(representant)) {
      queue.setPriority(representant, value);
    } else {
      queue.insert(representant, value);
    }
  }

  /**
   * Returns the length of e, either as edge weight or 1. Weights below
   * EPSILON are substituted by 1.
   */
  private static double edgeLength(PropertyReader lengths, Edge e) {
    // A weight such as 0.00005, zero or any negative value falls below EPSILON and is replaced by
    // 1, so every length used is at least EPSILON; a weight of 0.5 is kept as is.
    double result = lengths.getDouble(e);
    if (result < EPSILON) {
      result = 1d;
    }
    return result;
  }
}
