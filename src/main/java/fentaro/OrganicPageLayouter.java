/*
 * Lays out one page in six steps. It hides the edges marked by EDGE_SUBSET_KEY and, in a fixed
 * group mode, the group nodes too. It runs a seeded, incremental OrganicLayouter with this object
 * as an initial stage that pins the NODE_SUBSET_KEY nodes. In GROUPS_BOUNDING mode it pulls
 * members into their groups' boxes. It then removes overlaps with the pinned nodes held in place,
 * and finally hands the graph back through the remover. applyGroupMode must be called before
 * layout to take effect. fixedNodes and groups are set only for the length of a layout call.
 */
package fentaro;

/**
 * Organic layout of one page of the multi-page layouter. The nodes that the NODE_SUBSET_KEY
 * provider marks keep their places; the others start from where they are and are arranged around
 * them by the force-directed layouter. Edges that the EDGE_SUBSET_KEY provider marks are left out
 * while it runs.
 */
final class OrganicPageLayouter implements Updater {
    /** Node data provider key: true for the nodes that keep their places. */
    static final Object NODE_SUBSET_KEY = "OrganicPageLayouter.NODE_SUBSET_KEY";
    /** Edge data provider key: true for the edges the layout leaves out. */
    static final Object EDGE_SUBSET_KEY = "OrganicPageLayouter.EDGE_SUBSET_KEY";
    /** Group mode: group nodes move like other nodes. */
    static final int GROUPS_FREE = 0;
    /** Group mode: group nodes keep their places, their members move freely. */
    static final int GROUPS_FIXED = 1;
    /** Group mode: group nodes keep their places and their members end up inside them. */
    static final int GROUPS_BOUNDING = 2;

    /** Rounds of the layout; each round allows one step per node. */
    int iterations = 100;
    /** Minimum distance between two nodes. */
    double spacing = 20.0;
    /** Whether the nodes are pulled towards their common centre. */
    boolean compactionEnabled;
    /** 0: quick, 1: medium, 2 and more: thorough convergence. */
    int qualityMode;
    /**
     * Only recorded. layout reads the derived fixGroups and boundGroups flags, which
     * applyGroupMode sets.
     */
    int groupMode;
    /**
     * The layout mode of the core layouter, -1 when it has none; recorded with layoutModeSet for the
     * page, the force-directed layout itself does not depend on it.
     */
    byte layoutMode = -1;
    boolean layoutModeSet;
    private boolean fixGroups;
    private boolean boundGroups;
    private PropertyReader fixedNodes;
    private AdjacencyIndex groups;

    OrganicPageLayouter() {
        super();
    }

    /**
     * Sets how group nodes are treated: GROUPS_FREE, GROUPS_FIXED or GROUPS_BOUNDING.
     */
    final void applyGroupMode(final int mode) {
        this.groupMode = mode;
        // For example, mode 1 sets fixGroups but not boundGroups, while mode 2 sets both. Any
        // other nonzero value behaves like 1.
        this.fixGroups = mode != GROUPS_FREE;
        this.boundGroups = mode == GROUPS_BOUNDING;
    }

    final void layout(final LayoutGraph graph) {
        this.fixedNodes = graph.getDataProvider(NODE_SUBSET_KEY);
        final PropertyReader leftOut = graph.getDataProvider(EDGE_SUBSET_KEY);
        final GraphRemover remover = new GraphRemover(graph);
        if (leftOut != null) {
            final EdgeList hidden = new EdgeList();
            for (EdgeCursor ec = graph.edges.cursor(); ec.hasCurrent(); ec.advance()) {
                if (leftOut.getBoolean(ec.current())) {
                    hidden.add(ec.current());
                }
            }
            remover.removeEdgeList(hidden);
        }
        // Without group support there is no index, and every group-related branch below is
        // skipped.
        this.groups = AdjacencyIndex.supports(graph) ? new AdjacencyIndex(graph) : null;
        // Group nodes that keep their places are left out while the forces run, so they do not
        // push their own members away.
        for (Node2 n : graph.getNodeArray()) {
            if (this.fixGroups && this.groups != null && this.groups.isGroupNode(n)) {
                remover.removeNode(n);
            }
        }

        final OrganicLayouter layouter = new OrganicLayouter(true);
        layouter.addLayoutStage(new ForceConfig());
        // Incremental, so start keeps the current positions instead of scattering the nodes at
        // random.
        layouter.incremental = true;
        layouter.minimumDistance = this.spacing;
        final ConvergenceCriterion stop = new ConvergenceCriterion();
        // Higher quality modes need a smaller remaining movement before the layout stops.
        if (this.qualityMode <= 0) {
            stop.setThresholdA(0.1);
            stop.setThresholdB(0.08);
        } else if (this.qualityMode == 1) {
            stop.setThresholdA(0.05);
            stop.setThresholdB(0.03);
        } else {
            stop.setThresholdA(0.01);
            stop.setThresholdB(0.005);
        }
        if (this.iterations > 0) {
            // The step budget scales with the node count. For example, 100 iterations on 25 nodes
            // allow 2500 steps. A value of 0 or below leaves the criterion's own limit in place.
            stop.maxIterations = this.iterations * Math.max(1, graph.nodes.count);
        }
        layouter.stopCriterion = stop;
        if (this.compactionEnabled) {
            layouter.addForce(new GravityForce(1));
        }
        // Registering this object as an initial stage makes its apply run inside start, after the
        // state exists and before the first step.
        layouter.addInitialStage(this);
        layouter.layout(graph);

        if (this.boundGroups && this.groups != null) {
            // Parents first, so a member is moved into the final box of its group.
            final NodeList order = this.groups.getDescendants(null);
            for (NodeCursor nc = order.cursor(); nc.hasCurrent(); nc.advance()) {
                final Node2 n = nc.current();
                final Node2 parent = this.groups.parentOf(n);
                // Nodes that keep their places, including fixed groups, are never moved into a
                // parent.
                if (parent != null && !isFixed(n)) {
                    moveInside(graph, n, graph.getNodeLayout(parent));
                }
            }
        }
        // The forces and the moves into the groups can leave nodes on top of each other; the
        // overlap removal pushes the free ones apart and keeps the fixed ones where they are.
        DefaultLayouter overlaps = new DefaultLayouter();
        overlaps.setPadding(this.spacing);
        overlaps.passes = 10;
        // The overlap pass reads the same provider as the fixed nodes. The key is removed again
        // right after, so it does not stay on the graph.
        graph.addDataProvider(DefaultLayouter.FIXED_NODE_KEY, this.fixedNodes);
        overlaps.doLayout(graph);
        graph.removeDataProvider(DefaultLayouter.FIXED_NODE_KEY);
        if (this.groups != null) {
            this.groups.dispose();
            this.groups = null;
        }
        remover.pruneNodesAndEdges();
        // Cleared so that isFixed, once the layout is done, depends only on the group index, which
        // is also cleared by now.
        this.fixedNodes = null;
    }

    /**
     * Initial stage: gives the nodes that keep their places full inertia, so the steps do not move
     * them.
     */
    @Override
    public final void apply(final SolverContext context, final LayoutMetrics state) {
        for (NodeCursor nc = state.graph.nodes.cursor(); nc.hasCurrent(); nc.advance()) {
            final Node2 n = nc.current();
            if (isFixed(n)) {
                state.getVertexData(n).originX = 1.0;
            }
        }
    }

    private boolean isFixed(final Node2 n) {
        // Explicitly marked nodes come first. Otherwise a group node counts as fixed only in a
        // fixed group mode with a group index present.
        if (this.fixedNodes != null && this.fixedNodes.getBoolean(n)) {
            return true;
        }
        return this.fixGroups && this.groups != null && this.groups.isGroupNode(n);
    }

    // Shifts n by the least amount that puts it inside box; a node larger than the box is aligned
    // with its upper left corner.
    private static void moveInside(final LayoutGraph graph, final Node2 n, final Bounds4 box) {
        final Bounds4 b = graph.getNodeLayout(n);
        // Takes the lower of the current position and the position that aligns the node's far edge
        // with the box's far edge. The max below then keeps the near edge inside. For example, a
        // box at x 0 with width 100 and a node at 90 with width 20 ends at 80. A node 150 wide
        // gives min(90, -50) = -50, which max turns into 0.
        double x = Math.min(b.getX(), box.getX() + box.getWidth() - b.getWidth());
        double y = Math.min(b.getY(), box.getY() + box.getHeight() - b.getHeight());
        x = Math.max(x, box.getX());
        y = Math.max(y, box.getY());
        graph.setLocation(n, x, y);
    }
}
