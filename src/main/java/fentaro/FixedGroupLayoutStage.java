/*
 * Layout stage that freezes the contents of fixed group nodes while the wrapped layout runs, then
 * puts them back at the same place relative to their group. Before the layout, FixedNodeVisitor
 * redirects edges that cross into each fixed group onto the group node and records the contents'
 * offset. The group's descendants are then hidden, and the grouping providers are removed or
 * replaced. Afterwards restoreFixedGroups brings the descendants back and GroupPositioner shifts
 * them by the recorded offset. It then reattaches the redirected edges and post-processes them
 * according to the mode. The maps and saved providers are filled by prepareFixedGroups and emptied
 * by restoreFixedGroups, so the two calls must always come as a pair.
 */
package fentaro;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class FixedGroupLayoutStage extends AbstractDelegatingFilter {
    /**
     * Data-provider key whose reader tells, per group node, whether it is fixed; when no provider
     * is registered, every group reached is treated as fixed.
     */
    public static final Object fixedGroupNodesKey = "y.layout.grouping.FixedGroupLayoutStage.FIXED_GROUP_NODES_DPKEY";
    /**
     * Key under which MODE_GROUP_NODES publishes the redirected edges, so that the inner router's
     * selection key picks out just those edges.
     */
    public static final Object interEdgesKey = "y.layout.grouping.FixedGroupLayoutStage.INTER_EDGES_DPKEY";
    /**
     * Mode values that choose how restoreFixedGroups treats edges it reattached; any other value
     * leaves them as they are.
     */
    public static final byte MODE_DEFAULT = 0;
    public static final byte MODE_GROUP_NODES = 3;
    public static final byte MODE_COMPACT = 4;
    private final void setMode(final byte mode) {
        this.mode = mode;
    }

    private final byte getMode() {
        return this.mode;
    }

    private final void setInnerLayouter(final Filter innerLayouter) {
        this.innerLayouter = innerLayouter;
    }

    /**
     * Builds the inner layouter on first use and caches it: a grouping stage with considerAllNodes
     * off, followed by an orthogonal router limited to edges marked under interEdgesKey.
     */
    private final Filter getInnerLayouter() {
        if (this.innerLayouter == null) {
            final OrthogonalEdgeRouter orthogonalEdgeRouter = new OrthogonalEdgeRouter();
            orthogonalEdgeRouter.setSelectionKey(FixedGroupLayoutStage.interEdgesKey);
            orthogonalEdgeRouter.setScope((byte)2);
            orthogonalEdgeRouter.S = true;
            orthogonalEdgeRouter.setBusSpacing(4);
            orthogonalEdgeRouter.setRoutingMode(0);
            orthogonalEdgeRouter.setCenterToSpaceRatio(0.8);
            orthogonalEdgeRouter.T = false;
            final GroupingLayoutStage groupingLayoutStage = new GroupingLayoutStage();
            groupingLayoutStage.disableAllNodes();
            this.innerLayouter = new TerminatedSequence(groupingLayoutStage, orthogonalEdgeRouter);
        }
        return this.innerLayouter;
    }

    /**
     * Builds the same grouping-plus-router chain as getInnerLayouter, but returns a new instance
     * on every call.
     */
    private static Filter createDefaultLayouter() {
        final OrthogonalEdgeRouter orthogonalEdgeRouter = new OrthogonalEdgeRouter();
        orthogonalEdgeRouter.setSelectionKey(FixedGroupLayoutStage.interEdgesKey);
        orthogonalEdgeRouter.setScope((byte)2);
        orthogonalEdgeRouter.S = true;
        orthogonalEdgeRouter.setBusSpacing(4);
        orthogonalEdgeRouter.setRoutingMode(0);
        orthogonalEdgeRouter.setCenterToSpaceRatio(0.8);
        orthogonalEdgeRouter.T = false;
        final GroupingLayoutStage groupingLayoutStage = new GroupingLayoutStage();
        groupingLayoutStage.disableAllNodes();
        return new TerminatedSequence(groupingLayoutStage, orthogonalEdgeRouter);
    }

    @Override
    public final boolean accept(final LayoutGraph layoutGraph) {
        if (this.getFilter() != null) {
            this.prepareFixedGroups(layoutGraph);
            final boolean accepted = this.getFilter().accept(layoutGraph);
            this.restoreFixedGroups(layoutGraph);
            return accepted;
        }
        return true;
    }

    @Override
    public final void apply(final LayoutGraph layoutGraph) {
        if (this.getFilter() != null) {
            this.prepareFixedGroups(layoutGraph);
            try {
                this.applyCore(layoutGraph);
            }
            finally {
                this.restoreFixedGroups(layoutGraph);
            }
        }
    }

    /**
     * Hides the contents of fixed groups, redirects their crossing edges to the group node, and
     * adjusts the grouping providers for the wrapped layout.
     */
    private void prepareFixedGroups(final LayoutGraph layoutGraph) {
        this.groupSet = new GraphRemover(layoutGraph);
        this.savedSources = new HashMap();
        this.savedTargets = new HashMap();
        this.nodeOffsets = new HashMap();
        final AdjacencyIndex adjacencyIndex = new AdjacencyIndex(layoutGraph);
        final PropertyReader nodeIndex = layoutGraph.getDataProvider(FixedGroupLayoutStage.fixedGroupNodesKey);
        Object fixedGroupReader;
        if (nodeIndex != null) {
            fixedGroupReader = nodeIndex;
        }
        else {
            fixedGroupReader = new TrueNodeMatcher(this);
        }
        // One-element array, so the visitor can clear it; it stays true only if no group reached
        // by visitNodes is rejected as unfixed.
        final boolean[] array = { true };
        final NodeList list = new NodeList();
        // Top-down walk: each accepted (fixed) group is collected and processed, and is not
        // descended into, so groups nested in a fixed group are hidden along with its contents.
        visitNodes(adjacencyIndex, new FixedNodeVisitor(this, (PropertyReader)fixedGroupReader, list, array, adjacencyIndex, layoutGraph));
        final NodeList descendants = new NodeList();
        final NodeCursor cursor = list.nodes();
        while (cursor.ok()) {
            // Descendants are gathered only after the walk has finished, because hiding them while
            // the AdjacencyIndex is walked would change the hierarchy it reads.
            descendants.addAll(adjacencyIndex.getDescendants(cursor.node()));
            cursor.next();
        }
        final NodeCursor descendantCursor = descendants.nodes();
        while (descendantCursor.ok()) {
            this.groupSet.removeNode(descendantCursor.node());
            descendantCursor.next();
        }
        adjacencyIndex.dispose();
        // Saved before anything is removed, so that restoreFixedGroups can put them back;
        // UnfixedGroupMatcher also reads savedGroupProvider in its constructor, so this line must
        // come before the one that builds it.
        this.savedGroupProvider = layoutGraph.getDataProvider(GroupingKeys.GROUP_KEY);
        this.savedNodeIdProvider = layoutGraph.getDataProvider(GroupingKeys.NODE_ID_KEY);
        this.savedParentIdProvider = layoutGraph.getDataProvider(GroupingKeys.PARENT_NODE_ID_KEY);
        // When every group reached is fixed, no grouping is left to lay out, so the wrapped layout
        // sees a flat graph.
        if (array[0]) {
            layoutGraph.removeDataProvider(GroupingKeys.GROUP_KEY);
            layoutGraph.removeDataProvider(GroupingKeys.NODE_ID_KEY);
            layoutGraph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_KEY);
        }
        else if (this.savedGroupProvider != null) {
            // When some groups are unfixed, the group provider is wrapped so that fixed groups now
            // count as ordinary nodes.
            layoutGraph.addDataProvider(GroupingKeys.GROUP_KEY, new UnfixedGroupMatcher(this, (PropertyReader)fixedGroupReader));
        }
    }

    /**
     * Undoes prepareFixedGroups, repositions the fixed contents, then reattaches and
     * post-processes the redirected edges.
     */
    private void restoreFixedGroups(final LayoutGraph layoutGraph) {
        if (this.savedGroupProvider != null) {
            layoutGraph.addDataProvider(GroupingKeys.GROUP_KEY, this.savedGroupProvider);
            this.savedGroupProvider = null;
        }
        if (this.savedNodeIdProvider != null) {
            layoutGraph.addDataProvider(GroupingKeys.NODE_ID_KEY, this.savedNodeIdProvider);
            this.savedNodeIdProvider = null;
        }
        if (this.savedParentIdProvider != null) {
            layoutGraph.addDataProvider(GroupingKeys.PARENT_NODE_ID_KEY, this.savedParentIdProvider);
            this.savedParentIdProvider = null;
        }
        // Runs on the remover that hid the descendants, before the hierarchy is indexed again,
        // because GroupPositioner needs those descendants in the graph to measure and shift them.
        this.groupSet.pruneNodesAndEdges();
        final AdjacencyIndex adjacencyIndex = new AdjacencyIndex(layoutGraph);
        // GroupPositioner must accept the same groups as the visitor did in prepareFixedGroups,
        // since it reads an offset from nodeOffsets for each group it accepts.
        visitNodes(adjacencyIndex, new GroupPositioner(this, layoutGraph, adjacencyIndex));
        final PropertyStore changedEdges = layoutGraph.createEdgeMap();
        for (final Edge edge : (Set<Edge>) this.savedSources.keySet()) {
            // The current end point is read first and set back after changeEdge, so that the
            // laid-out port position survives reattaching the edge to its original node.
            final Point sourcePoint = layoutGraph.getSourcePoint(edge);
            layoutGraph.changeEdge(edge, (Node2)this.savedSources.get(edge), edge.target);
            layoutGraph.setSourcePoint(edge, sourcePoint);
            changedEdges.setBoolean(edge, true);
        }
        for (final Edge edge : (Set<Edge>) this.savedTargets.keySet()) {
            final Point targetPoint = layoutGraph.getTargetPoint(edge);
            layoutGraph.changeEdge(edge, edge.source, (Node2)this.savedTargets.get(edge));
            layoutGraph.setTargetPoint(edge, targetPoint);
            changedEdges.setBoolean(edge, true);
        }
        // Compact mode resets every edge that was reattached, leaving the others as they are.
        if (this.getMode() == MODE_COMPACT) {
            final EdgeCursor edgeCursor = layoutGraph.edges.cursor();
            while (edgeCursor.ok()) {
                final Edge changedEdge = edgeCursor.edge();
                if (changedEdges.getBoolean(changedEdge)) {
                    GraphLayoutUtils.resetEdge(layoutGraph, changedEdge);
                }
                edgeCursor.next();
            }
        }
        else if (this.getMode() == MODE_GROUP_NODES) {
            // Publishes the reattached edges under interEdgesKey for the inner router, then puts
            // back whatever provider was registered there before, or removes the key if none was.
            final Object interEdgesKey = FixedGroupLayoutStage.interEdgesKey;
            final PropertyReader previousProvider = layoutGraph.getDataProvider(interEdgesKey);
            layoutGraph.addDataProvider(interEdgesKey, changedEdges);
            this.getInnerLayouter().apply(layoutGraph);
            if (previousProvider == null) {
                layoutGraph.removeDataProvider(interEdgesKey);
            }
            else {
                layoutGraph.addDataProvider(interEdgesKey, previousProvider);
            }
        }
        else if (this.getMode() == MODE_DEFAULT) {
            // Default mode moves the reattached ends to the origin point, unless that end has a
            // fixed port constraint.
            final PropertyReader sourceConstraints = layoutGraph.getDataProvider(PortConstraintKeys.sourcePortConstraintKey);
            for (final Edge edge : (Set<Edge>) this.savedSources.keySet()) {
                final Edge edgeAlias = edge;
                if (!isFixedNode(edgeAlias, sourceConstraints)) {
                    layoutGraph.setSourcePoint(edgeAlias, Point.ORIGIN);
                }
            }
            final PropertyReader targetConstraints = layoutGraph.getDataProvider(PortConstraintKeys.targetPortConstraintKey);
            for (final Edge edge : (Set<Edge>) this.savedTargets.keySet()) {
                final Edge edgeAlias = edge;
                if (!isFixedNode(edgeAlias, targetConstraints)) {
                    layoutGraph.setTargetPoint(edgeAlias, Point.ORIGIN);
                }
            }
        }
        adjacencyIndex.dispose();
        layoutGraph.disposeEdgeMap(changedEdges);
        this.groupSet = null;
        this.savedSources = null;
        this.savedTargets = null;
        this.nodeOffsets = null;
    }

    /**
     * True only when a reader is given and the edge's value is a Constraint whose fixed flag is
     * set; any other value, or null, gives false.
     */
    private static boolean isFixedNode(final Edge edge, final PropertyReader propertyReader) {
        return propertyReader != null && propertyReader.getValue(edge) instanceof Constraint && ((Constraint)propertyReader.getValue(edge)).fixed;
    }

    // Walks the group nodes top-down: accepted groups are processed, the others are descended into.
    private static void visitNodes(final AdjacencyIndex adjacencyIndex, final NodeCallback nodeCallback) {
        // The walk starts from the children of the root (the null parent), keeping only group
        // nodes.
        final NodeList list = new NodeList();
        final NodeCursor cursor = adjacencyIndex.getChildren((Node2)null).nodes();
        while (cursor.ok()) {
            final Node2 child = cursor.node();
            if (adjacencyIndex.isGroupNode(child)) {
                list.add(child);
            }
            cursor.next();
        }
        while (!list.isEmpty()) {
            // The list is taken from the front and appended at the back, so parents are always
            // handled before their child groups.
            final Node2 group = list.pollFirst();
            if (nodeCallback.accepts(group)) {
                nodeCallback.process(group);
            }
            else {
                final NodeCursor childCursor = adjacencyIndex.getChildren(group).nodes();
                childCursor.toFirst();
                while (childCursor.ok()) {
                    final Node2 child = childCursor.node();
                    if (adjacencyIndex.isGroupNode(child)) {
                        list.add(child);
                    }
                    childCursor.next();
                }
            }
        }
    }

    /**
     * Starts in MODE_DEFAULT, with no wrapped filter set.
     */
    public FixedGroupLayoutStage() {
        this.mode = MODE_DEFAULT;
    }

    private FixedGroupLayoutStage(final Filter groupLayouter) {
        super(groupLayouter);
        this.mode = MODE_DEFAULT;
    }

    /**
     * Hides fixed-group descendants between prepareFixedGroups and restoreFixedGroups; it is null
     * outside that span.
     */
    private GraphRemover groupSet;
    PropertyReader savedGroupProvider;
    private PropertyReader savedNodeIdProvider;
    private PropertyReader savedParentIdProvider;
    /**
     * Redirected edge mapped to its original source; savedTargets does the same for targets. Both
     * are filled by FixedNodeVisitor.
     */
    Map savedSources;
    Map savedTargets;
    /**
     * Fixed group mapped to the offset of its contents' bounding box from the group's own
     * position.
     */
    Map nodeOffsets;
    private byte mode;
    private Filter innerLayouter;
}
