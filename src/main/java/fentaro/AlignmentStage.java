/*
 * Finds the lane and pool nodes through the node-id pool reader, orders the lanes and builds a
 * one-column or one-row grid with one entry per lane. Every ordinary node is then mapped to its
 * lane's cell. nodeList and selectNodes gather the hosts, and apply sorts the lanes and fills the
 * cell map. apply then stores that map and registers the grid on the same graph for later stages
 * to read back.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pre-stage of the BPMN layouters: turns the lanes and pools into the partition grid of the
 * layout. Every node tied to a lane or pool node in the node-id pool (EdgeEndpointAligner
 * .nodeIdPoolKey) is put into that lane's partition: a row for orientation 1 (left-right flow,
 * lanes lie one below the other), a column for orientation 0 (top-down flow). The lanes keep the
 * order of their current positions, the lanes of one pool stay together.
 */
public final class AlignmentStage {

    private final byte orientation;

    public AlignmentStage(byte orientation) {
        this.orientation = orientation;
    }

    /**
     * The lane and pool nodes: every node that another node is tied to, in node order.
     */
    public static List nodeList(LayoutGraph graph) {
        List hosts = new ArrayList();
        // Without the pool reader the graph has no lanes and an empty list comes back; apply
        // relies on this before it touches the reader.
        PropertyReader pool = graph.getProperty(EdgeEndpointAligner.nodeIdPoolKey);
        if (pool == null) {
            return hosts;
        }
        for (Node2 node : graph.getNodeArray()) {
            Object host = pool.getValue(node);
            // List containment keeps each host once, ordered by where the first node tied to it
            // appears, not by the host's own position.
            if (host instanceof Node2 && !hosts.contains(host)) {
                hosts.add(host);
            }
        }
        return hosts;
    }

    /**
     * Those of hosts that belong to graph.
     */
    public static List selectNodes(LayoutGraph graph, List hosts) {
        List result = new ArrayList();
        for (Object host : hosts) {
            if (host instanceof Node2 && graph.contains((Node2) host)) {
                result.add(host);
            }
        }
        return result;
    }

    public final void run(LayoutGraph graph) {
        apply(graph);
    }

    public final void apply(LayoutGraph graph) {
        final LayoutGraph g = graph;
        final PropertyReader pool = graph.getProperty(EdgeEndpointAligner.nodeIdPoolKey);
        List hosts = selectNodes(graph, nodeList(graph));
        if (hosts.isEmpty()) {
            return;
        }
        // lanes: hosts with at least one member that is no host itself
        final List<Node2> lanes = new ArrayList<Node2>();
        for (Node2 node : graph.getNodeArray()) {
            Object host = pool.getValue(node);
            // A host is a lane only if some non-host node points at it, so a pool holding only
            // lanes is left out.
            if (host instanceof Node2 && hosts.contains(host) && !hosts.contains(node) && !lanes.contains(host)) {
                lanes.add((Node2) host);
            }
        }
        final boolean rows = orientation == 1;
        Collections.sort(lanes, (a, b) -> {
            // Compares the positions of the outermost pools first, then their index, then the
            // lane's own position.
            Node2 pa = outermost(pool, a, g), pb = outermost(pool, b, g);
            int c = Double.compare(across(g, pa), across(g, pb));
            // pools at one position still keep their lanes together, in node order
            c = c != 0 ? c : Integer.compare(pa.index(), pb.index());
            return c != 0 ? c : Double.compare(across(g, a), across(g, b));
        });
        AlignmentInfo grid = rows ? new AlignmentInfo(lanes.size(), 1) : new AlignmentInfo(1, lanes.size());
        NodeMap cells = graph.createNodeMap();
        for (Node2 node : graph.getNodeArray()) {
            if (hosts.contains(node)) {
                continue;
            }
            Object host = pool.getValue(node);
            // Nodes tied to a pool rather than a lane, or tied to nothing, get no cell and stay
            // outside the partition.
            int lane = host == null ? -1 : lanes.indexOf(host);
            if (lane >= 0) {
                cells.put(node, rows ? grid.getCell(lane, 0) : grid.getCell(0, lane));
            }
        }
        graph.setProperty(AlignmentInfo.PARTITION_CELL_KEY, cells);
        grid.register(graph);
    }

    private double across(LayoutGraph graph, Node2 node) {
        Bounds4 b = graph.getNodeLayout(node);
        // The lane centre across the flow: y for orientation 1, x otherwise.
        return orientation == 1 ? b.getY() + b.getHeight() / 2 : b.getX() + b.getWidth() / 2;
    }

    private static Node2 outermost(PropertyReader pool, Node2 lane, LayoutGraph graph) {
        Node2 current = lane;
        // Walks up at most 100 steps, so a cycle in the pool reader cannot loop forever. It stops
        // at the first parent that is not a node of graph.
        for (int i = 0; i < 100; i++) {
            Object up = pool.getValue(current);
            if (!(up instanceof Node2) || !graph.contains((Node2) up)) {
                break;
            }
            current = (Node2) up;
        }
        return current;
    }
}
