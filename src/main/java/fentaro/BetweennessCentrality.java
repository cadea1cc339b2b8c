/*
 * Computes centrality scores for the vertices and edges of a Graph and writes them into maps the
 * caller supplies. The three betweenness methods run the unweighted form of Brandes' algorithm.
 * For each source, a breadth-first search counts shortest paths and records predecessors, then a
 * reverse sweep over the visit order spreads dependencies back and adds them to the output;
 * weighted input goes to BrandesBetweenness instead. Closeness and eccentricity turn per-source
 * distance rows from ShortestPaths into reciprocals, the degree methods count or sum edge weights
 * per vertex, and the normalizers rescale results so the largest positive value becomes one.
 */
package fentaro;

import java.util.ArrayList;

/**
 * Centrality Analysis methods and wrappers.
 */
public final class BetweennessCentrality {

    /**
     * Code for the vertex-only variant of Betweenness Centrality, using Brandes'
     * algorithm.
     */
    private static void addVertexBetweenness(final Graph g,
                                             final NodeMap vertexValues,
                                             final boolean directed,
                                             final PropertyReader weights) {
        // A non-null weights reader sends the whole computation to the weighted routine, and
        // nothing below runs in that case.
        if (weights != null) {
            BrandesBetweenness.accumulateWeighted(g, vertexValues, weights, directed);
            return;
        }

        // With no edges no vertex can lie between two others, so vertexValues is left exactly as
        // passed. Results are added onto existing values rather than overwritten, so the caller
        // must start the map at zero to get a fresh score.
        if (g.edges.count == 0) {
            return;
        }

        // Per-source scratch maps: sigma counts shortest paths from the source, dist holds BFS hop
        // counts with -1 meaning not yet reached, preds lists each vertex's shortest-path
        // predecessors, and delta collects the source's dependency on each vertex. All four are
        // reset for every source, so one allocation serves the whole run.
        final NodeMap sigma = Containers.fromDoubles(new double[g.nodes.count]);
        final NodeMap dist = Containers.fromInts(new int[g.nodes.count]);
        final NodeMap preds = Containers.fromObjects(new ArrayList[g.nodes.count]);
        final NodeMap delta = Containers.fromDoubles(new double[g.nodes.count]);

        /* This algorithm uses predecessor lists. */
        for (NodeCursor s = g.nodes.iterator(); s.hasNext(); s.advance()) {
            final Node2 source = s.current();
            // order records vertices as they leave the queue, which is in non-decreasing distance
            // from the source; the reverse sweep below depends on this.
            final ArrayList order = new ArrayList();

            for (NodeCursor vc = g.nodes.iterator(); vc.hasNext(); vc.advance()) {
                final Node2 v = vc.current();
                // A fresh predecessor list is needed for each source, because lists from the
                // previous source describe a different shortest-path tree.
                preds.put(v, new ArrayList());
                delta.put(v, 0.0);
                if (v != source) {
                    sigma.put(v, 0.0);
                    dist.put(v, -1);
                } else {
                    // The source has exactly one shortest path to itself, and this count seeds all
                    // the others.
                    sigma.put(v, 1.0);
                    dist.put(v, 0);
                }
            }

            // Each vertex enters the queue at most once per source, because it is enqueued only
            // while its distance is still negative, so the node count is enough capacity.
            final FifoQueue queue = new FifoQueue(g.nodes.count);
            queue.add(source);
            while (!queue.isEmpty()) {
                final Node2 v = (Node2) queue.poll();
                order.add(v);

                for (Edge c = v.firstOut; c != null; c = c.nextOut) {
                    final Node2 f = c.target;
                    // A negative distance marks a vertex not yet seen. It gets its level here, so
                    // later edges into it only have to pass the level test below.
                    if (dist.getInt(f) < 0) {
                        queue.add(f);
                        dist.put(f, dist.getInt(v) + 1);
                    }

                    // Every edge from level d to level d+1 lies on a shortest path, so each such
                    // edge adds v's path count to f, even when f was discovered earlier. Example:
                    // with edges s->a, s->b, a->t and b->t, t is reached from a and then from b,
                    // and ends with sigma 2 and predecessors [a, b].
                    if (dist.getInt(f) == dist.getInt(v) + 1) {
                        // A sum of finite doubles that passes Double.MAX_VALUE becomes infinity,
                        // which compares greater, so this catches the path count overflowing
                        // before it is stored.
                        if (sigma.getDouble(f) + sigma.getDouble(v)
                                    > Double.MAX_VALUE) {
                            throw new ArithmeticException("Number of Paths "
                                    + "between " + source + " and " + f + " "
                                    + "overflows double");
                        }

                        sigma.put(f, sigma.getDouble(f) + sigma.getDouble(v));
                        final ArrayList preds_f = (ArrayList) preds.get(f);
                        preds_f.add(v);
                        preds.put(f, preds_f);
                    }
                }
                // In undirected mode, in-edges are also followed backwards, so every edge can be
                // walked both ways. A pair of vertices is then reached with each of its endpoints
                // as the source, and its paths contribute twice.
                if (!directed) {
                    for (Edge c = v.firstIn; c != null; c = c.nextIn) {
                        final Node2 e = c.source;
                        if (dist.getInt(e) < 0) {
                            queue.add(e);
                            dist.put(e, dist.getInt(v) + 1);
                        }

                        if (dist.getInt(e) == dist.getInt(v) + 1) {
                            if (sigma.getDouble(e) + sigma.getDouble(v)
                                    > Double.MAX_VALUE) {
                                throw new ArithmeticException("Number of Paths "
                                        + "between " + source + " and " + e + " "
                                        + "overflows double");
                            }

                            sigma.put(e, sigma.getDouble(e) + sigma.getDouble(v));
                            final ArrayList preds_e = (ArrayList) preds.get(e);
                            preds_e.add(v);
                            preds.put(e, preds_e);
                        }
                    }
                }
            }

            /* Accumulate dependencies in order of non-increasing distance. */
            while (!order.isEmpty()) {
                // Popping from the end of order visits vertices by non-increasing distance, so
                // delta(v) is final before it is passed on to v's predecessors.
                final Node2 v = (Node2) order.remove(order.size() - 1);
                final ArrayList preds_v = (ArrayList) preds.get(v);
                final int size = preds_v.size();
                // Each predecessor w receives sigma(w)/sigma(v) times (1 + delta(v)). Continuing
                // the example: popping t gives a and b each 1*(1+0)/2 = 0.5, and popping a and b
                // then gives s 1*(1+0.5)/1 twice, so delta(s) = 3.
                for (int i = size; i != 0; --i) {
                    final Node2 w = (Node2) preds_v.get(i - 1);
                    // Watch out for overflow here
                    final double partialDependency = delta.getDouble(w)
                                          + sigma.getDouble(w) * (1.0 + delta.getDouble(v))
                                      / sigma.getDouble(v);

                    // A very large ratio can reach infinity, and that case is reported instead of
                    // stored.
                    if (partialDependency == Double.POSITIVE_INFINITY) {
                        throw new ArithmeticException("Centrality index of " + w + " "
                                + "too high");
                    }

                    delta.put(w, partialDependency);

                }
                // The source does not lie between itself and anything, so its own delta is never
                // credited. In the example, a and b each gain 0.5 and t gains 0.
                if (v != source) {
                    final double vertexDependency = vertexValues.getDouble(v)
                                          + delta.getDouble(v);
                    if (vertexDependency == Double.POSITIVE_INFINITY) {
                        throw new ArithmeticException("Centrality index of " + v + " "
                                + "too high");
                    }
                    vertexValues.put(v, vertexDependency);
                }
            }
        }
        // The scratch maps are handed back to the graph once every source has been processed.
        g.disposeNodeMap(sigma);
        g.disposeNodeMap(delta);
        g.disposeNodeMap(preds);
        g.disposeNodeMap(dist);
    }

    /**
     * Edge-only variant of Betweenness Centrality, using Brandes' algorithm.
     */
    private static void addEdgeBetweenness(final Graph g,
                                           final PropertyStore edgeValues,
                                           final boolean directed,
                                           final PropertyReader weights) {

        // Weighted input is handled entirely by the weighted edge routine.
        if (weights != null) {
            BrandesBetweenness.accumulateEdgeWeighted(g, edgeValues, weights, directed);
            return;
        }

        // With no edges there is nothing to score, and edgeValues stays as passed; scores are
        // added onto the existing values.
        if (g.edges.count == 0) {
            return;
        }

        final NodeMap sigma = Containers.fromDoubles(new double[g.nodes.count]);
        final NodeMap dist = Containers.fromInts(new int[g.nodes.count]);
        final NodeMap preds = Containers.fromObjects(new ArrayList[g.nodes.count]);

        // edgeDep holds the share given to each edge for the current source and is cleared at the
        // start of every source.
        final PropertyStore edgeDep = Containers.flagsFromDoubles(
                new double[g.edges.count]);
        final NodeMap delta = Containers.fromDoubles(new double[g.nodes.count]);


        for (NodeCursor s = g.nodes.iterator(); s.hasNext(); s.advance()) {
            final Node2 source = s.current();
            final ArrayList order = new ArrayList();

            for (EdgeCursor c = g.edges.iterator(); c.hasNext(); c.advance()) {
                edgeDep.put(c.current(), 0.0);
            }

            for (NodeCursor vc = g.nodes.iterator(); vc.hasNext(); vc.advance()) {
                final Node2 v = vc.current();
                preds.put(v, new ArrayList());
                delta.put(v, 0.0);
                if (v != source) {
                    sigma.put(v, 0.0);
                    dist.put(v, -1);
                } else {
                    sigma.put(v, 1.0);
                    dist.put(v, 0);
                }
            }

            // The queue is sized to the node count for the same reason as in the vertex variant:
            // each vertex is enqueued at most once per source.
            final FifoQueue queue = new FifoQueue(g.nodes.count);
            queue.add(source);
            while (!queue.isEmpty()) {
                final Node2 v = (Node2) queue.poll();
                order.add(v);

                for (Edge c = v.firstOut; c != null; c = c.nextOut) {
                    final Node2 f = c.target;
                    if (dist.getInt(f) < 0) {
                        queue.add(f);
                        dist.put(f, dist.getInt(v) + 1);
                    }

                    if (dist.getInt(f) == dist.getInt(v) + 1) {
                        if (sigma.getDouble(f) + sigma.getDouble(v) > Double.MAX_VALUE) {
                            throw new ArithmeticException("Number of Paths between "
                                    + source + " and " + f + " overflows double");
                        }

                        sigma.put(f, sigma.getDouble(f) + sigma.getDouble(v));
                        final ArrayList preds_f = (ArrayList) preds.get(f);
                        // Predecessor lists hold the edge that was used rather than the neighbour,
                        // so the sweep can credit that edge and recover the neighbour with
                        // opposite.
                        preds_f.add(c);
                        preds.put(f, preds_f);
                    }
                }
                if (!directed) {
                    for (Edge c = v.firstIn; c != null; c = c.nextIn) {
                        final Node2 e = c.source;
                        if (dist.getInt(e) < 0) {
                            queue.add(e);
                            dist.put(e, dist.getInt(v) + 1);
                        }

                        if (dist.getInt(e) == dist.getInt(v) + 1) {
                            if (sigma.getDouble(e) + sigma.getDouble(v) > Double.MAX_VALUE) {
                                throw new ArithmeticException(
                                        "Number of Paths between " + source + " and " + e
                                        + " " + "overflows double");
                            }

                            sigma.put(e, sigma.getDouble(e) + sigma.getDouble(v));
                            final ArrayList preds_e = (ArrayList) preds.get(e);
                            // Here c was followed from its target v back to its source e, so in
                            // the sweep c.opposite(e) yields v as e's predecessor.
                            preds_e.add(c);
                            preds.put(e, preds_e);
                        }
                    }
                }
            }

            // The reverse sweep uses the same non-increasing distance order as the vertex variant,
            // but credits edges instead of vertices.
            while (!order.isEmpty()) {
                final Node2 v = (Node2) order.remove(order.size() - 1);
                final ArrayList preds_v = (ArrayList) preds.get(v);
                for (int i = preds_v.size() - 1; i >= 0; --i) {
                    final Edge c = (Edge) preds_v.get(i);
                    final Node2 w = c.opposite(v);
                    delta.put(w, delta.getDouble(w)
                                 + sigma.getDouble(w) / sigma.getDouble(v)
                                       * (delta.getDouble(v) + 1));
                    // Edge c carries sigma(w)/sigma(v) times (delta(v) + 1), the same share that w
                    // receives. In the diamond example, a->t gets 1/2*(0+1) = 0.5, and s->a gets
                    // 1/1*(0.5+1) = 1.5: one for the path to a and half for the paths to t.
                    edgeDep.put(c, sigma.getDouble(w) / sigma.getDouble(v)
                                      * (delta.getDouble(v) + 1));
                    // The per-source edge share is added to c's running total.
                    edgeValues.put(c, edgeValues.getDouble(c)
                                           + edgeDep.getDouble(c));
                }
            }
        }
    }

    /**
     * Combined vertex and edge variant of Betweenness Centrality, using
     * Brandes' algorithm.
     */
    private static void addVertexAndEdgeBetweenness(final Graph g,
                                                    final NodeMap vertexValues,
                                                    final PropertyStore edgeValues,
                                                    final boolean directed,
                                                    final PropertyReader weights) {

        // Weighted input is handed to the combined weighted routine.
        if (weights != null) {
            BrandesBetweenness.accumulateVertexEdgeWeighted(g, vertexValues,
                    edgeValues, weights, directed);
            return;
        }

        // With no edges there are no intermediate vertices or edges, so both output maps are left
        // as passed.
        if (g.edges.count == 0) {
            return;
        }

        final NodeMap sigma = Containers.fromDoubles(new double[g.nodes.count]);
        final NodeMap dist = Containers.fromInts(new int[g.nodes.count]);
        final NodeMap preds = Containers.fromObjects(new ArrayList[g.nodes.count]);
        final NodeMap delta = Containers.fromDoubles(new double[g.nodes.count]);
        final PropertyStore edgeDep = Containers.flagsFromDoubles(
                new double[g.edges.count]);
        // delta2 is a second dependency accumulator used only for edge shares. It follows the same
        // recurrence as delta, which feeds vertex scores and carries the infinity check, though
        // its operations are ordered differently.
        final NodeMap delta2 = Containers.fromDoubles(new double[g.nodes.count]);
        for (NodeCursor s = g.nodes.iterator(); s.hasNext(); s.advance()) {
            final Node2 source = s.current();
            final ArrayList order = new ArrayList();

            for (EdgeCursor c = g.edges.iterator(); c.hasNext(); c.advance()) {
                edgeDep.put(c.current(), 0.0);
            }

            for (NodeCursor vc = g.nodes.iterator(); vc.hasNext(); vc.advance()) {
                final Node2 v = vc.current();
                preds.put(v, new ArrayList());
                delta.put(v, 0.0);
                delta2.put(v, 0.0);
                if (v != source) {
                    sigma.put(v, 0.0);
                    dist.put(v, -1);
                } else {
                    sigma.put(v, 1.0);
                    dist.put(v, 0);
                }
            }

            final FifoQueue queue = new FifoQueue(g.nodes.count);
            queue.add(source);
            while (!queue.isEmpty()) {
                final Node2 v = (Node2) queue.poll();
                order.add(v);

                for (Edge c = v.firstOut; c != null; c = c.nextOut) {
                    final Node2 f = c.target;
                    if (dist.getInt(f) < 0) {
                        queue.add(f);
                        dist.put(f, dist.getInt(v) + 1);
                    }

                    if (dist.getInt(f) == dist.getInt(v) + 1) {
                        if (sigma.getDouble(f) + sigma.getDouble(v) > Double.MAX_VALUE) {
                            throw new ArithmeticException("Number of Paths between "
                                    + source + " and " + f + " overflows double");
                        }

                        sigma.put(f, sigma.getDouble(f) + sigma.getDouble(v));
                        final ArrayList preds_f = (ArrayList) preds.get(f);
                        // As in the edge variant, predecessor entries are edges, so the sweep can
                        // credit them.
                        preds_f.add(c);
                        preds.put(f, preds_f);
                    }
                }
                if (!directed) {
                    for (Edge c = v.firstIn; c != null; c = c.nextIn) {
                        final Node2 e = c.source;
                        if (dist.getInt(e) < 0) {
                            queue.add(e);
                            dist.put(e, dist.getInt(v) + 1);
                        }

                        if (dist.getInt(e) == dist.getInt(v) + 1) {
                            if (sigma.getDouble(e) + sigma.getDouble(v) > Double.MAX_VALUE) {
                                throw new ArithmeticException(
                                        "Number of Paths between " + source + " and " + e
                                        + " " + "overflows double");
                            }

                            sigma.put(e, sigma.getDouble(e) + sigma.getDouble(v));
                            final ArrayList preds_e = (ArrayList) preds.get(e);
                            preds_e.add(c);
                            preds.put(e, preds_e);
                        }
                    }
                }
            }

            while (!order.isEmpty()) {
                final Node2 v = (Node2) order.remove(order.size() - 1);
                final ArrayList preds_v = (ArrayList) preds.get(v);
                for (int i = preds_v.size() - 1; i >= 0; --i) {
                    final Edge c = (Edge) preds_v.get(i);
                    final Node2 w = c.opposite(v);
                    // This is the vertex recurrence from the vertex-only variant, with the
                    // predecessor reached through the edge's opposite endpoint.
                    final double partialDependency = delta.getDouble(w)
                                         + sigma.getDouble(w) * (1.0 + delta.getDouble(v))
                                      / sigma.getDouble(v);
                    if (partialDependency == Double.POSITIVE_INFINITY) {
                        throw new ArithmeticException("Centrality index of " + w + " "
                                + "too high");
                    }
                    delta.put(w, partialDependency);
                    delta2.put(w, delta2.getDouble(w) 
                                 + sigma.getDouble(w) / sigma.getDouble(v)
                                * (delta2.getDouble(v) + 1));
                    // The edge share uses delta2(v) in place of delta(v), giving the same per-edge
                    // value as the edge-only variant.
                    edgeDep.put(c, sigma.getDouble(w) / sigma.getDouble(v)
                                      * (delta2.getDouble(v) + 1));
                    edgeValues.put(c, edgeValues.getDouble(c)
                                           + edgeDep.getDouble(c));
                }
                // A vertex is credited only after every one of its incoming predecessor edges has
                // been handled, exactly as in the vertex-only variant.
                if (v != source) {
                    final double vertexDependency = vertexValues.getDouble(v)
                                                          + delta.getDouble(v);
                    if (vertexDependency == Double.POSITIVE_INFINITY) {
                        throw new ArithmeticException("Centrality index of " + v + " "
                                + "too high");
                    }
                    vertexValues.put(v, vertexDependency);
                }
            }
        }
    }

    /**
     * Closeness wrapper.
     *
     * Shortest path distances are computed from every vertex of the graph.
     * Path weights are taken from weights, or taken to be one if weights is
     * null, and are accumulated using double-precision arithmetic.
     *
     * After the method returns, vertexValues maps each vertex to the
     * reciprocal of the sum of its distances to all vertices.
     */
    private static void computeCloseness(final Graph g,
                                         final NodeMap vertexValues,
                                         final boolean directed,
                                         final PropertyReader weights) {

        // Without weights every edge counts as one, and a breadth-first search per source fills a
        // single distance buffer that is reused across sources. The reciprocal of the sum is
        // stored: distances summing to 4 give 0.25, and a sum of zero gives positive infinity.
        if (weights == null) {
            final double[] distances = new double[g.nodes.count];
            for (NodeCursor s = g.nodes.iterator(); s.hasNext(); s.advance()) {
                double totalDistance = 0.0;
                ShortestPaths.bfsDistances(g, s.current(), directed, distances);
                for (int i = 0; i != g.nodes.count; ++i) {
                    totalDistance += distances[i];
                }
                vertexValues.put(s.current(), 1.0 / totalDistance);
            }
        } else {
            // Edge weights are copied into an array in edge-cursor order for the all-pairs
            // routine, which fills ans with one row per source.
            final double[] wedges = new double[g.edges.count];
            int wIx = 0;
            for (EdgeCursor c = g.edges.iterator(); c.hasNext(); c.advance()) {
                wedges[wIx++] = weights.getDouble(c.current());
            }
            final int n = g.nodes.count;
            final double[][] ans = new double[n][n];
            ShortestPaths.johnsonReweight(g, directed, wedges, ans);
            // Rows are matched to vertices by advancing a node cursor in step with i, so row i is
            // credited to the i-th vertex in iteration order.
            final NodeCursor s = g.nodes.iterator();
            for (int i = 0; i != n; ++i) {
                double totalDistance = 0.0;
                for (int j = 0; j != n; ++j) {
                    totalDistance += ans[i][j];
                }
                vertexValues.put(s.current(), 1.0 / totalDistance);
                s.advance();
            }
        }
    }

    /**
     * Eccentricity wrapper.
     *
     * Shortest path distances are computed from every vertex of the graph.
     * Path weights are taken from weights, or taken to be one if weights is
     * null, and are accumulated using double-precision arithmetic.
     *
     * After the method returns, vertexValues maps each vertex to its
     * reciprocal eccentricity, the reciprocal of its largest distance.
     */
    private static void computeEccentricity(final Graph g,
                                            final NodeMap vertexValues,
                                            final boolean directed,
                                            final PropertyReader weights) {

        // Each source's largest distance is found by a linear scan that starts from zero, and its
        // reciprocal is stored. Distances whose largest value is 3 give 1/3, and a vertex whose
        // distances are all zero gets positive infinity.
        if (weights == null) {
            final double[] distances = new double[g.nodes.count];
            for (NodeCursor s = g.nodes.iterator(); s.hasNext(); s.advance()) {
                double maxDistance = 0.0;
                ShortestPaths.bfsDistances(g, s.current(), directed, distances);
                for (int i = 0; i != g.nodes.count; ++i) {
                    if (distances[i] > maxDistance) maxDistance = distances[i];
                }
                vertexValues.put(s.current(), 1.0 / maxDistance);
            }
        } else {
            final double[] wedges = new double[g.edges.count];
            int wIx = 0;
            for (EdgeCursor c = g.edges.iterator(); c.hasNext(); c.advance()) {
                wedges[wIx++] = weights.getDouble(c.current());
            }
            final int n = g.nodes.count;
            final double[][] ans = new double[n][n];
            ShortestPaths.johnsonReweight(g, directed, wedges, ans);
            // Row i of ans belongs to the i-th vertex of the node cursor, which is advanced in
            // step with i.
            final NodeCursor s = g.nodes.iterator();
            for (int i = 0; i != n; ++i) {
                double maxDistance = 0.0;
                for (int j = 0; j != n; ++j) {
                    if (ans[i][j] > maxDistance) maxDistance = ans[i][j];
                }
                vertexValues.put(s.current(), 1.0 / maxDistance);
                s.advance();
            }
        }
    }

    /**
     * Stores each vertex's in-degree, its out-degree, or their sum as a double, depending on the
     * flags; with both flags false every vertex gets 0.
     */
    private static void fillDegree(final Graph g, final NodeMap vertexValues,
                                   final boolean includeIn,
                                   final boolean includeOut) {
        for (NodeCursor v = g.nodes.iterator(); v.hasNext(); v.advance()) {
            int dg = 0;
            if (includeIn)
                dg += v.current().inDegree;
            if (includeOut)
                dg += v.current().outDegree;
            vertexValues.put(v.current(), (double) dg);
        }
    }

    /**
     * Works like fillDegree but sums the weights of the selected incident edges, and falls back to
     * plain edge counts when weights is null.
     */
    private static void fillWeightedDegree(final Graph g,
                                           final NodeMap vertexValues,
                                           final boolean includeIn,
                                           final boolean includeOut,
                                           final PropertyReader weights) {
        if (weights == null) {
            for (NodeCursor v = g.nodes.iterator(); v.hasNext(); v.advance()) {
                int dg = 0;
                if (includeIn)
                    dg += v.current().inDegree;
                if (includeOut)
                    dg += v.current().outDegree;
                vertexValues.put(v.current(), (double) dg);
            }
        } else {
            // Example: in-edge weights 2.5 and 1 plus an out-edge weight of 4 give 7.5 when both
            // flags are set.
            for (NodeCursor v = g.nodes.iterator(); v.hasNext(); v.advance()) {
                double wdg = 0.0;
                if (includeIn) {
                    for (EdgeCursor c = v.current().inEdges(); c.hasNext();
                                                                    c.advance()) {
                        wdg += weights.getDouble(c.current());
                    }
                }
                if (includeOut) {
                    for (EdgeCursor c = v.current().outEdges(); c.hasNext();
                                                                    c.advance()) {
                        wdg += weights.getDouble(c.current());
                    }
                }
                vertexValues.put(v.current(), wdg);
            }
        }
    }

    /**
     * Scales all vertex values by their maximum so the largest becomes 1.0; for example, 2, 4 and
     * 8 become 0.25, 0.5 and 1.0.
     */
    private static void normalizeVertexValues(final Graph g,
                                              final NodeMap vertexValues) {
        double maxValue = -Double.MAX_VALUE;
        for (NodeCursor v = g.nodes.iterator(); v.hasNext(); v.advance()) {
            if (vertexValues.getDouble(v.current()) > maxValue) {
                maxValue = vertexValues.getDouble(v.current());
            }
        }
        // A zero or negative maximum leaves the values unchanged, which avoids dividing by zero or
        // flipping signs. This includes a graph with no vertices, where the maximum stays at
        // -Double.MAX_VALUE.
        if (maxValue > 0) {
            for (NodeCursor v = g.nodes.iterator(); v.hasNext(); v.advance()) {
                vertexValues.put(v.current(), vertexValues.getDouble(
                        v.current()) / maxValue);
            }
        }
    }

    /**
     * Does for edge values what normalizeVertexValues does for vertices, dividing every edge value
     * by the largest one.
     */
    private static void normalizeEdgeValues(final Graph g,
                                            final PropertyStore edgeValues) {
        double maxValue = -Double.MAX_VALUE;
        for (EdgeCursor c = g.edges.iterator(); c.hasNext(); c.advance()) {
            if (edgeValues.getDouble(c.current()) > maxValue) {
                maxValue = edgeValues.getDouble(c.current());
            }
        }
        // A non-positive maximum, including the one left by a graph with no edges, leaves the
        // values as they are.
        if (maxValue > 0) {
            for (EdgeCursor c = g.edges.iterator(); c.hasNext(); c.advance()) {
                edgeValues.put(c.current(), edgeValues.getDouble(c.current())
                                                       / maxValue);
            }
        }
    }
}
