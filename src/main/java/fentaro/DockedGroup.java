/*
 * Holds one docked event, its host node and the event's incoming and outgoing edges; the
 * constructor is package-private.
 */
package fentaro;

import java.util.List;

public final class DockedGroup {
    //----------------------------------------------------------------------------------------------
    // Member Variables
    public Node2 host;
    public Node2 event;
    public List<Edge> incomingFlows;
    public List<Edge> outgoingFlows;
    //----------------------------------------------------------------------------------------------
    // Constructors
    DockedGroup() {}
}
