package fentaro;

import java.util.Comparator;

/**
 * Before layout, moves the non-assistant children of a node under a temporary helper node linked
 * to it, so only the assistants stay on the node. After layout, moves them back and removes the
 * helper.
 */
final class AssistantPlacement
    implements LayoutResult {

    final AssistantTreePlacer owner;

    final LabelOffsetPlacer sublayout;

    private final LayoutGraph graph;
    private final Node2 node;
    private Edge lastEdge;

    /**
     * Creates a new instance of AssistantPlacement
     */
    AssistantPlacement(AssistantTreePlacer owner, LayoutGraph layoutGraph, Node2 node) {
		this.owner = owner;
        this.sublayout = new LabelOffsetPlacer();
        this.graph = layoutGraph;
        this.node = node;
    }

    @Override
    public void beforeLayout(PropertyMap nodeSink, PropertyMap arcSink, PropertyMap arcOrder) {

        // A 1x1 helper at the origin. Its final center becomes a bend shared by every rerouted
        // edge.
        Node2 assistant = graph.createNode();

        Bounds4 bb = this.graph.getNodeLayout(assistant);
        bb.setSize(1.0d, 1.0d);
        bb.setLocation(0.0d, 0.0d);

        arcSink.put(assistant, this.sublayout);

        PropertyReader assistants = graph.getDataProvider(AssistantTreePlacer.assistantKey);
        //reroute the non-assistant edges to start from the new node
        if(this.node.outDegree > 0) {

            //order the edges
            Comparator comparator;
            // With a comparator set for the node, the children are reconnected in comparator
            // order. Otherwise they keep their current order.
            if((comparator = (Comparator)arcOrder.get(this.node)) != null) {

                //without the assistant edges
                EdgeList list = new EdgeList();
                for(Edge aedge = this.node.firstOut; aedge != null; aedge = aedge.nextOut) {
                    if(assistants != null && assistants.getBoolean(aedge.target)) {
                        continue;
                    } else {
                        list.add(aedge);
                    }
                }

                list.sort(comparator);

                //reset the source node in sorted order
                for(EdgeCursor cursor = list.firstValue(); cursor.hasCurrent(); cursor.advance()) {
                    graph.reconnectEdge(cursor.current(), assistant, cursor.current().target);
                }
            } else {

                //just reroute the edges
                for(Edge edge1 = this.node.firstOut; edge1 != null;) {
                    // Read before reconnecting, because reconnecting takes edge1 out of this
                    // node's out edges.
                    Edge edge2 = edge1.nextOut;

                    if(assistants == null || !assistants.getBoolean(edge1.target)) {
                        graph.reconnectEdge(edge1, assistant, edge1.target);
                    }

                    edge1 = edge2;
                }
            }
        }

        //edge from the node to the new node
        this.lastEdge = this.graph.createEdge(this.node, assistant);

        //set the edge router
        nodeSink.put(assistant, owner.edgeRouter);
    }

    @Override
    public void afterLayout() {

        //move the edges back from the helper node, collecting the bend lists
        Node2 assistant = this.lastEdge.target;

        //from the node to the helper node
        Point anchor = this.graph.getSourcePoint(this.lastEdge);
        // The bends of the node-to-helper edge plus the helper's center become the leading bends
        // of every rerouted edge. The anchor makes them all start where that edge started.
        LinkedNodeList bends = this.graph.getPointList(this.lastEdge);

        bends.add(this.graph.getCenter(assistant));
        
        for(Edge edge1 = assistant.firstOut; edge1 != null;) {
            // Captured before the source is reset.
            Edge edge2 = edge1.nextOut;

            //reset the source node
            this.graph.reconnectEdge(edge1, this.node, edge1.target);

            //prepend the collected bends and set the anchor point
            LinkedNodeList handles = new LinkedNodeList(bends);
            handles.addAll(this.graph.getPointList(edge1));

            this.graph.setPoints(edge1, handles);
            this.graph.setSourcePoint(edge1, anchor);

            edge1 = edge2;
        }

        // Must come last, because the bends and the anchor above are read from the helper and its
        // edge.
        this.graph.removeNode(assistant);
    }
}
