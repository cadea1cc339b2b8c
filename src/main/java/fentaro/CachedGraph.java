/*
 * Keeps per-element layout data for a layout graph in its own maps. Node bounds and label arrays
 * are keyed by node, and bend lists and port arrays are keyed by edge. Reverse maps record the
 * node of each label and the edge of each port. Each of the four getters creates an empty default
 * on first access, stores it and returns it, so later calls return that same object. The label and
 * port setters keep the reverse maps in step with the forward maps, and copies made through the
 * factory use CachedGraphFactory.
 */
package fentaro;

import java.util.HashMap;
import java.util.Map;

public class CachedGraph extends LayoutGraph {
    private NodeMap nodeLayouts;
    public PropertyStore edgeLayouts;
    protected NodeMap nodeLabels;
    protected PropertyStore edgePorts;
    /**
     * These reverse indexes are filled only by setNodeLabels and setEdgePorts, so labels or ports
     * stored any other way are not found by getLabelNode or getPortEdge.
     */
    protected Map labelNodes;
    protected Map portEdges;

    public CachedGraph() {
        super();
        this.labelNodes = new HashMap();
        this.portEdges = new HashMap();
        this.nodeLayouts = newNodeMap();
        this.nodeLabels = newNodeMap();
        this.edgeLayouts = newPropertyStore();
        this.edgePorts = newPropertyStore();
    }

    /**
     * Starts the superclass copy with a cursor over every node of the given graph, and the layout
     * caches of the new graph start empty.
     */
    private CachedGraph(final LayoutGraph layoutGraph) {
        this(layoutGraph, layoutGraph.nodeList.cursor());
    }

    private CachedGraph(final LayoutGraph layoutGraph, final ListCursor listCursor) {
        super(layoutGraph, listCursor);
        this.labelNodes = new HashMap();
        this.portEdges = new HashMap();
        this.nodeLayouts = newNodeMap();
        this.edgeLayouts = newPropertyStore();
        this.nodeLabels = newNodeMap();
        this.edgePorts = newPropertyStore();
    }

    @Override
    protected final GraphFactory createFactory() {
        return new CachedGraphFactory();
    }

    private CachedGraph(final CachedGraph cachedGraph, final ListCursor listCursor) {
        this((LayoutGraph) cachedGraph, listCursor);
    }

    @Override
    public final Bounds4 getNodeLayout(final Node2 node2) {
        Bounds4 bounds4;
        // A missing entry is replaced by a zero-sized RectangleLayout that is stored, so changes a
        // caller makes to the returned object persist for later reads.
        if ((bounds4 = (Bounds4) this.nodeLayouts.get(node2)) == null) {
            bounds4 = new RectangleLayout();
            this.nodeLayouts.set(node2, bounds4);
        }
        return bounds4;
    }

    public final void setNodeLayout(final Node2 node2, final Bounds4 bounds4) {
        this.nodeLayouts.set(node2, bounds4);
    }

    private void setEdgeLayout(final Edge edge, final BendList list) {
        this.edgeLayouts.set(edge, list);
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
        // On first read the node gets its own stored empty array, so it never yields null.
        if ((value = (Label2[]) this.nodeLabels.get(node2)) == null) {
            value = new Label2[0];
            this.nodeLabels.set(node2, value);
        }
        return value;
    }

    private void setNodeLabel(final Node2 node2, final Label2 label2) {
        final Label2[] nodeLabels;
        (nodeLabels = new Label2[1])[0] = label2;
        this.setNodeLabels(node2, nodeLabels);
    }

    public final void setNodeLabels(final Node2 node2, final Label2[] value) {
        final Object value2;
        // Every label of the old array is first unregistered from labelNodes, so dropped labels
        // stop mapping to this node; a stored value that is not a Label2 array is skipped by
        // catching the ClassCastException.
        if ((value2 = this.nodeLabels.get(node2)) != null) {
            try {
                final Label2[] oldLabels = (Label2[]) value2;
                for (final Label2 label2 : oldLabels) {
                    this.labelNodes.remove(label2);
                }
            }
            catch (ClassCastException ex) {}
        }
        this.nodeLabels.set(node2, value);
        Label2[] array = value;
        // Each new label then maps to node2, taking it over from any node that held it before. For
        // example, if node A held [L1, L2] and is set to [L2, L3], L1 and L2 are removed, then L2
        // and L3 are mapped to A.
        for (int length = value.length, i = 0; i < length; ++i) {
            final Label2 label3 = array[i];
            this.labelNodes.put(label3, node2);
        }
    }

    public final void setEdgePorts(final Edge edge, final Arc[] value) {
        final Object value2;
        // Same upkeep as for labels: old ports leave portEdges before the new array is stored and
        // each new port is mapped to this edge.
        if ((value2 = this.edgePorts.get(edge)) != null) {
            try {
                final Arc[] oldPorts = (Arc[]) value2;
                for (final Arc arc : oldPorts) {
                    this.portEdges.remove(arc);
                }
            }
            catch (ClassCastException ex) {}
        }
        this.edgePorts.set(edge, value);
        Arc[] array = value;
        for (int length = value.length, i = 0; i < length; ++i) {
            final Arc arc2 = array[i];
            this.portEdges.put(arc2, edge);
        }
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
        // Returns null for a label that setNodeLabels never registered.
        return (Node2) this.labelNodes.get(label2);
    }

    @Override
    public final Edge getPortEdge(final Arc arc) {
        return (Edge) this.portEdges.get(arc);
    }

    private static BendList newEdgeLayout() {
        return new EdgeLayoutImpl();
    }

    private static Bounds4 newNodeLayout() {
        return new RectangleLayout();
    }

}
