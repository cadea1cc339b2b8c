package fentaro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * performs the layering phase in an "incremental" manner:
 * <ul>
 * <li>determine all dynamic nodes (by querying the NODE_PROPERTY_KEY_DYNAMIC
 * property key)
 * <li>place the dynamic nodes of the "root"-component (the component of the
 * first layer) into the existing layers
 * <li>run the separate components layerer (a LayeringPhase by default, but it
 * can be changed) for every other component
 * <li>merge these layered components with the layered "root"-component
 * </ul>
 */
public final class IncrementalLayerer implements LayeringStrategy {

    /** layerer used for the components outside the "root"-component */
    private LayeringStrategy layerer = new LayeringPhase(new CycleBreakingLayerer());

    /** merges the layered components into the layer list */
    private LayerMoveListener listener = new DefaultLayerMoveListener();

    /** configures this layerer */
    private void configure(final Map map) {
        // Keys whose value is missing or of another type are ignored, so the current layerer and
        // listener stay in place.
        final Object separateComponentsLayerer = map.get("IncrementalLayerer.separateComponentsLayerer");
        if (separateComponentsLayerer instanceof LayeringStrategy) {
            setLayerer((LayeringStrategy) separateComponentsLayerer);
        }
        final Object layeredComponentsMerger = map.get("IncrementalLayerer.layeredComponentsMerger");
        if (layeredComponentsMerger instanceof LayerMoveListener) {
            setListener((LayerMoveListener) layeredComponentsMerger);
        }
    }

    /**
     * performs the layering as described for this class
     */
    @Override
    public final void apply(final LayoutGraph g, final LayerList ll, final EdgeVertexMapper edgeVertexMapper) {

        // get the dynamic information from the graph
        final PropertyReader m = g.getPropertyReader(LayoutKeys.NODE_PROPERTY_KEY_DYNAMIC);
        // Without the dynamic property, nothing is done and the layer list stays unchanged.
        if (m == null) {
            return;
        }

        // determine dynamic nodes
        List dynamicNodes = new ArrayList(64);
        for (NodeIterator it = g.nodes(); it.hasNext();) {
            final Node2 v = it.current();
            if (m.getBoolean(v)) {
                dynamicNodes.add(v);
            }
            it.advance();
        }

        // tmpGraph holds one chain node per existing layer, one node per dynamic node of the
        // "root"-component, and one dummy node per edge between them. Its ranks become the new
        // layering.
        final Graph tmpGraph = new Graph();
        final NodeMap componentNumberAssoc = g.createNodeMap();
        // Each entry starts as its own component id. Components touching a layer are then
        // overwritten with rootComponent, so afterwards an entry differs from rootComponent only
        // for components layered separately.
        final int[] recordedComponents = new int[BiconnectedUtil.countComponents(g, componentNumberAssoc)];
        for (int i = 0; i < recordedComponents.length; i++) {
            recordedComponents[i] = i;
        }
        // Indexed by node index. A null entry means the node has no tmp node, either because it is
        // in no layer or because it is not a dynamic "root" node. Edges to such nodes are ignored.
        final Node2[] assoc = new Node2[g.nodes.count];
        final PropertyStore weightMap = tmpGraph.createPropertyStore();
        final PropertyStore lenghtMap = tmpGraph.createPropertyStore();
        final NodeMap layerAssoc = tmpGraph.createNodeMap();
        final NodeMap dummyMap = tmpGraph.createNodeMap();
        final Node2[] layers = new Node2[ll.size()];
        // Factor that makes edges to dummies far heavier than the chain edges. Example: 5 layers
        // and 3 dynamic nodes give 10.
        int enlargeEdgeWeights = ll.size() + dynamicNodes.size() + 2;
        int maxEdgeWeight = enlargeEdgeWeights;

        // create a chain with one node per layer; each edge is weighted with
        // the total node weight of the layer it leads to. All components
        // touching a layer become part of the "root"-component.
        final int rootComponent = ll.size() > 0 ? componentNumberAssoc
                .getInt(ll.getNode(0).getBorder().first()) : -1;
        // The edge into chain node i weighs the total node weight of layer i, the number of edges
        // entering its nodes. Example: in-degrees 2 and 3 give 5. maxEdgeWeight tracks the
        // largest such weight.
        for (int i = 0; i < layers.length; i++) {
            Node2 v = tmpGraph.createNode();
            layers[i] = v;
            int size = 0;
            for (ListNode2 uit = ll.getNode(i).getBorder().head; uit != null; uit = uit.next) {
                Node2 u = (Node2) uit.value;
                size += u.inDegree;
                assoc[u.index()] = v;
                recordedComponents[componentNumberAssoc.getInt(u)] = rootComponent;
            }
            if (i > 0) {
                Edge e = tmpGraph.createEdge(layers[i - 1], v);
                lenghtMap.set(e, 1);
                weightMap.set(e, size);
                maxEdgeWeight = Math.max(maxEdgeWeight, size);
            }
        }
        // Relabels every node of a root-touching component with rootComponent, so later checks
        // need only one id comparison.
        for (NodeIterator it = g.nodes(); it.hasNext();) {
            Node2 v = it.current();
            if (recordedComponents[componentNumberAssoc.getInt(v)] == rootComponent) {
                componentNumberAssoc.setInt(v, rootComponent);
            }
            it.advance();
        }

        // construct graph with dynamic nodes
        List tmpEdges = new ArrayList(dynamicNodes.size() + 32);
        // Only dynamic nodes of the "root"-component get a tmp node. Dynamic nodes of other
        // components are layered by the sub layerer.
        for (Iterator it = dynamicNodes.iterator(); it.hasNext();) {
            Node2 u = (Node2) it.next();
            if (componentNumberAssoc.getInt(u) != rootComponent) {
                continue;
            }
            Node2 v = tmpGraph.createNode();
            assoc[u.index()] = v;
            // Loops and ends without a tmp node are skipped. A repeated connection between the
            // same two tmp nodes raises that edge's weight by 1 instead of adding a parallel edge.
            for (Edge e = u.firstIn; e != null; e = e.nextIn) {
                if (e.isLoop()) {
                    continue;
                }
                Node2 assignedAdjNode = assoc[e.source.index()];
                if (assignedAdjNode == null) {
                    continue;
                }
                Edge assignedEdge = assignedAdjNode.edgeTo(v);
                if (assignedEdge == null) {
                    Edge b = tmpGraph.createEdge(assignedAdjNode, v);
                    tmpEdges.add(b);
                    weightMap.set(b, 1);
                } else {
                    weightMap.set(assignedEdge, weightMap
                            .getInt(assignedEdge) + 1);
                }
            }
            for (Edge e = u.firstOut; e != null; e = e.nextOut) {
                if (e.isLoop()) {
                    continue;
                }
                Node2 assignedAdjNode = assoc[e.target.index()];
                if (assignedAdjNode == null) {
                    continue;
                }
                Edge assignedEdge = v.edgeTo(assignedAdjNode);
                if (assignedEdge == null) {
                    Edge res = tmpGraph.createEdge(v, assignedAdjNode);
                    tmpEdges.add(res);
                    weightMap.set(res, 1);
                } else {
                    weightMap.set(assignedEdge, weightMap
                            .getInt(assignedEdge) + 1);
                }
            }
        }
        // Only edges created for dynamic nodes are split here. Chain edges keep their weight and
        // length.
        for (int i = 0; i < tmpEdges.size(); i++) {
            Edge e = (Edge) tmpEdges.get(i);
            // Must be read before line 162 overwrites the weight of e. Example: count 2 and
            // maxEdgeWeight 10 give 20 for f, and with enlargeEdgeWeights 10 give 200 for e.
            int weight = weightMap.getInt(e) * maxEdgeWeight;
            Node2 tmpNode = tmpGraph.createNode();
            // Dummies are marked so they are left out of the minimum rank.
            dummyMap.setBoolean(tmpNode, true);
            Edge f = tmpGraph.createEdge(tmpNode, e.target);
            lenghtMap.set(f, 1);
            weightMap.set(f, weight);
            weightMap.set(e, enlargeEdgeWeights * weight);
            tmpGraph.relinkEdge(e, tmpNode, e.source);
        }

        // perform MinCostCircuitation on graph with layer
        MinCostSolver.minCost(tmpGraph, layerAssoc, weightMap, lenghtMap);

        // Ranks are shifted so that the lowest non-dummy tmp node lands on rank 0.
        int minRank = Integer.MAX_VALUE;
        for (NodeIterator it = tmpGraph.nodes(); it.hasNext();) {
            if (!dummyMap.getBoolean(it.current())) {
                minRank = Math.min(minRank, layerAssoc.getInt(it.current()));
            }
            it.advance();
        }

        // now construct LayerList for root component
        int originalRank = 0;
        // When the solver moves an old layer to a higher rank than its index, empty layers are
        // inserted in front of it. Example: old layers at ranks 0 and 2 get one new layer at index
        // 1.
        for (int newRank = 0; newRank < layers.length; ++newRank, ++originalRank) {
            final int rank = layerAssoc.getInt(layers[newRank]) - minRank;
            while (rank > originalRank) {
                ll.insertNode((byte) 0, originalRank);
                ++originalRank;
            }
        }
        // finally add all dynamic nodes to correct rank
        for (Iterator it = dynamicNodes.iterator(); it.hasNext();) {
            final Node2 v = (Node2) it.next();
            if (componentNumberAssoc.getInt(v) != rootComponent) {
                continue;
            }
            final Node2 x = assoc[v.index()];
            if (x != null) {
                final int rank = layerAssoc
                        .getInt(x) - minRank;
                // Layers are appended until the dynamic node's rank exists.
                while (rank >= ll.size()) {
                    ll.insertNode((byte) 0, ll.size());
                }
                final Node3 ln = ll.getNode(rank);
                ln.setVertex(v);
            } else {
                if (ll.size() == 0) {
                    ll.insertNode((byte) 0, 0);
                }
                final Node3 ln = ll.getNode(0);
                ln.setVertex(v);
            }
        }

        // now handle non-"root"-components: layer each of them separately
        // and merge the result into the layer list
        PartitionedGraphRemover pgr = new PartitionedGraphRemover(
                g, componentNumberAssoc);
        // Each non-root component id appears once. Each is layered on a copy of the current list
        // and merged into ll before the next one, so later components see earlier merges.
        for (int i = 0; i < recordedComponents.length; ++i) {
            final int id = recordedComponents[i];
            if (id == rootComponent) {
                continue;
            }
            pgr.repartition(new Integer(id));

            LayerList tmpLayerList = ll.copy();
            layerer.apply(g, tmpLayerList, edgeVertexMapper);

            // add to layerList
            listener.onLayerMoved(tmpLayerList, ll);
        }
        // componentNumberAssoc is removed only after pgr, which was built on it, has flushed.
        pgr.flushBuffers();
        g.removeNodeMap(componentNumberAssoc);
    }

    /**
     * returns the sub layerer
     * 
     * @return layerer
     */
    private LayeringStrategy getLayerer() {
        return layerer;
    }

    /**
     * sets the sub layerer. Must not be null
     * 
     * @param layerer
     *            layerer
     */
    private void setLayerer(final LayeringStrategy layerer) {
        // Rejects null so that apply never calls a missing layerer.
        if (layerer == null) {
            throw new NullPointerException();
        }
        this.layerer = layerer;
    }

    /**
     * returns the listener merging the layered components
     * 
     * @return listener
     */
    private LayerMoveListener getListener() {
        return listener;
    }

    /**
     * sets the layerMoveListener. Must not be null
     * 
     * @param layerMoveListener
     *            listener
     */
    private void setListener(final LayerMoveListener layerMoveListener) {
        // Rejects null so that apply never calls a missing listener.
        if (layerMoveListener == null) {
            throw new NullPointerException();
        }
        listener = layerMoveListener;
    }
}
