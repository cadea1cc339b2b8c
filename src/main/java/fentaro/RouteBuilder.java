/*
 * Builds, for every node, a list of RouteStep objects that split the cyclic order of its edges
 * into spans, each with an angle and a cost. computeRoutes first removes bends from keyed
 * non-dummy edges, then picks a start edge for each node. collectSegments finds the boundaries of
 * runs of equal key around that node. Each pair of consecutive boundaries becomes one step, with
 * its angle from levelDifference. setContext and setRoles must be called before computeRoutes.
 */
package fentaro;

public final class RouteBuilder {
    protected final static int STATE_NONE  = -1;
    protected final static int STATE_ZERO  =  0;
    protected final static int STATE_ONE   =  1;
    protected final static int STATE_TWO   =  2;
    protected final static int STATE_THREE =  3;

    protected Graph graph;
    protected AnalysisContext context;
    protected EdgeRotation roles;

    public final void setContext(AnalysisContext context) 
    { 
        this.context = context; 
        graph = context.graph.graph();
    }

    public final void setRoles(EdgeRotation roles)
    { this.roles = roles; }

    public final void computeRoutes(NodeMap routes) {
        Edge[] temp = graph.edgeArray();
        for (int i = 0; i < temp.length; i++) {
            Edge e = temp[i];
            if (!context.isDummy(e)) {
                if (context.keyOf(e) != null)
                    context.removeBends(e);
            }
        }
        NodeIterator it = graph.nodes.iterator();
        while (it.hasNext()) {
            Node2 next = it.node();
            Edge a  = roles.getFirstOutgoing(next);
            Edge b  = roles.getFirstIncoming(next);
            // The start edge is the first outgoing role edge, else the first incoming one, else,
            // for grouped nodes, the first incident edge with a key. Nodes without a start edge
            // still get an empty list.
            Edge edge = null; 
            if (a != null) 
                edge = a;
            else if (b != null) 
                edge = b;
            else if (context.isGrouped(next)) {
                EdgeCursor ec = next.edgeCursor();
                while (ec.hasNext()) {
                    Edge temp2 = ec.current();
                    String key = context.keyOf(temp2);
                    if (key != null)
                        if (edge == null)
                            edge = ec.current();
                    ec.advance();
                }
            }
            LinkedNodeList list = new LinkedNodeList();
            if (edge != null) {
                EdgeCursor ec = next.edgeCursor();
                seekEdge(ec, edge);

                EdgeList groups = collectSegments(ec);

                Edge end = null;
                seekEdge(ec, edge);
                // The first boundary is the start edge itself. Each pass builds a step from the
                // previous boundary, where the cursor stands, up to pos, both included. Boundaries
                // [s, a, b, c, s] give the steps s..a, a..b, b..c and c..s.
                EdgeCursor gc = groups.firstValue();
                Edge pos = gc.current();

                gc.advance();
                while (gc.hasNext()) {
                    end = pos;
                    pos = gc.current();
                    RouteStep step = new RouteStep();
                    step.addEdge(ec.current());
                    do {
                        ec.skipForward();
                        step.addEdge(ec.current());
                    }
                    while (ec.current() != pos);

                    int diff = levelDifference(end, pos, edge);
                    step.angle = diff;
                    // Grouped nodes cost 500 for an angle of 0 and 0 otherwise, while any other
                    // node costs 5000 per step.
                    if (context.isGrouped(next)) {
                        if (diff == 0)
                            step.cost = new Integer(500);
                        else
                            step.cost = new Integer(0);
                    }
                    else
                        step.cost = new Integer(5000);

                    list.add(step);
                    gc.advance();
                }
            }
            routes.put(next, list);
            it.advance();
        }
    }

    // Collects the first and last edge of every run of edges sharing the same key,
    // starting and ending with the cursor's current edge.
    private EdgeList collectSegments(EdgeCursor ec) {
        EdgeList list = new EdgeList();
        Edge end = ec.current();
        list.add(end);
        ec.skipForward();
        Edge last = end;
        Edge first = end;
        // Trace with start s (key K) followed by a (K), b (L) and c (L). a extends the run, b
        // opens a new run so a and b are added, and at the end c and s are added, giving [s, a, b,
        // c, s].
        while (ec.current() != end) {
            Edge next = ec.current();
            String key = context.keyOf(next);
            if (key != null) {
                // Keys are compared through keyOf(first), and first starts as the cursor's edge,
                // so when that edge carries no key it counts as a different key.
                if (!key.equals(context.keyOf(first))) {
                    if (last != first)
                        list.add(last);
                    list.add(next);
                    first = next;
                }
                last = next;
            }
            ec.skipForward();
        }
        if (last != first)
            list.add(last);
        list.add(end);
        return list;
    }

    private static void seekEdge(EdgeCursor ec, Edge x) {
        boolean l = false; 
        Edge e = ec.current();
        // Walks at most once around from the current edge. It leaves the cursor on x, or throws if
        // x never appears.
        do {
            if (ec.current() == x) {
                l = true;
                break;
            }
            ec.skipForward();
        }
        while (ec.current() != e);
        if (!l)
            throw new IllegalArgumentException("edge is not in EdgeCursor");
    }

    // Counts the steps from the box of eb to the box of ea; 3 if they share the start edge's box.
    private int levelDifference(Edge ea, Edge eb, Edge by) {
        // Starting at -1, one next() hop yields 0 and two hops yield 1. ea's box must be reachable
        // from eb's box through next().
        int diff = -1;
        LabelBox a = context.getLabelBox(ea);
        LabelBox b = context.getLabelBox(eb);
        while (a != b) {
            b = b.next();
            diff++;
        }    
        if (diff == -1 && eb == by) 
            diff = 3;
        return diff;
    }
}//RouteBuilder
