/*
 * Splits a layout graph into page-sized graphs and then packs them back together. Each node that
 * is not kind 1 is copied into its own page, and the edges that leave it are bundled into
 * connector nodes. Pages larger than the page size are halved recursively through proxy and
 * reference nodes, and paired connectors are linked through their records. Later stages merge
 * pages by cluster candidates, linked neighbors and side-by-side fit, and replace connector pairs
 * that end up on one page by plain edges, each stage bounded by a time budget. The shared
 * GraphMapping context ties every page element to its record and id, and its context field is set
 * to the page being edited before each placer call. layout and calcLayout run initialize,
 * createInitialPages, mergeSmallNodes, packNodes and finishPages in that order, and finishPages
 * releases the caches the earlier stages rely on.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public final class MultiPageLayouter extends AbstractDelegatingFilter {
    /**
     * Data-provider keys the input graph is read through. layout and canLayout require the node
     * id, edge id, node label id and edge label id keys, and all six are listed in ignoredKeys, so
     * copyKeyedProperties never copies them.
     */
    public static final Object nodeClusterIdKey = "y.layout.multipage.MultiPageLayouter.NODE_CLUSTER_ID_DPKEY";
    public static final Object nodeIdKey = "y.layout.multipage.MultiPageLayouter.NODE_ID_DPKEY";
    public static final Object edgeIdKey = "y.layout.multipage.MultiPageLayouter.EDGE_ID_DPKEY";
    public static final Object edgeLabelIdKey = "y.layout.multipage.MultiPageLayouter.EDGE_LABEL_ID_DPKEY";
    public static final Object nodeLabelIdKey = "y.layout.multipage.MultiPageLayouter.NODE_LABEL_ID_DPKEY";
    public static final Object edgeTypeKey = "y.layout.multipage.MultiPageLayouter.EDGE_TYPE_DPKEY";
    public static final byte KIND_NORMAL = 0;
    public static final byte KIND_CLUSTER = 1;
    public static final byte KIND_DUMMY = 2;
    /**
     * layoutMode defaults to MODE_FULL. initKeyMaps turns grouping off for mode 0, and
     * addGroupNodes gives every node kind a group parent only in mode 2.
     */
    public static final byte MODE_PARTIAL = 1;
    public static final byte MODE_FULL = 2;
    public static final byte MODE_COMPLETE = 4;
    /**
     * Provider keys copyKeyedProperties skips, filled in the static initializer: the grouping
     * keys, which addGroupNodes and copyGroupingInfo rebuild per page, and this class's own id
     * keys.
     */
    static final HashSet ignoredKeys;
    /**
     * Matches the 50-unit gap that tryMerge and placeSideBySide leave between two pages.
     */
    private static final double MIN_GAP = 50.0;
    /**
     * Width and height every page must fit. fitsInPage, tryMerge, collectSmallGraphs, isNearlyFull
     * and the temporary frames in transferGroup and replaceConnectorPair all measure against it.
     */
    Size pageSize;
    /**
     * Total budget in milliseconds counted from startTime. Long.MAX_VALUE means unlimited, and
     * getRemainingTime passes it through unchanged.
     */
    private long timeLimit;
    private byte layoutMode;
    /**
     * When true, createInitialPages runs an extra aligned combine pass over the parts of a split
     * component.
     */
    private boolean mergeEnabled;
    int currentPage;
    /**
     * When set, applyCoreLayout runs the delegate through edgeRouter instead of calling it
     * directly.
     */
    private boolean deferred;
    private Filter edgeRouter;
    boolean enabled;
    private NodeFactory nodePlacer;
    private Executable labelPlacer;
    private long startTime;
    /**
     * Current list of page graphs. Merge stages remove detached pages and append merged ones, and
     * finishPages swaps in the final list.
     */
    private ArrayList nodes;
    private LayoutGraph graph;
    /**
     * Shared mapping from page elements to their records and from ids to the current element. Its
     * context field names the page graph that the node and edge factories are called for.
     */
    GraphMapping context;
    /**
     * Maps each page graph to the set of group ids present on it. It is null when grouping is off,
     * which makes shareGroups return false and sharedGroupScore return 0.
     */
    HashMap groupMembers;
    /**
     * Pages built by merging or connector joining; finishPages copies and re-lays out only these.
     */
    private HashSet composedGraphs;
    /**
     * Bounding box per page. getBounds fills it lazily, fitsInPage and placeSideBySide overwrite
     * entries, and detachNode drops them.
     */
    private HashMap boundsCache;
    /**
     * Maps a node id to its parent group id, or to null for top-level nodes. It is non-null only
     * while grouping is active, and the grouping helpers return early when it is null.
     */
    private HashMap keyMapping;
    /**
     * Maps a group id to its insets, or to null when the input graph has no insets provider.
     */
    private HashMap keyLabels;
    /**
     * sharedGroupScoreOf caps its score at 100 and scaledScoreOf scales by 100.
     */
    private static final int MAX_SHARED_GROUP_SCORE = 100;
    private static final int EDGE_SCORE_SCALE = 100;
    private static final int SCORE_LIMIT = 200;

    /**
     * Defaults are a 1000 by 1000 page, no time limit, MODE_FULL, and an unordered
     * PriorityOrderSolver as edgeRouter, which applyCoreLayout uses only when deferred is set.
     */
    private MultiPageLayouter(final GraphLayouter filter) {
        super(filter);
        this.edgeRouter = new PriorityOrderSolver();
        ((PriorityOrderSolver)this.edgeRouter).ordered = false;
        this.pageSize = new Size(1000.0, 1000.0);
        this.timeLimit = Long.MAX_VALUE;
        this.layoutMode = MODE_FULL;
        this.enabled = true;
    }

    private boolean isDeferred() {
        return this.deferred;
    }

    private void setDeferred(final boolean deferred) {
        this.deferred = deferred;
    }

    /**
     * Returns a fresh LayoutHelper, the same type getNodePlacer creates lazily.
     */
    private static NodeFactory createDefaultPlacer() {
        return new LayoutHelper();
    }

    /**
     * Creates a LayoutHelper on first use, so every factory call in this class has a placer even
     * when none was set.
     */
    private NodeFactory getNodePlacer() {
        if (this.nodePlacer == null) {
            this.nodePlacer = new LayoutHelper();
        }
        return this.nodePlacer;
    }

    private void setNodePlacer(final NodeFactory nodePlacer) {
        this.nodePlacer = nodePlacer;
    }

    private Executable getLabelPlacer() {
        return this.labelPlacer;
    }

    private void setLabelPlacer(final Executable labelPlacer) {
        this.labelPlacer = labelPlacer;
    }

    private int getCurrentPage() {
        return this.currentPage;
    }

    private void setCurrentPage(final int currentPage) {
        this.currentPage = currentPage;
    }

    private byte getLayoutMode() {
        return this.layoutMode;
    }

    private void setLayoutMode(final byte layoutMode) {
        this.layoutMode = layoutMode;
    }

    private long getTimeLimit() {
        return this.timeLimit;
    }

    private void setTimeLimit(final long timeLimit) {
        this.timeLimit = timeLimit;
    }

    private Filter getEdgeRouter() {
        return this.edgeRouter;
    }

    private void setEdgeRouter(final Filter edgeRouter) {
        this.edgeRouter = edgeRouter;
    }

    /**
     * Resets per-run state. The context is built before initKeyMaps because initKeyMaps reads node
     * ids through it, and startTime anchors every later time check.
     */
    private void initialize(final LayoutGraph graph) {
        this.startTime = System.currentTimeMillis();
        this.graph = graph;
        this.context = new GraphMapping(graph, this);
        this.composedGraphs = new HashSet();
        this.nodes = new ArrayList();
        this.boundsCache = new HashMap();
        this.initKeyMaps();
    }

    /**
     * Gives combinePages, restricted to connector links, 70 percent of the remaining time, then
     * gives mergeSmallGraphs half of whatever is left at that point. With 10000 ms remaining the
     * first call gets 7000 ms, and if 3000 ms remain afterwards the second gets 1500 ms. With no
     * limit both shares stay very large.
     */
    private void mergeSmallNodes() {
        if (this.isWithinTimeLimit()) {
            final long delta = (long)(this.getRemainingTime() * 0.7);
            this.combinePages(this.nodes, delta, false, true, 2);
        }
        if (!this.isWithinTimeLimit()) {
            return;
        }
        final long mergeLimit = (long)(this.getRemainingTime() * 0.5);
        this.mergeSmallGraphs(mergeLimit);
    }

    /**
     * Runs neighbor merging over connector links, size-based compaction and joining of connector
     * pairs, rechecking the overall limit before each stage. The last stage gets whatever time is
     * left.
     */
    private void packNodes() {
        if (this.isWithinTimeLimit()) {
            this.mergeGroups(true, this.nodes);
        }
        if (this.isWithinTimeLimit()) {
            this.compactAll(this.nodes);
        }
        if (this.isWithinTimeLimit()) {
            this.joinAdjacentConnectors(this.nodes, this.getRemainingTime());
        }
    }

    /**
     * Creates an edge between a connector and a page node under the id of the original edge it
     * stands for. atTarget tells the placer whether the page node's original was that edge's
     * target. The record points at the new edge itself, and the edge is registered so lookups by
     * that id find it.
     */
    private Edge createConnectorEdge(LayoutGraph pageGraph, Node2 source, Node2 target, Edge originalEdge, boolean atTarget) {
        context.context = pageGraph;
        Object edgeId = context.edgeInfoOf(originalEdge).getId();
        Edge edge = getNodePlacer().createEdgeOriented(context, source, target, edgeId, atTarget);
        context.setEdgeInfo(edge, new PathEntry(edge, edge, edgeId, context));
        context.registerEdge(edge, edge);
        return edge;
    }

    /**
     * Builds one connector node for a bundle of edges that leave the page, identified by the id of
     * the outside node. The bundle key comes from the bundle's first edge, so edges must not be
     * empty.
     */
    private Node2 createConnectorNode(LayoutGraph pageGraph, EdgeList edges, Node2 originalNode) {
        context.context = pageGraph;
        Object nodeId = context.nodeIdOf(originalNode);
        NodeFactory factory = getNodePlacer();
        GraphMapping mapping = context;
        collectEdgeIds(edges);
        Node2 node = factory.createLargeNode(mapping, nodeId);
        PathKey bundleKey = new PathKey(this, edges.firstEdge());
        context.setNodeInfo(node, new GraphElementRecord(node, node, bundleKey, nodeId, context));
        context.registerNode(node, node);
        return node;
    }

    /**
     * Lists the ids of the given edges in cursor order.
     */
    private LinkedNodeList collectEdgeIds(EdgeList edges) {
        LinkedNodeList ids = new LinkedNodeList();
        EdgeCursor it = edges.cursor();
        while (it.hasCurrent()) {
            ids.add(context.edgeInfoOf(it.current()).getId());
            it.advance();
        }
        return ids;
    }

    /**
     * Creates a small node standing in for original on pageGraph. The proxy's id is the original
     * record's origin when that record has kind 0 and its target otherwise, and the proxy's own
     * record is created with kind 0.
     */
    private Node2 createProxyNode(LayoutGraph pageGraph, Node2 original) {
        context.context = pageGraph;
        GraphElementRecord record = (GraphElementRecord) context.anchorOf(original);
        Node2 node = getNodePlacer().createSmallNode(context, record.target);
        Object id = record.kind == 0 ? record.origin : record.target;
        GraphElementRecord proxyRecord = new GraphElementRecord(node, node, id, context, (byte) 0);
        context.setNodeInfo(node, proxyRecord);
        context.registerNode(node, node);
        return node;
    }

    /**
     * Adds a 30 by 30 node carrying original's id, which addGroupNodes uses as a group node.
     * Unlike the other factories, it creates the node directly on pageGraph and leaves
     * context.context unchanged.
     */
    private Node2 createPlaceholderNode(LayoutGraph pageGraph, Node2 original) {
        Node2 node = pageGraph.createNode();
        pageGraph.setSize(node, 30.0, 30.0);
        Object id = context.nodeIdOf(original);
        context.setNodeInfo(node, new GraphElementRecord(node, node, id, context, '\0'));
        context.registerNode(node, node);
        return node;
    }

    /**
     * Connects source and target under original's node id, with an edge record of kind 2.
     */
    private Edge createProxyEdge(LayoutGraph pageGraph, Node2 source, Node2 target, Node2 original) {
        context.context = pageGraph;
        Object id = context.nodeIdOf(original);
        Edge edge = getNodePlacer().createEdge(context, source, target, id);
        context.setEdgeInfo(edge, new PathEntry(edge, edge, (byte) 2, context));
        context.registerEdge(edge, edge);
        return edge;
    }

    /**
     * Recreates originalEdge between source and target through the placer's flipped variant,
     * keeping the original edge's id and copying its record.
     */
    private Edge createRedirectedEdge(LayoutGraph pageGraph, Node2 source, Node2 target, Edge originalEdge, Node2 original) {
        context.context = pageGraph;
        Endpoint info = context.edgeInfoOf(originalEdge);
        context.nodeIdOf(original);
        Edge edge = getNodePlacer().createEdgeFlipped(context, source, target, info.getId());
        context.setEdgeInfo(edge, new PathEntry(edge, info));
        context.registerEdge(edge, edge);
        return edge;
    }

    /**
     * Creates a medium node carrying original's id and stores it as the value of original's
     * record, so the original node's record leads to this reference node. mergeGraphs follows that
     * link to delete the reference when it collapses duplicates.
     */
    private Node2 createProxyReferenceNode(LayoutGraph pageGraph, Node2 original) {
        context.context = pageGraph;
        Object id = context.nodeIdOf(original);
        Node2 node = getNodePlacer().createMediumNode(context);
        context.setNodeInfo(node, new GraphElementRecord(node, node, id, context));
        context.registerNode(node, node);
        ((GraphElementRecord) context.anchorOf(original)).value = node;
        return node;
    }

    /**
     * Copies every label of source onto target as a new label object with the same box, model
     * parameter, placement and model. Each label's info record is copied into mapping when one
     * exists. Nothing happens when source has no labels.
     */
    static void copyEdgeLabels(Edge source, Edge target, GraphMapping mapping) {
        Arc[] labels;
        if ((labels = ((LayoutGraph) source.graph).getEdgePorts(source)) != null && labels.length != 0) {
            for (int i = 0; i < labels.length; i++) {
                LabelContext label;
                (label = new LabelContext()).setLabelBox(labels[i].getLabelBox());
                label.value = labels[i].getModelParameter();
                label.flags = labels[i].getPlacement();
                label.strategy = labels[i].getModel();
                ValueProvider info;
                if ((info = mapping.edgeLabelInfoOf(labels[i])) != null) {
                    mapping.setEdgeLabelInfo(label, new EdgeEntry(label, info));
                }
                // Labels are appended only when the target edge belongs to a CachedGraph. Each label
                // is a new object with the same box, parameter, placement and model.
                if (target.graph instanceof CachedGraph) {
                    Arc[] existing;
                    // The array grows by one per label, so a target with k labels and a source
                    // with n ends up with k + n labels, the new ones in source order.
                    Arc[] combined = new Arc[(existing = ((CachedGraph) target.graph).getEdgePorts(target)).length + 1];
                    System.arraycopy(existing, 0, combined, 0, existing.length);
                    combined[existing.length] = label;
                    ((CachedGraph) target.graph).setEdgePorts(target, combined);
                }
            }
        }
    }

    /**
     * Throws IllegalArgumentException naming the first missing id provider, and returns early on
     * an empty graph. Otherwise the stages run in a fixed order: initialize sets up the context
     * and caches, createInitialPages splits, mergeSmallNodes and packNodes combine, and
     * finishPages re-lays out composed pages and clears the caches. nodes and context are dropped
     * afterwards, so no page state outlives the call.
     */
    @Override
    public final void layout(LayoutGraph graph) {
        if (graph.getDataProvider(nodeIdKey) == null) {
            throw new IllegalArgumentException("DataProvider NODE_ID_DPKEY is not registered!");
        }
        if (graph.getDataProvider(edgeIdKey) == null) {
            throw new IllegalArgumentException("DataProvider EDGE_ID_DPKEY is not registered!");
        }
        if (graph.getDataProvider(nodeLabelIdKey) == null) {
            throw new IllegalArgumentException("DataProvider NODE_LABEL_ID_DPKEY is not registered!");
        }
        if (graph.getDataProvider(edgeLabelIdKey) == null) {
            throw new IllegalArgumentException("DataProvider EDGE_LABEL_ID_DPKEY is not registered!");
        }
        if (graph.nodeGraph.isEmpty()) {
            new MappingChain();
            return;
        }
        this.initialize(graph);
        this.createInitialPages();
        this.mergeSmallNodes();
        this.packNodes();
        this.finishPages();
        new MappingChain(this.nodes, this.context);
        this.nodes = null;
        this.context = null;
    }

    /**
     * Makes the same checks and runs the same stages in the same order as layout, but returns the
     * resulting chain. An empty input graph gives a chain built without pages.
     */
    private MappingChain calcLayout(LayoutGraph graph) {
        if (graph.getDataProvider(nodeIdKey) == null) {
            throw new IllegalArgumentException("DataProvider NODE_ID_DPKEY is not registered!");
        }
        if (graph.getDataProvider(edgeIdKey) == null) {
            throw new IllegalArgumentException("DataProvider EDGE_ID_DPKEY is not registered!");
        }
        if (graph.getDataProvider(nodeLabelIdKey) == null) {
            throw new IllegalArgumentException("DataProvider NODE_LABEL_ID_DPKEY is not registered!");
        }
        if (graph.getDataProvider(edgeLabelIdKey) == null) {
            throw new IllegalArgumentException("DataProvider EDGE_LABEL_ID_DPKEY is not registered!");
        }
        if (graph.nodeGraph.isEmpty()) {
            return new MappingChain();
        }
        this.initialize(graph);
        createInitialPages();
        mergeSmallNodes();
        packNodes();
        finishPages();
        MappingChain result = new MappingChain(nodes, context);
        nodes = null;
        context = null;
        return result;
    }

    /**
     * Builds the final page list in the same order as nodes. Each composed page is copied, given
     * its grouping and laid out again; the copy replaces the page only when fitsInPage accepts it,
     * and its nodes and edges are then registered so ids resolve to the copy. Every node's record
     * receives the page index i. Afterwards the grouping, bounds and composition state is
     * released, so no merge stage may run after this.
     */
    private void finishPages() {
        ArrayList pages = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            LayoutGraph page = (LayoutGraph) nodes.get(i);
            if (composedGraphs.contains(page)) {
                LayoutGraph copy = (LayoutGraph) new GraphCopier2(new GraphCopier(this, false)).copy(page);
                copyGroupingInfo(page, copy);
                applyCoreLayout(copy);
                if (fitsInPage(copy)) {
                    pages.add(copy);
                    NodeIterator nodeIt = copy.nodeGraph.nodeCursor();
                    while (nodeIt.hasCurrent()) {
                        GraphElementRecord record = (GraphElementRecord) context.anchorOf(nodeIt.current());
                        // Registers the copied node under its origin id, so lookups find the copy
                        // rather than the node of the discarded page.
                        context.registerNode(record.node, record.origin);
                        record.index = i;
                        nodeIt.advance();
                    }
                    EdgeCursor edgeIt = copy.edgeGraph.edgeCursor();
                    while (edgeIt.hasCurrent()) {
                        PathEntry record = (PathEntry) context.edgeInfoOf(edgeIt.current());
                        context.registerEdge(record.edge, record.value);
                        edgeIt.advance();
                    }
                } else {
                    pages.add(page);
                    NodeIterator nodeIt = page.nodeGraph.nodeCursor();
                    while (nodeIt.hasCurrent()) {
                        ((GraphElementRecord) context.anchorOf(nodeIt.current())).index = i;
                        nodeIt.advance();
                    }
                }
            } else {
                pages.add(page);
                NodeIterator nodeIt = page.nodeGraph.nodeCursor();
                while (nodeIt.hasCurrent()) {
                    ((GraphElementRecord) context.anchorOf(nodeIt.current())).index = i;
                    nodeIt.advance();
                }
            }
        }
        nodes = pages;
        groupMembers = null;
        composedGraphs = null;
        boundsCache = null;
        keyMapping = null;
        keyLabels = null;
    }

    /**
     * Removes group nodes that are left without children. Pages without grouping support are left
     * unchanged.
     */
    private static void removeEmptyGroups(LayoutGraph page) {
        if (AdjacencyIndex.supports(page)) {
            AdjacencyIndex grouping = new AdjacencyIndex(page);
            NodeIterator it = page.nodeGraph.nodeCursor();
            while (it.hasCurrent()) {
                Node2 node = it.current();
                if (grouping.isGroupNode(node) && grouping.getChildren(node).isEmpty()) {
                    page.removeNode(node);
                }
                it.advance();
            }
            grouping.dispose();
        }
    }

    // Replaces connector pairs whose partner lies on the directly following page by plain edges.
    private void joinAdjacentConnectors(ArrayList pages, long maxDuration) {
        long start = System.currentTimeMillis();
        // A connector's stored value is its page index plus one. A partner qualifies only when its
        // stored value is i + 1, which means it was met earlier while scanning this same page i,
        // so both connectors of the pair lie on one page. The node list is copied first because
        // replaceConnectorPair removes nodes. The time check follows each connector, and on
        // timeout the empty groups of a changed page are still removed.
        NodeMap pageIndex = Containers.newObjectMap();
        for (int i = 0; i < pages.size(); i++) {
            LayoutGraph page = (LayoutGraph) pages.get(i);
            boolean changed = false;
            NodeIterator it = new NodeList(page.nodeGraph.nodeCursor()).cursor();
            while (it.hasCurrent()) {
                Node2 node = it.current();
                GraphElementRecord record;
                if ((record = (GraphElementRecord) context.anchorOf(node)).kind == 4) {
                    Node2 partner = context.nodeOf(record.value);
                    if (pageIndex.getInt(partner) == i + 1) {
                        context.context = page;
                        collectEdgeOriginalIds(node);
                        replaceConnectorPair(partner, node, context);
                        composedGraphs.add(page);
                        changed = true;
                    }
                    pageIndex.setInt(node, i + 1);
                    if (!isWithinTime(start, maxDuration)) {
                        if (changed) {
                            removeEmptyGroups(page);
                        }
                        return;
                    }
                }
                it.advance();
            }
            if (changed) {
                removeEmptyGroups(page);
            }
        }
    }

    /**
     * Lists the original edge keys of all edges at node, in cursor order.
     */
    private LinkedNodeList collectEdgeOriginalIds(Node2 node) {
        LinkedNodeList ids = new LinkedNodeList();
        EdgeCursor it = node.edges();
        while (it.hasCurrent()) {
            ids.add(((PathEntry) context.edgeInfoOf(it.current())).edgeKey);
            it.advance();
        }
        return ids;
    }

    /**
     * Replaces the connector pair by direct edges and routes them inside a page-sized area
     * centered on the rest of the page's content. For example, content centered at (400, 300) on a
     * 1000 by 1000 page gives the area from (-100, -200) to (900, 800). Always returns true.
     */
    private boolean replaceConnectorPair(Node2 first, Node2 second, GraphMapping mapping) {
        LayoutGraph pageGraph = mapping.context;
        EdgeList newEdges = connectPair(first, second, pageGraph, true);
        HashSet edgeSet = new HashSet<>(newEdges);
        // The new edges are passed as the excluded edges, so they do not count toward the box that
        // centers the routing area.
        Bounds4 bounds = calcBounds(pageGraph, null, new EdgeSetFilter(this, edgeSet));
        Point center = new Point(bounds.centerX(), bounds.centerY());
        Rectangle3 area = new Rectangle3(center.x - pageSize.width * 0.5, center.y - pageSize.height * 0.5, pageSize.width, pageSize.height);
        EdgeSetFilter selection = new EdgeSetFilter(this, edgeSet);
        context.context = pageGraph;
        routeEdges(pageGraph, selection, area);
        return true;
    }

    /**
     * Counts nodes that are not kind 1, stopping once four are found. A page with at most two such
     * nodes, or with exactly three of which at least one is kind 3, is accepted without measuring.
     * Otherwise the bounding box including edges is measured, stored in boundsCache as the page's
     * current bounds, and compared with pageSize; a page of exactly 1000 by 1000 still fits the
     * default page.
     */
    private boolean fitsInPage(LayoutGraph page) {
        int count = 0;
        int referenceCount = 0;
        NodeIterator it = page.nodeGraph.nodeCursor();
        while (it.hasCurrent() && count <= 3) {
            GraphElementHandle info;
            if ((info = context.anchorOf(it.current())).getKind() != 1) {
                count++;
                if (info.getKind() == 3) {
                    referenceCount++;
                }
            }
            it.advance();
        }
        if (count > 2 && (count != 3 || referenceCount <= 0)) {
            Bounds4 bounds = LayoutUtil.getBoundingBox(page, page.nodeGraph.nodeCursor(), page.edgeGraph.edgeCursor(), true);
            boundsCache.put(page, bounds);
            if (bounds.width() <= this.pageSize.width && bounds.height() <= this.pageSize.height) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Runs four size-based passes: stacking, then side by side, both requiring cross extents
     * within 80 percent of each other, then both again with any ratio. Well-matched pairs are
     * therefore merged before arbitrary ones.
     */
    private void compactAll(ArrayList pages) {
        mergeBySize(false, 0.8, pages);
        mergeBySize(true, 0.8, pages);
        mergeBySize(false, 0.0, pages);
        mergeBySize(true, 0.0, pages);
    }

    /**
     * Merges linked neighbor pages, stacking first and then side by side; connectorsOnly restricts
     * the links to connector records.
     */
    private void mergeGroups(boolean connectorsOnly, ArrayList pages) {
        mergeNeighbors(false, connectorsOnly, pages);
        mergeNeighbors(true, connectorsOnly, pages);
    }

    /**
     * Candidates are pages that use less than 80 percent of the page along the axis. For each
     * candidate in sorted order, its linked neighbors among the candidates are tried with tryMerge
     * at ratio 0. The first success replaces both pages by the combined one, and the candidate
     * list is rebuilt from pages. The loop ends when a pass finds no merge or no candidates
     * remain; each merge removes one page, so the passes are bounded by the page count.
     */
    private void mergeNeighbors(boolean horizontal, boolean connectorsOnly, ArrayList pages) {
        ArrayList candidates = collectSmallGraphs(horizontal, pages);
        HashSet candidateSet = new HashSet<>(candidates);
        boolean merged = true;
        while (merged && !candidates.isEmpty()) {
            merged = false;
            for (int i = 0; !merged && i < candidates.size() - 1; i++) {
                LayoutGraph first = (LayoutGraph) candidates.get(i);
                ArrayList neighbors = collectNeighborGraphs(first, horizontal, candidateSet, connectorsOnly);
                for (int j = 0; !merged && j < neighbors.size(); j++) {
                    LayoutGraph second = (LayoutGraph) neighbors.get(j);
                    LayoutGraph combined;
                    if ((combined = tryMerge(first, second, horizontal, 0.0)) != null) {
                        detachNode(first, pages);
                        detachNode(second, pages);
                        pages.add(combined);
                        composedGraphs.add(combined);
                        merged = true;
                    }
                }
            }
            candidates = collectSmallGraphs(horizontal, pages);
            candidateSet = new HashSet<>(candidates);
        }
    }

    /**
     * Retires a page. It clears the context's info for the page's nodes, edges and their labels,
     * drops the page from pages (when pages is given), composedGraphs, boundsCache and
     * groupMembers, then disposes the graph. In every caller the merged page is built from this
     * page before it is detached.
     */
    private void detachNode(LayoutGraph page, ArrayList pages) {
        NodeIterator nodeIt = page.nodeGraph.nodeCursor();
        while (nodeIt.hasCurrent()) {
            Node2 node = nodeIt.current();
            context.setNodeInfo(nodeIt.current(), null);
            Label2[] nodeLabels = page.getNodeLabels(node);
            for (int i = 0; i < nodeLabels.length; i++) {
                context.setNodeLabelInfo(nodeLabels[i], null);
            }
            nodeIt.advance();
        }
        EdgeCursor edgeIt = page.edgeGraph.edgeCursor();
        while (edgeIt.hasCurrent()) {
            Edge edge = edgeIt.current();
            context.setEdgeInfo(edge, null);
            Arc[] edgeLabels = page.getEdgePorts(edge);
            for (int i = 0; i < edgeLabels.length; i++) {
                context.setEdgeLabelInfo(edgeLabels[i], null);
            }
            edgeIt.advance();
        }
        if (pages != null) {
            pages.remove(page);
        }
        composedGraphs.remove(page);
        boundsCache.remove(page);
        if (groupMembers != null) {
            groupMembers.remove(page);
        }
        page.dispose();
    }

    /**
     * Tries every pair of candidate pages in sorted order. After the first successful merge the
     * candidates are collected again and the search restarts, until a pass merges nothing. Unlike
     * mergeNeighbors, the two pages need not be linked.
     */
    private void mergeBySize(boolean horizontal, double minRatio, ArrayList pages) {
        ArrayList candidates = collectSmallGraphs(horizontal, pages);
        boolean merged = true;
        for (; merged && !candidates.isEmpty(); candidates = collectSmallGraphs(horizontal, pages)) {
            merged = false;
            for (int i = 0; !merged && i < candidates.size() - 1; i++) {
                LayoutGraph first = (LayoutGraph) candidates.get(i);
                for (int j = i + 1; !merged && j < candidates.size(); j++) {
                    LayoutGraph second = (LayoutGraph) candidates.get(j);
                    LayoutGraph combined;
                    if ((combined = tryMerge(first, second, horizontal, minRatio)) != null) {
                        detachNode(first, pages);
                        detachNode(second, pages);
                        pages.add(combined);
                        composedGraphs.add(combined);
                        merged = true;
                    }
                }
            }
        }
    }

    /**
     * horizontal places the pages side by side; otherwise it stacks them. The summed extent plus a
     * 50-unit gap must fit the page, and the smaller cross extent divided by the larger must reach
     * minRatio. For example, widths 400 and 500 give 950, which fits 1000, while heights 300 and
     * 500 give 0.6, rejected at 0.8 and accepted at 0. Two zero cross extents give NaN, which
     * fails every ratio. Returns null when the pair is refused.
     */
    private LayoutGraph tryMerge(LayoutGraph first, LayoutGraph second, boolean horizontal, double minRatio) {
        if (horizontal) {
            if (getWidth(first) + getWidth(second) + 50.0 <= pageSize.width && (getHeight(first) < getHeight(second) ? getHeight(first) / getHeight(second) : getHeight(second) / getHeight(first)) >= minRatio) {
                return placeSideBySide(first, second, horizontal);
            }
        } else if (getHeight(first) + getHeight(second) + 50.0 <= pageSize.height && (getWidth(first) < getWidth(second) ? getWidth(first) / getWidth(second) : getWidth(second) / getWidth(first)) >= minRatio) {
            return placeSideBySide(first, second, horizontal);
        }
        return null;
    }

    /**
     * Moves first so its box starts at the origin and copies it into a new CachedGraph, then
     * shifts second to start a rounded-up gap past first and copies it too. For a horizontal merge
     * with first 400.3 wide, second starts at x 451 and the merged bounds are ceil(400.3 + w2 +
     * 50) wide. Both source pages are moved in place, and the merged bounds are stored directly in
     * boundsCache instead of being measured.
     */
    private LayoutGraph placeSideBySide(LayoutGraph first, LayoutGraph second, boolean horizontal) {
        CachedGraph merged = new CachedGraph();
        GraphCopier2 copier = new GraphCopier2(new GraphCopier(this, true));
        Point firstLocation = getLocation(first);
        LayoutUtil.moveNodes(first, first.nodeGraph.nodeCursor(), -firstLocation.x, -firstLocation.y);
        copier.copyInto(first, merged);
        Point secondLocation = getLocation(second);
        Point offset;
        Dimension bounds;
        if (horizontal) {
            offset = new Point(Math.ceil(getWidth(first) + 50.0), 0.0);
            bounds = new Dimension(0, 0, (int) Math.ceil(getWidth(first) + getWidth(second) + 50.0), (int) Math.ceil(Math.max(getHeight(first), getHeight(second))));
        } else {
            offset = new Point(0.0, Math.ceil(getHeight(first) + 50.0));
            bounds = new Dimension(0, 0, (int) Math.ceil(Math.max(getWidth(first), getWidth(second))), (int) Math.ceil(getHeight(first) + getHeight(second) + 50.0));
        }
        LayoutUtil.moveNodes(second, second.nodeGraph.nodeCursor(), offset.x - secondLocation.x, offset.y - secondLocation.y);
        copier.copyInto(second, merged);
        // Grouping is copied only after both sets of nodes exist in merged, because
        // copyGroupingInfo finds each copy by its id among the target's nodes.
        copyGrouping(merged, first, second);
        boundsCache.put(merged, bounds);
        return merged;
    }

    /**
     * Returns the cached bounding box and measures nodes and edges only on the first request.
     * Moving a page's nodes or laying it out does not refresh the entry; only fitsInPage and
     * placeSideBySide overwrite it.
     */
    private Bounds4 getBounds(LayoutGraph page) {
        Bounds4 bounds;
        if ((bounds = (Bounds4) boundsCache.get(page)) == null) {
            bounds = LayoutUtil.getBoundingBox(page, page.nodeGraph.nodeCursor(), page.edgeGraph.edgeCursor(), true);
            boundsCache.put(page, bounds);
        }
        return bounds;
    }

    private Point getLocation(LayoutGraph page) {
        Bounds4 bounds = getBounds(page);
        return new Point(bounds.x(), bounds.y());
    }

    final double getWidth(LayoutGraph page) {
        return getBounds(page).width();
    }

    final double getHeight(LayoutGraph page) {
        return getBounds(page).height();
    }

    /**
     * Collects pages that use less than 80 percent of the page width (horizontal) or height
     * (otherwise), sorted with NodeSizeComparator. On a 1000-wide page a width of 790 qualifies
     * and a width of 800 does not.
     */
    private ArrayList collectSmallGraphs(boolean horizontal, ArrayList pages) {
        ArrayList result = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            LayoutGraph page = (LayoutGraph) pages.get(i);
            if (horizontal && getWidth(page) / pageSize.width < 0.8 || !horizontal && getHeight(page) / pageSize.height < 0.8) {
                result.add(page);
            }
        }
        Collections.sort(result, new NodeSizeComparator(this, horizontal));
        return result;
    }

    /**
     * Finds distinct other pages that hold a node reached through a record value on this page and
     * that are in candidates. With connectorsOnly set, only kind 4 records count. The result is
     * sorted with EdgeSizeComparator.
     */
    private ArrayList collectNeighborGraphs(LayoutGraph page, boolean horizontal, HashSet candidates, boolean connectorsOnly) {
        HashSet seen = new HashSet<>();
        ArrayList neighbors = new ArrayList<>();
        NodeIterator it = page.nodeGraph.nodeCursor();
        while (it.hasCurrent()) {
            Node2 node = it.current();
            GraphElementRecord record = (GraphElementRecord) context.anchorOf(node);
            Node2 partner;
            Graph partnerGraph;
            if ((partner = context.nodeOf(record.value)) != null && (!connectorsOnly || record.kind == 4) && (partnerGraph = partner.graph) != page && candidates.contains(partnerGraph)
                    && !seen.contains(partnerGraph)) {
                neighbors.add(partnerGraph);
                seen.add(partnerGraph);
            }
            it.advance();
        }
        Collections.sort(neighbors, new EdgeSizeComparator(this, horizontal));
        return neighbors;
    }

    /**
     * Builds the first pages, one per node that is not kind 1, each copied with the edges that
     * leave it bundled into connectors, then grouped and laid out. A page that fits goes to its
     * cluster list when the record carries a cluster value (extra), and straight to nodes
     * otherwise; an oversized page is split and its parts combined. After every page exists,
     * linkConnectors pairs the connectors. Only then is each cluster combined and compacted on its
     * own, in first-seen order, before its pages join nodes.
     */
    private void createInitialPages() {
        LinkedNodeList clusterIds = new LinkedNodeList();
        HashMap clusters = new HashMap<>();
        GraphCopier2 copier = new GraphCopier2(new GraphCopier(this, true));
        ArrayList created = new ArrayList<>();
        NodeIterator it = graph.nodeGraph.nodeCursor();
        while (it.hasCurrent()) {
            Node2 node = it.current();
            GraphElementRecord record;
            if ((record = (GraphElementRecord) context.anchorOf(node)).kind != 1) {
                LayoutGraph component = copyComponent(node, copier);
                addConnectors(component);
                addGroupNodes(component);
                applyCoreLayout(component);
                if (fitsInPage(component)) {
                    if (record.extra != null) {
                        if (!clusters.containsKey(record.extra)) {
                            clusters.put(record.extra, new ArrayList<>());
                            clusterIds.add(record.extra);
                        }
                        ((ArrayList) clusters.get(record.extra)).add(component);
                    } else {
                        nodes.add(component);
                    }
                    created.add(component);
                } else {
                    // Depth 0 marks the root. splitTree numbers proxies below it, and mergeGraphs
                    // keeps the copy with the smallest depth.
                    Node2 root = context.nodeOf(record.origin);
                    ((GraphElementRecord) context.anchorOf(root)).bound = 0;
                    // splitAtNode moves every other node to a separate page behind a proxy and
                    // returns the proxy's node, whose page splitComponent divides further. The
                    // root's page is then regrouped, laid out and halved by splitTree.
                    Node2 split = splitAtNode(component, root);
                    ArrayList parts;
                    (parts = new ArrayList<>()).addAll(splitComponent((LayoutGraph) split.graph, root, context.nodeIdOf(split)));
                    addGroupNodes(component);
                    applyCoreLayout(component);
                    parts.addAll(splitTree(component, record.origin));
                    // The root's own page joins its cluster instead of the part list, while the
                    // remaining parts still go to nodes.
                    if (record.extra != null) {
                        LayoutGraph rootGraph = (LayoutGraph) context.nodeOf(record.origin).graph;
                        created.add(rootGraph);
                        parts.remove(rootGraph);
                        if (!clusters.containsKey(record.extra)) {
                            clusters.put(record.extra, new ArrayList<>());
                            clusterIds.add(record.extra);
                        }
                        ((ArrayList) clusters.get(record.extra)).add(rootGraph);
                    }
                    // Parts are combined with no time cap of their own, but only while the overall
                    // limit still holds.
                    if (isWithinTimeLimit()) {
                        combinePages(parts, Long.MAX_VALUE, false, false, 2);
                    }
                    if (mergeEnabled && isWithinTimeLimit()) {
                        combinePages(parts, Long.MAX_VALUE, true, false, 2);
                    }
                    nodes.addAll(parts);
                    created.addAll(parts);
                }
            }
            it.advance();
        }
        // Connectors are paired across all created pages before clusters are processed, because
        // mergeGroups finds neighbors through those record values.
        linkConnectors(created);
        // Each cluster runs combines with mode 4, then mode 2, then aligned, followed by neighbor
        // merging, compaction and connector joining. The combines and the join each get the
        // remaining overall time; mergeGroups and compactAll take no time argument.
        for (Object clusterId : clusterIds) {
            ArrayList clusterPages = (ArrayList) clusters.get(clusterId);
            combinePages(clusterPages, getRemainingTime(), false, false, 4);
            combinePages(clusterPages, getRemainingTime(), false, false, 2);
            combinePages(clusterPages, getRemainingTime(), true, false, 2);
            mergeGroups(false, clusterPages);
            compactAll(clusterPages);
            joinAdjacentConnectors(clusterPages, getRemainingTime());
            nodes.addAll(clusterPages);
        }
    }

    // Distributes the nodes alternately over two lists, nodes with incoming edges first.
    private static NodeList[] splitAlternating(NodeList source) {
        NodeList[] halves;
        (halves = new NodeList[2])[0] = new NodeList();
        halves[1] = new NodeList();
        NodeList withIncoming = new NodeList();
        NodeList others = new NodeList();
        NodeIterator it = source.cursor();
        while (it.hasCurrent()) {
            Node2 node;
            if ((node = it.current()).inDegree > 0) {
                withIncoming.add(node);
            } else {
                others.add(node);
            }
            it.advance();
        }
        // Counting starts at 1, so the first node with incoming edges goes to halves[1]. For
        // incoming A, B, C and others D, E, halves[1] gets A, C, E and halves[0] gets B, D, so the
        // two sizes differ by at most one.
        int index = 1;
        NodeIterator incomingIt = withIncoming.cursor();
        while (incomingIt.hasCurrent()) {
            halves[index % 2].add(incomingIt.current());
            incomingIt.advance();
            index++;
        }
        NodeIterator othersIt = others.cursor();
        while (othersIt.hasCurrent()) {
            halves[index % 2].add(othersIt.current());
            othersIt.advance();
            index++;
        }
        return halves;
    }

    /**
     * Keeps root and a new reference node in component and moves all other nodes to a new page
     * together with a proxy of root. Group nodes are removed first so that only real nodes move.
     * Each moved node's edges are recreated between the proxy and that node, and a proxy edge
     * joins the reference to root. The new page is copied from component, regrouped and laid out
     * before the moved nodes are removed from component.
     */
    private final Node2 splitAtNode(LayoutGraph component, Node2 root) {
        removeGroupNodes(component);
        NodeList others = new NodeList();
        NodeIterator it = component.nodeGraph.nodeCursor();
        while (it.hasCurrent()) {
            Node2 node;
            if ((node = it.current()) != root) {
                others.add(node);
            }
            it.advance();
        }
        NodeList rootPart = new NodeList(root);
        Node2 proxy = createProxyNode(component, root);
        Node2 reference = createProxyReferenceNode(component, proxy);
        rootPart.add(reference);
        NodeIterator othersIt = others.cursor();
        while (othersIt.hasCurrent()) {
            Node2 node = othersIt.current();
            // Edges are copied into a list first because createRedirectedEdge adds edges at the
            // same node.
            EdgeCursor edgeIt = new EdgeList(node.edges()).cursor();
            while (edgeIt.hasCurrent()) {
                createRedirectedEdge(component, proxy, node, edgeIt.current(), root);
                edgeIt.advance();
            }
            othersIt.advance();
        }
        others.add(proxy);
        createProxyEdge(component, reference, root, proxy);
        LayoutGraph rest = copySubgraph(component, others);
        addGroupNodes(rest);
        applyCoreLayout(rest);
        NodeIterator removeIt = others.cursor();
        while (removeIt.hasCurrent()) {
            component.removeNode(removeIt.current());
            removeIt.advance();
        }
        // Returns the node the context now maps to the proxy; createInitialPages splits that
        // node's graph further.
        return context.nodeOf(proxy);
    }

    /**
     * Recursively halves an oversized page until each part fits, and returns a fitting page as a
     * one-element list. The page's connector nodes are divided by splitAlternating, and root stays
     * with the first half. The second half is linked through a new proxy whose reference node and
     * proxy edge go on anchor's page. Both halves are copied, regrouped, laid out and split again,
     * with the second half recursing under the proxy in place of root.
     */
    private ArrayList splitComponent(LayoutGraph component, Node2 anchor, Object rootId) {
        if (fitsInPage(component)) {
            ArrayList result;
            (result = new ArrayList<>()).add(component);
            return result;
        }
        removeGroupNodes(component);
        NodeList connectors = new NodeList();
        NodeIterator it = component.nodeGraph.nodeCursor();
        while (it.hasCurrent()) {
            GraphElementRecord record;
            if ((record = (GraphElementRecord) context.anchorOf(it.current())).kind == 4) {
                connectors.add(record.node);
            }
            it.advance();
        }
        LayoutGraph anchorGraph = (LayoutGraph) anchor.graph;
        Node2 root = context.nodeOf(rootId);
        Node2 proxy = createProxyNode(component, root);
        Node2 reference = createProxyReferenceNode(anchorGraph, proxy);
        NodeList[] halves;
        (halves = splitAlternating(connectors))[0].add(root);
        NodeIterator secondIt = halves[1].cursor();
        while (secondIt.hasCurrent()) {
            Node2 node = secondIt.current();
            EdgeCursor edgeIt = new EdgeList(node.edges()).cursor();
            while (edgeIt.hasCurrent()) {
                createRedirectedEdge(component, proxy, node, edgeIt.current(), root);
                edgeIt.advance();
            }
            secondIt.advance();
        }
        halves[1].add(proxy);
        createProxyEdge(anchorGraph, reference, anchor, proxy);
        ArrayList result = new ArrayList<>();
        LayoutGraph first = copySubgraph(component, halves[0]);
        addGroupNodes(first);
        applyCoreLayout(first);
        result.addAll(splitComponent(first, anchor, rootId));
        LayoutGraph second = copySubgraph(component, halves[1]);
        addGroupNodes(second);
        applyCoreLayout(second);
        result.addAll(splitComponent(second, anchor, proxy));
        return result;
    }

    /**
     * Halves the page the same way as splitComponent, with three differences. Kind 3 nodes are
     * divided along with connectors, and the reference node stays in this page's first half. Each
     * proxy's depth is its root's depth plus one, so a root of depth 0 yields proxies of depth 1,
     * and the next level yields depth 2.
     */
    private ArrayList splitTree(LayoutGraph component, Object rootId) {
        if (fitsInPage(component)) {
            ArrayList result;
            (result = new ArrayList<>()).add(component);
            return result;
        }
        removeGroupNodes(component);
        NodeList connectors = new NodeList();
        NodeIterator it = component.nodeGraph.nodeCursor();
        while (it.hasCurrent()) {
            Node2 node = it.current();
            GraphElementHandle info;
            if ((info = context.anchorOf(node)).getKind() == 4 || info.getKind() == 3) {
                connectors.add(node);
            }
            it.advance();
        }
        Node2 root = context.nodeOf(rootId);
        Node2 proxy = createProxyNode(component, root);
        Node2 reference = createProxyReferenceNode(component, proxy);
        int depth = ((GraphElementRecord) context.anchorOf(root)).bound;
        ((GraphElementRecord) context.anchorOf(proxy)).bound = depth + 1;
        NodeList[] halves;
        (halves = splitAlternating(connectors))[0].add(root);
        halves[0].add(reference);
        NodeIterator secondIt = halves[1].cursor();
        while (secondIt.hasCurrent()) {
            Node2 node = secondIt.current();
            EdgeCursor edgeIt = new EdgeList(node.edges()).cursor();
            while (edgeIt.hasCurrent()) {
                createRedirectedEdge(component, proxy, node, edgeIt.current(), root);
                edgeIt.advance();
            }
            secondIt.advance();
        }
        halves[1].add(proxy);
        createProxyEdge(component, reference, root, proxy);
        ArrayList result = new ArrayList<>();
        LayoutGraph first = copySubgraph(component, halves[0]);
        addGroupNodes(first);
        applyCoreLayout(first);
        result.addAll(splitTree(first, rootId));
        LayoutGraph second = copySubgraph(component, halves[1]);
        addGroupNodes(second);
        applyCoreLayout(second);
        result.addAll(splitTree(second, proxy));
        return result;
    }

    // Links connector nodes that share the same pair key to each other.
    private void linkConnectors(ArrayList pages) {
        // Connectors are keyed by record.alternate. The first connector seen with a key waits in
        // the map, and the next one with that key sets each record's value to the other's origin.
        // The map entry stays, so a third connector with the same key is linked to the first one.
        HashMap connectorsByKey = new HashMap<>();
        for (int i = 0; i < pages.size(); i++) {
            NodeIterator it = ((LayoutGraph) pages.get(i)).nodeGraph.nodeCursor();
            while (it.hasCurrent()) {
                GraphElementRecord record;
                if ((record = (GraphElementRecord) context.anchorOf(it.current())).kind == 4) {
                    Node2 partner;
                    if ((partner = (Node2) connectorsByKey.get(record.alternate)) != null) {
                        GraphElementRecord partnerRecord;
                        (partnerRecord = (GraphElementRecord) context.anchorOf(partner)).value = record.origin;
                        record.value = partnerRecord.origin;
                    } else {
                        connectorsByKey.put(record.alternate, record.node);
                    }
                }
                it.advance();
            }
        }
    }

    /**
     * Accepts only graphs that carry all four id providers, then defers to the delegate.
     */
    @Override
    public final boolean canLayout(LayoutGraph graph) {
        if (graph.getDataProvider(nodeIdKey) != null && graph.getDataProvider(edgeIdKey) != null && graph.getDataProvider(nodeLabelIdKey) != null && graph.getDataProvider(edgeLabelIdKey) != null) {
            return delegateCanLayout(graph);
        }
        return false;
    }

    private Size getPageSize() {
        return pageSize;
    }

    private void setPageSize(Size pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * True when the graph supports grouping and at least one node has its group flag set.
     */
    private static boolean hasGroups(LayoutGraph graph) {
        if (!AdjacencyIndex.supports(graph)) {
            return false;
        }
        PropertyReader groupFlags = graph.getDataProvider(GroupingKeys.GROUP_KEY);
        NodeIterator it = graph.nodeGraph.nodeCursor();
        while (it.hasCurrent()) {
            if (groupFlags.getBoolean(it.current())) {
                return true;
            }
            it.advance();
        }
        return false;
    }

    /**
     * When grouping is present and layoutMode is not 0, records each node's parent group id by
     * node id and the insets of every parent group, and starts an empty groupMembers map that
     * addGroupNodes fills per page. Otherwise all three maps are null, which switches off every
     * grouping step.
     */
    private void initKeyMaps() {
        if (layoutMode != 0 && hasGroups(graph)) {
            keyMapping = new HashMap<>();
            keyLabels = new HashMap<>();
            groupMembers = new HashMap<>();
            AdjacencyIndex grouping = new AdjacencyIndex(graph);
            PropertyReader insetsProvider = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_KEY);
            NodeIterator it = graph.nodeGraph.nodeCursor();
            while (it.hasCurrent()) {
                Node2 node = it.current();
                Object id = context.nodeIdOf(node);
                Node2 parent;
                Object parentId = (parent = grouping.getParent(node)) == null ? null : context.nodeIdOf(parent);
                keyMapping.put(id, parentId);
                if (parentId != null) {
                    // Insets are written once per child, so a group with several children is
                    // stored repeatedly with the same value.
                    Insets2 insets = insetsProvider == null ? null : Insets2.fromValue(insetsProvider.get(parent));
                    keyLabels.put(parentId, insets);
                }
                it.advance();
            }
            grouping.dispose();
            return;
        }
        keyMapping = null;
        keyLabels = null;
        groupMembers = null;
    }

    /**
     * Goes negative once the limit has passed: a 5000 ms limit after 6000 ms gives -1000, which
     * makes every later isWithinTime check fail.
     */
    private long getRemainingTime() {
        if (timeLimit == Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }
        return timeLimit - (System.currentTimeMillis() - startTime);
    }

    private boolean isWithinTimeLimit() {
        return isWithinTime(startTime, timeLimit);
    }

    /**
     * Uses a strict less-than test, so a maxDuration of 0 or less is false at once.
     */
    private static boolean isWithinTime(long start, long maxDuration) {
        if (System.currentTimeMillis() - start < maxDuration) {
            return true;
        }
        return false;
    }

    /**
     * Sums link weights over the page. Connector and kind 2 nodes add their own degree, kind 3
     * nodes add the degree of the node their record value resolves to, and other kinds add
     * nothing. A page with two connectors of degree 3 and one kind 3 node whose partner has degree
     * 2 weighs 8.
     */
    private int connectionWeight(LayoutGraph page) {
        int weight = 0;
        NodeIterator it = page.nodeGraph.nodeCursor();
        while (it.hasCurrent()) {
            Node2 node = it.current();
            GraphElementRecord record;
            if ((record = (GraphElementRecord) context.anchorOf(node)).kind != 4 && record.kind != 2) {
                if (record.kind == 3) {
                    weight += context.nodeOf(record.value).degree();
                }
            } else {
                weight += node.degree();
            }
            it.advance();
        }
        return weight;
    }

    /**
     * Counts group ids present on both pages by iterating the smaller set, and scores 25 for each,
     * up to maxScore. With a cap of 100, three shared groups give 75 and five give 100. Returns 0
     * when grouping is off; when it is on, both pages must have groupMembers entries.
     */
    private int sharedGroupScore(Graph first, Graph second, int maxScore) {
        if (groupMembers == null) {
            return 0;
        }
        HashSet firstGroups = (HashSet) groupMembers.get(first);
        HashSet secondGroups = (HashSet) groupMembers.get(second);
        HashSet smaller = firstGroups.size() < secondGroups.size() ? firstGroups : secondGroups;
        HashSet larger = firstGroups.size() < secondGroups.size() ? secondGroups : firstGroups;
        int shared = 0;
        for (Object group : smaller) {
            if (larger.contains(group)) {
                shared++;
            }
        }
        return Math.min(maxScore, shared * 25);
    }

    /**
     * Computes the ceiling of scale times twice value over total, so value 3, total 10 and scale
     * 100 give 60. A zero total makes the double division infinite, which the int cast turns into
     * Integer.MAX_VALUE; when value is also 0 the result is NaN, which becomes 0.
     */
    private static int scaledScore(int value, int total, int scale) {
        return (int) Math.ceil(scale * 2.0 * value / total);
    }

    /**
     * Works through pages of at most six nodes and merges each into a page it is linked to by a
     * connector. active holds the pages that still exist, so queued pages already merged away are
     * skipped. For each linked neighbor that shares no group, the two pages are merged and laid
     * out with the candidate's nodes as transferGroup's node set. The result is kept only if it
     * fits and none of those nodes overlaps another, and the first success ends the candidate's
     * turn. A result with six nodes or fewer is queued again.
     */
    private void mergeSmallGraphs(long maxDuration) {
        long start = System.currentTimeMillis();
        LinkedNodeList pending = new LinkedNodeList();
        for (LayoutGraph page : (ArrayList<LayoutGraph>) nodes) {
            if (page.nodeGraph.nodeCount <= 6) {
                pending.add(page);
            }
        }
        HashSet active = new HashSet<>(pending);
        while (!pending.isEmpty() && isWithinTime(start, maxDuration)) {
            LayoutGraph candidate = (LayoutGraph) pending.pollFirst();
            if (active.contains(candidate)) {
                LinkedNodeList neighborGraphs = new LinkedNodeList();
                HashSet sourceNodes = new HashSet<>();
                NodeIterator it = candidate.nodeGraph.nodeCursor();
                while (it.hasCurrent()) {
                    GraphElementRecord record;
                    if ((record = (GraphElementRecord) context.anchorOf(it.current())).kind == 4) {
                        // A page linked to the same neighbor through several connectors lists that
                        // neighbor several times; later entries are tried only if earlier ones
                        // fail.
                        neighborGraphs.add(context.nodeOf(record.value).graph);
                    }
                    sourceNodes.add(record.node);
                    it.advance();
                }
                for (LayoutGraph neighbor : (Iterable<LayoutGraph>) neighborGraphs) {
                    if (!shareGroups(neighbor, candidate)) {
                        NodeList removed = new NodeList();
                        LayoutGraph merged = mergePair(neighbor, candidate, sourceNodes, removed);
                        context.context = merged;
                        transferGroup(merged, new NodeSetFilter(this, sourceNodes));
                        if (fitsInPage(merged) && !overlapsAny(merged, sourceNodes)) {
                            detachNode(neighbor, nodes);
                            active.remove(neighbor);
                            detachNode(candidate, nodes);
                            active.remove(candidate);
                            nodes.add(merged);
                            composedGraphs.add(merged);
                            if (merged.nodeGraph.nodeCount <= 6) {
                                pending.add(merged);
                                active.add(merged);
                            }
                            commitNode(merged);
                            // The connectors in removed lie on other pages. They are deleted only
                            // after the merge is accepted, so a refused merge leaves those pages
                            // intact.
                            NodeIterator removedIt = removed.cursor();
                            while (removedIt.hasCurrent()) {
                                Node2 node;
                                (node = removedIt.current()).graph.removeNode(node);
                                removedIt.advance();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Lays out page with transferGroup, passing fixedNodes as its node subset.
     */
    private void arrangeGraph(LayoutGraph page, PropertyReader fixedNodes) {
        transferGroup(page, fixedNodes);
    }

    /**
     * Registers every node and edge of page under its record's id, so id lookups through the
     * context return the elements of this page. It is called once a merged page has been accepted.
     */
    private void commitNode(LayoutGraph page) {
        NodeIterator nodeIt = page.nodeGraph.nodeCursor();
        while (nodeIt.hasCurrent()) {
            GraphElementRecord record = (GraphElementRecord) context.anchorOf(nodeIt.current());
            context.registerNode(record.node, record.origin);
            nodeIt.advance();
        }
        EdgeCursor edgeIt = page.edgeGraph.edgeCursor();
        while (edgeIt.hasCurrent()) {
            PathEntry record = (PathEntry) context.edgeInfoOf(edgeIt.current());
            context.registerEdge(record.edge, record.value);
            edgeIt.advance();
        }
    }

    /**
     * Measures the bounding box over the nodes not flagged in excludedNodes and the edges not
     * flagged in excludedEdges whose endpoints are both included. A null reader excludes nothing.
     */
    private static Bounds4 calcBounds(LayoutGraph page, PropertyReader excludedNodes, PropertyReader excludedEdges) {
        NodeList includedNodes = new NodeList();
        NodeIterator nodeIt = page.nodeGraph.nodeCursor();
        while (nodeIt.hasCurrent()) {
            Node2 node = nodeIt.current();
            if (excludedNodes == null || !excludedNodes.getBoolean(node)) {
                includedNodes.add(node);
            }
            nodeIt.advance();
        }
        EdgeList includedEdges = new EdgeList();
        EdgeCursor edgeIt = page.edgeGraph.edgeCursor();
        while (edgeIt.hasCurrent()) {
            Edge edge = edgeIt.current();
            if ((excludedEdges == null || !excludedEdges.getBoolean(edge)) && (excludedNodes == null || !excludedNodes.getBoolean(edge.source) && !excludedNodes.getBoolean(edge.target))) {
                includedEdges.add(edge);
            }
            edgeIt.advance();
        }
        return LayoutUtil.getBoundingBox(page, includedNodes.cursor(), includedEdges.cursor(), true);
    }

    // Lays out the page inside a temporary group node of page size.
    private void transferGroup(LayoutGraph page, PropertyReader fixedNodes) {
        // The frame is centered on the box of the nodes outside fixedNodes, so with no fixed nodes
        // it is centered on the whole page. The three grouping providers are replaced by wrappers
        // built with the frame. Afterwards each one is restored, or removed when the page had
        // none, and then the frame is deleted, so the page keeps no provider that refers to it.
        Bounds4 bounds = calcBounds(page, fixedNodes, null);
        Point center = new Point(bounds.centerX(), bounds.centerY());
        Node2 frame = page.createNode();
        page.setDimension(frame, pageSize);
        page.setCenter(frame, center);
        PropertyReader parentProvider = page.getDataProvider(GroupingKeys.PARENT_NODE_ID_KEY);
        PropertyReader groupProvider = page.getDataProvider(GroupingKeys.GROUP_KEY);
        PropertyReader nodeIdProvider = page.getDataProvider(GroupingKeys.NODE_ID_KEY);
        page.addDataProvider(GroupingKeys.GROUP_KEY, new RootFilter(this, frame, groupProvider));
        page.addDataProvider(GroupingKeys.NODE_ID_KEY, new RootTransform(this, frame, nodeIdProvider));
        page.addDataProvider(GroupingKeys.PARENT_NODE_ID_KEY, new RootDefaultTransform(this, frame, parentProvider));
        OrganicPageLayouter layouter = new OrganicPageLayouter();
        layouter.iterations = 10;
        layouter.spacing = 15.0;
        layouter.compactionEnabled = true;
        layouter.qualityMode = 1;
        layouter.groupMode = 2;
        layouter.applyGroupMode(layouter.groupMode);
        // The delegate's layout mode is passed on when the delegate provides one; -1 marks it as
        // unset.
        byte mode = getDelegate() instanceof LayoutModeProvider ? ((LayoutModeProvider) getDelegate()).getLayoutMode() : (byte) -1;
        layouter.layoutMode = mode;
        layouter.layoutModeSet = mode != -1;
        // fixedNodes becomes the organic layouter's node subset. Without it a constant false
        // reader is used, and the edge subset is always false.
        if (fixedNodes != null) {
            page.addDataProvider(OrganicPageLayouter.NODE_SUBSET_KEY, fixedNodes);
        } else {
            page.addDataProvider(OrganicPageLayouter.NODE_SUBSET_KEY, ConstantProviders.constant(Boolean.FALSE));
        }
        page.addDataProvider(OrganicPageLayouter.EDGE_SUBSET_KEY, ConstantProviders.constant(Boolean.FALSE));
        layouter.layout(page);
        if (groupProvider != null) {
            page.addDataProvider(GroupingKeys.GROUP_KEY, groupProvider);
        } else {
            page.removeDataProvider(GroupingKeys.GROUP_KEY);
        }
        if (nodeIdProvider != null) {
            page.addDataProvider(GroupingKeys.NODE_ID_KEY, nodeIdProvider);
        } else {
            page.removeDataProvider(GroupingKeys.NODE_ID_KEY);
        }
        if (parentProvider != null) {
            page.addDataProvider(GroupingKeys.PARENT_NODE_ID_KEY, parentProvider);
        } else {
            page.removeDataProvider(GroupingKeys.PARENT_NODE_ID_KEY);
        }
        page.removeDataProvider(OrganicPageLayouter.NODE_SUBSET_KEY);
        page.removeDataProvider(OrganicPageLayouter.EDGE_SUBSET_KEY);
        page.removeNode(frame);
    }

    // Routes the selected edges inside the given area, fenced by four temporary border nodes.
    private static void routeEdges(LayoutGraph page, PropertyReader selection, Rectangle3 area) {
        // When routing is needed, the router works only on the selected edges, and a 30-unit-thick
        // node is placed just outside each side of area so that routes stay within it. For area
        // (-100, -200, 1000, 1000) the top bar lies at y -230 and the right bar at x 900. The bars
        // and the selection key are removed afterwards. When no routing is needed, the selected
        // edges only get their paths reset.
        if (LayoutUtil.needsRouting(page, selection)) {
            OrthogonalEdgeRouter router;
            (router = new OrthogonalEdgeRouter()).rerouting = true;
            router.gridSpacing = 1.0;
            router.routingStyle = 0;
            router.considerNodeLabels = true;
            router.considerEdgeLabels = true;
            router.setScope((byte) 2);
            String selectionKey = "selectedEdges";
            router.setSelectionKey(selectionKey);
            Node2 top = page.createNode();
            page.setSize(top, area.width, 30.0);
            page.setLocation(top, area.x, area.y - 30.0);
            Node2 bottom = page.createNode();
            page.setSize(bottom, area.width, 30.0);
            page.setLocation(bottom, area.x, area.y + area.height);
            Node2 left = page.createNode();
            page.setSize(left, 30.0, area.height);
            page.setLocation(left, area.x - 30.0, area.y);
            Node2 right = page.createNode();
            page.setSize(right, 30.0, area.height);
            page.setLocation(right, area.x + area.width, area.y);
            page.addDataProvider(selectionKey, selection);
            router.layout(page);
            page.removeDataProvider(selectionKey);
            page.removeNode(top);
            page.removeNode(bottom);
            page.removeNode(left);
            page.removeNode(right);
            return;
        }
        EdgeCursor it = page.edgeGraph.edgeCursor();
        while (it.hasCurrent()) {
            Edge edge = it.current();
            if (selection.getBoolean(edge)) {
                LayoutUtil.resetPath(page, edge);
            }
            it.advance();
        }
    }

    /**
     * For each node in checkedNodes, grows its box by 5 on every side and returns true as soon as
     * any other node's box intersects it. A 30 by 30 node at the origin is tested as (-5, -5, 40,
     * 40), so a neighbor starting at x 33 overlaps. The cost is quadratic in the node count.
     */
    private static boolean overlapsAny(LayoutGraph page, HashSet checkedNodes) {
        NodeIterator it = page.nodeGraph.nodeCursor();
        while (it.hasCurrent()) {
            Node2 node = it.current();
            if (checkedNodes.contains(node)) {
                Rectangle3 bounds = LayoutUtil.getBoundingBox(page, new NodeList(node).cursor(), null, false);
                Rectangle3 enlarged = new Rectangle3(bounds.x - 5.0, bounds.y - 5.0, bounds.width + 10.0, bounds.height + 10.0);
                NodeIterator otherIt = page.nodeGraph.nodeCursor();
                while (otherIt.hasCurrent()) {
                    Node2 other;
                    if ((other = otherIt.current()) != node && Rectangle3.intersects(LayoutUtil.getBoundingBox(page, new NodeList(other).cursor(), null, false), enlarged)) {
                        return true;
                    }
                    otherIt.advance();
                }
            }
            it.advance();
        }
        return false;
    }

    /**
     * True when the two pages hold at least one common group id, and false when grouping is off.
     * When grouping is on, both pages must have groupMembers entries.
     */
    private boolean shareGroups(LayoutGraph first, LayoutGraph second) {
        if (groupMembers == null) {
            return false;
        }
        HashSet firstGroups = (HashSet) groupMembers.get(first);
        HashSet secondGroups = (HashSet) groupMembers.get(second);
        for (Object group : firstGroups) {
            if (secondGroups.contains(group)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the delegate on one page. When deferred is set, the call goes through edgeRouter, whose
     * delegate is reset on each call so a changed delegate takes effect.
     */
    protected void applyCoreLayout(LayoutGraph page) {
        if (deferred) {
            edgeRouter.setDelegate(getDelegate());
            edgeRouter.layout(page);
            return;
        }
        getDelegate().layout(page);
    }

    /**
     * Moves the pages into a linked list, takes candidate groups from ClusterBuilder and merges
     * each group whose result still fits the page, until candidates run out or maxDuration passes.
     * Aligned mode merges only the first two graphs, skips pairs that share a group, keeps the
     * smaller page's nodes as the fixed set and lays out with transferGroup; otherwise the whole
     * group is merged and laid out by the delegate. An accepted merge is committed, its removed
     * connectors are deleted, its parts are detached, and the result is appended as a new
     * candidate.
     */
    private void combinePages(ArrayList pages, long maxDuration, boolean aligned, boolean connectorsOnly, int mergeMode) {
        long start = System.currentTimeMillis();
        LinkedNodeList remaining = new LinkedNodeList(pages);
        HashMap cells = new HashMap<>();
        for (ListNode2 cell = remaining.head; cell != null; cell = cell.next) {
            cells.put((LayoutGraph) cell.value, cell);
        }
        // pages is cleared here and refilled at the end, so the caller's list holds all surviving
        // pages, merged or not, even after a timeout.
        pages.clear();
        ClusterBuilder queue = new ClusterBuilder(this, remaining, connectorsOnly, aligned ? 2 : mergeMode);
        SubgraphState candidate;
        while (isWithinTime(start, maxDuration) && (candidate = queue.nextCluster()) != null) {
            ArrayList graphs = candidate.mappedValues();
            NodeList removed = new NodeList();
            HashSet fixedNodes;
            LayoutGraph merged;
            if (aligned) {
                LayoutGraph first = (LayoutGraph) graphs.get(0);
                LayoutGraph second = (LayoutGraph) graphs.get(1);
                if (shareGroups(first, second)) {
                    continue;
                }
                // When both pages have the same node count, the second page is taken as the
                // smaller one.
                Graph smaller = first.nodeGraph.nodeCount < second.nodeGraph.nodeCount ? first : second;
                fixedNodes = new HashSet<>(new NodeList(smaller.nodeGraph.nodeCursor()));
                merged = mergeGraphs(graphs, fixedNodes, removed);
                transferGroup(merged, new ValueSetFilter(this, fixedNodes));
            } else {
                fixedNodes = null;
                merged = mergeGraphs(graphs, null, removed);
                applyCoreLayout(merged);
            }
            if (fitsInPage(merged) && (!aligned || !overlapsAny(merged, fixedNodes))) {
                queue.merge(candidate, merged);
                commitNode(merged);
                NodeIterator it = removed.cursor();
                while (it.hasCurrent()) {
                    Node2 node;
                    (node = it.current()).graph.removeNode(node);
                    it.advance();
                }
                for (LayoutGraph part : (ArrayList<LayoutGraph>) graphs) {
                    remaining.removeCell((ListNode2) cells.get(part));
                    // pages is null here because the parts were already moved into remaining.
                    detachNode(part, null);
                }
                cells.put(merged, remaining.append(merged));
                continue;
            }
            // A refused merge hands the candidate back to the builder.
            queue.releaseMatched(candidate);
        }
        for (LayoutGraph page : (Iterable<LayoutGraph>) remaining) {
            pages.add(page);
        }
    }

    /**
     * True when the page covers more than 70 percent of the page area or more than 90 percent of
     * either side. On a 1000 by 1000 page, 800 by 900 covers 0.72 and counts as nearly full; 850
     * by 800 covers 0.68 with neither side above 0.9 and does not.
     */
    private boolean isNearlyFull(LayoutGraph page) {
        double width = getWidth(page);
        double height;
        if (!((height = getHeight(page)) * width / (pageSize.width * pageSize.height) > 0.7) && !(width / pageSize.width > 0.9) && !(height / pageSize.height > 0.9)) {
            return false;
        }
        return true;
    }

    /**
     * Copies only the given nodes of page into a new graph.
     */
    private LayoutGraph copySubgraph(LayoutGraph page, NodeList subset) {
        return (LayoutGraph) new GraphCopier2(new GraphCopier(this, true)).copyWithSelection(page, subset.cursor());
    }

    private LayoutGraph copyGraph(LayoutGraph page) {
        return (LayoutGraph) new GraphCopier2(new GraphCopier(this, false)).copy(page);
    }

    /**
     * Copies node's graph restricted to a selection that holds only that node.
     */
    private static LayoutGraph copyComponent(Node2 node, GraphCopier2 copier) {
        return (LayoutGraph) copier.copyWithSelection(node.graph, new NodeList(node).cursor());
    }

    /**
     * Returns every node when grouping is off, and otherwise only the nodes the grouping index
     * does not flag as group nodes. Merges therefore copy no group nodes, and addGroupNodes
     * rebuilds them.
     */
    private NodeIterator nonGroupNodes(LayoutGraph page) {
        if (keyMapping == null) {
            return page.nodeGraph.nodeCursor();
        }
        NodeList result = new NodeList();
        AdjacencyIndex grouping = new AdjacencyIndex(page);
        NodeIterator it = page.nodeGraph.nodeCursor();
        while (it.hasCurrent()) {
            Node2 node = it.current();
            if (!grouping.isGroupNode(node)) {
                result.add(node);
            }
            it.advance();
        }
        grouping.dispose();
        return result.cursor();
    }

    /**
     * Merges exactly two pages through mergeGraphs, first before second.
     */
    private LayoutGraph mergePair(LayoutGraph first, LayoutGraph second, HashSet fixedNodes, NodeList removedConnectors) {
        ArrayList graphs;
        (graphs = new ArrayList<>()).add(first);
        graphs.add(second);
        return mergeGraphs(graphs, fixedNodes, removedConnectors);
    }

    // Replaces two paired connector nodes by direct edges between their neighbors.
    private EdgeList connectPair(Node2 first, Node2 second, LayoutGraph pageGraph, boolean register) {
        // Each connector's first neighbor is taken as its target, and first's edges are indexed by
        // original edge key. Every edge at second becomes a new edge between the two targets: it
        // runs from secondTarget to firstTarget when the old edge entered second, and the other
        // way otherwise. The new edge keeps the original key and second's labels, and is
        // registered only when register is set. Both connectors are removed last.
        Node2 firstTarget = first.neighbors().current();
        Node2 secondTarget = second.neighbors().current();
        HashMap edgesById = new HashMap<>();
        EdgeCursor firstIt = first.edges();
        while (firstIt.hasCurrent()) {
            PathEntry record = (PathEntry) context.edgeInfoOf(firstIt.current());
            edgesById.put(record.edgeKey, record.edge);
            firstIt.advance();
        }
        EdgeList created = new EdgeList();
        EdgeCursor secondIt = second.edges();
        while (secondIt.hasCurrent()) {
            Edge edge;
            Edge replacement = (edge = secondIt.current()).target == second ? pageGraph.createEdge(secondTarget, firstTarget) : pageGraph.createEdge(firstTarget, secondTarget);
            Object originalId = ((PathEntry) context.edgeInfoOf(edge)).edgeKey;
            context.setEdgeInfo(replacement, new PathEntry(replacement, originalId, (byte) 0, context));
            if (register) {
                context.registerEdge(replacement, originalId);
            }
            created.add(replacement);
            EdgeList path = new EdgeList(edge);
            Edge partnerEdge = (Edge) edgesById.get(originalId);
            if (edge.target == second) {
                path.append(partnerEdge);
            } else {
                path.addFirst(partnerEdge);
            }
            context.context = pageGraph;
            copyEdgeLabels(edge, replacement, context);
            secondIt.advance();
        }
        pageGraph.removeNode(first);
        pageGraph.removeNode(second);
        return created;
    }

    /**
     * Copies the non-group nodes of all graphs into one new graph, passing fixedNodes to the
     * copier, then repairs the seams. Connectors whose pair key finds its partner are joined by
     * connectPair without registering. Several copies of one original with kind 0 or 2 collapse
     * into the copy with the smallest depth. Group nodes are rebuilt at the end, and an empty list
     * returns null.
     */
    private LayoutGraph mergeGraphs(ArrayList graphs, HashSet fixedNodes, NodeList removedConnectors) {
        if (graphs.isEmpty()) {
            return null;
        }
        GraphCopier2 copier = new GraphCopier2(new GraphCopier(this, false, fixedNodes));
        LayoutGraph first = (LayoutGraph) graphs.get(0);
        LayoutGraph merged = (LayoutGraph) copier.copyWithSelection(first, nonGroupNodes(first));
        for (int i = 1; i < graphs.size(); i++) {
            LayoutGraph part = (LayoutGraph) graphs.get(i);
            copier.copyIntoWithSelection(part, nonGroupNodes(part), merged);
        }
        HashMap connectorsByKey = new HashMap<>();
        // A node array is taken because connectPair removes nodes while the scan runs.
        Node2[] allNodes = merged.nodeArray();
        LinkedNodeList originalIds = new LinkedNodeList();
        HashMap nodesByOriginal = new HashMap<>();
        HashMap nodesById = new HashMap<>();
        for (int i = 0; i < allNodes.length; i++) {
            Node2 node = allNodes[i];
            GraphElementRecord record = (GraphElementRecord) context.anchorOf(node);
            nodesById.put(record.origin, node);
            if (record.kind != 2 && record.kind != 0) {
                if (record.kind == 4) {
                    Object key = record.alternate;
                    Node2 partner;
                    if ((partner = (Node2) connectorsByKey.get(key)) != null) {
                        connectPair(partner, node, merged, false);
                    } else {
                        connectorsByKey.put(key, node);
                    }
                }
            } else if (nodesByOriginal.containsKey(record.target)) {
                ((NodeList) nodesByOriginal.get(record.target)).add(node);
            } else {
                nodesByOriginal.put(record.target, new NodeList(node));
                originalIds.add(record.target);
            }
        }
        // Copies of the same original node collapse into the one with the smallest depth.
        for (Object originalId : originalIds) {
            NodeList copies;
            if ((copies = (NodeList) nodesByOriginal.get(originalId)).size() >= 2) {
                GraphElementRecord kept = (GraphElementRecord) context.anchorOf(copies.first());
                NodeIterator it = copies.cursor();
                while (it.hasCurrent()) {
                    GraphElementRecord record;
                    // Only a strictly smaller depth replaces the kept record, so on a tie the
                    // first copy in the list is kept.
                    if ((record = (GraphElementRecord) context.anchorOf(it.current())).bound < kept.bound) {
                        kept = record;
                    }
                    it.advance();
                }
                Node2 keptNode = kept.node;
                NodeIterator copyIt = copies.cursor();
                while (copyIt.hasCurrent()) {
                    Node2 copy;
                    if ((copy = copyIt.current()) != keptNode) {
                        // Edges that already join the copy to the kept node are not rerouted, so
                        // no self-loop is created.
                        EdgeCursor inIt = new EdgeList(copy.inEdges()).cursor();
                        while (inIt.hasCurrent()) {
                            Edge edge;
                            if ((edge = inIt.current()).source != keptNode) {
                                merged.changeEdge(edge, edge.source, keptNode);
                            }
                            inIt.advance();
                        }
                        EdgeCursor outIt = new EdgeList(copy.outEdges()).cursor();
                        while (outIt.hasCurrent()) {
                            Edge edge;
                            if ((edge = outIt.current()).target != keptNode) {
                                merged.changeEdge(edge, keptNode, edge.target);
                            }
                            outIt.advance();
                        }
                        merged.removeNode(copy);
                        // The removed copy's reference node is deleted here when it was merged in
                        // as well. Otherwise it lies on another page and is handed to the caller
                        // through removedConnectors, to be deleted only if the merge is accepted.
                        GraphElementRecord record = (GraphElementRecord) context.anchorOf(copy);
                        Node2 reference;
                        if ((reference = (Node2) nodesById.get(record.value)) != null) {
                            merged.removeNode(reference);
                        } else {
                            removedConnectors.add(context.nodeOf(record.value));
                        }
                    }
                    copyIt.advance();
                }
            }
        }
        addGroupNodes(merged);
        return merged;
    }

    /**
     * Rebuilds grouping on a page from keyMapping. It installs fresh group-flag, parent and insets
     * maps plus an id mapping, and creates a 30 by 30 placeholder once per parent id, flagged as a
     * group and given that group's insets. Placeholders are queued like other nodes, so their own
     * parents are created in the same way. The page's set of group ids replaces any earlier entry
     * in groupMembers.
     */
    private void addGroupNodes(LayoutGraph page) {
        if (keyMapping == null) {
            return;
        }
        NodeMap groupFlags = Containers.newObjectMap();
        page.addDataProvider(GroupingKeys.GROUP_KEY, groupFlags);
        NodeMap parents = Containers.newObjectMap();
        page.addDataProvider(GroupingKeys.PARENT_NODE_ID_KEY, parents);
        NodeMap insets = Containers.newObjectMap();
        page.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_KEY, insets);
        page.addDataProvider(GroupingKeys.NODE_ID_KEY, new IdentityMapping(this));
        HashMap groupNodes = new HashMap<>();
        HashSet groupIds = new HashSet<>();
        groupMembers.put(page, groupIds);
        NodeList pending = new NodeList(page.nodeGraph.nodeCursor());
        while (!pending.isEmpty()) {
            Node2 node = pending.popFirst();
            GraphElementRecord record = (GraphElementRecord) context.anchorOf(node);
            Object parentId;
            // In modes other than 2 only kinds 0 and 1 are placed into groups, and a node whose id
            // maps to no parent stays at top level.
            if (layoutMode != 2 && record.kind != 0 && record.kind != 1 || (parentId = keyMapping.get(record.target)) == null) {
                continue;
            }
            Node2 groupNode;
            if ((groupNode = (Node2) groupNodes.get(parentId)) == null) {
                groupNode = createPlaceholderNode(page, context.originalNode(parentId));
                groupIds.add(parentId);
                groupNodes.put(parentId, groupNode);
                insets.set(groupNode, keyLabels.get(parentId));
                groupFlags.setBoolean(groupNode, true);
            }
            parents.set(node, groupNode);
            pending.add(groupNode);
        }
    }

    private void copyGrouping(LayoutGraph target, LayoutGraph first, LayoutGraph second) {
        copyGroupingInfo(first, target);
        copyGroupingInfo(second, target);
    }

    /**
     * Copies group flags, insets and parent links from source to target, matching nodes by record
     * id, and adds source's group ids to target's entry. target's grouping maps are reused when it
     * already supports grouping and are created otherwise. Every source node, and every parent it
     * names, must have a node with the same id in target.
     */
    private void copyGroupingInfo(LayoutGraph source, LayoutGraph target) {
        if (keyMapping != null && AdjacencyIndex.supports(source)) {
            NodeMap groupFlags;
            NodeMap parents;
            NodeMap insets;
            if (AdjacencyIndex.supports(target)) {
                groupFlags = (NodeMap) target.getDataProvider(GroupingKeys.GROUP_KEY);
                parents = (NodeMap) target.getDataProvider(GroupingKeys.PARENT_NODE_ID_KEY);
                insets = (NodeMap) target.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_KEY);
            } else {
                groupFlags = Containers.newObjectMap();
                target.addDataProvider(GroupingKeys.GROUP_KEY, groupFlags);
                parents = Containers.newObjectMap();
                target.addDataProvider(GroupingKeys.PARENT_NODE_ID_KEY, parents);
                insets = Containers.newObjectMap();
                target.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_KEY, insets);
                target.addDataProvider(GroupingKeys.NODE_ID_KEY, new PassthroughMapping(this));
            }
            HashSet groupIds = (HashSet) groupMembers.get(source);
            if (groupMembers.containsKey(target)) {
                ((HashSet) groupMembers.get(target)).addAll(groupIds);
            } else {
                groupMembers.put(target, groupIds);
            }
            HashMap nodesById = new HashMap<>();
            NodeIterator targetIt = target.nodeGraph.nodeCursor();
            while (targetIt.hasCurrent()) {
                GraphElementRecord record = (GraphElementRecord) context.anchorOf(targetIt.current());
                nodesById.put(record.origin, record.node);
                targetIt.advance();
            }
            PropertyReader sourceGroupFlags = source.getDataProvider(GroupingKeys.GROUP_KEY);
            PropertyReader sourceParents = source.getDataProvider(GroupingKeys.PARENT_NODE_ID_KEY);
            PropertyReader sourceInsets = source.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_KEY);
            NodeIterator sourceIt = source.nodeGraph.nodeCursor();
            while (sourceIt.hasCurrent()) {
                Node2 node = sourceIt.current();
                Node2 copy = (Node2) nodesById.get(context.anchorOf(node).getId());
                boolean isGroup = sourceGroupFlags.getBoolean(node);
                groupFlags.setBoolean(copy, isGroup);
                if (isGroup && sourceInsets != null) {
                    insets.set(copy, sourceInsets.get(node));
                }
                Node2 parent;
                if ((parent = (Node2) sourceParents.get(node)) != null) {
                    parents.set(copy, (Node2) nodesById.get(context.anchorOf(parent).getId()));
                }
                sourceIt.advance();
            }
        }
    }

    /**
     * Strips the group nodes and the four grouping providers so the page can be split or copied
     * without them; addGroupNodes restores them afterwards.
     */
    private void removeGroupNodes(LayoutGraph page) {
        if (keyMapping == null) {
            return;
        }
        AdjacencyIndex grouping = new AdjacencyIndex(page);
        NodeIterator it = page.nodeGraph.nodeCursor();
        while (it.hasCurrent()) {
            Node2 node = it.current();
            if (grouping.isGroupNode(node)) {
                page.removeNode(node);
            }
            it.advance();
        }
        grouping.dispose();
        page.removeDataProvider(GroupingKeys.GROUP_KEY);
        page.removeDataProvider(GroupingKeys.GROUP_NODE_INSETS_KEY);
        page.removeDataProvider(GroupingKeys.PARENT_NODE_ID_KEY);
        page.removeDataProvider(GroupingKeys.NODE_ID_KEY);
    }

    // Adds a connector node for every bundle of edges that leave the component.
    private void addConnectors(LayoutGraph component) {
        // An edge leaves the page when its opposite node's id is not among the page's node ids.
        // Edges are bundled by PathKey, and each bundle gets one connector, in the order
        // bundles are first seen.
        HashSet containedIds = new HashSet<>();
        NodeIterator idIt = component.nodeGraph.nodeCursor();
        while (idIt.hasCurrent()) {
            Node2 node = idIt.current();
            Object id;
            if ((id = context.nodeIdOf(node)) != null) {
                containedIds.add(id);
            }
            idIt.advance();
        }
        NodeIterator it = component.nodeGraph.nodeCursor();
        while (it.hasCurrent()) {
            GraphElementRecord record = (GraphElementRecord) context.anchorOf(it.current());
            Node2 original;
            if ((original = context.originalNode(record.origin)) != null) {
                LinkedNodeList bundleKeys = new LinkedNodeList();
                HashMap bundles = new HashMap<>();
                EdgeCursor edgeIt = original.edges();
                while (edgeIt.hasCurrent()) {
                    Edge edge = edgeIt.current();
                    if (!containedIds.contains(context.nodeIdOf(edge.opposite(original)))) {
                        PathKey key = new PathKey(this, edge);
                        if (!bundles.containsKey(key)) {
                            bundleKeys.add(key);
                            bundles.put(key, new EdgeList());
                        }
                        ((EdgeList) bundles.get(key)).add(edge);
                    }
                    edgeIt.advance();
                }
                for (Object key : bundleKeys) {
                    EdgeList bundle;
                    Edge firstEdge;
                    // The outside node is the end of the bundle's first edge that is not the
                    // original node.
                    Node2 outside = (firstEdge = (bundle = (EdgeList) bundles.get(key)).firstEdge()).target == original ? firstEdge.source : firstEdge.target;
                    Node2 connector = createConnectorNode(component, bundle, outside);
                    EdgeCursor bundleIt = bundle.cursor();
                    while (bundleIt.hasCurrent()) {
                        Edge edge = bundleIt.current();
                        Node2 node = record.node;
                        boolean atTarget = edge.target == original;
                        // Every edge of the bundle gets its own connector edge to the page node,
                        // so one connector can carry several edges.
                        createConnectorEdge(component, connector, node, edge, atTarget);
                        bundleIt.advance();
                    }
                }
            }
            it.advance();
        }
    }

    /**
     * Works like connectionWeight but sums per page reached through record values. Connector and
     * kind 2 nodes add their own degree, and kind 3 nodes add the partner's degree. A linked node
     * of another kind still creates an entry for its partner's page, with a count of 0 when
     * nothing else adds to it.
     */
    private HashMap countConnectionsByGraph(Graph page) {
        HashMap counts = new HashMap<>();
        NodeIterator it = page.nodeGraph.nodeCursor();
        while (it.hasCurrent()) {
            Node2 node = it.current();
            GraphElementRecord record = (GraphElementRecord) context.anchorOf(node);
            Node2 partner;
            if ((partner = context.nodeOf(record.value)) != null) {
                Graph partnerGraph = partner.graph;
                int count = counts.containsKey(partnerGraph) ? ((Integer) counts.get(partnerGraph)).intValue() : 0;
                if (record.kind != 4 && record.kind != 2) {
                    if (record.kind == 3) {
                        count += partner.degree();
                    }
                } else {
                    count += node.degree();
                }
                counts.put(partnerGraph, new Integer(count));
            }
            it.advance();
        }
        return counts;
    }

    /**
     * Copies the values stored for source under each of its graph's provider keys to target. It
     * skips ignoredKeys, providers that are not LayeredValueMap, and null values. The target graph
     * must hold a LayeredValueMap under every key that is copied.
     */
    static void copyKeyedProperties(Object source, Object target) {
        Object[] keys = graphOf(source).dataProviderKeys();
        for (int i = 0; i < keys.length; i++) {
            PropertyReader provider;
            if (!ignoredKeys.contains(keys[i]) && (provider = graphOf(source).getDataProvider(keys[i])) instanceof LayeredValueMap) {
                LayeredValueMap copyable = (LayeredValueMap) provider;
                Object value;
                if ((value = copyable.getValue(source)) != null) {
                    ((LayeredValueMap) graphOf(target).getDataProvider(keys[i])).put(target, value);
                }
            }
        }
    }

    /**
     * Returns the graph of a node or an edge, and null for anything else.
     */
    private static Graph graphOf(Object element) {
        if (element instanceof Node2) {
            return ((Node2) element).graph;
        }
        if (element instanceof Edge) {
            return ((Edge) element).graph;
        }
        return null;
    }

    /**
     * Package-level accessors for the private scoring helpers, with a fixed scale of 100 and a cap
     * of 100.
     */
    static int connectionWeightOf(MultiPageLayouter layouter, LayoutGraph page) {
        return layouter.connectionWeight(page);
    }

    static HashMap countConnectionsOf(MultiPageLayouter layouter, Graph page) {
        return layouter.countConnectionsByGraph(page);
    }

    static int sharedGroupScoreOf(MultiPageLayouter layouter, Graph first, Graph second) {
        return layouter.sharedGroupScore(first, second, 100);
    }

    static int scaledScoreOf(int value, int total) {
        return scaledScore(value, total, 100);
    }

    static boolean isNearlyFullOf(MultiPageLayouter layouter, LayoutGraph page) {
        return layouter.isNearlyFull(page);
    }

    static {
        (ignoredKeys = new HashSet<Object>()).add(GroupingKeys.GROUP_KEY);
        MultiPageLayouter.ignoredKeys.add(GroupingKeys.PARENT_NODE_ID_KEY);
        MultiPageLayouter.ignoredKeys.add(GroupingKeys.NODE_ID_KEY);
        MultiPageLayouter.ignoredKeys.add(GroupingKeys.GROUP_NODE_INSETS_KEY);
        MultiPageLayouter.ignoredKeys.add(GroupingKeys.MINIMUM_BOUNDS_KEY);
        MultiPageLayouter.ignoredKeys.add(MultiPageLayouter.nodeClusterIdKey);
        MultiPageLayouter.ignoredKeys.add(MultiPageLayouter.nodeIdKey);
        MultiPageLayouter.ignoredKeys.add(MultiPageLayouter.edgeIdKey);
        MultiPageLayouter.ignoredKeys.add(MultiPageLayouter.edgeLabelIdKey);
        MultiPageLayouter.ignoredKeys.add(MultiPageLayouter.nodeLabelIdKey);
        MultiPageLayouter.ignoredKeys.add(MultiPageLayouter.edgeTypeKey);
    }
}
