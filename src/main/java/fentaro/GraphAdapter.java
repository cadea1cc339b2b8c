/*
 * Builds a layout graph that mirrors a source graph, whose geometry and labels are supplied by a
 * LabelLayoutContext. Construction creates nodes first and edges second, because createEdge finds
 * its endpoints through elementMap. Each element's bounds, bend list, labels and ports are copied
 * into objects the adapter owns, and the mapping is recorded both ways. Every property key of the
 * source is re-registered with an accessor that turns adapter elements back into source elements.
 * syncEdges and the private node passes bring the mirror up to date after the source changes, and
 * applyLayout writes the computed geometry and label user data back to the provider.
 */
package fentaro;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Layout graph that mirrors a source graph, keeping copies of its node and edge layouts
 * and labels, and mapping every copied element back to its source object.
 */
public final class GraphAdapter extends LayoutGraph {
    private NodeMap nodeLayouts;
    private PropertyStore edgeLayouts;
    private NodeMap nodeLabels;
    private PropertyStore edgePorts;
    /**
     * Reverse indexes from the adapter's label copies to their nodes and from its port copies to
     * their edges, which back getLabelNode and getPortEdge.
     */
    private Map labelToNode;
    private Map portToEdge;
    /**
     * nodeData and edgeData map each adapter element to its source object; labelData and portData
     * map each label or port copy to the source label or port. MappedValueAccessor.resolve reads
     * all four.
     */
    NodeMap nodeData;
    PropertyStore edgeData;
    Map labelData;
    Map portData;
    /**
     * Maps each source node or edge to its adapter counterpart; both kinds share this one map, and
     * getNodeFor and getEdgeFor cast from it.
     */
    Map elementMap;
    public GraphChangeSource graph;
    public LabelLayoutContext layoutProvider;

    public GraphAdapter(LayoutGraph layoutGraph) {
        // One LayoutGraph serves here both as the source structure and as the layout provider.
        this(layoutGraph, layoutGraph);
    }

    public GraphAdapter(GraphChangeSource graphChangeSource, LabelLayoutContext labelLayoutContext) {
        super();
        this.labelToNode = new HashMap();
        this.portToEdge = new HashMap();
        this.graph = graphChangeSource;
        this.layoutProvider = labelLayoutContext;
        this.nodeLayouts = newNodeMap();
        this.nodeLabels = newNodeMap();
        this.edgeLayouts = newPropertyStore();
        this.edgePorts = newPropertyStore();
        this.nodeData = newNodeMap();
        this.edgeData = newPropertyStore();
        this.portData = new HashMap();
        this.labelData = new HashMap();
        this.elementMap = new HashMap();
        // The order matters: nodes must exist before createEdges runs, because edges look up their
        // endpoints in elementMap.
        this.createNodes(graphChangeSource);
        this.createEdges(graphChangeSource);
        this.registerAccessors(graphChangeSource);
        // The two original-element keys get dedicated accessors that return the source element,
        // read through the source's own reader if it has one, instead of forwarding a property
        // value.
        PropertyReader propertyReader = graphChangeSource.getReader(GraphKeys.NODE_ORIGINAL);
        this.setAccessor(GraphKeys.NODE_ORIGINAL, new NodeValueAccessor(this, propertyReader));
        propertyReader = graphChangeSource.getReader(GraphKeys.EDGE_ORIGINAL);
        this.setAccessor(GraphKeys.EDGE_ORIGINAL, new EdgeValueAccessor(this, propertyReader));
    }

    private void registerAccessors(GraphChangeSource graphChangeSource) {
        Object[] keys;
        PropertyReader propertyReader;
        for (int i = 0, length = (keys = graphChangeSource.getKeys()).length; i < length; ++i) {
            // A reader that is also a PropertyWriter gets a MappedValueSetter, so writes on
            // adapter elements reach the source; any other reader is wrapped read-only.
            if ((propertyReader = graphChangeSource.getReader(keys[i])) instanceof PropertyWriter) {
                this.setAccessor(keys[i], new MappedValueSetter(this, propertyReader));
            } else {
                this.setAccessor(keys[i], new MappedValueAccessor(this, propertyReader));
            }
        }
    }

    private void createEdges(GraphChangeSource graphChangeSource) {
        Iterator edges = graphChangeSource.edges();
        while (edges.hasNext()) {
            this.createEdge(edges.next());
        }
    }

    public final Edge createEdge(Object o) {
        // Both endpoints are looked up by source node in elementMap, and a source node that has no
        // adapter node gives null here.
        Edge edge = this.newEdge((Node2) this.elementMap.get(this.graph.sourceOf(o)), (Node2) this.elementMap.get(this.graph.targetOf(o)));
        this.edgeData.set(edge, o);
        this.elementMap.put(o, edge);
        // The provider's bend list is copied into a new EdgeLayoutImpl, so a layout run on the
        // adapter leaves the provider's object unchanged until applyLayout.
        this.edgeLayouts.set(edge, new EdgeLayoutImpl((this.layoutProvider.getPlacement(o))));
        Arc[] paths = this.layoutProvider.getPaths(o);
        Arc[] array = new Arc[paths.length];
        // Each source port is copied into a new LabelContext carrying its box, user data, owner
        // and node. The copy is indexed in portToEdge for getPortEdge and in portData so that
        // accessors can resolve it back to the source port.
        for (int length2 = array.length, j = 0; j < length2; ++j) {
            LabelContext labelContext;
            (labelContext = new LabelContext()).setLabelBox(paths[j].getLabelBox());
            labelContext.userData = paths[j].getUserData();
            labelContext.owner = paths[j].getOwner();
            labelContext.node = paths[j].getNode();
            array[j] = labelContext;
            this.portToEdge.put(array[j], edge);
            this.portData.put(array[j], paths[j]);
        }
        this.edgePorts.set(edge, array);
        return edge;
    }

    @Override
    protected final GraphFactory createFactory() {
        return new AdapterFactory(this);
    }

    private void createNodes(GraphChangeSource graphChangeSource) {
        Iterator nodes = graphChangeSource.nodes();
        while (nodes.hasNext()) {
            this.createNode(nodes.next());
        }
    }

    public final Node2 createNode(Object o) {
        Node2 node2 = this.newNode();
        this.elementMap.put(o, node2);
        this.nodeData.set(node2, o);
        // The node bounds are a RectangleLayout copy of the provider's insets, with the same
        // decoupling as the edge bend lists.
        this.nodeLayouts.set(node2, new RectangleLayout((this.layoutProvider.getInsets(o))));
        final Label2[] array3 = this.layoutProvider.getLabels(o);
        final Label2[] array = new Label2[array3.length];
        // Each source label becomes a PortImpl with the same box, user data and owner, registered
        // in labelToNode and labelData; the array keeps the provider's length and order, which
        // applyLayout relies on.
        for (int n = 0, length1 = array.length; n < length1; ++n) {
            PortImpl portImpl;
            (portImpl = new PortImpl()).setLabelBox(array3[n].getLabelBox());
            portImpl.userData = array3[n].getUserData();
            portImpl.owner = array3[n].getOwner();
            array[n] = portImpl;
            this.labelToNode.put(array[n], node2);
            this.labelData.put(array[n], array3[n]);
        }
        this.nodeLabels.set(node2, array);
        return node2;
    }

    // Removes nodes whose source object is no longer known, creates nodes for unmapped objects, then does the same for edges.
    private void syncNodes() {
        final GraphAdapter graphAdapter = this;
        final HashSet<Object> set = new HashSet<Object>(graphAdapter.nodeList.elements);
        final Iterator nodes = graphAdapter.graph.nodes();
        while (nodes.hasNext()) {
            set.add(nodes.next());
        }
        final NodeIterator nodes2 = graphAdapter.nodeList.cursor();
        while (nodes2.hasCurrent()) {
            final Node2 current = nodes2.current();
            if (!set.contains(graphAdapter.getNodeData(current))) {
                graphAdapter.removeNode(current);
            }
            nodes2.advance();
        }
        for (final Object next : set) {
            final Node2 nodeFor = graphAdapter.getNodeFor(next);
            // A null graph marks a mapped node that was removed, so a new node is created and its
            // elementMap entry is overwritten.
            if (nodeFor == null || nodeFor.graph == null) {
                graphAdapter.createNode(next);
            }
        }
        // Edges are reconciled only after nodes, so that recreated edges find their current
        // endpoint nodes.
        this.syncEdges();
    }

    /**
     * Removes adapter edges whose source edge is no longer in the source graph, then creates edges
     * for source edges that have no live adapter edge. For example, with source edges {a, b} and
     * adapter edges for a and c, c is removed, a is kept and b is created. Call it after the nodes
     * are up to date, since createEdge resolves its endpoints through elementMap.
     */
    public final void syncEdges() {
        final HashSet<Object> set = new HashSet<Object>();
        final Iterator edges = this.graph.edges();
        while (edges.hasNext()) {
            set.add(edges.next());
        }
        final EdgeCursor edges2 = this.edgeList.cursor();
        while (edges2.hasCurrent()) {
            final Edge current = edges2.current();
            if (!set.contains(this.getEdgeData(current))) {
                super.removeEdge(current);
            }
            edges2.advance();
        }
        for (final Object next : set) {
            final Edge edgeFor = this.getEdgeFor(next);
            if (edgeFor != null && edgeFor.graph != null) {
                continue;
            }
            this.createEdge(next);
        }
    }

    /**
     * Runs the same node pass as syncNodes but leaves the edges alone.
     */
    private void rebuildNodes() {
        final HashSet<Object> set = new HashSet<Object>(this.nodeList.elements);
        final Iterator nodes = this.graph.nodes();
        while (nodes.hasNext()) {
            set.add(nodes.next());
        }
        final NodeIterator nodes2 = this.nodeList.cursor();
        while (nodes2.hasCurrent()) {
            final Node2 current = nodes2.current();
            if (!set.contains(this.getNodeData(current))) {
                this.removeNode(current);
            }
            nodes2.advance();
        }
        for (final Object next : set) {
            final Node2 nodeFor = this.getNodeFor(next);
            if (nodeFor == null || nodeFor.graph == null) {
                this.createNode(next);
            }
        }
    }

    @Override
    public final Bounds4 getNodeLayout(final Node2 node2) {
        Bounds4 bounds4;
        // Missing bounds become a stored zero rectangle, as in the other lazy getters here.
        if ((bounds4 = (Bounds4) this.nodeLayouts.get(node2)) == null) {
            bounds4 = new RectangleLayout();
            this.nodeLayouts.set(node2, bounds4);
        }
        return bounds4;
    }

    @Override
    public final BendList getEdgeLayout(final Edge edge) {
        BendList bendList;
        if ((bendList = (BendList) this.edgeLayouts.get(edge)) == null) {
            bendList = new EdgeLayoutImpl();
            this.edgeLayouts.set(edge, bendList);
        }
        return bendList;
    }

    @Override
    public final Label2[] getNodeLabels(final Node2 node2) {
        Label2[] value;
        if ((value = (Label2[]) this.nodeLabels.get(node2)) == null) {
            value = new Label2[0];
            this.nodeLabels.set(node2, value);
        }
        return value;
    }

    @Override
    public final Arc[] getEdgePorts(final Edge edge) {
        Arc[] value;
        if ((value = (Arc[]) this.edgePorts.get(edge)) == null) {
            value = new Arc[0];
            this.edgePorts.set(edge, value);
        }
        return value;
    }

    @Override
    public final Node2 getLabelNode(final Label2 label2) {
        return (Node2) this.labelToNode.get(label2);
    }

    @Override
    public final Edge getPortEdge(final Arc arc) {
        return (Edge) this.portToEdge.get(arc);
    }

    private LabelLayoutContext createLayoutData() {
        // Exposes this adapter's own layout objects, looked up by source element.
        return new LayoutDataProvider(this);
    }

    // Writes the node and edge layouts and the label user data back to the source layout provider.
    private void applyLayout() {
        final NodeIterator nodes = this.nodeList.cursor();
        while (nodes.hasCurrent()) {
            final Node2 current = nodes.current();
            final Object nodeData = this.nodeData.get(current);
            final Bounds4 nodeLayout;
            if ((nodeLayout = this.getNodeLayout(current)) != null) {
                final Bounds4 insets;
                (insets = this.layoutProvider.getInsets(nodeData)).setSize(nodeLayout.getWidth(), nodeLayout.getHeight());
                insets.setLocation(nodeLayout.getX(), nodeLayout.getY());
            }
            final Label2[] nodeLabels;
            if ((nodeLabels = this.getNodeLabels(current)) != null) {
                final Label2[] labels = this.layoutProvider.getLabels(nodeData);
                // Labels are paired by index; the adapter array was built from this provider's
                // array with the same length in createNode.
                for (int i = 0; i < labels.length; ++i) {
                    labels[i].setUserData(nodeLabels[i].getUserData());
                }
            }
            nodes.advance();
        }
        final EdgeCursor edges = this.edgeList.cursor();
        while (edges.hasCurrent()) {
            final Edge current2 = edges.current();
            final Object edgeData = this.edgeData.get(current2);
            final BendList edgeLayout;
            if ((edgeLayout = this.getEdgeLayout(current2)) != null) {
                final BendList placement;
                (placement = this.layoutProvider.getPlacement(edgeData)).setSource(edgeLayout.getSource());
                placement.setTarget(edgeLayout.getTarget());
                // When the bend counts differ, the provider's list is cleared and refilled; when
                // they match, each point is overwritten with setPoint, which needs an index below
                // size. For example, 3 provider bends against 2 computed ones are cleared and 2
                // are added, while 2 against 2 are set in place at 0 and 1.
                if (placement.size() != edgeLayout.size()) {
                    placement.clear();
                    for (int n = 0; n < edgeLayout.size(); ++n) {
                        final Point point = edgeLayout.getPoint(n);
                        placement.addPoint(point.x, point.y);
                    }
                } else {
                    for (int j = 0; j < edgeLayout.size(); ++j) {
                        final Point point2 = edgeLayout.getPoint(j);
                        placement.setPoint(j, point2.x, point2.y);
                    }
                }
            }
            final Arc[] edgePorts;
            if ((edgePorts = this.getEdgePorts(current2)) != null) {
                final Arc[] paths = this.layoutProvider.getPaths(edgeData);
                // Port user data is paired by index in the same way as the node labels.
                for (int k = 0; k < paths.length; ++k) {
                    paths[k].setUserData(edgePorts[k].getUserData());
                }
            }
            edges.advance();
        }
    }

    public final Object getNodeData(final Node2 node2) {
        return this.nodeData.get(node2);
    }

    public final Object getEdgeData(final Edge edge) {
        return this.edgeData.get(edge);
    }

    public final Node2 getNodeFor(final Object o) {
        // The caller's choice of getter must match the kind of element; an edge entry read through
        // getNodeFor fails the cast.
        return (Node2) this.elementMap.get(o);
    }

    public final Edge getEdgeFor(final Object o) {
        return (Edge) this.elementMap.get(o);
    }

    private GraphChangeSource getGraph() {
        return this.graph;
    }

    private LabelLayoutContext getLayoutData() {
        return this.layoutProvider;
    }

}
