/*
 * Records, for a layout graph, which element each id names and which data handle belongs to each
 * node, edge, label and arc, and answers those lookups as an ElementResolver. The constructor
 * indexes the input graph once: nodes by id with a GraphElementRecord, node labels with
 * fixed-value suppliers, edges by id with a kind-0 PathEntry, and arcs with EdgeEntry values.
 * Elements created later are linked to an id through parentLinks and registered as the page
 * element for an id through the owner maps. The context graph must be assigned before registerNode
 * or registerEdge creates anything, because the constructor leaves it null.
 */
package fentaro;

import java.util.HashMap;

public final class GraphMapping implements ElementResolver {

    /**
     * Maps each edge to its Endpoint. It is null until the edge pass of the constructor, and the
     * put and get methods check for that.
     */
    private PropertyStore weights;
    /**
     * Maps each node to its GraphElementHandle. It is created before the node pass so that the
     * node records can be stored.
     */
    private NodeMap costs;
    private HashMap sourceData;
    private HashMap edgeData;
    /**
     * Holds the input-graph nodes by id. If two nodes share an id, the one visited last replaces
     * the earlier one.
     */
    private HashMap nodeByKey;
    /**
     * Maps an id to the node made for it on a page, as set by mapNodeOwner; the same id overwrites
     * an earlier node.
     */
    private HashMap nodeOwners;
    private HashMap edgeOwners;
    /**
     * Holds the input-graph edges by id. With duplicate ids, the last edge visited wins.
     */
    private HashMap edgeByKey;
    /**
     * The graph in which registerNode and registerEdge create elements. The constructor does not
     * assign it.
     */
    LayoutGraph context;
    /**
     * Maps a created node or edge, and any id stored as a key, to the id it derives from. parentOf
     * reads this map one step at a time.
     */
    private HashMap parentLinks;
    private MultiPageLayouter owner;


    GraphMapping(LayoutGraph g, MultiPageLayouter owner) {
        this.owner = owner;
        this.parentLinks = new HashMap();
        this.costs = Containers.newObjectMap();
        this.sourceData = new HashMap();
        this.nodeByKey = new HashMap();
        this.nodeOwners = new HashMap();
        this.edgeOwners = new HashMap();
        // The adjacency index answers only the group-node test, so it is released as soon as the
        // node pass ends.
        AdjacencyIndex adjacency = new AdjacencyIndex(g);
        // The node id and label id properties are read without a null check. The cluster id
        // property may be absent, in which case every cluster id is null.
        PropertyReader nodeIds = g.getProperty(MultiPageLayouter.nodeIdKey);
        PropertyReader nodeLabelIds = g.getProperty(MultiPageLayouter.nodeLabelIdKey);
        PropertyReader nodeClusterIds = g.getProperty(MultiPageLayouter.nodeClusterIdKey);
        NodeIterator nodeCursor = g.nodes.cursor();
        while (nodeCursor.hasCurrent()) {
            Node2 n = nodeCursor.current();
            Object key = nodeIds.getValue(n);
            this.nodeByKey.put(key, n);
            Object cid = nodeClusterIds == null ? null : nodeClusterIds.getValue(n);
            this.putNodeData(n, new GraphElementRecord(n, key, adjacency.isGroupNode(n), cid, this));
            Label2[] labels = g.labelsOf(n);
            for (int i = 0; i < labels.length; i++) {
                this.putSourceData(labels[i], new FixedValueSupplier(labels[i], nodeLabelIds.getValue(labels[i])));
            }
            nodeCursor.advance();
        }
        adjacency.release();
        // The edge maps are created only here, after the node pass. While they are null,
        // putPathData and putEdgeData drop data without error.
        this.weights = Containers.newFlagMap();
        this.edgeData = new HashMap();
        this.edgeByKey = new HashMap();
        PropertyReader edgeIds = g.getProperty(MultiPageLayouter.edgeIdKey);
        PropertyReader edgeLabelIds = g.getProperty(MultiPageLayouter.edgeLabelIdKey);
        EdgeCursor edgeCursor = g.edges.cursor();
        while (edgeCursor.hasCurrent()) {
            Edge e = edgeCursor.current();
            Object key = edgeIds.getValue(e);
            this.edgeByKey.put(key, e);
            // Passing kind 0 with no edge key means the entry's getEdge returns e itself.
            this.putPathData(e, new PathEntry(e, edgeIds.getValue(e), (byte) 0, this));
            Arc[] arcs = g.arcsOf(e);
            for (int i = 0; i < arcs.length; i++) {
                // Each arc of the edge gets its own entry holding the arc's label id.
                this.putEdgeData(arcs[i], new EdgeEntry(arcs[i], edgeLabelIds.getValue(arcs[i])));
            }
            edgeCursor.advance();
        }
    }

    /**
     * Creates an edge from from to to in the context graph; a null key leaves it unlinked. For a
     * key, the loop links e to each key in turn and returns at the first key naming an input edge.
     * Otherwise it follows parentOf to the end of the chain and copies keyed properties from the
     * page edge registered for the last key. Example: key B, parentOf(B) = A, no input edge for A
     * or B: the loop stores e→B, then e→A, then copies from edgeOf(A).
     */
    public final Edge registerEdge(Node2 from, Node2 to, Object key) {
        Edge e = this.context.createEdge(from, to);
        if (key != null) {
            Object k1 = key;
            Edge e1 = e;
            GraphMapping map = this;
            // Walk the parent chain of keys; properties are copied only if no key in it names an original edge
            do {
                map.parentLinks.put(e1, k1);
                if (map.findEdge(k1) != null) {
                    return e;
                }
                if (map.parentOf(k1) == null) {
                    break;
                }
                // Each pass overwrites e's link, so e stays linked to the last key visited.
                k1 = map.parentOf(k1);
            } while (true);
            MultiPageLayouter.copyKeyedProperties(map.edgeOf(k1), e1);
            return e;
        }
        return e;
    }

    /**
     * Node version of registerEdge, with the same chain walk. The node ends up linked to the last
     * key reached. If no key names an input node, properties come from nodeOf of that key, which
     * is null when no page node was registered for it.
     */
    public final Node2 registerNode(Object key) {
        Node2 n = this.context.createNode();
        if (key != null) {
            Object k1 = key;
            Node2 n1 = n;
            GraphMapping map = this;
            // Walk the parent chain of keys; properties are copied only if no key in it names an original node
            do {
                map.parentLinks.put(n1, k1);
                if (map.findNode(k1) != null) {
                    return n;
                }
                if (map.parentOf(k1) == null) {
                    break;
                }
                k1 = map.parentOf(k1);
            } while (true);
            MultiPageLayouter.copyKeyedProperties(map.nodeOf(k1), n1);
            return n;
        }
        return n;
    }

    /**
     * For a node of a CachedGraph, appends label by copying the label array into one a slot
     * longer. For any other graph it does nothing.
     */
    private static void appendNodeEdge(Label2 label, Node2 node) {
        if (node.graph instanceof CachedGraph) {
            Label2[] old = ((CachedGraph) node.graph).getNodeLabels(node);
            Label2[] updated = new Label2[old.length + 1];
            System.arraycopy(old, 0, updated, 0, old.length);
            updated[old.length] = label;
            ((CachedGraph) node.graph).setNodeLabels(node, updated);
        }
    }

    /**
     * Same one-slot append for the arc array of an edge held by a CachedGraph.
     */
    private static void appendArcToEdge(Arc arc, Edge edge) {
        if (edge.graph instanceof CachedGraph) {
            Arc[] old = ((CachedGraph) edge.graph).getEdgePorts(edge);
            Arc[] updated = new Arc[old.length + 1];
            System.arraycopy(old, 0, updated, 0, old.length);
            updated[old.length] = arc;
            ((CachedGraph) edge.graph).setEdgePorts(edge, updated);
        }
    }

    /**
     * Rebuilds the node's label array without the elements equal to label, collecting the kept
     * ones in a linked list and then copying them into an array of the final size. The result is
     * true when at least one label is kept. It is false when none is kept or the graph is not a
     * CachedGraph.
     */
    private static boolean removeNodeEdge(Label2 label, Node2 node) {
        boolean removed = false;
        if (node.graph instanceof CachedGraph) {
            Label2[] old = ((CachedGraph) node.graph).getNodeLabels(node);
            LinkedNodeList updated = new LinkedNodeList();
            for (int i = 0; i < old.length; i++) {
                if (!old[i].equals(label)) {
                    updated.add(old[i]);
                    removed = true;
                }
            }
            Label2[] arr = new Label2[updated.size()];
            int i = 0;
            ListCursor cur = updated.cursor();
            while (cur.hasCurrent()) {
                arr[i] = (Label2) cur.current();
                cur.advance();
                i++;
            }
            ((CachedGraph) node.graph).setNodeLabels(node, arr);
        }
        return removed;
    }

    /**
     * Arc version of removeNodeEdge with the same result rule: true when at least one other arc is
     * kept.
     */
    private static boolean removeEdgeArc(Arc arc, Edge edge) {
        boolean removed = false;
        if (edge.graph instanceof CachedGraph) {
            Arc[] old = ((CachedGraph) edge.graph).getEdgePorts(edge);
            LinkedNodeList updated = new LinkedNodeList();
            for (int i = 0; i < old.length; i++) {
                if (!old[i].equals(arc)) {
                    updated.add(old[i]);
                    removed = true;
                }
            }
            Arc[] arr = new Arc[updated.size()];
            int i = 0;
            ListCursor cur = updated.cursor();
            while (cur.hasCurrent()) {
                arr[i] = (Arc) cur.current();
                cur.advance();
                i++;
            }
            ((CachedGraph) edge.graph).setEdgePorts(edge, arr);
        }
        return removed;
    }

    /**
     * Same chain walk as registerNode, for a node that already exists. It links n to each key in
     * turn, stops at an input node, and otherwise copies properties from the page node of the last
     * key.
     */
    private void linkNode(Node2 n, Object key) {
        do {
            this.parentLinks.put(n, key);
            if (this.findNode(key) != null) {
                return;
            }
            if (this.parentOf(key) == null) {
                break;
            }
            key = this.parentOf(key);
        } while (true);
        MultiPageLayouter.copyKeyedProperties(this.nodeOf(key), n);
    }

    /**
     * Edge version of linkNode, checking findEdge and copying from edgeOf.
     */
    private void linkEdge(Edge e, Object key) {
        do {
            this.parentLinks.put(e, key);
            if (this.findEdge(key) != null) {
                return;
            }
            if (this.parentOf(key) == null) {
                break;
            }
            key = this.parentOf(key);
        } while (true);
        MultiPageLayouter.copyKeyedProperties(this.edgeOf(key), e);
    }

    /**
     * Looks the argument up directly in parentLinks, so it accepts both elements and ids used as
     * keys there. A null result ends a chain walk.
     */
    final Object parentOf(Object key) {
        return this.parentLinks.get(key);
    }

    private LayoutGraph getContext() {
        return this.context;
    }

    private MultiPageLayouter getOwner() {
        return this.owner;
    }

    private void setContext(LayoutGraph g) {
        this.context = g;
    }

    final void mapNodeOwner(Node2 n, Object src) {
        this.nodeOwners.put(src, n);
    }

    final void mapEdgeOwner(Edge e, Object src) {
        this.edgeOwners.put(src, e);
    }

    public final Node2 nodeOf(Object key) {
        return (Node2) nodeOwners.get(key);
    }

    public final Edge edgeOf(Object key) {
        return (Edge) edgeOwners.get(key);
    }

    /**
     * Returns the source stored in n's handle in costs. A non-null n must have a handle, or the
     * call throws a NullPointerException.
     */
    final Object ownerOf(Node2 n) {
        if (n == null) return null;
        return anchorOf(n).getSource();
    }

    /**
     * Finds only input-graph nodes indexed by the constructor, never page copies. A null or
     * unknown id gives null.
     */
    public final Node2 findNode(Object key) {
        if (key == null) return null;
        return (Node2) nodeByKey.get(key);
    }

    public final Edge findEdge(Object key) {
        if (key == null) return null;
        return (Edge) edgeByKey.get(key);
    }

    /**
     * Null when the arc has no entry or the edge maps do not exist yet.
     */
    @Override
    public final ValueProvider valueOf(Arc a) {
        if (this.edgeData != null) return (ValueProvider) edgeData.get(a);
        return null;
    }

    @Override
    public final ValueSupplier routeOf(Label2 l) {
        if (this.sourceData != null) return (ValueSupplier) sourceData.get(l);
        return null;
    }

    /**
     * A later call for the same label replaces the earlier supplier.
     */
    final void putSourceData(Label2 l, ValueSupplier supplier) {
        if (this.sourceData != null) sourceData.put(l, supplier);
    }

    final void putEdgeData(Arc a, ValueProvider pv) {
        if (this.edgeData != null) edgeData.put(a, pv);
    }

    /**
     * Stores only once the edge phase has created weights; before that the endpoint is dropped.
     */
    final void putPathData(Edge e, Endpoint endpoint) {
        if (this.weights != null) weights.put(e, endpoint);
    }

    final void putNodeData(Node2 n, GraphElementHandle handle) {
        if (this.costs != null) costs.put(n, handle);
    }

    /**
     * Null for a node that has no handle stored.
     */
    @Override
    public final GraphElementHandle anchorOf(Node2 n) {
        if (this.costs != null) return (GraphElementHandle) costs.get(n);
        return null;
    }

    @Override
    public final Endpoint edgeDescriptor(Edge e) {
        if (this.weights != null) return (Endpoint) weights.get(e);
        return null;
    }

    // The names the multi-page layouter uses.

    final Object nodeIdOf(Node2 n) {
        // Reads the source from n's handle, not its parentLinks entry; nodeSource reads the
        // latter.
        return this.ownerOf(n);
    }

    final Node2 originalNode(Object key) {
        return this.findNode(key);
    }

    final Endpoint edgeInfoOf(Edge e) {
        return this.edgeDescriptor(e);
    }

    final void setNodeInfo(Node2 n, GraphElementHandle handle) {
        this.putNodeData(n, handle);
    }

    final void setEdgeInfo(Edge e, Endpoint endpoint) {
        this.putPathData(e, endpoint);
    }

    final ValueProvider edgeLabelInfoOf(Arc a) {
        return this.valueOf(a);
    }

    final void setEdgeLabelInfo(Arc a, ValueProvider pv) {
        this.putEdgeData(a, pv);
    }

    final void setNodeLabelInfo(Label2 l, ValueSupplier supplier) {
        this.putSourceData(l, supplier);
    }

    /** Makes n the node of the page for the given id. */
    final void registerNode(Node2 n, Object id) {
        this.mapNodeOwner(n, id);
    }

    /** Makes e the edge of the page for the given id. */
    final void registerEdge(Edge e, Object id) {
        this.mapEdgeOwner(e, id);
    }

    // The names the graph copier and the layered value maps use.

    final GraphElementHandle nodeHandle(Node2 n) {
        return this.anchorOf(n);
    }

    final void setNodeHandle(Node2 n, GraphElementHandle handle) {
        this.putNodeData(n, handle);
    }

    final Endpoint edgeEndpoint(Edge e) {
        return this.edgeDescriptor(e);
    }

    final void setEdgeEndpoint(Edge e, Endpoint endpoint) {
        this.putPathData(e, endpoint);
    }

    final ValueSupplier labelValue(Label2 l) {
        return this.routeOf(l);
    }

    final void setLabelValue(Label2 l, ValueSupplier supplier) {
        this.putSourceData(l, supplier);
    }

    final ValueProvider arcValue(Arc a) {
        return this.valueOf(a);
    }

    final void setArcValue(Arc a, ValueProvider pv) {
        this.putEdgeData(a, pv);
    }

    /**
     * Links a copied node to the id of the element it was copied from, so data lookups for the copy
     * resolve to that element, and makes the copy the node of the page for that id.
     */
    final void setNodeSource(Node2 n, Object source) {
        // Writes both maps, so the copy is found both by nodeSource(n) and by nodeOf(source).
        this.parentLinks.put(n, source);
        this.mapNodeOwner(n, source);
    }

    /**
     * Edge version of setNodeSource: it links e to source and makes e the page edge for that id.
     */
    final void setEdgeSource(Edge e, Object source) {
        this.parentLinks.put(e, source);
        this.mapEdgeOwner(e, source);
    }

    /** The id of the element n was copied from, as linked by setNodeSource or registerNode. */
    final Object nodeSource(Node2 n) {
        return this.parentOf(n);
    }

    /** The id that the given id was derived from, null for an id of the input graph. */
    final Object originalOf(Object key) {
        return key == null ? null : this.parentOf(key);
    }

    /** The node of the input graph with the given id. */
    final ArrayHolder primaryHolder(Object key) {
        return this.findNode(key);
    }

    /** The edge of the input graph with the given id. */
    final ArrayHolder fallbackHolder(Object key) {
        return this.findEdge(key);
    }
}
