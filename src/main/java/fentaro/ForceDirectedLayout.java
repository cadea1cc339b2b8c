/*
 * The single entry point, run, first tries a topological sort and leaves a graph that passes it
 * untouched. Otherwise it orders the edges by rank and replays them into per-node successor lists.
 * Each edge is tested with a depth-first search over the edges already kept before it is accepted.
 * Rejected edges are only collected during that pass and are removed from the graph afterwards, so
 * the graph does not change while decisions are made.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Makes a directed graph acyclic so that its nodes can be put into one sequence that all edges
 * follow: the edges are taken in ascending rank, and an edge that would close a cycle with the
 * edges already taken is removed from the graph. Low-ranked edges thus win over high-ranked ones.
 */
final class ForceDirectedLayout {

    private ForceDirectedLayout() {
    }

    /** Removes the edges of the graph that close a cycle, the higher-ranked edges first. */
    static void run(final Graph graph, final PropertyReader rank) {
        // order is filled by the sort but only its boolean result is used here.
        final int[] order = new int[graph.nodeCount()];
        if (CycleChecker.topologicalSort(graph, order)) {
            return;
        }
        final Edge[] all = graph.edgeArray();
        final int[] ranks = new int[all.length];
        // The indices are boxed because a Comparator sort needs objects. Arrays.sort on objects is
        // a stable merge sort, so edges of equal rank stay in edge-list order.
        final Integer[] byRank = new Integer[all.length];
        for (int i = 0; i < all.length; i++) {
            ranks[i] = rank.getInt(all[i]);
            byRank[i] = i;
        }
        // stable, so edges of one rank keep their order
        Arrays.sort(byRank, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Integer.compare(ranks[a], ranks[b]);
            }
        });
        final Edge[] edges = new Edge[all.length];
        for (int i = 0; i < all.length; i++) {
            edges[i] = all[byRank[i]];
        }

        final int n = graph.nodeCount();
        // kept[v] holds, as boxed node indices, the targets of the edges from v accepted so far.
        final ArrayList[] kept = new ArrayList[n];
        for (int i = 0; i < n; i++) {
            kept[i] = new ArrayList();
        }
        final ArrayList<Edge> removed = new ArrayList<Edge>();
        // mark[w] == stamp means w was visited in the current search. Raising stamp for each edge
        // replaces clearing the array, and since stamp starts at 1, the initial zeros never count
        // as visited.
        final int[] mark = new int[n];
        int stamp = 0;
        // Each node is marked before it is pushed, so it enters the stack at most once per search
        // and n entries suffice.
        final int[] stack = new int[n];
        for (int i = 0; i < edges.length; i++) {
            final Edge e = edges[i];
            final int s = e.source.index(), t = e.target.index();
            // A self-loop always closes a cycle and is removed.
            boolean closesCycle = s == t;
            if (!closesCycle) {
                // does the target already reach the source over the kept edges?
                stamp++;
                int top = 0;
                stack[top++] = t;
                mark[t] = stamp;
                while (top > 0 && !closesCycle) {
                    final int v = stack[--top];
                    for (int j = 0; j < kept[v].size(); j++) {
                        final int w = (Integer) kept[v].get(j);
                        // Reaching s from t means s → t would close a cycle. Example: a→b (rank
                        // 1), b→c (rank 2), c→a (rank 3). When c→a is tested, the search from a
                        // follows a→b and b→c and reaches c, so c→a is removed.
                        if (w == s) {
                            closesCycle = true;
                            break;
                        }
                        if (mark[w] != stamp) {
                            mark[w] = stamp;
                            stack[top++] = w;
                        }
                    }
                }
            }
            if (closesCycle) {
                removed.add(e);
            } else {
                kept[s].add(t);
            }
        }
        // Removal waits until every edge has been decided against the kept lists alone.
        for (int i = 0; i < removed.size(); i++) {
            graph.removeEdge(removed.get(i));
        }
    }
}
