/*
 * Gives each node of the graph an array slot when built, and answers sameSet and union on those
 * slots. Only nodes present at construction can be passed in.
 */
package fentaro;

import java.util.HashMap;

/**
 * Union-find over the nodes of a graph, with union by rank and path halving.
 */
final class DisjointSets {
    private final HashMap index;
    private final int[] parent;
    private final int[] rank;

    /**
     * Every node starts as its own root with rank 0.
     */
    DisjointSets(final Graph graph) {
        final Node2[] nodes = graph.getNodeArray();
        this.index = new HashMap();
        this.parent = new int[nodes.length];
        this.rank = new int[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            this.index.put(nodes[i], Integer.valueOf(i));
            this.parent[i] = i;
        }
    }

    private int find(final Node2 node) {
        // The node's slot comes from the map filled in the constructor.
        int i = ((Integer) this.index.get(node)).intValue();
        while (this.parent[i] != i) {
            // Path halving points each visited slot at its grandparent. Chain 3→2→1→0 becomes 3→1,
            // then i moves to 1, which is set to point to 0, and i becomes the root 0.
            this.parent[i] = this.parent[this.parent[i]];
            i = this.parent[i];
        }
        return i;
    }

    final boolean sameSet(final Node2 v, final Node2 w) {
        return this.find(v) == this.find(w);
    }

    /** Joins the sets of v and w. */
    final void union(final Node2 v, final Node2 w) {
        final int a = this.find(v);
        final int b = this.find(w);
        if (a == b) {
            return;
        }
        // Union by rank puts the lower-ranked root under the higher one. On a tie, b goes under a
        // and a's rank grows by one, which keeps trees of n nodes at most log n high.
        if (this.rank[a] < this.rank[b]) {
            this.parent[a] = b;
        }
        else if (this.rank[a] > this.rank[b]) {
            this.parent[b] = a;
        }
        else {
            this.parent[b] = a;
            this.rank[a]++;
        }
    }
}
