/*
 * Copies the graph into index arrays: edge endpoints, per-node lists of incident edges, and
 * degrees. It then loops. Each pass counts the connected parts over live edges and scores the
 * split by modularity when the count lies between the group limits. It then removes edges of
 * highest betweenness until the count grows. The best-scoring split is written to the result.
 * levels, depth, strategy, balanced and weight decide when the loop stops and how often
 * betweenness is computed again.
 */
package fentaro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Edge betweenness clustering: removes the edges with the highest betweenness until the graph falls
 * apart, and keeps the split into connected parts whose modularity is highest.
 */
final class Clusterer {
    /** When false, the first split into at least the minimum number of groups is taken. */
    boolean balanced;
    /** Largest number of groups. */
    int maxSize;
    /** Breaks ties between edges of equal betweenness at random. */
    boolean randomize;
    /** Edges removed per betweenness computation in strategy 1. */
    int weight;
    private int levels;
    private int depth;
    private int strategy;

    Clusterer() {
        this.reset();
    }

    final void reset() {
        this.balanced = true;
        this.maxSize = Integer.MAX_VALUE;
        this.randomize = false;
        this.weight = 1;
        this.levels = 0;
        this.depth = 0;
        this.strategy = 0;
    }

    /** Smallest number of groups. */
    final void setLevels(final int levels) {
        this.levels = levels;
    }

    /** Splits without a better modularity after which the search stops; 0: no limit. */
    final void setDepth(final int depth) {
        this.depth = depth;
    }

    /**
     * 0: betweenness computed again after each removed edge; 1: after every weight edges; 2: computed
     * once, edges removed in that order.
     */
    final void setStrategy(final int strategy) {
        this.strategy = strategy;
    }

    /**
     * Stores the group index of each node of the graph in result and returns the number of groups.
     */
    final int cluster(final Graph graph, final NodeMap result) {
        final Node2[] nodes = graph.getNodeArray();
        final Edge[] edges = graph.getEdgeArray();
        final int n = nodes.length;
        final int m = edges.length;
        if (n == 0) {
            return 0;
        }
        // Nodes and edges are replaced by array indices, so the rest of the method works on plain
        // int arrays.
        final HashMap index = new HashMap();
        for (int i = 0; i < n; i++) {
            index.put(nodes[i], Integer.valueOf(i));
        }
        final int[] src = new int[m];
        final int[] tgt = new int[m];
        final int[] degree = new int[n];
        final ArrayList[] adj = new ArrayList[n];
        for (int i = 0; i < n; i++) {
            adj[i] = new ArrayList();
        }
        for (int e = 0; e < m; e++) {
            src[e] = ((Integer) index.get(edges[e].source)).intValue();
            tgt[e] = ((Integer) index.get(edges[e].target)).intValue();
            adj[src[e]].add(Integer.valueOf(e));
            adj[tgt[e]].add(Integer.valueOf(e));
            // A self-loop adds 2 to its node's degree and is listed twice in its adjacency.
            degree[src[e]]++;
            degree[tgt[e]]++;
        }
        final boolean[] alive = new boolean[m];
        java.util.Arrays.fill(alive, true);
        // The fixed seed makes randomized tie-breaking repeat from run to run.
        final Random random = new Random(0L);
        // minGroups lies between 1 and n: with n = 5, levels 0 gives 1 and levels 8 gives 5.
        // maxGroups is n when maxSize is 0 or negative.
        final int minGroups = Math.min(Math.max(this.levels, 1), n);
        final int maxGroups = this.maxSize <= 0 ? n : Math.min(this.maxSize, n);

        int[] best = null;
        int bestCount = 0;
        // Starting at the lowest value means the first split inside the limits is always taken.
        double bestQ = -Double.MAX_VALUE;
        int sinceBest = 0;
        int removed = 0;
        int[] order = null;
        int orderPos = 0;
        final int[] comp = new int[n];
        while (true) {
            final int count = components(n, adj, src, tgt, alive, comp);
            if (count >= minGroups && count <= maxGroups) {
                final double q = modularity(n, m, src, tgt, degree, comp, count);
                // An improvement must exceed 1e-12, so rounding noise does not count. On a tie the
                // earlier split, with fewer parts, stays.
                if (best == null || q > bestQ + 1e-12) {
                    best = comp.clone();
                    bestCount = count;
                    bestQ = q;
                    sinceBest = 0;
                    // With balanced off, the search ends at the first split inside the limits.
                    if (!this.balanced) {
                        break;
                    }
                }
                else {
                    sinceBest++;
                }
            }
            // Stops at maxGroups parts, once every edge is removed, or after depth in-range splits
            // in a row without improvement.
            if (count >= maxGroups || removed == m || (this.depth > 0 && best != null && sinceBest >= this.depth)) {
                break;
            }
            // removes edges until the number of parts grows
            while (removed < m) {
                if (this.strategy == 2) {
                    // Strategy 2 ranks once, while all edges are live. Later removals follow that
                    // first order even though betweenness has changed.
                    if (order == null) {
                        order = rank(n, m, adj, src, tgt, alive, random);
                    }
                    alive[order[orderPos++]] = false;
                    removed++;
                }
                else {
                    final int[] ranked = rank(n, m, adj, src, tgt, alive, random);
                    // Strategy 1 removes weight edges, at least one, per ranking. A batch can
                    // split off more than one new part at once.
                    final int batch = this.strategy == 1 ? Math.max(1, this.weight) : 1;
                    for (int k = 0; k < batch && k < ranked.length; k++) {
                        alive[ranked[k]] = false;
                        removed++;
                    }
                }
                // comp is overwritten here. The outer loop computes it again before using it.
                if (components(n, adj, src, tgt, alive, comp) > count) {
                    break;
                }
            }
        }
        // No split ever fell inside the limits. For example, three isolated nodes with maxSize 2
        // stop at once, and all nodes end in group 0 with a count of 1.
        if (best == null) {
            best = new int[n];
            bestCount = 1;
        }
        for (int i = 0; i < n; i++) {
            result.setInt(nodes[i], best[i]);
        }
        return bestCount;
    }

    /** Labels the connected parts over the live edges and returns their number. */
    private static int components(final int n, final ArrayList[] adj, final int[] src, final int[] tgt, final boolean[] alive, final int[] comp) {
        // Iterative depth-first search. Each node is labelled when pushed and pushed once, so a
        // stack of n entries is enough. Parts are numbered in order of their lowest node index.
        java.util.Arrays.fill(comp, -1);
        final int[] stack = new int[n];
        int count = 0;
        for (int s = 0; s < n; s++) {
            if (comp[s] >= 0) {
                continue;
            }
            int top = 0;
            stack[top++] = s;
            comp[s] = count;
            while (top > 0) {
                final int v = stack[--top];
                for (int k = 0; k < adj[v].size(); k++) {
                    final int e = ((Integer) adj[v].get(k)).intValue();
                    if (!alive[e]) {
                        continue;
                    }
                    // For a self-loop this gives v itself, which is already labelled.
                    final int w = src[e] == v ? tgt[e] : src[e];
                    if (comp[w] < 0) {
                        comp[w] = count;
                        stack[top++] = w;
                    }
                }
            }
            count++;
        }
        return count;
    }

    /** Newman's modularity of the split, measured on all edges of the graph. */
    private static double modularity(final int n, final int m, final int[] src, final int[] tgt, final int[] degree, final int[] comp, final int count) {
        // Without edges the score is 0, so every in-range split ties and the first one stays.
        if (m == 0) {
            return 0;
        }
        final double[] inner = new double[count];
        final double[] total = new double[count];
        for (int e = 0; e < m; e++) {
            // inner counts the edges inside each part, and total sums the degrees of its nodes.
            // All m edges count, removed or not.
            if (comp[src[e]] == comp[tgt[e]]) {
                inner[comp[src[e]]]++;
            }
        }
        for (int v = 0; v < n; v++) {
            total[comp[v]] += degree[v];
        }
        double q = 0;
        for (int c = 0; c < count; c++) {
            // Q is the sum of inner/m − (total/2m)². Example: two triangles joined by one edge, m
            // = 7. Each triangle has inner 3 and total 7, so each adds 3/7 − 0.25 ≈ 0.179 and Q ≈
            // 0.357.
            q += inner[c] / m - (total[c] / (2.0 * m)) * (total[c] / (2.0 * m));
        }
        return q;
    }

    /** The live edges by falling betweenness (Brandes, unweighted, undirected). */
    private int[] rank(final int n, final int m, final ArrayList[] adj, final int[] src, final int[] tgt, final boolean[] alive, final Random random) {
        final double[] between = new double[m];
        final int[] dist = new int[n];
        final double[] sigma = new double[n];
        final double[] delta = new double[n];
        final int[] queue = new int[n];
        for (int s = 0; s < n; s++) {
            java.util.Arrays.fill(dist, -1);
            java.util.Arrays.fill(sigma, 0);
            java.util.Arrays.fill(delta, 0);
            // A breadth-first search from s counts in sigma the shortest paths to each node over
            // live edges.
            dist[s] = 0;
            sigma[s] = 1;
            int head = 0;
            int tail = 0;
            queue[tail++] = s;
            while (head < tail) {
                final int v = queue[head++];
                for (int k = 0; k < adj[v].size(); k++) {
                    final int e = ((Integer) adj[v].get(k)).intValue();
                    if (!alive[e]) {
                        continue;
                    }
                    final int w = src[e] == v ? tgt[e] : src[e];
                    if (dist[w] < 0) {
                        dist[w] = dist[v] + 1;
                        queue[tail++] = w;
                    }
                    // Every edge from the previous BFS level adds the paths of its upper end.
                    if (dist[w] == dist[v] + 1) {
                        sigma[w] += sigma[v];
                    }
                }
            }
            // Going back in reverse BFS order, each edge to a node one level up gets
            // sigma[v]/sigma[w]·(1 + delta[w]). On the path a–b–c, source a adds 1 to b–c and 2 to
            // a–b. Counting every source on an undirected graph doubles each value, which leaves
            // the order unchanged.
            for (int i = tail - 1; i >= 0; i--) {
                final int w = queue[i];
                for (int k = 0; k < adj[w].size(); k++) {
                    final int e = ((Integer) adj[w].get(k)).intValue();
                    if (!alive[e]) {
                        continue;
                    }
                    final int v = src[e] == w ? tgt[e] : src[e];
                    if (dist[v] == dist[w] - 1) {
                        final double c = sigma[v] / sigma[w] * (1 + delta[w]);
                        between[e] += c;
                        delta[v] += c;
                    }
                }
            }
        }
        // Only live edges are ranked, so the result is shorter than m once edges have been
        // removed.
        final ArrayList live = new ArrayList();
        for (int e = 0; e < m; e++) {
            if (alive[e]) {
                live.add(Integer.valueOf(e));
            }
        }
        if (this.randomize) {
            java.util.Collections.shuffle(live, random);
        }
        // stable sort: equal values keep edge order, or the shuffled order when randomized
        live.sort((a, b) -> Double.compare(between[((Integer) b).intValue()], between[((Integer) a).intValue()]));
        final int[] result = new int[live.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) live.get(i)).intValue();
        }
        return result;
    }
}
