/*
 * run is called twice around a layout: the first call hides the host nodes with a GraphRemover,
 * and the second restores and sizes them. Between the two calls the remover and the hosts list are
 * the shared state, and a non-null remover is what marks the stage as waiting for finish. finish
 * removes the partition grid properties whenever a grid was present, whether or not any host was
 * sized.
 */
package fentaro;

import java.util.ArrayList;
import java.util.List;

/**
 * Stage around the BPMN layouters that takes the lane and pool nodes out of the layout and fits
 * them to their members afterwards. apply hides every node that other nodes are tied to in the
 * node-id pool (with its edges), so the layout only places the members; finish puts them back and
 * sizes each lane to enclose its members plus the paddings of its row and column (spacing when the
 * grid sets none, and along the flow never below spacing), then each pool to enclose its lanes. All
 * lanes of a pool get the same extent in flow direction (orientation 1: left-right flow, lanes one
 * below the other; 0: top-down flow).
 */
public final class CompactionStage {

    private static final double PADDING = 10.0;

    private final int spacing;
    private final byte orientation;
    private GraphRemover remover;
    /**
     * Hosts chosen by the last apply; the list is emptied again at the end of finish.
     */
    private List<Node2> hosts = new ArrayList<Node2>();

    public CompactionStage(int spacing, byte orientation) {
        this.spacing = spacing;
        this.orientation = orientation;
    }

    /**
     * Before the layout it hides the hosts (apply); once they are hidden it puts them back (finish).
     */
    public final void run(LayoutGraph graph) {
        if (remover != null) {
            finish(graph);
        } else {
            apply(graph);
        }
    }

    public final void apply(LayoutGraph graph) {
        hosts = new ArrayList<Node2>();
        for (Object host : AlignmentStage.selectNodes(graph, AlignmentStage.nodeList(graph))) {
            hosts.add((Node2) host);
        }
        remover = new GraphRemover(graph);
        for (Node2 host : hosts) {
            remover.removeNode(host);
        }
    }

    public final void finish(LayoutGraph graph) {
        // Without an earlier apply there is nothing to restore or size.
        if (remover == null) {
            return;
        }
        // The hosts come back before sizing, because a pool's box is built from the bounds of its
        // lanes.
        remover.restore();
        remover = null;
        PropertyReader pool = graph.getProperty(EdgeEndpointAligner.nodeIdPoolKey);
        AlignmentInfo grid = AlignmentInfo.fromGraph(graph);
        PropertyReader cells = graph.getProperty(AlignmentInfo.PARTITION_CELL_KEY);
        boolean rows = orientation == 1;
        if (pool != null && !hosts.isEmpty()) {
            // lanes first: a host is sized once all hosts tied to it are sized
            List<Node2> open = new ArrayList<Node2>(hosts);
            List<Node2> lanes = new ArrayList<Node2>();
            while (!open.isEmpty()) {
                Node2 next = null;
                // A host is ready when no other open host names it in the pool map, so a pool
                // waits until its lanes are sized.
                for (Node2 host : open) {
                    boolean ready = true;
                    for (Node2 other : open) {
                        if (other != host && pool.getValue(other) == host) {
                            ready = false;
                        }
                    }
                    if (ready) {
                        next = host;
                        break;
                    }
                }
                // When no host is ready, as when two hosts name each other, the first open one is
                // taken so the loop still ends.
                if (next == null) {
                    next = open.get(0);
                }
                open.remove(next);
                double[] box = null;
                boolean lane = false;
                PartitionCell partition = null;
                PartitionCell along = null;
                // Members are all nodes that name next in the pool map, lanes included; the cell
                // of the last non-host member with a CellId sets the paddings.
                for (Node2 member : graph.getNodeArray()) {
                    if (member == next || pool.getValue(member) != next) {
                        continue;
                    }
                    if (!hosts.contains(member)) {
                        lane = true;
                        if (cells != null && cells.getValue(member) instanceof AlignmentInfo.CellId) {
                            AlignmentInfo.CellId id = (AlignmentInfo.CellId) cells.getValue(member);
                            partition = rows ? id.row : id.column;
                            along = rows ? id.column : id.row;
                        }
                    }
                    Bounds4 b = graph.getNodeLayout(member);
                    box = union(box, b.getX(), b.getY(), b.getX() + b.getWidth(), b.getY() + b.getHeight());
                }
                // A host without members keeps the bounds the layout left it.
                if (box == null) {
                    continue;
                }
                // Across the flow, the cell's paddings are used when positive, and otherwise the
                // larger of spacing and 10 is used. Along the flow, the cell padding is raised to
                // at least that value. With spacing 5, leading 0 and along leading 25, before is
                // 10 and inset is 25.
                double before = partition != null && partition.leading > 0 ? partition.leading : Math.max(spacing, PADDING);
                double after = partition != null && partition.trailing > 0 ? partition.trailing : Math.max(spacing, PADDING);
                double inset = Math.max(Math.max(spacing, PADDING), along != null ? along.leading : 0);
                double insetAfter = Math.max(Math.max(spacing, PADDING), along != null ? along.trailing : 0);
                // With orientation 1 the along-flow axis is x, so x takes the insets and y takes
                // before and after; otherwise it is the other way round.
                if (rows) {
                    setBounds(graph, next, box[0] - inset, box[1] - before, box[2] + insetAfter, box[3] + after);
                } else {
                    setBounds(graph, next, box[0] - before, box[1] - inset, box[2] + after, box[3] + insetAfter);
                }
                // Only hosts with at least one non-host member count as lanes, so a pool holding
                // only lanes is not one.
                if (lane) {
                    lanes.add(next);
                }
            }
            // the lanes of one pool share their extent in flow direction
            for (Node2 host : hosts) {
                List<Node2> members = new ArrayList<Node2>();
                for (Node2 l : lanes) {
                    if (pool.getValue(l) == host) {
                        members.add(l);
                    }
                }
                // A single lane has nothing to line up with.
                if (members.size() < 2) {
                    continue;
                }
                double min = Double.MAX_VALUE;
                double max = -Double.MAX_VALUE;
                for (Node2 l : members) {
                    Bounds4 b = graph.getNodeLayout(l);
                    min = Math.min(min, rows ? b.getX() : b.getY());
                    max = Math.max(max, rows ? b.getX() + b.getWidth() : b.getY() + b.getHeight());
                }
                // Every lane is stretched to the shared range, so lanes spanning x 0 to 100 and 20
                // to 150 both become 0 to 150. That range lies within the union of the lanes,
                // which the pool already encloses.
                for (Node2 l : members) {
                    Bounds4 b = graph.getNodeLayout(l);
                    if (rows) {
                        setBounds(graph, l, min, b.getY(), max, b.getY() + b.getHeight());
                    } else {
                        setBounds(graph, l, b.getX(), min, b.getX() + b.getWidth(), max);
                    }
                }
            }
        }
        hosts = new ArrayList<Node2>();
        if (grid != null) {
            graph.removeProperty(AlignmentInfo.PARTITION_GRID_KEY);
            if (cells instanceof NodeMap) {
                graph.disposeNodeMap((NodeMap) cells);
            }
            graph.removeProperty(AlignmentInfo.PARTITION_CELL_KEY);
        }
    }

    /**
     * box holds x1, y1, x2, y2; the first call creates it from the given corners, and later calls
     * grow it in place.
     */
    private static double[] union(double[] box, double x1, double y1, double x2, double y2) {
        if (box == null) {
            return new double[] {x1, y1, x2, y2};
        }
        box[0] = Math.min(box[0], x1);
        box[1] = Math.min(box[1], y1);
        box[2] = Math.max(box[2], x2);
        box[3] = Math.max(box[3], y2);
        return box;
    }

    /**
     * Takes two corners instead of a size, so the width is x2 - x1 and the height is y2 - y1.
     */
    private static void setBounds(LayoutGraph graph, Node2 node, double x1, double y1, double x2, double y2) {
        Bounds4 b = graph.getNodeLayout(node);
        b.setSize(x2 - x1, y2 - y1);
        b.setLocation(x1, y1);
    }
}
