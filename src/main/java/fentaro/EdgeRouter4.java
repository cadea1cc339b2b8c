/*
 * Builds one edge into a planar embedding. insert first takes the edge out if it is still
 * embedded. It then searches the faces, starting from every face at the source and stopping at the
 * first face at the target that gets picked. Each crossed edge is split by a node, and one new
 * piece goes into each face between consecutive nodes of that way. crossingCost reads
 * preferredEdges, shortcutEdges and weights; these are set after construction, and each one left
 * null turns its rule off.
 */
package fentaro;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Inserts hidden edges into a planar embedding along the cheapest way through its faces. The way
 * starts at a face at the source of the edge and goes from face to face across edges until it
 * reaches a face at the target; crossing an edge costs its weight (1 without weights), ten times
 * that for a preferred edge and nothing for a shortcut edge. Every crossed edge is split at a
 * crossing node, and the edge goes in as a chain of pieces, one through each face of the way.
 * With an orientation the pieces get the state of the edge and their twins the reverse state.
 */
final class EdgeRouter4 {
    final Flags2 info;
    final EdgeRotation orientation;
    // the source and sink of the st-orientation
    final Node2 sourceNode;
    final Node2 sinkNode;
    PropertyStore preferredEdges;
    PropertyStore shortcutEdges;
    PropertyReader weights;

    EdgeRouter4(Flags2 info, EdgeRotation orientation, Node2 sourceNode, Node2 sinkNode) {
        this.info = info;
        this.orientation = orientation;
        this.sourceNode = sourceNode;
        this.sinkNode = sinkNode;
    }

    /**
     * Inserts e, which must be hidden. The edges still waiting in rest stay hidden meanwhile, so
     * the way only crosses edges that are in the embedding already.
     */
    final void route(Edge e, EdgeList rest) {
        // The cost that insert returns is dropped here.
        insert(e);
    }

    /**
     * Inserts e (taking it out first if it is in the embedding) and returns the summed cost of the
     * edges it crosses.
     */
    final int insert(Edge e) {
        Graph graph = info.getGraph();
        if (e.graph == graph) {
            // an edge still in the embedding leaves it first
            info.restoreEdge(e);
            // refresh runs after the edge is taken out and before any face lookup, so the search
            // below walks the faces of the embedding without e.
            info.refresh();
        }
        Node2 u = e.source;
        Node2 v = e.target;
        // A self-loop crosses nothing, so it goes straight back in at cost 0, and its twin's state
        // is set.
        if (u == v) {
            graph.reinsertEdge(e);
            info.insertEdge(e);
            setStates(e);
            return 0;
        }
        // Dijkstra over the faces: the cost to reach each face and the edge crossed to enter it
        HashMap cost = new HashMap();
        HashMap entry = new HashMap();
        ArrayList open = new ArrayList();
        // Every face with a dart leaving u becomes a start face with cost 0; containsKey skips a
        // face that is met again through another dart of u.
        for (EdgeCursor ec = u.outEdges(); ec.hasCurrent(); ec.advance()) {
            Face f = info.faceOf(ec.current());
            if (f != null && !cost.containsKey(f)) {
                cost.put(f, Integer.valueOf(0));
                open.add(f);
            }
        }
        Face last = null;
        while (!open.isEmpty()) {
            // A linear scan picks the cheapest open face. On equal costs the earliest one in open
            // wins.
            int best = 0;
            for (int i = 1; i < open.size(); i++) {
                if (costOf(cost, (Face) open.get(i)) < costOf(cost, (Face) open.get(best))) {
                    best = i;
                }
            }
            Face f = (Face) open.remove(best);
            // The first face at v to be picked is the cheapest such face, because with crossing
            // costs that are not negative every face picked later costs at least as much.
            if (onFace(f, v)) {
                last = f;
                break;
            }
            int c = costOf(cost, f);
            for (ListNode2 n = f.edges.head; n != null; n = n.next) {
                Edge d = (Edge) n.value;
                Face g = info.faceOf(info.twin(d));
                // A null face has no cost to relax, and g == f means d bounds f on both sides, so
                // crossing it leads nowhere new.
                if (g == null || g == f) {
                    continue;
                }
                int cg = c + crossingCost(d);
                // A face seen for the first time joins open; a known face only gets its cost and
                // entry dart lowered. Example: f at cost 2 and d with weight 3, preferred, give cg
                // = 2 + 30 = 32.
                if (!cost.containsKey(g) || cg < costOf(cost, g)) {
                    if (!cost.containsKey(g)) {
                        open.add(g);
                    }
                    cost.put(g, Integer.valueOf(cg));
                    entry.put(g, d);
                }
            }
        }
        if (last == null) {
            // no face at v can be reached: the edge goes in without crossings
            graph.reinsertEdge(e);
            info.insertEdge(e);
            setStates(e);
            return 0;
        }
        // the crossed edges, from u's side to v's side
        EdgeList crossed = new EdgeList();
        // Walks back from the last face. entry holds the dart of the previous face that was
        // crossed, so faceOf of that dart is the previous face; start faces have no entry, which
        // ends the walk.
        for (Face f = last; entry.get(f) != null; f = info.faceOf((Edge) entry.get(f))) {
            crossed.addFirst(entry.get(f));
        }
        int total = costOf(cost, last);
        // u and v lie on the same face, so e splits it directly, with its ends placed after that
        // face's darts running into u and into v; total is 0 here.
        if (crossed.isEmpty()) {
            graph.reinsertEdge(e);
            info.splitFace(last, e, enteringDart(last, u), enteringDart(last, v));
            setStates(e);
            return total;
        }
        NodeList way = new NodeList();
        way.add(u);
        for (EdgeCursor ec = crossed.firstValue(); ec.hasCurrent(); ec.advance()) {
            // Only crossed edges still in graph get a crossing node, so way reads u, then the
            // crossing nodes in order, then v.
            if (ec.current().graph == graph) {
                way.add(info.splitEdge(ec.current()));
            }
        }
        way.add(v);
        EdgeList pieces = new EdgeList();
        NodeIterator it = way.nodes();
        Node2 x = it.node();
        it.advance();
        while (it.hasCurrent()) {
            Node2 y = it.node();
            // Consecutive nodes of way share the face the way passes through. Example: one
            // crossing node c gives the way u, c, v and the pieces u-c and c-v.
            Face f = commonFace(x, y);
            Edge p = graph.createEdge(x, y);
            info.splitFace(f, p, enteringDart(f, x), enteringDart(f, y));
            pieces.add(p);
            x = y;
            it.advance();
        }
        info.setChain(e, pieces);
        Edge[] byPieces = new Edge[pieces.size()];
        int i = 0;
        for (EdgeCursor ec = pieces.firstValue(); ec.hasCurrent(); ec.advance()) {
            byPieces[i++] = ec.current();
        }
        // The listeners get the same pieces as an array, in way order, starting at u.
        info.fireReplaced(e, byPieces);
        if (orientation != null) {
            for (i = 0; i < byPieces.length; i++) {
                // Each piece takes e's state and its twin the reversed state, so with state 1 on e
                // every twin gets 2.
                orientation.setEdgeState(byPieces[i], orientation.getEdgeState(e));
                orientation.setEdgeState(info.twin(byPieces[i]), EdgeStateMirror.reverse(orientation.getEdgeState(e)));
            }
        }
        return total;
    }

    private int crossingCost(Edge d) {
        // Costs are read on the original of d, or on the owner of that original's chain, so all
        // pieces of one user edge cost the same.
        Edge e = info.getOriginal(d);
        Edge owner = info.chainOwner(e);
        if (owner != null) {
            e = owner;
        }
        // A shortcut returns 0 before its weight is read, so it also beats a preferred weight.
        if (shortcutEdges != null && shortcutEdges.getBoolean(e)) {
            return 0;
        }
        int c = weights != null ? weights.getInt(e) : 1;
        if (preferredEdges != null && preferredEdges.getBoolean(e)) {
            c *= 10;
        }
        return c;
    }

    private void setStates(Edge e) {
        // Only the twin changes; e keeps the state it already has.
        if (orientation != null && info.twin(e) != null) {
            orientation.setEdgeState(info.twin(e), EdgeStateMirror.reverse(orientation.getEdgeState(e)));
        }
    }

    private static int costOf(HashMap cost, Face f) {
        // Callers only pass faces that are keys of cost; a face missing from cost would fail when
        // null is unboxed.
        return ((Integer) cost.get(f)).intValue();
    }

    // Whether some edge of f leaves v.
    private static boolean onFace(Face f, Node2 v) {
        for (ListNode2 n = f.edges.head; n != null; n = n.next) {
            if (((Edge) n.value).source == v) {
                return true;
            }
        }
        return false;
    }

    // A face that both x and y lie on.
    private Face commonFace(Node2 x, Node2 y) {
        for (EdgeCursor ec = x.outEdges(); ec.hasCurrent(); ec.advance()) {
            Face f = info.faceOf(ec.current());
            if (f != null && onFace(f, y)) {
                return f;
            }
        }
        // When no face at x also holds y, the face of x's first outgoing dart is used anyway.
        return info.faceOf(x.firstOut);
    }

    // The edge of f that runs into x; a new edge placed after its twin at x lies in f.
    private Edge enteringDart(Face f, Node2 x) {
        for (ListNode2 n = f.edges.head; n != null; n = n.next) {
            Edge d = (Edge) n.value;
            // If x occurs more than once on f, the first such dart wins; the result is null when x
            // is not on f.
            if (d.target == x) {
                return d;
            }
        }
        return null;
    }
}
