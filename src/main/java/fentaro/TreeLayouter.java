/*
 * Lays out a tree by picking one of two paths each time layout runs. When all settings are at
 * their plain defaults, a TidyTreeLayout places the graph and collinear bends are removed
 * afterwards. Otherwise it writes a placer, a child comparator and an edge bend router for each
 * node into three node maps registered as graph data providers. It then reverses the edges from
 * GraphOrdering.edgesForRoot, runs a TreeNodePlacer2 built from this layouter, and removes the
 * maps and providers again. layoutSimple, layoutWithLabels and needsSpecialLayout restate parts of
 * layout as separate methods.
 */
package fentaro;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public final class TreeLayouter extends AbstractLayouter {
    /**
     * These are the values edgeBendMode is compared against. Modes 1 and 2 get EdgeBendRouters on
     * the generic path, and the mode is passed to TidyTreeLayout as portMode.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    /**
     * Orientation 1 is the only value under which a non-default sideFactor forces the generic
     * path. Orientation 0 selects displayMode 3, and any other value selects 1.
     */
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;
    /**
     * layout compares these with exact equality, so any other value, however close, forces the
     * generic path.
     */
    static final double DEFAULT_SIDE_FACTOR = 0.3;
    static final double DEFAULT_PORT_FACTOR = 0.5;
    /**
     * These are the policies setPlacementPolicy accepts. POLICY_ALL is the default and the only
     * one that can take the tidy path, and only when ports are fixed.
     */
    public static final byte POLICY_NONE = 0;
    public static final byte POLICY_LEFT = 1;
    public static final byte POLICY_RIGHT = 2;
    public static final byte POLICY_BALANCED = 3;
    public static final byte POLICY_ALTERNATE = 4;
    public static final byte POLICY_ALL = 5;
    /**
     * Decides how placers are given out per node on the generic path.
     */
    private byte placementPolicy;
    private Comparator childComparator;
    /**
     * Any value other than 1 or 2 leaves every node's router null on the generic path.
     */
    private int edgeBendMode;
    private int orientation;
    private boolean treeMode;
    private boolean fixedPorts;
    private double nodeSpacing;
    private double levelSpacing;
    private boolean edgeLabels;
    /**
     * Package-visible, unlike the other settings. Together with edgeLabels it switches on the
     * label stage, and it makes hasEdgeLabelLayout look at label data.
     */
    boolean labelAvoidance;
    private double sideFactor;
    private double portFactor;
    /**
     * Compared by identity with LayoutOption.DEFAULT. Any other option forces the generic path and
     * is passed as both arguments of each NodeLayoutSettings.
     */
    private LayoutOption routingStyle;

    /**
     * The defaults are POLICY_ALL, fixed ports, tree mode, spacings 20 and 40, and the default
     * factors. With edgeBendMode and orientation at 0 and both label flags off, a rooted tree
     * takes the tidy path.
     */
    public TreeLayouter() {
        this.placementPolicy = POLICY_ALL;
        this.childComparator = new ChildOrderComparator2();
        this.treeMode = true;
        this.fixedPorts = true;
        this.nodeSpacing = 20.0;
        this.levelSpacing = 40.0;
        this.sideFactor = DEFAULT_SIDE_FACTOR;
        this.portFactor = DEFAULT_PORT_FACTOR;
        this.routingStyle = LayoutOption.DEFAULT;
        // treeMode is true here, so the component stage starts disabled. If that stage is a
        // GroupingLayoutStage, its nodes are also disabled.
        this.componentStageEnabled = !this.treeMode;
        if (this.componentStage instanceof GroupingLayoutStage) {
            ((GroupingLayoutStage) this.componentStage).disableAllNodes();
        }
    }

    /**
     * Hands the shape check to LayoutContext2 together with the current tree mode, so changing
     * treeMode changes which graphs layout accepts.
     */
    @Override
    public final boolean accepts(final LayoutGraph layoutGraph) {
        return LayoutContext2.canLayout(layoutGraph, this.treeMode);
    }

    private boolean isFixedPorts() {
        return this.fixedPorts;
    }

    /**
     * Fixed ports make the port-aware settings the default placer. Turning them off forces the
     * generic path even under POLICY_ALL.
     */
    private void setFixedPorts(final boolean fixedPorts) {
        this.fixedPorts = fixedPorts;
    }

    private byte getPlacementPolicy() {
        return this.placementPolicy;
    }

    private void setPlacementPolicy(final byte placementPolicy) {
        // Only the values 0 to 5 are stored. Any other byte throws and keeps the old policy; for
        // example, 6 gives "Invalid policy: 6".
        switch (placementPolicy) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {
                this.placementPolicy = placementPolicy;
                return;
            }
            default: {
                throw new IllegalArgumentException(new StringBuilder().append("Invalid policy: ").append(placementPolicy).toString());
            }
        }
    }

    /**
     * Maps orientation 0 to 3 and every other orientation to 1, the same rule layout uses for the
     * default TreeLayout's displayMode.
     */
    private byte computeLabelSide() {
        return (this.orientation == 0) ? (byte) 3 : (byte) 1;
    }

    private boolean isTreeMode() {
        return this.treeMode;
    }

    private void setTreeMode(final boolean treeMode) {
        // Tree mode and the component stage are kept opposite, so turning tree mode off enables
        // the component stage.
        this.componentStageEnabled = !(this.treeMode = treeMode);
    }

    /**
     * Rejected graphs fail before any node map or data provider is created, so nothing is left to
     * clean up.
     */
    @Override
    public final void layout(LayoutGraph layoutGraph) {
        if (!this.accepts(layoutGraph)) {
            throw new CubeArgumentException("Graph is not a tree");
        }
        final LayoutGraph layoutGraph2 = layoutGraph;
        final TreeLayouter treeLayouter = this;
        // Any non-default setting requires the generic placer-based layout
        final boolean useGenericLayout = treeLayouter.routingStyle != LayoutOption.DEFAULT || treeLayouter.edgeLabels || treeLayouter.labelAvoidance || (treeLayouter.treeMode && AdjacencyIndex.isUndirectedTree(layoutGraph) && !AdjacencyIndex.isRootedTree(layoutGraph)) || treeLayouter.portFactor != TreeLayouter.DEFAULT_PORT_FACTOR || (treeLayouter.orientation == 1 && treeLayouter.sideFactor != TreeLayouter.DEFAULT_SIDE_FACTOR) || treeLayouter.placementPolicy == 3 || treeLayouter.placementPolicy == 1 || treeLayouter.placementPolicy == 2 || treeLayouter.placementPolicy == 0 || (treeLayouter.placementPolicy == 5 && !treeLayouter.fixedPorts) || treeLayouter.placementPolicy == 4;
        // The tidy branch runs only when all of these hold: POLICY_ALL with fixed ports, the
        // DEFAULT routing style, both label flags off, a port factor of exactly 0.5, and either a
        // side factor of exactly 0.3 or an orientation other than 1. Outside tree mode that is
        // enough. In tree mode the graph must also be rooted or not an undirected tree.
        if (useGenericLayout) {
            // The three maps are registered under the keys that the placers and
            // EdgeBendRouter.placeEdge read per node. They must exist before TreeNodePlacer2 runs
            // and are disposed after it.
            NodeMap placerMap = layoutGraph.createNodeMap();
            layoutGraph.addDataProvider(LayoutContext2.NODE_PLACER_KEY, placerMap);
            NodeMap comparatorMap = layoutGraph.createNodeMap();
            layoutGraph.addDataProvider(LayoutContext2.CHILD_COMPARATOR_KEY, comparatorMap);
            NodeMap routerMap = layoutGraph.createNodeMap();
            layoutGraph.addDataProvider(LayoutContext2.EDGE_BEND_ROUTER_KEY, routerMap);
            // These port-aware settings become the default placer when fixedPorts is true.
            NodeLayoutSettings defaultSettings = new NodeLayoutSettings(treeLayouter.routingStyle, treeLayouter.routingStyle);
            defaultSettings.levelSpacing = treeLayouter.levelSpacing;
            defaultSettings.setNodeSpacing(treeLayouter.nodeSpacing);
            defaultSettings.orientation = treeLayouter.orientation;
            defaultSettings.sideFactor = treeLayouter.sideFactor;
            defaultSettings.portFactor = treeLayouter.portFactor;
            defaultSettings.labelAware = (treeLayouter.labelAvoidance || treeLayouter.edgeLabels);
            // This TreeLayout is the default placer when ports are not fixed.
            TreeLayout treeLayout = new TreeLayout();
            Object defaultPlacer = treeLayout;
            treeLayout.orientation = 0;
            treeLayout.alignment = 3;
            treeLayout.hSpacing = treeLayouter.levelSpacing;
            treeLayout.vSpacing = treeLayouter.nodeSpacing;
            treeLayout.displayMode = ((treeLayouter.orientation == 0) ? (byte) 3 : (byte) 1);
            // Each side placer is a single instance shared by all nodes, which lets the router
            // pass below recognise a parent's placer by identity. Both side placers use
            // levelSpacing in both directions and differ only in orientation, 1 against 3.
            TreeLayout leftPlacer;
            (leftPlacer = new TreeLayout((byte) 0, (byte) 2, 20.0, 80.0, (byte) 0)).orientation = 1;
            leftPlacer.alignment = 7;
            leftPlacer.displayMode = 2;
            leftPlacer.hSpacing = treeLayouter.levelSpacing;
            leftPlacer.vSpacing = treeLayouter.levelSpacing;
            TreeLayout rightPlacer;
            (rightPlacer = new TreeLayout((byte) 0, (byte) 2, 20.0, 80.0, (byte) 0)).orientation = 3;
            rightPlacer.alignment = 7;
            rightPlacer.displayMode = 2;
            rightPlacer.hSpacing = treeLayouter.levelSpacing;
            rightPlacer.vSpacing = treeLayouter.levelSpacing;
            // The split placer's segment lengths derive from levelSpacing: with 40, the first
            // segment is 20 and the last is 40.
            SimpleBendSpec splitPlacer;
            (splitPlacer = new SimpleBendSpec()).enabled = false;
            splitPlacer.firstSegmentLength = treeLayouter.levelSpacing * 0.5;
            splitPlacer.lastSegmentLength = treeLayouter.levelSpacing;
            // Same settings as the defaults but with alternating set; every node gets them under
            // POLICY_ALTERNATE.
            NodeLayoutSettings alternatingSettings;
            (alternatingSettings = new NodeLayoutSettings(treeLayouter.routingStyle, treeLayouter.routingStyle)).levelSpacing = treeLayouter.levelSpacing;
            alternatingSettings.setNodeSpacing(treeLayouter.nodeSpacing);
            alternatingSettings.orientation = treeLayouter.orientation;
            alternatingSettings.sideFactor = treeLayouter.sideFactor;
            alternatingSettings.portFactor = treeLayouter.portFactor;
            alternatingSettings.labelAware = (treeLayouter.labelAvoidance || treeLayouter.edgeLabels);
            alternatingSettings.alternating = true;
            // Mode 1 gives up bends with no spread, and mode 2 gives up bends with forward spread.
            // Any other mode leaves every node's router null.
            EdgeBendRouter defaultRouter = null;
            switch (treeLayouter.edgeBendMode) {
                case 1: {
                    defaultRouter = new EdgeBendRouter((byte) 0, (byte) 0);
                    break;
                }
                case 2: {
                    defaultRouter = new EdgeBendRouter((byte) 0, (byte) 1);
                    break;
                }
                default: {
                    break;
                }
            }
            if (treeLayouter.fixedPorts) {
                defaultPlacer = defaultSettings;
            }
            // Collected before any map is filled and reversed only after the router pass, which
            // reads firstIn and inDegree in the graph's own edge directions.
            final EdgeList edges = GraphOrdering.edgesForRoot(layoutGraph2);
            // Scratch cache for prefersSideBend that lasts for one layout call.
            final HashMap<Object, Integer> hashMap = new HashMap<Object, Integer>();
            final byte placementPolicy = treeLayouter.placementPolicy;
            for (NodeIterator nodeIterator = layoutGraph2.nodeList.nodes(); nodeIterator.ok(); nodeIterator.next()) {
                final Node2 node = nodeIterator.node();
                // POLICY_ALL and POLICY_ALTERNATE give every node the same placer. The other four
                // policies choose a side placer only when countChildren exceeds 1, meaning at
                // least two children, all of them leaves.
                if (placementPolicy != 5) {
                    if (placementPolicy == 1 || placementPolicy == 2 || placementPolicy == 3 || placementPolicy == 0) {
                        // For example, under POLICY_BALANCED three leaf children count as 3 and
                        // get splitPlacer, and two get rightPlacer. A node with any inner child
                        // counts as -1 and gets the default placer.
                        if (countChildren(node) > 1) {
                            if (placementPolicy == 1) {
                                placerMap.set(node, leftPlacer);
                            }
                            else if (placementPolicy == 2) {
                                placerMap.set(node, rightPlacer);
                            }
                            else if (placementPolicy == 3) {
                                if (countChildren(node) > 2) {
                                    placerMap.set(node, splitPlacer);
                                }
                                else {
                                    placerMap.set(node, rightPlacer);
                                }
                            }
                            else if (placementPolicy == 0) {
                                // POLICY_NONE splits only when the node also prefersSideBend;
                                // otherwise it uses the right placer.
                                if (countChildren(node) > 2 && prefersSideBend(node, hashMap)) {
                                    placerMap.set(node, splitPlacer);
                                }
                                else {
                                    placerMap.set(node, rightPlacer);
                                }
                            }
                            // Side-placed nodes get a null comparator; every other node gets
                            // childComparator.
                            comparatorMap.set(node, null);
                        }
                        else {
                            placerMap.set(node, defaultPlacer);
                            comparatorMap.set(node, treeLayouter.childComparator);
                        }
                    }
                    else if (placementPolicy == 4) {
                        placerMap.set(node, alternatingSettings);
                        comparatorMap.set(node, treeLayouter.childComparator);
                    }
                    else {
                        placerMap.set(node, defaultPlacer);
                        comparatorMap.set(node, treeLayouter.childComparator);
                    }
                }
                else {
                    placerMap.set(node, defaultPlacer);
                    comparatorMap.set(node, treeLayouter.childComparator);
                }
                // Every node gets the default router first. The next pass may override it for
                // children and parents of side or split placers.
                routerMap.set(node, defaultRouter);
            }
            // This pass runs after all placers are set because it reads each parent's placer.
            if (2 == treeLayouter.edgeBendMode || 1 == treeLayouter.edgeBendMode) {
                // rightSideRouter uses bend type 2, which puts the target x at minus half the
                // width. leftSideRouter uses bend type 1, which puts it at plus half the width.
                final EdgeBendRouter rightSideRouter = new EdgeBendRouter((byte) 2, (byte) 0);
                final EdgeBendRouter leftSideRouter = new EdgeBendRouter((byte) 1, (byte) 0);
                final EdgeBendRouter alternateSideRouter = new EdgeBendRouter((byte) 3, (byte) 0);
                final EdgeBendRouter backwardSpreadRouter = new EdgeBendRouter((byte) 0, (byte) 2);
                final EdgeBendRouter alternateSpreadRouter = new EdgeBendRouter((byte) 0, (byte) 3);
                // Only mode 2 also changes the spread of the parent's own source ports.
                final boolean assignParentPorts = 2 == treeLayouter.edgeBendMode;
                for (NodeIterator nodeIterator = layoutGraph2.nodeList.nodes(); nodeIterator.ok(); nodeIterator.next()) {
                    final Node2 node = nodeIterator.node();
                    // A node's parent is the source of its first incoming edge, and roots are
                    // skipped.
                    if (node.inDegree > 0) {
                        final Node2 parent = node.firstIn.source;
                        // A child edge that carries edge label layouts under label avoidance keeps
                        // its default router, but the mode 2 parent update still happens.
                        final boolean hasEdgeLabelLayout = treeLayouter.hasEdgeLabelLayout(node.firstIn, layoutGraph2);
                        final Object parentPlacer = placerMap.get(parent);
                        // Under a right placer the child bends in from the side, and in mode 2 the
                        // parent spreads backward. Under a left placer only the child changes.
                        // Under a split placer children alternate sides, and in mode 2 the parent
                        // spreads from both ends inward.
                        if (parentPlacer == rightPlacer) {
                            if (!hasEdgeLabelLayout) {
                                routerMap.set(node, rightSideRouter);
                            }
                            if (assignParentPorts) {
                                routerMap.set(parent, backwardSpreadRouter);
                            }
                        }
                        else if (parentPlacer == leftPlacer) {
                            if (!hasEdgeLabelLayout) {
                                routerMap.set(node, leftSideRouter);
                            }
                        }
                        else if (parentPlacer == splitPlacer) {
                            if (!hasEdgeLabelLayout) {
                                routerMap.set(node, alternateSideRouter);
                            }
                            if (assignParentPorts) {
                                routerMap.set(parent, alternateSpreadRouter);
                            }
                        }
                    }
                }
            }
            for (EdgeCursor edgeCursor = edges.firstValue(); edgeCursor.ok(); edgeCursor.next()) {
                final Edge current2 = edgeCursor.current();
                layoutGraph2.reverseEdge(current2);
            }
            // updateLabelTranslator is called after both label flags are copied so that it sees
            // their final values.
            final TreeNodePlacer2 treeNodePlacer2 = new TreeNodePlacer2(treeLayouter, (byte) 0);
            treeNodePlacer2.setLabelAvoidance(treeLayouter.labelAvoidance);
            treeNodePlacer2.edgeLabels = treeLayouter.edgeLabels;
            treeNodePlacer2.updateLabelTranslator();
            treeNodePlacer2.treeMode = treeLayouter.treeMode;
            treeNodePlacer2.componentStageEnabled = !treeLayouter.treeMode;
            treeNodePlacer2.componentStage = treeLayouter.componentStage;
            treeNodePlacer2.layout(layoutGraph2);
            // Disposing the maps and removing the providers means later layouts of the same graph
            // find no leftover placer, comparator or router entries.
            layoutGraph2.disposeNodeMap(placerMap);
            layoutGraph2.disposeNodeMap(comparatorMap);
            layoutGraph2.disposeNodeMap(routerMap);
            layoutGraph2.removeDataProvider(LayoutContext2.NODE_PLACER_KEY);
            layoutGraph2.removeDataProvider(LayoutContext2.CHILD_COMPARATOR_KEY);
            layoutGraph2.removeDataProvider(LayoutContext2.EDGE_BEND_ROUTER_KEY);
        }
        else {
            // Orientation becomes the edge routing and edgeBendMode becomes the port mode.
            // Collinear bends are removed after the tidy layout.
            final TidyTreeLayout tidyTreeLayout2;
            (tidyTreeLayout2 = new TidyTreeLayout()).childOrder = treeLayouter.childComparator;
            tidyTreeLayout2.edgeRouting = treeLayouter.orientation;
            tidyTreeLayout2.levelGap = treeLayouter.levelSpacing;
            tidyTreeLayout2.siblingGap = treeLayouter.nodeSpacing;
            tidyTreeLayout2.portMode = treeLayouter.edgeBendMode;
            tidyTreeLayout2.layout(layoutGraph2);
            new EdgeBendRemover().removeCollinearBends(layoutGraph2);
        }
    }

    /**
     * Same test as the inline condition in layout, written with the named policy constants and
     * isPureTree.
     */
    private boolean needsSpecialLayout(final LayoutGraph layoutGraph) {
        return this.routingStyle != LayoutOption.DEFAULT || this.edgeLabels || this.labelAvoidance || this.isPureTree(layoutGraph) || this.portFactor != TreeLayouter.DEFAULT_PORT_FACTOR || (this.orientation == 1 && this.sideFactor != TreeLayouter.DEFAULT_SIDE_FACTOR) || this.placementPolicy == POLICY_BALANCED || this.placementPolicy == POLICY_LEFT || this.placementPolicy == POLICY_RIGHT || this.placementPolicy == POLICY_NONE || (this.placementPolicy == POLICY_ALL && !this.fixedPorts) || this.placementPolicy == POLICY_ALTERNATE;
    }

    /**
     * True only in tree mode, for an undirected tree that isRootedTree rejects. Such a graph takes
     * the generic path.
     */
    private boolean isPureTree(final LayoutGraph layoutGraph) {
        return this.treeMode && AdjacencyIndex.isUndirectedTree(layoutGraph) && !AdjacencyIndex.isRootedTree(layoutGraph);
    }

    /**
     * Runs the tidy layout as the fallback branch of layout does, but without the collinear bend
     * removal that follows it there.
     */
    private void layoutSimple(final LayoutGraph layoutGraph) {
        final TidyTreeLayout tidyTreeLayout;
        (tidyTreeLayout = new TidyTreeLayout()).childOrder = this.childComparator;
        tidyTreeLayout.edgeRouting = this.orientation;
        tidyTreeLayout.levelGap = this.levelSpacing;
        tidyTreeLayout.siblingGap = this.nodeSpacing;
        tidyTreeLayout.portMode = this.edgeBendMode;
        tidyTreeLayout.layout(layoutGraph);
    }

    /**
     * Repeats the generic branch of layout. Here defaultPlacer starts as the port-aware settings
     * and becomes the TreeLayout when ports are not fixed, which is the same choice layout makes.
     */
    private void layoutWithLabels(final LayoutGraph layoutGraph) {
        final NodeMap placerMap = layoutGraph.createNodeMap();
        layoutGraph.addDataProvider(LayoutContext2.NODE_PLACER_KEY, placerMap);
        final NodeMap comparatorMap = layoutGraph.createNodeMap();
        layoutGraph.addDataProvider(LayoutContext2.CHILD_COMPARATOR_KEY, comparatorMap);
        final NodeMap routerMap = layoutGraph.createNodeMap();
        layoutGraph.addDataProvider(LayoutContext2.EDGE_BEND_ROUTER_KEY, routerMap);
        final NodeLayoutSettings defaultSettings = new NodeLayoutSettings(this.routingStyle, this.routingStyle);
        Object defaultPlacer = defaultSettings;
        defaultSettings.levelSpacing = this.levelSpacing;
        defaultSettings.setNodeSpacing(this.nodeSpacing);
        defaultSettings.orientation = this.orientation;
        defaultSettings.sideFactor = this.sideFactor;
        defaultSettings.portFactor = this.portFactor;
        defaultSettings.labelAware = (this.labelAvoidance || this.edgeLabels);
        final TreeLayout treeLayout = new TreeLayout();
        treeLayout.orientation = 0;
        treeLayout.alignment = 3;
        treeLayout.hSpacing = this.levelSpacing;
        treeLayout.vSpacing = this.nodeSpacing;
        treeLayout.displayMode = ((this.orientation == 0) ? (byte) 3 : (byte) 1);
        final TreeLayout leftPlacer;
        (leftPlacer = new TreeLayout((byte) 0, (byte) 2, 20.0, 80.0, (byte) 0)).orientation = 1;
        leftPlacer.alignment = 7;
        leftPlacer.displayMode = 2;
        leftPlacer.hSpacing = this.levelSpacing;
        leftPlacer.vSpacing = this.levelSpacing;
        final TreeLayout rightPlacer;
        (rightPlacer = new TreeLayout((byte) 0, (byte) 2, 20.0, 80.0, (byte) 0)).orientation = 3;
        rightPlacer.alignment = 7;
        rightPlacer.displayMode = 2;
        rightPlacer.hSpacing = this.levelSpacing;
        rightPlacer.vSpacing = this.levelSpacing;
        final SimpleBendSpec splitPlacer;
        (splitPlacer = new SimpleBendSpec()).enabled = false;
        splitPlacer.firstSegmentLength = this.levelSpacing * 0.5;
        splitPlacer.lastSegmentLength = this.levelSpacing;
        final NodeLayoutSettings alternatingSettings;
        (alternatingSettings = new NodeLayoutSettings(this.routingStyle, this.routingStyle)).levelSpacing = this.levelSpacing;
        alternatingSettings.setNodeSpacing(this.nodeSpacing);
        alternatingSettings.orientation = this.orientation;
        alternatingSettings.sideFactor = this.sideFactor;
        alternatingSettings.portFactor = this.portFactor;
        alternatingSettings.labelAware = (this.labelAvoidance || this.edgeLabels);
        alternatingSettings.alternating = true;
        EdgeBendRouter defaultRouter = null;
        switch (this.edgeBendMode) {
            case 1: {
                defaultRouter = new EdgeBendRouter((byte) 0, (byte) 0);
                break;
            }
            case 2: {
                defaultRouter = new EdgeBendRouter((byte) 0, (byte) 1);
                break;
            }
            default: {
                break;
            }
        }
        // The TreeLayout replaces the settings as default placer only when ports are not fixed.
        if (!this.fixedPorts) {
            defaultPlacer = treeLayout;
        }
        final EdgeList edges = GraphOrdering.edgesForRoot(layoutGraph);
        final HashMap<Object, Integer> hashMap = new HashMap<Object, Integer>();
        final byte placementPolicy = this.placementPolicy;
        for (NodeIterator nodeIterator = layoutGraph.nodeList.nodes(); nodeIterator.ok(); nodeIterator.next()) {
            final Node2 node = nodeIterator.node();
            if (placementPolicy != 5) {
                if (placementPolicy == 1 || placementPolicy == 2 || placementPolicy == 3 || placementPolicy == 0) {
                    if (countChildren(node) > 1) {
                        if (placementPolicy == 1) {
                            placerMap.set(node, leftPlacer);
                        }
                        else if (placementPolicy == 2) {
                            placerMap.set(node, rightPlacer);
                        }
                        else if (placementPolicy == 3) {
                            if (countChildren(node) > 2) {
                                placerMap.set(node, splitPlacer);
                            }
                            else {
                                placerMap.set(node, rightPlacer);
                            }
                        }
                        else if (placementPolicy == 0) {
                            if (countChildren(node) > 2 && prefersSideBend(node, hashMap)) {
                                placerMap.set(node, splitPlacer);
                            }
                            else {
                                placerMap.set(node, rightPlacer);
                            }
                        }
                        comparatorMap.set(node, null);
                    }
                    else {
                        placerMap.set(node, defaultPlacer);
                        comparatorMap.set(node, this.childComparator);
                    }
                }
                else if (placementPolicy == 4) {
                    placerMap.set(node, alternatingSettings);
                    comparatorMap.set(node, this.childComparator);
                }
                else {
                    placerMap.set(node, defaultPlacer);
                    comparatorMap.set(node, this.childComparator);
                }
            }
            else {
                placerMap.set(node, defaultPlacer);
                comparatorMap.set(node, this.childComparator);
            }
            routerMap.set(node, defaultRouter);
        }
        // As in layout, routers are overridden only after every placer is known, and parents are
        // matched by the identity of the shared placers.
        if (2 == this.edgeBendMode || 1 == this.edgeBendMode) {
            final EdgeBendRouter rightSideRouter = new EdgeBendRouter((byte) 2, (byte) 0);
            final EdgeBendRouter leftSideRouter = new EdgeBendRouter((byte) 1, (byte) 0);
            final EdgeBendRouter alternateSideRouter = new EdgeBendRouter((byte) 3, (byte) 0);
            final EdgeBendRouter backwardSpreadRouter = new EdgeBendRouter((byte) 0, (byte) 2);
            final EdgeBendRouter alternateSpreadRouter = new EdgeBendRouter((byte) 0, (byte) 3);
            final boolean assignParentPorts = 2 == this.edgeBendMode;
            for (NodeIterator nodeIterator = layoutGraph.nodeList.nodes(); nodeIterator.ok(); nodeIterator.next()) {
                final Node2 node = nodeIterator.node();
                if (node.inDegree > 0) {
                    final Node2 parent = node.firstIn.source;
                    final boolean hasEdgeLabelLayout = this.hasEdgeLabelLayout(node.firstIn, layoutGraph);
                    final Object parentPlacer = placerMap.get(parent);
                    if (parentPlacer == rightPlacer) {
                        if (!hasEdgeLabelLayout) {
                            routerMap.set(node, rightSideRouter);
                        }
                        if (assignParentPorts) {
                            routerMap.set(parent, backwardSpreadRouter);
                        }
                    }
                    else if (parentPlacer == leftPlacer) {
                        if (!hasEdgeLabelLayout) {
                            routerMap.set(node, leftSideRouter);
                        }
                    }
                    else if (parentPlacer == splitPlacer) {
                        if (!hasEdgeLabelLayout) {
                            routerMap.set(node, alternateSideRouter);
                        }
                        if (assignParentPorts) {
                            routerMap.set(parent, alternateSpreadRouter);
                        }
                    }
                }
            }
        }
        // Edges are reversed only after both map passes, so the choices of parent and child above
        // use the directions as they were before.
        for (EdgeCursor edgeCursor = edges.firstValue(); edgeCursor.ok(); edgeCursor.next()) {
            final Edge current2 = edgeCursor.current();
            layoutGraph.reverseEdge(current2);
        }
        final TreeNodePlacer2 treeNodePlacer2 = new TreeNodePlacer2(this, (byte) 0);
        treeNodePlacer2.setLabelAvoidance(this.labelAvoidance);
        treeNodePlacer2.edgeLabels = this.edgeLabels;
        treeNodePlacer2.updateLabelTranslator();
        treeNodePlacer2.treeMode = this.treeMode;
        treeNodePlacer2.componentStageEnabled = !this.treeMode;
        treeNodePlacer2.componentStage = this.componentStage;
        treeNodePlacer2.layout(layoutGraph);
        layoutGraph.disposeNodeMap(placerMap);
        layoutGraph.disposeNodeMap(comparatorMap);
        layoutGraph.disposeNodeMap(routerMap);
        layoutGraph.removeDataProvider(LayoutContext2.NODE_PLACER_KEY);
        layoutGraph.removeDataProvider(LayoutContext2.CHILD_COMPARATOR_KEY);
        layoutGraph.removeDataProvider(LayoutContext2.EDGE_BEND_ROUTER_KEY);
    }

    /**
     * True only when labelAvoidance is on, a provider exists under the literal key string, and it
     * returns a non-empty EdgeLabelLayout array for the edge. A null array or one of length 0
     * gives false.
     */
    private boolean hasEdgeLabelLayout(final Edge edge, final Graph graph) {
        final PropertyReader propertyReader = graph.getDataProvider("LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY");
        if (this.labelAvoidance && null != propertyReader) {
            EdgeLabelLayout[] array;
            if ((array = (EdgeLabelLayout[]) propertyReader.getValue(edge)) != null && array.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides under POLICY_NONE whether a node with more than two leaf children takes the split
     * placer. A node with several incoming edges gives false and a root gives true. Otherwise the
     * node's outDegree is compared with half, rounded down, of the largest child count among its
     * parent's successors. For example, a largest count of 5 halves to 2, so 3 children give true
     * and 2 give false.
     */
    private static boolean prefersSideBend(final Node2 node, final Map map) {
        if (node.inDegree > 1) {
            return false;
        }
        if (node.inDegree == 0) {
            return true;
        }
        final Node2 parent = node.firstIn.source;
        int maxDegree = 0;
        // A value already stored under the parent is reused. Otherwise the maximum is computed and
        // stored under the node itself.
        if (map.containsKey(parent)) {
            maxDegree = (Integer) map.get(parent);
        }
        else {
            for (NodeIterator nodeIterator = parent.successors(); nodeIterator.ok(); nodeIterator.next()) {
                final Node2 child = nodeIterator.node();
                // countChildren is -1 for successors with grandchildren and 0 for leaves, so
                // neither raises the maximum. For any other successor it equals outDegree.
                if (countChildren(child) > maxDegree) {
                    maxDegree = child.outDegree;
                }
            }
            map.put(node, new Integer(maxDegree));
        }
        return node.outDegree > maxDegree / 2;
    }

    // Returns -1 if any child has children of its own
    private static int countChildren(final Node2 node) {
        // Stops at the first child that has children. A leaf gives 0 and three leaf children give
        // 3; callers only act on values above 1 or 2.
        int count = 0;
        for (NodeIterator nodeIterator = node.successors(); nodeIterator.ok(); nodeIterator.next()) {
            ++count;
            if (nodeIterator.node().outDegree > 0) {
                return -1;
            }
        }
        return count;
    }

    /**
     * The comparator, null included, is stored as is and passed both to the comparator map and to
     * the tidy layout's childOrder.
     */
    private void setChildComparator(final Comparator childComparator) {
        this.childComparator = childComparator;
    }

    private Comparator getChildComparator() {
        return this.childComparator;
    }

    /**
     * No range check. Values other than 1 and 2 act like MODE_NONE on the generic path but still
     * reach TidyTreeLayout as portMode.
     */
    private void setEdgeBendMode(final int edgeBendMode) {
        this.edgeBendMode = edgeBendMode;
    }

    private int getEdgeBendMode() {
        return this.edgeBendMode;
    }

    /**
     * Not validated. Any value other than 0 gets displayMode 1 and label side 1.
     */
    private void setOrientation(final int orientation) {
        this.orientation = orientation;
    }

    private int getOrientation() {
        return this.orientation;
    }

    /**
     * Used as the sibling gap on the tidy path and as the default TreeLayout's vSpacing. The side
     * placers use levelSpacing in both directions instead.
     */
    private void setNodeSpacing(final double nodeSpacing) {
        this.nodeSpacing = nodeSpacing;
    }

    private double getNodeSpacing() {
        return this.nodeSpacing;
    }

    /**
     * Also sets the split placer's segment lengths, half of this value for the first and the whole
     * value for the last.
     */
    private void setLevelSpacing(final double levelSpacing) {
        this.levelSpacing = levelSpacing;
    }

    private double getLevelSpacing() {
        return this.levelSpacing;
    }

    private boolean isEdgeLabels() {
        return this.edgeLabels;
    }

    private void setEdgeLabels(final boolean edgeLabels) {
        this.edgeLabels = edgeLabels;
        // Setting either label flag rebuilds or disables the label stage at once.
        this.updateLabelTranslator();
    }

    private boolean isLabelAvoidance() {
        return this.labelAvoidance;
    }

    private void setLabelAvoidance(final boolean labelAvoidance) {
        this.labelAvoidance = labelAvoidance;
        this.updateLabelTranslator();
    }

    /**
     * Whenever either flag is on, a fresh LabelLayoutTranslator replaces the label stage.
     * labelAvoidance drives both avoiding and writing back edge labels, and edgeLabels drives
     * translation. With both flags off the stage is only disabled, not removed.
     */
    private void updateLabelTranslator() {
        if (this.labelAvoidance || this.edgeLabels) {
            this.labelStage = new LabelLayoutTranslator();
            if (this.labelStage instanceof LabelLayoutTranslator) {
                ((LabelLayoutTranslator) this.labelStage).avoidEdgeLabels = this.labelAvoidance;
                ((LabelLayoutTranslator) this.labelStage).writeBackEdgeLabels = this.labelAvoidance;
                ((LabelLayoutTranslator) this.labelStage).translateEdgeLabels = this.edgeLabels;
                this.labelStageEnabled = true;
                return;
            }
            throw new IllegalStateException("No LabelLayoutTranslator registered");
        }
        else {
            this.labelStageEnabled = false;
        }
    }

    private double getSideFactor() {
        return this.sideFactor;
    }

    /**
     * Affects the path choice only when orientation is 1; there is no range check.
     */
    private void setSideFactor(final double sideFactor) {
        this.sideFactor = sideFactor;
    }

    private double getPortFactor() {
        return this.portFactor;
    }

    /**
     * Any value other than exactly 0.5 forces the generic path.
     */
    private void setPortFactor(final double portFactor) {
        this.portFactor = portFactor;
    }

    /**
     * The style is passed as both arguments of the default and alternating NodeLayoutSettings.
     */
    private void setRoutingStyle(final LayoutOption routingStyle) {
        this.routingStyle = routingStyle;
    }

    private LayoutOption getRoutingStyle() {
        return this.routingStyle;
    }
}
