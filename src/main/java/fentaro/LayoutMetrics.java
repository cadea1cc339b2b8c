/*
 * Holds the per-run state of the organic layouter: a Vertex2 per node and a Link per edge, kept in
 * maps keyed by the graph's nodes and edges. update rebuilds both maps from the graph, reusing
 * existing entries, and recomputes the coordinate sums and the mean link length. As nodes move,
 * notifyChange keeps the sums current, adds up the distance moved and forwards a NodeMoveEvent to
 * the listeners. endStep turns that distance into the width and height figures read through
 * LayoutGraphView and starts the next step.
 */
package fentaro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Per-run state of the organic layouter: the layout of each node and edge of the graph, the
 * centre of the nodes, and how much the nodes moved in the last steps.
 */
public final class LayoutMetrics implements LayoutGraphView {
    final LayoutGraph graph;
    final List listeners;
    /** Mean preferred edge length: the length scale of the layout. */
    double mean;
    /**
     * Sums of the node positions, kept current by update and notifyChange; getLeft and getTop
     * divide them by the node count.
     */
    double sumX;
    double sumY;
    double sumZ;
    private final HashMap vertices;
    private final HashMap links;
    private int iteration;
    /**
     * Distance moved by all nodes since the last endStep.
     */
    private double moved;
    /**
     * Relative movement of the previous step, against which height is measured.
     */
    private double lastMoved;
    private double width;
    private double height;

    LayoutMetrics(final LayoutGraph graph, final double mean) {
        this.graph = graph;
        // A mean that is zero or negative is replaced by 50.
        this.mean = mean > 0 ? mean : 50;
        this.listeners = new ArrayList();
        this.vertices = new HashMap();
        this.links = new HashMap();
        // width and height start at 1, so before the first endStep they read as full movement
        // rather than zero.
        this.width = 1;
        this.height = 1;
        // update runs here, so the maps and sums are filled as soon as the object exists.
        this.update();
    }

    /** Half the diagonal of the node, so that circles of this radius hold the node's box. */
    static double radiusOf(final LayoutGraph graph, final Node2 node) {
        final double w = graph.getWidth(node);
        final double h = graph.getHeight(node);
        return 0.5 * Math.sqrt(w * w + h * h);
    }

    /** Creates the state of nodes and edges new in the graph and drops that of removed ones. */
    public final void update() {
        // The old maps are copied first, so existing Vertex2 and Link objects keep their state for
        // nodes and edges still in the graph; entries of removed ones are dropped with the cleared
        // map.
        final HashMap oldVertices = new HashMap(this.vertices);
        this.vertices.clear();
        this.sumX = 0;
        this.sumY = 0;
        this.sumZ = 0;
        for (NodeCursor nc = this.graph.nodes(); nc.hasCurrent(); nc.advance()) {
            final Node2 n = nc.current();
            Vertex2 v = (Vertex2) oldVertices.get(n);
            if (v == null) {
                v = new Vertex2(this, n, this.graph.getCenterX(n), this.graph.getCenterY(n), radiusOf(this.graph, n));
            }
            this.vertices.put(n, v);
            this.sumX += v.position.getX();
            this.sumY += v.position.getY();
            this.sumZ += v.position.getZ();
        }
        final HashMap oldLinks = new HashMap(this.links);
        this.links.clear();
        double total = 0;
        for (EdgeCursor ec = this.graph.edges(); ec.hasCurrent(); ec.advance()) {
            final Edge e = ec.current();
            Link l = (Link) oldLinks.get(e);
            if (l == null) {
                // A new link gets the mean from before this update.
                l = new Link(this, e, this.mean);
            }
            this.links.put(e, l);
            total += l.length;
        }
        // The mean becomes the average link length, so lengths 40, 60 and 80 give 60; with no
        // edges or a zero total, the previous mean stays.
        if (!this.links.isEmpty() && total > 0) {
            this.mean = total / this.links.size();
        }
    }

    /** Moves the node sums and tells the listeners that a node moved. */
    final void notifyChange(final Vertex2 v, final double ox, final double oy, final double oz, final double nx, final double ny, final double nz) {
        // The sums are moved by the difference instead of being recounted, so the centre stays
        // current at constant cost per move.
        this.sumX += nx - ox;
        this.sumY += ny - oy;
        this.sumZ += nz - oz;
        this.moved += Math.sqrt((nx - ox) * (nx - ox) + (ny - oy) * (ny - oy) + (nz - oz) * (nz - oz));
        // No event is created when nobody listens.
        if (this.listeners.isEmpty()) {
            return;
        }
        final NodeMoveEvent event = new NodeMoveEvent(this, v, ox, oy, oz, nx, ny, nz);
        for (int i = 0; i < this.listeners.size(); i++) {
            ((NodeMoveListener) this.listeners.get(i)).onNodeMoved(event);
        }
    }

    /** Closes a step: measures the movement of the step relative to the mean edge length. */
    final void endStep() {
        // At least 1, so an empty graph divides by 1 instead of 0.
        final int n = Math.max(1, this.vertices.size());
        // Example: 4 nodes that moved 20 in total with mean 50 give 20 / 4 / 50 = 0.1; after a
        // previous value of 0.3, height becomes 0.2.
        final double m = this.moved / n / this.mean;
        this.height = Math.abs(m - this.lastMoved);
        this.width = m;
        this.lastMoved = m;
        this.moved = 0;
        this.iteration++;
    }

    public final Vertex2 getVertexData(final Node2 node) {
        return (Vertex2) this.vertices.get(node);
    }

    public final Link getEdgeData(final Edge edge) {
        return (Link) this.links.get(edge);
    }

    @Override
    public final LayoutNode2 getNodeLayout(final Node2 node) {
        return (Vertex2) this.vertices.get(node);
    }

    @Override
    public final EdgeView2 getEdgeLayout(final Edge edge) {
        return (Link) this.links.get(edge);
    }

    @Override
    public final LayoutGraph getGraph() {
        return this.graph;
    }

    @Override
    public final int getNodeCount() {
        return this.vertices.size();
    }

    @Override
    public final double getWidth() {
        return this.width;
    }

    @Override
    public final double getHeight() {
        return this.height;
    }

    public final int getIteration() {
        return this.iteration;
    }

    /** x of the centre of the nodes. */
    public final double getLeft() {
        // Returns 0 when there are no nodes.
        return this.vertices.isEmpty() ? 0 : this.sumX / this.vertices.size();
    }

    /** y of the centre of the nodes. */
    public final double getTop() {
        return this.vertices.isEmpty() ? 0 : this.sumY / this.vertices.size();
    }
}
