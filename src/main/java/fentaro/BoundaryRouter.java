/*
 * Routes edges on a graph whose AlignmentInfo lists columns and rows by framing that partition
 * grid with temporary helper nodes and edges, running the delegate, then taking them away. apply
 * needs that data and an OrthogonalEdgeRouter in the delegate chain. It builds the frame, hides
 * marked nodes, installs a FlowFilter under the router's source filter key with router mode 2, and
 * delegates. Afterwards it restores removed elements, disposes the helpers, puts back mode and
 * filter, and saves each column and row position. Without both it only delegates.
 */
package fentaro;

import java.util.HashMap;

public final class BoundaryRouter extends AbstractDelegatingFilter {
    // Constructors

    public BoundaryRouter(Filter _filter) {
        super(_filter);
    }

    // Methods

    @Override
    public final boolean accept(LayoutGraph graph) {
        if (getFilter() == null) {
            return true;
        } else {
            // The tracker makes itself this filter's child, so apply below runs the child's accept
            // instead of its apply, and tracker.accept puts the child back and returns that
            // answer; construct, apply, accept must stay in this order.
            ChildResultTracker tracker = new ChildResultTracker(this, this);
            apply(graph);
            return tracker.accept(graph);
        }
    }

    /**
     * Adds one helper node placed with setPosition and marks it in helpers so it is disposed after
     * routing; a zero extent becomes 0.0001, e.g. one column of size 0 makes maxX - minX zero for
     * the top and bottom bars.
     */
    private static Node2 createNode(
        Point position, double width, double height, NodeMap helpers, LayoutGraph graph) {
        if (width == 0.0) {
            width = 0.0001;
        }
        if (height == 0.0) {
            height = 0.0001;
        }

        Node2 node = graph.newNode();
        helpers.set(node, true); // simply mark special nodes
        graph.setSize(node, width, height);
        graph.setPosition(node, position);

        return node;
    }

    /**
     * Returns the node cached under an equal Point key, or adds a marked spacing-by-spacing helper
     * centred on position and caches it, so a corner shared by neighbouring partitions stays one
     * node.
     */
    private static Node2 getOrCreateNode(
        Point position, HashMap cache, double width, double height,
        NodeMap helpers, LayoutGraph graph) {
        Node2 node;
        // get node or create node on position
        if ((node = (Node2) cache.get(position)) != null) {
            return node;
        } else {
            // create node
            node = graph.newNode();
            helpers.set(node, true); // mark special node
            graph.setSize(node, width, height);
            graph.setCenter(node, position.x, position.y);
            // register at cache
            cache.put(position, node);
            return node;
        }
    }

    @Override
    public final void apply(LayoutGraph graph) {
        // find partitions
        AlignmentInfo alignment;
        // request were we can configure flow filtering
        OrthogonalEdgeRouter router = findParticipant();
        if ((alignment = AlignmentInfo.of(graph)) != null
            && router != null) {
            NodeMap helpers = graph.newNodeMap();

            // calulate boundaries

            double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
            // Double.MIN_VALUE is the smallest positive double, so the negative of MAX_VALUE is
            // needed for the first cell to set the maximum.
            double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;

            // Columns give the horizontal extent: cells at 0 size 50 and at 50 size 80 yield minX
            // 0 and maxX 130; rows give minY and maxY the same way.
            for (ListCursor cursor = alignment.columns.cursor(); cursor.hasCurrent(); cursor.advance()) {
                PartitionCell col = (PartitionCell) cursor.current();
                minX = Math.min(minX, col.position);
                maxX = Math.max(maxX, col.position + col.size);
            }
            for (ListCursor cursor = alignment.rows.cursor(); cursor.hasCurrent(); cursor.advance()) {
                PartitionRow row = (PartitionRow) cursor.current();
                minY = Math.min(minY, row.position);
                maxY = Math.max(maxY, row.position + row.size);
            }

            // create dummy graph structure

            // some special boundry node
            double spacing = router.getSpacing();

            // Four bars, each spacing thick, sit just outside the grid: left and right span its
            // height, top and bottom span its width.
            createNode(new Point(minX - spacing, minY), spacing, maxY - minY, helpers, graph);
            createNode(new Point(maxX, minY), spacing, maxY - minY, helpers, graph);

            createNode(new Point(minX, minY - spacing), maxX - minX, spacing, helpers, graph);
            createNode(new Point(minX, maxY), maxX - minX, spacing, helpers, graph);

            // create partition nodes

            HashMap nodeCache = new HashMap();

            // vertical partitions
            for (ListCursor cursor = alignment.columns.cursor(); cursor.hasCurrent(); cursor.advance()) {
                // Corners lie on the top (minY) and bottom (maxY) lines at the column's two
                // boundaries; side edges are checked because a boundary shared with the previous
                // column already has one.
                PartitionCell col = (PartitionCell) cursor.current();

                // get or create a 4 corners of the current partition
                Node2 tl = getOrCreateNode(new Point(col.position, minY), nodeCache, spacing, spacing, helpers, graph);
                Node2 tr = getOrCreateNode(new Point(col.position + col.size, minY), nodeCache, spacing, spacing, helpers, graph);
                Node2 bl = getOrCreateNode(new Point(col.position, maxY), nodeCache, spacing, spacing, helpers, graph);
                Node2 br = getOrCreateNode(new Point(col.position + col.size, maxY), nodeCache, spacing, spacing, helpers, graph);

                // connect
                graph.addEdge(tl, tr);
                graph.addEdge(bl, br);
                if (!graph.hasEdge(tl, bl))
                    graph.addEdge(tl, bl);
                if (!graph.hasEdge(tr, br))
                    graph.addEdge(tr, br);
            }

            // horizontal partitions
            for (ListCursor cursor = alignment.rows.cursor(); cursor.hasCurrent(); cursor.advance()) {
                // Rows mirror this at minX and maxX with every edge checked, since corners can
                // coincide with column corners, e.g. a row at minY shares its top-left node with
                // the leftmost column.
                PartitionRow row = (PartitionRow) cursor.current();

                // get or create a 4 corners of the current partition
                Node2 tl = getOrCreateNode(new Point(minX, row.position), nodeCache, spacing, spacing, helpers, graph);
                Node2 tr = getOrCreateNode(new Point(maxX, row.position), nodeCache, spacing, spacing, helpers, graph);
                Node2 bl = getOrCreateNode(new Point(minX, row.position + row.size), nodeCache, spacing, spacing, helpers, graph);
                Node2 br = getOrCreateNode(new Point(maxX, row.position + row.size), nodeCache, spacing, spacing, helpers, graph);

                // connect
                if (!graph.hasEdge(tl, tr))
                    graph.addEdge(tl, tr);
                if (!graph.hasEdge(bl, br))
                    graph.addEdge(bl, br);
                if (!graph.hasEdge(tl, bl))
                    graph.addEdge(tl, bl);
                if (!graph.hasEdge(tr, br))
                    graph.addEdge(tr, br);
            }

            // remove nodes that need to be ignored
            GraphRemover remover = new GraphRemover(graph);
            // Nodes still carrying a marked MarkedInfo are hidden through remover, the same
            // instance whose pruneNodesAndEdges call follows routing.
            NodeList toRemove = collectMarkedNodes(graph);
            if (!toRemove.isEmpty()) {
                remover.removeNodeList(toRemove);
            }

            // register custom edge filter that remove all irrelevant edges
            Object targetKey = router.sourceFilterKey;

            // The previous filter is kept to be reinstated after routing and is also handed to
            // FlowFilter as its source filter.
            PropertyReader originalFilter = graph.getProperty(targetKey);

            // The mode is read before setMode(2) because FlowFilter decides with the original
            // value and it is written back after routing.
            byte mode = router.mode;
            FlowFilter filter = new FlowFilter(this, mode, originalFilter, graph.getProperty(router.targetFilterKey), helpers);

            router.setMode((byte) 2);

            graph.setProperty(targetKey, filter);

            // route edges
            getFilter().apply(graph);

            // cleanup again

            // undo removal operations
            remover.pruneNodesAndEdges();

            // remove helper nodes
            for (NodeIterator it = graph.nodes.nodeIterator(); it.hasCurrent(); it.advance()) {
                // Helpers are the border bars and corner nodes; the map is disposed only after
                // this loop has read it.
                if (helpers.getBoolean(it.current())) {
                    graph.disposeNode(it.current());
                }
            }

            // remove filter again
            router.setMode(mode);
            // The key is cleared and set again only if a filter existed before, so a graph without
            // one ends without the key.
            graph.removeProperty(targetKey);
            if (originalFilter != null) {
                graph.setProperty(targetKey, originalFilter);
            }
            graph.disposeNodeMap(helpers);

            // remember positions
            for (ListCursor cursor = alignment.columns.cursor(); cursor.hasCurrent(); cursor.advance()) {
                PartitionCell col = (PartitionCell) cursor.current();
                col.savedPosition = col.position;
                col.savedSize = col.size;
            }
            for (ListCursor cursor = alignment.rows.cursor(); cursor.hasCurrent(); cursor.advance()) {
                PartitionRow row = (PartitionRow) cursor.current();
                row.savedPosition = row.position;
                row.savedSize = row.size;
            }
        } else {
            // nothing todo
            getFilter().apply(graph);
        }
    }

    /**
     * Returns an empty list unless AdjacencyIndex supports the graph and an alignment map exists;
     * nodes without a MarkedInfo value are skipped.
     */
    private static NodeList collectMarkedNodes(LayoutGraph graph) {
        NodeList toRemove = new NodeList();
        MarkedInfo marked;
        PropertyReader map = graph.getProperty(AlignmentInfo.ALIGNMENT_KEY);
        if (AdjacencyIndex.isSupported(graph)
            && map != null) {
            for (NodeIterator it = graph.nodes.nodeIterator(); it.hasCurrent(); it.advance()) {
                // handle nodes still marked for ignore
                if ((marked = (MarkedInfo) map.getValue(it.current())) != null
                    && marked.marked) {
                    toRemove.add(it.current());
                }
            }
        }
        return toRemove;
    }

    /**
     * Walks the chain through getFilter and returns the first OrthogonalEdgeRouter; a null link
     * ends the walk with null.
     */
    private OrthogonalEdgeRouter findParticipant() {
        Filter tmp = getFilter();
        while (tmp instanceof Filter) {
            if (tmp instanceof OrthogonalEdgeRouter) {
                return (OrthogonalEdgeRouter) tmp;
            }
            tmp = tmp.getFilter();
        }
        // not found
        return null;
    }
}
