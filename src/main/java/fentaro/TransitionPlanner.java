/*
 * Plans and inserts extra edges around nodes that carry a dummy group value. collectTransitions
 * walks the edges around each such node in nodeFilter. It queues a SplitRecord for each
 * consecutive pair of targets on the side with several edges. applyTransitions, called afterwards,
 * works through the queue from last to first. For each record it either flags an existing edge
 * between the pair, or adds a new flagged edge and splits the face the two ends share.
 */
package fentaro;

import java.util.ArrayList;

/**
 * collects and handles transitions.
 */
public final class TransitionPlanner {
    private NodeMap nodeFilter;
    private ArrayList pending;
    private EdgeRotation roles;
    private PropertyStore flags;

    /**
     * constructs new planner
     */
    public TransitionPlanner(NodeMap nodeFilter,
                             EdgeRotation roles,
                             PropertyStore flags) {
        this.nodeFilter = nodeFilter;
        this.roles = roles;
        this.flags = flags;
        pending = new ArrayList();
    }

    public final void collectTransitions(Flags2 graph) {
        PropertyReader dummyGroup = graph.graph()
        .getProperty(GroupingLayouter.DUMMY_GROUP_KEY);
        NodeIterator it = graph.graph().nodes.iterator();
        while (it.hasNext()) {
            Node2 source = it.node();
            if (nodeFilter.contains(source)) {
                EdgeCursor ec = source.edgeCursor();
                if (dummyGroup.getValue(source) != null) {
                    // countSides returns [left, other]. A node with edges L, L, R gets [2, 1], so
                    // singleRight holds and the walk starts at its first incoming role edge. With
                    // one edge on each side, singleRight wins.
                    int[] flags = countSides(source, graph);
                    boolean singleLeft  = flags[0] == 1;
                    boolean singleRight = flags[1] == 1;
                    Edge start = null;
                    if (singleRight)
                        start = roles.getFirstIncoming(source);
                    else if (singleLeft)
                        start = roles.getFirstOutgoing(source);

                    if (start != null) {        
                        //seek edge
                        while (ec.hasNext() && ec.current() != start)
                            ec.skipForward();
                        // up tracks the target of the last edge on the many side, starting with
                        // the start edge's target. Each such edge pairs the previous up with its
                        // own target.
                        Node2 up = start.target;
                        Node2 right;

                        ec.skipForward();
                        while (ec.current() != start) {
                            Edge next = ec.current();
                            right = up;
                            if ( (graph.isLeft(next) && singleRight) 
                                || (!graph.isLeft(next) && singleLeft)) {
                                up = next.target;
                                pending.add(new SplitRecord(source, right, up));
                            }
                            ec.skipForward();
                        }
                    }
                }
            }
            it.advance();
        }
    }

    /*
    * return[0] = Anzahl der linken Kanten
    * return[1] = Anzahl der uebrigen Kanten
    */
    private static int[] countSides(Node2 node, Flags2 graph) {
        // Edges the graph does not report as left count as the other side.
        int[] result = new int[2];
        EdgeCursor ec = node.edgeCursor();
        while (ec.hasNext()) {
            if (graph.isLeft(ec.current()))
                result[0]++;
            else
                result[1]++;
            ec.advance();
        }
        return result;
    }

    public final void applyTransitions(Flags2 graph) {
        Graph ngraph = graph.graph();
        for (int i = pending.size()-1; i >= 0; i--) {
            SplitRecord record = (SplitRecord)pending.get(i);
            Node2 from = record.from;
            Node2 to = record.to;

            Edge existing;
            if ((existing = from.findEdge(to)) == null) {        
                int paths = 0;
                Edge fromUp = null, fromDown = null, toUp = null;
                // right equals singleLeft from collectTransitions. It selects role-state-2 edges
                // when true and role-state-1 edges otherwise.
                boolean right = countSides(record.vertex, graph)[0] == 1;
                // passende Kante an 'from' und Zwilling ihres Vorgaengers suchen
                EdgeCursor ec = from.edgeCursor();
                while (ec.hasNext()) {
                    Edge current = ec.current();
                    if ( (roles.getEdgeState(current) == 2 
                        && right) || 
                        (roles.getEdgeState(current) == 1 
                            && !right)) {
                        paths++;
                        fromUp = current;
                        // Steps back to read the rotation predecessor, then forward again so
                        // ec.advance() continues from the current edge.
                        ec.skipBackward();
                        fromDown = graph.twin(ec.current());
                        ec.skipForward();
                    }
                    ec.advance();
                }
                ec = to.edgeCursor();
                while (ec.hasNext()) {
                    Edge current = ec.current();
                    if ( (roles.getEdgeState(current) == 2 
                        && right) || 
                        (roles.getEdgeState(current) == 1 
                            && !right)) {
                        paths++;
                        toUp = current;
                    }
                    ec.advance();
                }
                /*Faces überprüfen*/
                if (toUp != null && fromUp != null) {
                    Face fromDownFace = graph.faceOf(graph.twin(toUp));
                    Face toUpFace = graph.faceOf(fromUp);
                    if (paths == 2 && toUpFace == fromDownFace) {
                        // The new edge is flagged, set to role state 0 and registered before it
                        // splits the face between fromDown and twin(toUp).
                        Edge f = ngraph.newEdge(from, to);            
                        flags.setFlag(f, true);
                        roles.setEdgeState(f, 0);
                        graph.registerEdge(f);
                        graph.splitFace(toUpFace, f, fromDown, graph.twin(toUp));        
                    }
                }
            } 
            /* Kante existiert bereits: nur markieren */
            else
                flags.setFlag(existing, true);
        }
    }
}
