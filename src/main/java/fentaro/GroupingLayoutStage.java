/*
 * Layout stage that hides group nodes while the wrapped filter runs, and afterwards lays out the
 * groups with the recursive group layouter held in settings. The calls run as collectGroupNodes,
 * saveGroupKeys, the wrapped filter, restoreGroupKeys, then finishGroupLayout. Keys are therefore
 * back on the graph before the group layout runs, and groupSet lives only between the first call
 * and the last.
 */
package fentaro;

import java.util.HashSet;

public final class GroupingLayoutStage extends AbstractDelegatingFilter {
    public RecursiveGroupLayouter settings;
    private GraphRemover groupSet;
    private PropertyReader savedGroupProvider;
    private PropertyReader savedNodeIdProvider;
    private PropertyReader savedParentProvider;

    private final boolean isAllNodes() {
        return this.settings.considerAllNodes;
    }

    public final void disableAllNodes() {
        this.settings.considerAllNodes = false;
    }

    private void applyGroupState(final LayoutGraph layoutGraph) {
        this.collectGroupNodes(layoutGraph);
        this.saveGroupKeys(layoutGraph);
    }

    private void restoreGroupState(final LayoutGraph layoutGraph) {
        this.restoreGroupKeys(layoutGraph);
        this.finishGroupLayout();
    }

    /**
     * Does nothing without a GROUP_KEY provider. With considerAllNodes on, every flagged group is
     * hidden. Otherwise only groups whose id appears as some node's parent id are hidden, which
     * requires the parent-id and node-id providers.
     */
    public final void collectGroupNodes(final Graph graph) {
        final PropertyReader groupProvider = graph.getDataProvider(GroupingKeys.GROUP_KEY);
        if (groupProvider != null) {
            final boolean isAllNodes = this.isAllNodes();
            final HashSet<Object> set = new HashSet<Object>();
            if (!isAllNodes) {
                final PropertyReader parentIdProvider = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_KEY);
                final NodeCursor cursor = graph.nodes.cursor();
                while (cursor.ok()) {
                    // Builds the set of parent ids in use, so that a group with no members is left
                    // in the graph.
                    set.add(parentIdProvider.getValue(cursor.node()));
                    cursor.next();
                }
            }
            this.groupSet = new GraphRemover(graph);
            final PropertyReader nodeIdProvider = graph.getDataProvider(GroupingKeys.NODE_ID_KEY);
            final NodeCursor cursor2 = graph.nodes.cursor();
            while (cursor2.ok()) {
                final Node2 node = cursor2.node();
                if (groupProvider.getBoolean(node) && (isAllNodes || set.contains(nodeIdProvider.getValue(node)))) {
                    this.groupSet.removeNode(node);
                }
                cursor2.next();
            }
        }
    }

    /**
     * Does nothing unless collectGroupNodes created a remover; groupSet is cleared afterwards, so
     * a second call does nothing either.
     */
    public final void finishGroupLayout() {
        if (this.groupSet != null) {
            this.groupSet.pruneNodesAndEdges();
            this.settings.doLayout((LayoutGraph)this.groupSet.graph);
            this.groupSet = null;
        }
    }

    private void setNodeLayouter(final SubgraphLayouter nodePlacer) {
        this.settings.nodePlacer = nodePlacer;
    }

    private SubgraphLayouter getNodeLayouter() {
        return this.settings.nodePlacer;
    }

    /**
     * Each provider is removed only if one was registered, so restoreGroupKeys adds back exactly
     * what was taken away.
     */
    public final void saveGroupKeys(final Graph graph) {
        this.savedGroupProvider = graph.getDataProvider(AdjacencyIndex.savedGroupProviderKey);
        this.savedNodeIdProvider = graph.getDataProvider(AdjacencyIndex.savedNodeIdProviderKey);
        this.savedParentProvider = graph.getDataProvider(AdjacencyIndex.savedParentProviderKey);
        if (this.savedGroupProvider != null) {
            graph.removeDataProvider(AdjacencyIndex.savedGroupProviderKey);
        }
        if (this.savedNodeIdProvider != null) {
            graph.removeDataProvider(AdjacencyIndex.savedNodeIdProviderKey);
        }
        if (this.savedParentProvider != null) {
            graph.removeDataProvider(AdjacencyIndex.savedParentProviderKey);
        }
    }

    /**
     * The saved references are cleared even when nothing was restored, so a later call cannot
     * re-add stale providers.
     */
    public final void restoreGroupKeys(final Graph graph) {
        if (this.savedGroupProvider != null) {
            graph.addDataProvider(AdjacencyIndex.savedGroupProviderKey, this.savedGroupProvider);
        }
        if (this.savedNodeIdProvider != null) {
            graph.addDataProvider(AdjacencyIndex.savedNodeIdProviderKey, this.savedNodeIdProvider);
        }
        if (this.savedParentProvider != null) {
            graph.addDataProvider(AdjacencyIndex.savedParentProviderKey, this.savedParentProvider);
        }
        this.savedGroupProvider = null;
        this.savedNodeIdProvider = null;
        this.savedParentProvider = null;
    }

    @Override
    public final boolean accept(final LayoutGraph layoutGraph) {
        // Without a wrapped filter, accept answers true and leaves the graph untouched.
        boolean b = true;
        if (this.getFilter() != null) {
            this.collectGroupNodes(layoutGraph);
            this.saveGroupKeys(layoutGraph);
            b = this.getFilter().accept(layoutGraph);
            this.restoreGroupKeys(layoutGraph);
            this.finishGroupLayout();
        }
        return b;
    }

    @Override
    public final void apply(final LayoutGraph layoutGraph) {
        if (this.getFilter() == null) {
            return;
        }
        this.collectGroupNodes(layoutGraph);
        this.saveGroupKeys(layoutGraph);
        this.getFilter().apply(layoutGraph);
        this.restoreGroupKeys(layoutGraph);
        this.finishGroupLayout();
    }

    /**
     * considerAllNodes starts on; FixedGroupLayoutStage switches it off for its inner layouter.
     */
    public GroupingLayoutStage() {
        this.settings = new RecursiveGroupLayouter();
        this.settings.considerAllNodes = true;
    }

    public GroupingLayoutStage(final Filter filter) {
        this();
        this.setFilter(filter);
    }
}
