/*
 * Lays out a graph in one of two modes. MODE_DEFAULT leaves nodes where they are and only routes
 * edges orthogonally through routeEdges. MODE_COMPACT sizes the partition grid, configures a
 * hierarchic layouter with per-edge options from createRouteBox, and runs it. Afterwards either
 * keepPlaces restores nodes outside the sphere of action and every edge is routed again
 * (SPHERE_BOTH), or edges whose paths have more than 7 points are rerouted with port sides taken
 * from their current end segments. Graph values installed for a pass are restored or removed
 * afterwards, and applyFinalLayout ends every non-empty run.
 */
package fentaro;

public
final
class BpmnLayouter implements LayoutAlgorithm
{
    /**
     * Used by isAligned: two nodes count as aligned when their coordinate along the flow axis
     * differs by less than 0.01.
     */
    static double alignTolerance = 0.01;
    /**
     * Added once between consecutive labels in createRouteBox, so three labels add 2 × 5.0 = 10.0
     * to the summed extent.
     */
    static double dummySpacing = 5.0;
    /**
     * It defines the default distance between nodes.
     * The node spacing is 30.0 in the base configuration.
     * @see #getNodeSpacing()
     * @see #widenNodeSpacing()
     */
    public  double nodeSpacing = 30.0;
    /**
     * Lower bound for the edge spacing computed from the labels of an edge.
     * The value for the minimal lane width is 20.0 in the base configuration.
     * @see #getLaneWidth()
     * @see #setLaneWidth(double)
     */
    public  double minLaneWidth = 20.0;
    /**
     * Selects the hierarchic layout direction, which grid lane gets the size 100, the bend side of
     * the reroute pass, and the axis along which keepPlaces moves nodes.
     */
    byte orientation = ORIENTATION_LEFT_RIGHT;
    /**
     * The rank spacing.
     * The rank spacing is 50.0 in the base configuration.
     * @see #getRankSpacing()
     * @see #narrowRankSpacing()
     */
    public  double rankSpacing = 50.0;
    /**
     * It defines the padding before and after each PartitionCell and PartitionRow.
     * The default cell padding is 10.0 in the base configuration.
     * @see #getCellPadding()
     * @see #setCellPadding(double)
     */
    public  double cellPadding = 10.0;
    /**
     * MODE_COMPACT by default; MODE_DEFAULT skips the hierarchic run and the reroute pass
     * entirely.
     */
    private byte layoutMode = MODE_COMPACT;
    /**
     * Package-visible so BpmnElementFilter can read it. SPHERE_NONE ignores the sphere maps, while
     * SPHERE_BOTH turns on incremental placement and keepPlaces.
     */
    byte sphereOfAction = SPHERE_NONE;
    /**
     * The graph value under this key is read per node with getBoolean; true marks the node as part
     * of the sphere of action.
     */
    public static final String SPHERE_NODES_KEY = "com.yworks.yfiles.bpmn.layout.BpmnLayouter.SPHERE_OF_ACTION_NODES_DPKEY";
    /**
     * Per-edge counterpart of SPHERE_NODES_KEY. The reroute pass temporarily replaces it with its
     * own map of long edges.
     */
    public static final String SPHERE_EDGES_KEY = "com.yworks.yfiles.bpmn.layout.BpmnLayouter.SPHERE_OF_ACTION_EDGES_DPKEY";
    /**
     * Integer node type per node. When no map is stored, getNodeType yields 0.
     */
    public static final String NODE_TYPE_KEY = "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY";
    public static final String EDGE_TYPE_KEY = "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY";
    public static final byte MODE_DEFAULT = 0;
    public static final byte MODE_COMPACT = 1;
    public static final byte ORIENTATION_TOP_DOWN = 0;
    public static final byte ORIENTATION_LEFT_RIGHT = 1;
    public static final byte SPHERE_NONE = 0;
    public static final byte SPHERE_BOTH = 2;

    private byte getLayoutMode() {
        return this.layoutMode;
    }

    /**
     * Only MODE_DEFAULT (0) and MODE_COMPACT (1) are stored. Any other value throws and leaves the
     * current mode unchanged.
     */
    public final
    void setLayoutMode(
            byte mode) {
        switch (mode) {
            case MODE_DEFAULT:
            case MODE_COMPACT:
                this.layoutMode = mode;
                return;
        }
        throw new IllegalArgumentException("Invalid layout mode: " + mode);
    }

    private byte getSphereOfAction() {
        return this.sphereOfAction;
    }

    /**
     * Accepts only SPHERE_NONE (0) and SPHERE_BOTH (2); a value of 1 is rejected like any other.
     */
    public final
    void setSphereOfAction(
            byte areaMode) {
        switch (areaMode) {
            case SPHERE_NONE:
            case SPHERE_BOTH:
                this.sphereOfAction = areaMode;
                return;
        }
        throw new IllegalArgumentException("Invalid sphere of action: " + areaMode);
    }

    private double getCellPadding() {
        return this.cellPadding;
    }

    private
    void setCellPadding(
            double padding) {
        this.cellPadding = padding;
    }

    private double getNodeSpacing() {
        return this.nodeSpacing;
    }

    /**
     * Sets a fixed 40.0 whatever the current spacing is, so calling it twice has the same effect
     * as calling it once.
     */
    private
    void widenNodeSpacing() {
        this.nodeSpacing = 40.0;
    }

    private double getLaneWidth() {
        return this.minLaneWidth;
    }

    private
    void setLaneWidth(
            double width) {
        this.minLaneWidth = width;
    }

    private double getRankSpacing() {
        return this.rankSpacing;
    }

    /**
     * Sets a fixed 20.0.
     */
    private
    void narrowRankSpacing() {
        this.rankSpacing = 20.0;
    }

    private byte getOrientation() {
        return this.orientation;
    }

    /**
     * Accepts only the two orientation constants and throws on any other value, leaving the
     * orientation unchanged.
     */
    public final
    void setOrientation(
            byte orientation) {
        switch (orientation) {
            case ORIENTATION_TOP_DOWN:
            case ORIENTATION_LEFT_RIGHT:
                this.orientation = orientation;
                return;
        }
        throw new IllegalArgumentException("Invalid layout orientation: " + orientation);
    }

    @Override
    public final
    boolean canLayout(
            LayoutGraph graph) {
        // Accepts every graph; an empty one is handled in doLayout by returning at once.
        return true;
    }

    @Override
    public final
    void doLayout(
            LayoutGraph graph) {
        // With no nodes there is nothing to place, so even the final applyFinalLayout pass is
        // skipped.
        if (graph.nodes.isEmpty()) {
            return;
        }
        if (this.layoutMode == MODE_DEFAULT) {
            BpmnLayouter.routeEdges(graph);
            BpmnLayouter.applyFinalLayout(graph);
        } else {
            // A null result means the graph has no partition grid, and the cell and row sizing is
            // skipped.
            AlignmentInfo alignment = AlignmentInfo.fromGraph(graph);
            if (alignment != null) {
                // maxLevel and maxIndex start at 0, so a grid whose only cell has level 0 treats
                // that cell as the last one.
                int maxLevel = 0;
                for (ListCursor lc = alignment.cells.cursor(); lc.hasCurrent(); lc.advance()) {
                    if (((PartitionCell)lc.current()).level > maxLevel) maxLevel = ((PartitionCell)lc.current()).level;
                }
                ListCursor lc;
                int maxIndex = 0;
                for (lc = alignment.rows.cursor(); lc.hasCurrent(); lc.advance()) {
                    if (((PartitionRow)lc.current()).index > maxIndex) maxIndex = ((PartitionRow)lc.current()).index;
                }

                // the last cell (left-right) or the last row (top-down) gets the larger size
                for (lc = alignment.cells.cursor(); lc.hasCurrent(); lc.advance()) {
                    PartitionCell cell;
                    (cell = (PartitionCell)lc.current()).setPaddingBefore(cellPadding);
                    cell.setPaddingAfter(cellPadding);
                    // For example, left-right cells with levels 0, 1 and 2 get sizes 30, 30 and
                    // 100, while every row gets 30.
                    if (this.orientation == ORIENTATION_LEFT_RIGHT && cell.level == maxLevel) {
                        cell.setSize(100.0);
                    } else {
                        cell.setSize(30.0);
                    }
                }
                for (lc = alignment.rows.cursor(); lc.hasCurrent(); lc.advance()) {
                    PartitionRow row;
                    (row = (PartitionRow)lc.current()).setPaddingBefore(cellPadding);
                    row.setPaddingAfter(cellPadding);
                    // In top-down the roles swap: only the row with the highest index gets 100,
                    // and every cell stays at 30.
                    if (this.orientation != ORIENTATION_LEFT_RIGHT && row.index == maxIndex) {
                        row.setSize(100.0);
                    } else {
                        row.setSize(30.0);
                    }
                }
            }
            HierarchyLayouter core;
            (core = new HierarchyLayouter()).setEnabled(true);
            core.reversed = false;
            core.compacted = false;
            // The spacing is given both as a field and through the setter before prepare() runs.
            core.nodeSpacing = nodeSpacing;
            core.setNodeSpacing(nodeSpacing);
            core.setInterleaved(false);
            core.prepare();
            core.cyclic = true;
            core.dummyFirst = false;
            core.timeLimit = 5000L;
            ((ChainLayoutOptimizer)core.optimizer).iterationLimit = 20;
            ((ChainLayoutOptimizer)core.optimizer).polish = false;
            core.getSettings().layerKey = new LayerKey();
            ((SimplexNodePlacer)core.getSettings().getPlacer()).finished = true;

            // Direction 1 lays the flow left to right and 0 top to bottom.
            if (this.orientation == ORIENTATION_LEFT_RIGHT) {
                core.setLayoutDirection((byte)1);
            } else {
                core.setLayoutDirection((byte)0);
            }

            // Kept in a local so that, after the run, a per-graph alignment key left on its graph
            // can be removed.
            PlacementSettings placementSettings = new PlacementSettings((byte)0);
            core.getSettings().placementSettings = placementSettings;
            core.core = new BpmnLayoutCore();
            ((SimplexNodePlacer)core.getSettings().getPlacer()).fixedPlacement = false;

            // Holds the graph's earlier SPHERE_MAP_KEY value so it can be put back once the layout
            // is done.
            PropertyReader old = null;
            // The centre of each node before the layout (assisted only), for keepPlaces.
            NodeMap places = Containers.newObjectMap();
            // Centres are recorded only in SPHERE_BOTH, the only case in which keepPlaces reads
            // them. The layerer width is bounded to 5.0 and placement switches to incremental
            // mode.
            if (this.sphereOfAction == SPHERE_BOTH) {
                for (Node2 node : graph.getNodeArray()) {
                    places.put(node, new double[] {graph.getCenterX(node), graph.getCenterY(node)});
                }
                ((BoundedLayerer)core.getLayerer()).setMaximumWidth(5.0);
                core.setPlacementMode(HierarchyLayouter.MODE_INCREMENTAL);
                PropertyReader nodeRef = graph.getValue(BpmnLayouter.SPHERE_NODES_KEY);
                PropertyReader edgeRef = graph.getValue(BpmnLayouter.SPHERE_EDGES_KEY);
                // SPHERE_MAP_KEY is replaced only when at least one sphere map exists; otherwise
                // the graph's value stays untouched and old stays null.
                if (nodeRef != null || edgeRef != null) {
                    // temporarily save the previous value of HierarchyLayouter.SPHERE_MAP_KEY
                    old = graph.getValue(HierarchyLayouter.SPHERE_MAP_KEY);
                    // One map holds entries for both nodes and edges. Only flagged elements get a
                    // holder value, and unflagged ones get none.
                    PropertyMap ref = Containers.newEdgeMap();
                    graph.setValue(HierarchyLayouter.SPHERE_MAP_KEY, ref);
                    FiveSlotHolder holder = core.getValueHolder();
                    if (nodeRef != null) {
                        for (NodeIterator ni = graph.nodes.nodeCursor(); ni.hasCurrent(); ni.advance()) {
                            Node2 node = ni.currentNode();
                            if (nodeRef.getBoolean(node)) {
                                 ref.put(node, holder.nodeValue());
                            }
                        }
                    }
                    if (edgeRef != null) {
                        for (EdgeCursor ec = graph.edges.edgeCursor(); ec.hasCurrent(); ec.advance()) {
                            Edge edge = ec.current();
                            if (edgeRef.getBoolean(edge)) {
                                ref.put(edge, holder.edgeValue());
                            }
                        }
                    }
                }
            }

            // lcd maps each edge to its routing options. lcd2 flags each edge whose source is a
            // lane and whose target is not.
            PropertyStore lcd = Containers.newFlagMap();
            LayoutOptions box;
            PropertyStore lcd2 = Containers.newFlagMap();
            for (EdgeCursor ec = graph.edges.edgeCursor(); ec.hasCurrent(); ec.advance()) {
                Edge edge = ec.current();
                box = this.createRouteBox(edge, graph, this.orientation == ORIENTATION_LEFT_RIGHT);
                lcd.put(edge, box);
                // Example: an edge from a lane node to an activity gives true, while an edge
                // between two lanes, or one into a lane, gives false.
                lcd2.put(edge, !BpmnTypes.isLane(BpmnLayouter.getNodeType(edge.target, graph))
                        && BpmnTypes.isLane(BpmnLayouter.getNodeType(edge.source, graph)));
            }
            // This key lives only for the core.layout call and is removed right after it; the edge
            // options key stays on the graph.
            graph.setValue("com.yworks.yfiles.bpmn.layout.BpmnLayouter.ASSIGN_DUMMIES_TO_SOURCE_LANE", lcd2);
            graph.setValue(LayoutKeys.edgeOptionsKey, lcd);

            core.setPostProcessor(new PostProcessor());
            // applyFinalLayout runs here before the hierarchic run as well as at the end of
            // doLayout.
            BpmnLayouter.applyFinalLayout(graph);

            core.layout(graph);

            graph.removeValue("com.yworks.yfiles.bpmn.layout.BpmnLayouter.ASSIGN_DUMMIES_TO_SOURCE_LANE");

            // With SPHERE_BOTH the nodes keep their places and every edge is routed anew to them,
            // as in MODE_DEFAULT, in place of the reroute pass.
            if (this.sphereOfAction == SPHERE_BOTH) {
                // A null node map treats every node as outside the sphere, so every node returns
                // to its recorded centre before the edges are routed.
                keepPlaces(graph, graph.getValue(BpmnLayouter.SPHERE_NODES_KEY), places);
                BpmnLayouter.routeEdges(graph);
            } else {
                // The three values are saved first because the reroute pass overwrites them and
                // restores them afterwards.
                PropertyReader areaRef = graph.getValue(BpmnLayouter.SPHERE_EDGES_KEY);
                PropertyReader oldSourceRefs = graph.getValue(PortConstraintKeys.sourcePortConstraintKey);
                PropertyReader oldTargetRefs = graph.getValue(PortConstraintKeys.targetPortConstraintKey);
                PropertyStore sourceRefs = Containers.newFlagMap();
                PropertyStore targetRefs = Containers.newFlagMap();
                PropertyStore sphereEdges = Containers.newFlagMap();
                // Fills the three maps for exactly the edges it returns.
                EdgeList trues = BpmnLayouter.collectLongEdges(graph, sourceRefs, targetRefs, sphereEdges);
                // reroute edges whose paths have many points, keeping their current port sides
                if (!trues.isEmpty()) {
                    final AlignmentInfo currentAlignment;
                    // Resets every cell and row to its base bounds before routing, the same work
                    // restoreBendPositions does.
                    if ((currentAlignment = AlignmentInfo.fromGraph(graph)) != null) {
                        ListCursor c;
                        for (c = currentAlignment.cells.cursor(); c.hasCurrent(); c.advance()) {
                            PartitionCell cell;
                            (cell = (PartitionCell) c.current()).start = cell.baseStart;
                            cell.end = cell.baseEnd;
                        }
                        for (c = currentAlignment.rows.cursor(); c.hasCurrent(); c.advance()) {
                            PartitionRow row;
                            (row = (PartitionRow) c.current()).start = row.baseStart;
                            row.end = row.baseEnd;
                        }
                    }

                    // The router built next names SPHERE_OF_ACTION_EDGES_DPKEY as its edge group
                    // key, so this map marks exactly the long edges for it.
                    graph.setValue(PortConstraintKeys.sourcePortConstraintKey, sourceRefs);
                    graph.setValue(PortConstraintKeys.targetPortConstraintKey, targetRefs);
                    graph.setValue("com.yworks.yfiles.bpmn.layout.BpmnLayouter.SPHERE_OF_ACTION_EDGES_DPKEY", sphereEdges);
                    OrthogonalEdgeRouter router = BpmnLayouter.createBaseLayoutConfig();
                    router.setStyle((byte)2);
                    OrthogonalEdgeRouter core2 = router;
                    if (this.orientation == ORIENTATION_LEFT_RIGHT) {
                        // Bend side 2 is used for left-right and 1 for top-down.
                        core2.bendSide = 2;
                    } else {
                        core2.bendSide = 1;
                    }
                    // The orthogonal router is wrapped by a BoundaryRouter, which in turn is
                    // wrapped by a GroupNodeRouter; routeGroupBorders starts the whole chain.
                    BoundaryRouter routerC = new BoundaryRouter(core2);
                    GroupNodeRouter finalRouter = new GroupNodeRouter(routerC);
                    finalRouter.routeGroupBorders(graph);

                    // restore the previous keys
                    if (areaRef != null) {
                        // Puts back the caller's map, or removes the key if there was none, so the
                        // graph keeps no trace of the reroute pass.
                        graph.setValue(BpmnLayouter.SPHERE_EDGES_KEY, areaRef);
                    } else {
                        graph.removeValue(BpmnLayouter.SPHERE_EDGES_KEY);
                    }
                    if (oldSourceRefs != null) {
                        graph.setValue(PortConstraintKeys.sourcePortConstraintKey, oldSourceRefs);
                    } else {
                        graph.removeValue(PortConstraintKeys.sourcePortConstraintKey);
                    }
                    if (oldTargetRefs != null) {
                        graph.setValue(PortConstraintKeys.targetPortConstraintKey, oldTargetRefs);
                    } else {
                        graph.removeValue(PortConstraintKeys.targetPortConstraintKey);
                    }
                }
            }
            // Mirrors the condition under which SPHERE_MAP_KEY was replaced. The temporary map is
            // removed, and the earlier value is set again only if one existed.
            if (this.sphereOfAction == SPHERE_BOTH && (graph.getValue(BpmnLayouter.SPHERE_NODES_KEY) != null
                    || graph.getValue(BpmnLayouter.SPHERE_EDGES_KEY) != null)) {
                graph.removeValue(HierarchyLayouter.SPHERE_MAP_KEY);
                if (old != null) {
                    graph.setValue(HierarchyLayouter.SPHERE_MAP_KEY, old);
                }
            }
            PlacementSettings settings = placementSettings;
            // Removes the alignment key from the graph the placement settings last worked on, if
            // that graph still carries it.
            if (placementSettings.graph != null && settings.graph.getValue("y.layout.hierarchic.incremental.SimlexNodePlacer.NODE_TO_ALIGN_WITH") != null) {
                settings.graph.removeValue("y.layout.hierarchic.incremental.SimlexNodePlacer.NODE_TO_ALIGN_WITH");
            }
        }
        // Reached by both modes, so MODE_DEFAULT runs applyFinalLayout twice.
        BpmnLayouter.applyFinalLayout(graph);
    }

    /**
     * The MODE_DEFAULT routing: every edge is routed orthogonally, the nodes stay where they are.
     */
    private static void routeEdges(LayoutGraph graph) {
        GroupNodeRouter obj;
        // Uses spacing 30 horizontally and 20 vertically on a grid, with fixedRoutes true, unlike
        // createBaseLayoutConfig, which uses 10, 20 and false.
        OrthogonalEdgeRouter finalRouter = new OrthogonalEdgeRouter();
        finalRouter.setHorizontalSpacing(30);
        finalRouter.setVerticalSpacing(20);
        finalRouter.useGrid = true;
        finalRouter.setRoutingMode((byte)1);
        finalRouter.penaltyFactor = 2.0;
        finalRouter.allowReroute = true;
        finalRouter.fixedRoutes = true;
        BoundaryRouter core = new BoundaryRouter(finalRouter);
        obj = new GroupNodeRouter(core);
        obj.routeGroupBorders(graph);
    }

    /**
     * Assisted layout: a node outside the sphere of action goes back to where it stood before the
     * layout. A node in the sphere keeps the place the layout gave it beside its source (or
     * target) and moves along with that one; a node joined to no node outside stays as laid out.
     * Each node in the sphere is then moved on along its layer until it is clear of the others.
     */
    private void keepPlaces(LayoutGraph graph, PropertyReader sphere, NodeMap places) {
        // shift maps a node to the offset added to its current centre. Precondition: places holds
        // a centre for every node outside the sphere, otherwise p is null.
        NodeMap shift = Containers.newObjectMap();
        Node2[] nodes = graph.getNodeArray();
        for (Node2 node : nodes) {
            if (sphere == null || !sphere.getBoolean(node)) {
                double[] p = places.get(node);
                // Example: recorded centre (100, 50) and current centre (140, 80) give the shift
                // (-40, -30), which moves the node back.
                shift.put(node, new double[] {p[0] - graph.getCenterX(node), p[1] - graph.getCenterY(node)});
            }
        }
        // Repeats until no node gains a shift. A sphere node takes the shift of a neighbour that
        // has one, so a chain A→B→C with only A outside passes A's offset to both B and C. Each
        // round adds at least one node, so the loop ends.
        for (boolean more = true; more; ) {
            more = false;
            for (Edge edge : graph.getEdgeArray()) {
                // If neither end has a shift, from is the target and the check below fails, so the
                // edge is skipped for this round.
                Node2 from = shift.get(edge.source) != null ? edge.source : edge.target;
                Node2 to = from == edge.source ? edge.target : edge.source;
                if (shift.get(from) != null && shift.get(to) == null) {
                    shift.put(to, shift.get(from));
                    more = true;
                }
            }
        }
        for (Node2 node : nodes) {
            double[] d = shift.get(node);
            if (d != null) {
                graph.setCenter(node, graph.getCenterX(node) + d[0], graph.getCenterY(node) + d[1]);
            }
        }
        // Only sphere nodes are moved. Every node that has a shift, including sphere nodes that
        // inherited one, acts as an obstacle, and setting i to -1 restarts the scan after each
        // move so earlier obstacles are checked again.
        for (Node2 node : nodes) {
            for (int i = 0; sphere != null && sphere.getBoolean(node) && i < nodes.length; i++) {
                double w = (graph.getWidth(node) + graph.getWidth(nodes[i])) / 2 + nodeSpacing;
                // Example: heights 40 and 60 with spacing 30 give h = 50 + 30 = 80, so in
                // left-right a clash with a node centred at y = 100 moves this node to y = 180.
                double h = (graph.getHeight(node) + graph.getHeight(nodes[i])) / 2 + nodeSpacing;
                if (nodes[i] != node && shift.get(nodes[i]) != null && Math.abs(graph.getCenterX(node) - graph.getCenterX(nodes[i])) < w
                        && Math.abs(graph.getCenterY(node) - graph.getCenterY(nodes[i])) < h) {
                    if (this.orientation == ORIENTATION_LEFT_RIGHT) {
                        graph.setCenter(node, graph.getCenterX(node), graph.getCenterY(nodes[i]) + h);
                    } else {
                        graph.setCenter(node, graph.getCenterX(nodes[i]) + w, graph.getCenterY(node));
                    }
                    i = -1;
                }
            }
        }
        // The lanes lie side by side again, as the hierarchic run leaves them: a lane moves aside,
        // with its members, by the shift HierarchyLayouter.laneShifts gives it.
        AlignmentInfo grid = AlignmentInfo.fromGraph(graph);
        // Left-right lanes are the grid rows and top-down lanes are the cells. Without a grid or a
        // cell map the list is empty and no lane shift happens.
        PropertyReader cells = graph.getProperty(AlignmentInfo.PARTITION_CELL_KEY);
        LinkedNodeList lanes = grid == null || cells == null ? new LinkedNodeList() : this.orientation == ORIENTATION_LEFT_RIGHT ? grid.rows : grid.cells;
        PartitionCell[] partitions = new PartitionCell[lanes.size()];
        double[] min = new double[lanes.size()];
        double[] max = new double[lanes.size()];
        // A lane without nodes keeps MAX_VALUE and -MAX_VALUE as its bounds.
        java.util.Arrays.fill(min, Double.MAX_VALUE);
        java.util.Arrays.fill(max, -Double.MAX_VALUE);
        // -1 marks a node without a cell id; such a node is not moved by the lane shift.
        int[] laneOf = new int[nodes.length];
        java.util.Arrays.fill(laneOf, -1);
        for (int l = 0; l < lanes.size(); l++) {
            partitions[l] = (PartitionCell) lanes.get(l);
        }
        for (int v = 0; v < nodes.length && lanes.size() > 0; v++) {
            Object id = cells.getValue(nodes[v]);
            if (id instanceof AlignmentInfo.CellId) {
                // The row or column index is used directly into min and max, so it must lie below
                // lanes.size().
                laneOf[v] = (this.orientation == ORIENTATION_LEFT_RIGHT ? ((AlignmentInfo.CellId) id).row : ((AlignmentInfo.CellId) id).column).index;
                // The extent is taken across the lanes: a centre y of 200 with height 40 spans 180
                // to 220.
                double c = this.orientation == ORIENTATION_LEFT_RIGHT ? graph.getCenterY(nodes[v]) : graph.getCenterX(nodes[v]);
                double half = (this.orientation == ORIENTATION_LEFT_RIGHT ? graph.getHeight(nodes[v]) : graph.getWidth(nodes[v])) / 2;
                min[laneOf[v]] = Math.min(min[laneOf[v]], c - half);
                max[laneOf[v]] = Math.max(max[laneOf[v]], c + half);
            }
        }
        double[] laneShift = HierarchyLayouter.laneShifts(min, max, partitions, nodeSpacing);
        for (int v = 0; v < nodes.length; v++) {
            if (laneOf[v] >= 0) {
                double d = laneShift[laneOf[v]];
                // Nodes move only across the lanes, along y in left-right and along x in top-down.
                graph.setCenter(nodes[v], graph.getCenterX(nodes[v]) + (this.orientation == ORIENTATION_LEFT_RIGHT ? 0 : d), graph.getCenterY(nodes[v]) + (this.orientation == ORIENTATION_LEFT_RIGHT ? d : 0));
            }
        }
    }

    /**
     * Runs a PriorityOrderSolver over g with a LayoutCallback on the same graph, tolerance 0.25,
     * and preferShort and breakTies turned on.
     */
    public static void applyFinalLayout(LayoutGraph g) {
        PriorityOrderSolver finalLayout = new PriorityOrderSolver();
        finalLayout.preferShort = true;
        finalLayout.breakTies = true;
        finalLayout.setCallback(new LayoutCallback(g));
        finalLayout.tolerance = 0.25;
        finalLayout.run(g);
    }

    /**
     * Router for the reroute of long edges, with its node and edge groups keyed by the two
     * sphere-of-action keys and fixedRoutes false.
     */
    private static OrthogonalEdgeRouter createBaseLayoutConfig() {
        OrthogonalEdgeRouter base = new OrthogonalEdgeRouter();
        base.setHorizontalSpacing(10);
        base.setVerticalSpacing(20);
        base.setBendCost(1.0);
        base.penaltyFactor = 2.0;
        base.allowReroute = true;
        base.fixedRoutes = false;
        base.useGrid = true;
        base.nodeGroupKey = "com.yworks.yfiles.bpmn.layout.BpmnLayouter.SPHERE_OF_ACTION_NODES_DPKEY";
        base.setEdgeGroupKey("com.yworks.yfiles.bpmn.layout.BpmnLayouter.SPHERE_OF_ACTION_EDGES_DPKEY");
        base.compactRouting = true;
        return base;
    }

    /**
     * Builds the routing options for one edge. The edge spacing is the summed extent of its labels
     * across the flow, but never less than minLaneWidth.
     */
    private
    LayoutOptions createRouteBox(
            Edge e,
            LayoutGraph g,
            boolean horizontal) {
        LayoutOptions box;
        (box = new LayoutOptions()).compact = true;
        PropertyReader typeRef = g.getValue(BpmnLayouter.EDGE_TYPE_KEY);
        // Without an edge type map every edge counts as type 0.
        int type = typeRef == null ? 0 : typeRef.getInt(e);
        double minL = 0.0;
        Size s;
        Arc[] arcs = g.arcsOf((Object)e);
        // sum up the label extents along the flow direction; type 4 uses the other extent
        for (int i = 0; i < arcs.length; ++i) {
            s = arcs[i].size();
            if (type == 4) {
                if (!horizontal) {
                    minL += s.height;
                } else {
                    minL += s.width;
                }
            } else if (horizontal) {
                minL += s.height;
            } else {
                minL += s.width;
            }
            if (i > 0) {
                minL += dummySpacing;
            }
        }
        // Example: horizontal type 0 with labels 20×12 and 30×15 gives 12 + 15 + 5 = 32, so the
        // spacing is 32. An edge with no labels gets 20, and type 4 would sum the widths instead:
        // 20 + 30 + 5 = 55.
        box.edgeSpacing = Math.max(minL, this.minLaneWidth);
        box.nodeSpacing = 31.0;
        box.layerSpacing = 31.0;
        return box;
    }

    /**
     * Returns 0 when the graph stores no node type map.
     */
    private static int getNodeType(Node2 n, Graph g) {
        PropertyReader ref = g.getValue(BpmnLayouter.NODE_TYPE_KEY);
        return ref == null ? 0 : ref.getInt(n);
    }

    private static int getEdgeType(Edge e, Graph g) {
        PropertyReader ref = g.getValue(BpmnLayouter.EDGE_TYPE_KEY);
        return ref == null ? 0 : ref.getInt(e);
    }

    /**
     * Derives a side code from the first segment for the source, or from the last segment for the
     * target. For the source, rightwards gives 4, leftwards 8, growing y 2, and falling y 1; the
     * target gets the opposite code for each direction. A zero-length segment counts as horizontal
     * and not rightwards, giving 8 for the source and 4 for the target. The path needs at least
     * two points.
     */
    private static byte getPortSide(PointPath path, boolean source) {
        if (source) {
            Line3 seg = path.segmentAt(0);
            if (seg.start.y == seg.end.y) {
                if (seg.start.x < seg.end.x) {
                    return 4;
                }
                return 8;
            }
            if (seg.start.y < seg.end.y) {
                return 2;
            }
            return 1;
        }
        Line3 seg;
        if ((seg = path.segmentAt(path.points.size() - 2)).start.y == seg.end.y) {
            if (seg.start.x < seg.end.x) {
                return 8;
            }
            return 4;
        }
        if (seg.start.y < seg.end.y) {
            return 1;
        }
        return 2;
    }

    /**
     * Collects the edges whose paths have 8 or more points. Each one is flagged in areaRefs and
     * gets source and target constraints for its current end sides, built with false as the second
     * argument.
     */
    private static EdgeList collectLongEdges(LayoutGraph graph, PropertyStore sourceRefs, PropertyStore targetRefs, PropertyStore areaRefs) {
        EdgeList result = new EdgeList();

        EdgeCursor ec;
        for (ec = graph.edges.edgeCursor(); ec.hasCurrent(); ec.advance()) {
            PointPath path;
            if ((path = graph.edgePath(ec.current())).points.size() > 7) {
                result.add(ec.current());
                areaRefs.put(ec.current(), true);
                sourceRefs.put(ec.current(), Constraint.of(BpmnLayouter.getPortSide(path, true), false));
                targetRefs.put(ec.current(), Constraint.of(BpmnLayouter.getPortSide(path, false), false));
            }
        }
        return result;
    }

    private
    boolean isAligned(
            Edge edge,
            LayoutGraph graph) {
        // Left-right compares node x positions and top-down compares y positions, each against
        // alignTolerance.
        if (this.orientation == ORIENTATION_LEFT_RIGHT) {
            if (Math.abs(graph.getNodeX(edge.source) - graph.getNodeX(edge.target)) < alignTolerance) return true;
        } else {
            if (Math.abs(graph.getNodeY(edge.source) - graph.getNodeY(edge.target)) < alignTolerance) return true;
        }
        return false;
    }

    /**
     * Sets every cell and row back to its base start and end; a null grid is ignored.
     */
    private static void restoreBendPositions(AlignmentInfo align) {
        if (align != null) {
            ListCursor cellc = align.cells.cursor();
            for (; cellc.hasCurrent(); cellc.advance()) {
                PartitionCell cell;
                (cell = (PartitionCell)cellc.current()).start = cell.baseStart;
                cell.end = cell.baseEnd;
            }
            ListCursor rowc = align.rows.cursor();
            for (; rowc.hasCurrent(); rowc.advance()) {
                PartitionRow row;
                (row = (PartitionRow)rowc.current()).start = row.baseStart;
                row.end = row.baseEnd;
            }
        }
    }

}
