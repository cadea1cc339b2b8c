/*
 * Takes docked event nodes out of the graph before layout and puts them back on their hosts
 * afterwards. removeDockedEvents records each event with its host and edges, moves those edges
 * onto the host with port constraints there, and hides the event through layoutHelper.
 * applyDocking must run later, as it reads the dockedGroups filled then. For each group it
 * positions the event where its routed edges meet the host, reattaches and reroutes them, and
 * finally disposes the port constraint maps.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DockedEventHandler {
    //----------------------------------------------------------------------------------------------
    // Member Variables
    public LayoutGraph diagram;
    public GraphRemover layoutHelper;
    public List<DockedGroup> dockedGroups;
    /**
     * Property key whose value for a node is its host; a node with a null value is not docked.
     */
    public static final String DOCKED_EVENT_KEY = "DockedEventHandler_BPMN_DOCKED_EVENT_DPKEY";
    //----------------------------------------------------------------------------------------------
    // Constructors
    public DockedEventHandler(LayoutGraph graph) {
        this.diagram = graph;
        layoutHelper = new GraphRemover(graph);
    }

    //----------------------------------------------------------------------------------------------
    // Methods
    // The name CollaborationLayouter uses: collects the docked events and takes them out.
    public final void removeDockedEvents() {
        // Collecting also moves edges and hides events, and applyDocking relies on the
        // dockedGroups filled here.
        collectDockedGroups();
    }

    private void collectDockedGroups() {
        DockedGroup dockedGroup;

        PropertyReader hostingActivities = diagram.getProperty(DOCKED_EVENT_KEY);

        // prepare port constraint maps
        PropertyStore sourcePortConstraints;
        // A missing constraint map is created and registered so the router reads the constraints
        // set below; applyDocking disposes and removes both maps whether or not they were created
        // here.
        if ((sourcePortConstraints = (PropertyStore) diagram.getProperty(PortConstraintKeys.sourcePortConstraintKey)) == null) {
            sourcePortConstraints = diagram.newArcLabelMap();
            diagram.setProperty(PortConstraintKeys.sourcePortConstraintKey, sourcePortConstraints);
        }
        PropertyStore targetPortConstraints;
        if ((targetPortConstraints = (PropertyStore) diagram.getProperty(PortConstraintKeys.targetPortConstraintKey)) == null) {
            targetPortConstraints = diagram.newArcLabelMap();
            diagram.setProperty(PortConstraintKeys.targetPortConstraintKey, targetPortConstraints);
        }

        // collect & remember dock relation
        dockedGroups = new ArrayList();
        // Every group is collected before any edge moves or node is hidden, so these cursors walk
        // an unchanged graph.
        for (NodeIterator it = diagram.nodes.nodeIterator(); it.hasCurrent(); it.advance()) {
            Node2 event = it.current();
            Node2 host;
            if ((host = (Node2) hostingActivities.getValue(event)) != null) {
                dockedGroup = new DockedGroup();
                dockedGroups.add(dockedGroup);

                dockedGroup.event = event;
                dockedGroup.host = host;
                // collect edges
                dockedGroup.incomingFlows = new ArrayList();
                dockedGroup.outgoingFlows = new ArrayList();
                for (EdgeCursor ce = event.inEdges(); ce.hasCurrent(); ce.advance()) {
                    dockedGroup.incomingFlows.add(ce.current());
                }
                for (EdgeCursor ce = event.outEdges(); ce.hasCurrent(); ce.advance()) {
                    dockedGroup.outgoingFlows.add(ce.current());
                }
            }
        }
        // remove event and adjust connected edges
        for (Iterator it = dockedGroups.iterator(); it.hasNext();) {
            dockedGroup = (DockedGroup) it.next();
            // adjust edges
            for (Edge e : dockedGroup.incomingFlows) {
                // Incoming flows now end at the host and outgoing flows start there, so layout
                // sees the host in the event's place and the event has no edges when hidden.
                diagram.reconnect(e, e.source, dockedGroup.host);
                // enforce attachment to host node border
                targetPortConstraints.put(e, Constraint.of((byte) 2));
            }
            for (Edge e : dockedGroup.outgoingFlows) {
                diagram.reconnect(e, dockedGroup.host, e.target);
                // enforce attachment to host node border
                sourcePortConstraints.put(e, Constraint.of((byte) 2));
            }
            // remove event from graph
            layoutHelper.removeNode(dockedGroup.event);
        }
    }

    public final void applyDocking() {
        for (DockedGroup dockedGroup : dockedGroups) {
            layoutHelper.removeNodeWithEdges(dockedGroup.event, false);
            // route original edges and position event
            for (Edge e : dockedGroup.incomingFlows) {
                // route edge
                PointPath path = GraphLayoutUtils.routeEdge(diagram, e);
                diagram.setPath(e, path);
                // set event position
                Point tp = diagram.getTargetPoint(e);
                // The host-side end of the freshly routed edge becomes the event's center and is
                // kept after moving the edge to the event; with several flows the last processed,
                // outgoing after incoming, decides the center.
                diagram.setCenter(dockedGroup.event, tp);
                diagram.reconnect(e, e.source, dockedGroup.event);
                diagram.setTargetPoint(e, tp);
                path = GraphLayoutUtils.routeEdge(diagram, e);
                diagram.setPath(e, path);
            }
            for (Edge e : dockedGroup.outgoingFlows) {
                // route edge
                PointPath path = GraphLayoutUtils.routeEdge(diagram, e);
                diagram.setPath(e, path);
                // set event position
                Point sp = diagram.getSourcePoint(e);
                diagram.setCenter(dockedGroup.event, sp);
                diagram.reconnect(e, dockedGroup.event, e.target);
                diagram.setSourcePoint(e, sp);
                path = GraphLayoutUtils.routeEdge(diagram, e);
                diagram.setPath(e, path);
            }
            // An event with no flows is centered at the host's x and its y plus half its height:
            // position (100, 40) and height 60 give (100, 70).
            if (dockedGroup.incomingFlows.size() == 0
                && dockedGroup.outgoingFlows.size() == 0) {
                // position at the bottom center of the host
                Point cp = diagram.getPosition(dockedGroup.host);
                Size size = diagram.getSize(dockedGroup.host);
                Point pos = new Point((cp.x), (cp.y + (size.height / 2.0)));

                diagram.setCenter(dockedGroup.event, pos);
            }
        }
        // cleanup

        // remove port constraint maps
        PropertyReader sourcePort;
        // Only a PropertyStore is disposed, yet the key is removed for any non-null value.
        if ((sourcePort = diagram.getProperty(PortConstraintKeys.sourcePortConstraintKey)) instanceof PropertyStore) {
            diagram.disposeArcLabelMap((PropertyStore) sourcePort);
        }
        if (sourcePort != null) {
            diagram.removeProperty(PortConstraintKeys.sourcePortConstraintKey);
        }
        PropertyReader targetPort;
        if ((targetPort = diagram.getProperty(PortConstraintKeys.targetPortConstraintKey)) instanceof PropertyStore) {
            diagram.disposeArcLabelMap((PropertyStore) targetPort);
        }
        if (targetPort != null) {
            diagram.removeProperty(PortConstraintKeys.targetPortConstraintKey);
        }
    }

    //----------------------------------------------------------------------------------------------
}
