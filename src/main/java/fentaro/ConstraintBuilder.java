package fentaro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A ConstraintBuilder can be used to build sequence constraints.
 */

final class ConstraintBuilder {

    private static final byte SIDE_A = 1 << 0, SIDE_B = 1 << 1;

    /**
     * The {@link Graph} that is used to store the sequence constraints.
     */
    final Graph graph;

    /**
     * A map that maps sequence constraints nodes to
     * {@link SequenceNodeInfo SequenceNodeInfo} objects.
     */
    final NodeMap nodeInfo;

    /**
     * The {@link PropertyStore} that is attached to
     * {@link #graph}. This property store is used
     * to store the actual sequence constraints. It maps from every
     * edge e that represents a sequence constraint to a boolean
     * property p(e). If this property is <b>true</b>,
     * then e is a hard constraint, otherwise e is a soft
     * one.
     */
    final PropertyStore constraints;

    /**
     * A map that maps nodes of the input graph to their counterparts
     * in the constraints graph.
     */
    final Map nodeMap;

    /**
     * A reference to the original input graph.
     */
    final Graph inputGraph;

    /**
     * Provides the view information of nodes of the input graph.
     */
    final EdgeVertexMapper annotations;

    /**
     * If set, constraint edges between two nodes that are not marked as
     * sequential are removed.
     */
    final boolean preserveOrder;

    /**
     * If not set, constraint edges between nodes of different groups of the
     * sequence graph may be redirected.
     */
    final boolean strict;

    /**
     * The positions of the nodes of the constraints graph in a global
     * sequence that is consistent with the constraints.
     */
    int[] sequence;

    /**
     * The reachability matrix of the constraints graph.
     */
    boolean[][] reachable;

    /**
     * An auxiliary node of the constraints graph that does not have a
     * counterpart in the input graph.
     */
    Node2 rootNode;

    /**
     * Creates a new builder for sequence constraints.
     *
     * @param inputGraph  the input graph.
     * @param annotations provides the view information of the nodes of the
     *                    input graph.
     * @param preserveOrder whether constraint edges between non-sequential
     *                    nodes are removed.
     * @param strict      whether constraint edges between different groups
     *                    are kept as they are.
     */
    ConstraintBuilder(Graph inputGraph, EdgeVertexMapper annotations,
                      boolean preserveOrder, boolean strict) {
        this.inputGraph = inputGraph;
        this.annotations = annotations;
        this.preserveOrder = preserveOrder;
        this.strict = strict;
        // The constraints graph is separate from the input graph; nodeInfo and constraints are
        // created on it, so they only hold entries for constraint nodes and edges.
        graph = new Graph();
        nodeInfo = graph.createNodeMap();
        constraints = graph.createEdgeMap();
        nodeMap = new HashMap();
        // rootNode stays null until computeConstraints creates it, and absorbGraph attaches edges
        // to it, so absorbGraph must run after computeConstraints.
        rootNode = null;
    }

    /**
     * Checks whether the view of a given node of the input graph has type 1.
     */
    final boolean isSingleton(Node2 node) {
        NodeView ni = annotations.getVertexInfo(node);
        // A node without view info is never a singleton.
        if (ni != null && 1 == ni.getType())
            return true;
        return false;
    }

    /**
     * Checks whether the input node of the given info object exists and
     * its view has type 1.
     */
    final boolean isSingletonEntry(SequenceNodeInfo aInfo) {
        // An entry without an input node is never a singleton entry.
        if (aInfo.node != null) {
            NodeView ni = annotations.getVertexInfo(aInfo.node);
            if (ni != null && 1 == ni.getType()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Checks whether a given edge of the constraints graph represents
     * a hard constraint.
     */
    final boolean isConstrained(Edge e) {
        return constraints.getBool(e);
    }

    /**
     * Computes the index in the sequence constraints of graph node <i>n</i>
     * which is a node of the input graphs.
     *
     * @param n node, whose position in the sequence has to be determined.
     */
    final int sequenceIndexOf(Node2 n) {
        // Requires n to have a counterpart and the sequence to be computed; the sequence is
        // indexed by the counterpart's index, not by the index of n.
        return sequence[getMapped(n).index()];
    }

    /**
     * Adds the nodes and constraint edges of <i>builder</i> to this builder.
     * A global sequence of sequence constraints is automatically computed
     * for the constraint graph.
     *
     * @param builder builder instance.
     */
    private ConstraintBuilder absorbGraph(ConstraintBuilder builder) {

        // add subgraph to sequence constraint graph.
        List istNodes = new ArrayList(), soolNodes = new ArrayList();

        Graph subGraph = builder.graph;
        SequenceNodeInfo info;
        Node2 node, node2;

        NodeIterator nodes;

        // make copies of individual nodes.
        for (nodes = subGraph.nodes.cursor(); nodes.ok(); nodes.next()) {
            // Entries without an input node are skipped, as are input nodes already mapped here,
            // so an input node gets at most one counterpart.
            info = builder.getInfo(nodes.node());
            if (info.node != null && getMapped(info.node) == null) {
                node = graph.createNode();
                nodeMap.put(info.node, node);
                nodeInfo.set(node, info);
                // collect nodes by state.
                if (info.state == 1)
                    istNodes.add(node);
                else if (info.state == 2)
                    soolNodes.add(node);
            }
        }

        // State 1 nodes get hard edges to every node here whose state is not 1, old nodes
        // included, so a topological order puts them before those nodes. An existing edge is left
        // as it is, so an existing soft edge stays soft.
        int size = istNodes.size();

        // add hard constraints from nodes with state 1.
        for (int i = 0; i < size; i++) {
            node = (Node2) istNodes.get(i);

            // add constraint edges to all other nodes.
            for (nodes = this.graph.nodes.cursor(); nodes.ok(); nodes.next()) {
                node2 = nodes.node();
                if (getInfo(node2).state != 1
                        && node.edgeTo(node2) == null) {
                    constraints.setBool(this.graph.createEdge(node, node2), true);
                }
            }
        }

        // The mirror case: state 2 nodes get hard edges from every node whose state is not 2. A
        // pair of state 1 and state 2 nodes is already linked by the first loop, and the edgeTo
        // check avoids a second edge.
        size = soolNodes.size();

        // add hard constraints to nodes with state 2.
        for (int i = 0; i < size; i++) {
            node = (Node2) soolNodes.get(i);

            // add constraint incoming edges from all other nodes.
            for (nodes = this.graph.nodes.cursor(); nodes.ok(); nodes.next()) {
                node2 = nodes.node();
                if (getInfo(node2).state != 2
                        && node2.edgeTo(node) == null) {
                    constraints.setBool(this.graph.createEdge(node2, node), true);
                }
            }
        }


        Edge e;

        // copy (and map) all edges.
        EdgeCursor edges;

        // Edges are remapped through their input nodes. An edge whose source has no input node is
        // attached from rootNode, and an edge whose target has none is dropped. When the mapped
        // pair is already linked, the flag goes on an edge from the source to rootNode instead, at
        // most once per source.
        for (edges = subGraph.edges.cursor(); edges.ok(); edges.next()) {
            e = edges.edge();
            SequenceNodeInfo infoSrc = builder.getInfo(e.source);
            SequenceNodeInfo infoTgt = builder.getInfo(e.target);
            if (infoSrc.node != null) {
                Node2 srcNode = getMapped(infoSrc.node);
                if (infoTgt.node != null) {
                    Node2 tgtNode = getMapped(infoTgt.node);
                    if (srcNode.edgeTo(tgtNode) == null) {
                        constraints.setBool(
                                this.graph.createEdge(srcNode, tgtNode),
                                builder.isConstrained(e));
                    } else if (srcNode.edgeTo(rootNode) == null) {
                        constraints.setBool(
                                this.graph.createEdge(srcNode, rootNode),
                                builder.isConstrained(e));
                    }
                }
            } else if (infoTgt.node != null) {
                Node2 tgtNode = getMapped(infoTgt.node);
                if (rootNode.edgeTo(tgtNode) == null) {
                    constraints.setBool(this.graph.createEdge(rootNode, tgtNode),
                            builder.isConstrained(e));
                }
            }
        }

        // compute a valid global sequence consistent with all constraints.
        if (sequence.length < this.graph.nodes.size) {
            sequence = new int[this.graph.nodes.size];
        }

        // On a cycle this throws, and the absorbed nodes and edges stay in the graph.
        if (!CycleChecker.topologicalSort(this.graph, sequence)) {
            throw new IllegalArgumentException("Cyclic sequence constraints!");
        }

        return this;
    }

    /**
     * Computes the constraints graph from the sequence constraints, the
     * node levels and the root annotations of the input graph and
     * a global sequence for it.
     */
    private void computeConstraints() {
        // The steps run in this order. Map input nodes with a sequence constraint or a level, and
        // add hard edges for dependencies. Create rootNode, then optionally move edges between
        // groups and drop edges between non-sequential nodes. Split each root into a left and a
        // right copy, add state and child edges, and chain the level nodes. Finally sort and
        // tabulate reachability. Each step relies on the mapping built before it.
        Node2 n, node;
        SequenceNodeInfo info, info2;
        NodeView view;
        Edge e, e2;

        // nodes can have levels that can be interpreted as additional
        // sequence constraints.
        int maxLevel = -1, level;

        // fetch sequence constraints.
        Graph subGraph = (Graph) inputGraph.getPropertyReader(
                SequenceConstraintStore.sequenceConstraintsMementoKey)
                .get(inputGraph);
        Map idMap =
                (Map) subGraph.getPropertyReader(SequenceConstraintKeys.idToNodeKey).get(null);
        PropertyReader p = subGraph.getPropertyReader(SequenceConstraintKeys.headTailKey);
        Object preMap, head;

        // Maps constraint nodes of subGraph to their counterparts here; it is disposed as soon as
        // the dependency edges exist.
        NodeMap shortMap = subGraph.createNodeMap();
        NodeIterator nodes;

        EdgeCursor edges;

        // nodes that have already been handled.
        Set leftMostIds = new HashSet();

        PropertyReader p2 = inputGraph.getPropertyReader(NodeIdKeys.nodeIdKey);

        // Indexed by input node index; -1 means the node has no level.
        int[] levelLookup = new int[inputGraph.nodes.size];

        // determine the levels of the nodes.

        for (nodes = inputGraph.nodes.cursor(); nodes.ok(); nodes.next()) {
            NodeView ni = this.annotations.getVertexInfo(nodes.node());
            // For type 12 and 13 views, the view's node is mapped in place of the input node.
            // Clearing ni gives these nodes level -1, while other nodes take their level from the
            // label index.
            if (ni != null && (12 == ni.getType() || 13 == ni.getType())) {
                n = ni.getNode();
                ni = null;
            } else {
                n = nodes.node();
            }
            if (ni != null) {
                LayoutNode ln = ni.getLabel();
                level = (ln != null) ? ln.index : -1;
                if (level > maxLevel)
                    maxLevel = level;
            } else
                level = -1;
            levelLookup[nodes.node().index()] = level;

            // Several nodes may share one view node; the set makes sure its counterpart is created
            // only once.
            if (!leftMostIds.contains(n)) {
                leftMostIds.add(n);
                // The id map is keyed by the nodeIdKey value when that property exists, otherwise
                // by the node itself. A node is mapped only if it has an id map entry or a level
                // of at least 0.
                if ((preMap =
                        idMap.get((p2 != null) ? p2.get(n) : n)) != null || level >= 0) {

                    node = createMapped(n);
                    info2 = getInfo(node);
                    info2.node = n;

                    if (preMap != null) {
                        head = p.get(preMap);
                        // true gives state 1 and false gives state 2; any other value leaves the
                        // state unchanged.
                        if (Boolean.TRUE.equals(head))
                            info2.state = 1;
                        else if (Boolean.FALSE.equals(head))
                            info2.state = 2;

                        shortMap.set(preMap, node);
                    }
                }
            }
        }

        // create hard constraint edges for each dependency (s, t) in subGraph.
        Node2 src, tgt;

        for (edges = subGraph.edges.cursor(); edges.ok(); edges.next()) {
            // Dependencies with an end that was never mapped are dropped.
            src = (Node2) shortMap.get(edges.edge().source);
            tgt = (Node2) shortMap.get(edges.edge().target);

            if (src != null && tgt != null) {
                n = getInfo(src).node;
                // View nodes outside the input graph count as level -1, so they never suppress the
                // edge. For example, levels 2 and 3 give no edge, while 2 and 2, or 2 and -1, give
                // a hard edge.
                int l1 = (n.graph == inputGraph) ? levelLookup[n.index()] : -1;

                n = getInfo(tgt).node;
                int l2 = (n.graph == inputGraph) ? levelLookup[n.index()] : -1;

                // hard constraint unless the levels differ.

                if (l1 < 0 || l2 < 0 || l1 == l2)
                    constraints.setBool(this.graph.createEdge(src, tgt), true);
            }
        }

        subGraph.disposeNodeMap(shortMap);

        // create root node.
        rootNode = graph.createNode();
        // rootNode has an info object but no entry in nodeMap.
        info = new SequenceNodeInfo();
        nodeInfo.set(rootNode, info);

        SequenceGraph sequenceGraph = (SequenceGraph)
                inputGraph.getPropertyReader(LayoutKeys.sequenceGraphKey).get(inputGraph);

        if (!strict && sequenceGraph.options.groupConstraints) {
            // edges between nodes with different parents are moved to
            // the outermost differing ancestors.
            for (edges = this.graph.edges.cursor(); edges.ok(); edges.next()) {
                e = edges.edge();

                SequenceNodeInfo info0 = getInfo(e.source);
                SequenceNodeInfo info1 = getInfo(e.target);

                n = info0.node;
                node = info1.node;

                Node2 chainA = sequenceGraph.getParent(n);
                Node2 chainB = sequenceGraph.getParent(node);

                if (chainA != chainB) {
                    if (chainA == null) {
                        // walk up to the outermost ancestor of chain B
                        Node2 chainEndB = chainB;
                        while (chainB != null) {
                            chainEndB = chainB;
                            chainB = sequenceGraph.getParent(chainB);
                        }

                        // Ancestors without a counterpart get one created here, so the graph grows
                        // while this loop runs.
                        Node2 chainEndB2 = getMapped(chainEndB);
                        if (chainEndB2 == null) {
                            chainEndB2 = createMapped(chainEndB);
                            getInfo(chainEndB2).node = chainEndB;
                        }

                        if (edges.edge().source != chainEndB2)
                            this.graph.changeEdge(edges.edge(), edges.edge().source, chainEndB2);
                        else
                            this.graph.removeEdge(edges.edge());
                    } else {
                        if (chainB == null) {
                            Node2 chainEndA = chainA;
                            while (chainA != null) {
                                chainEndA = chainA;
                                chainA = sequenceGraph.getParent(chainA);
                            }

                            Node2 chainEndA2 = getMapped(chainEndA);
                            if (chainEndA2 == null) {
                                chainEndA2 = createMapped(chainEndA);
                                getInfo(chainEndA2).node = chainEndA;
                            }

                            if (edges.edge().target != chainEndA2)
                                this.graph.changeEdge(edges.edge(), chainEndA2, edges.edge().target);
                            else
                                this.graph.removeEdge(edges.edge());
                        } else {
                            List chainANodes;

                            chainANodes = new ArrayList();
                            chainANodes.add(n);
                            Set chainANodeSet = new HashSet();
                            while (chainA != null) {
                                chainANodes.add(chainA);
                                chainANodeSet.add(chainA);
                                // move to the next ancestor in chain A
                                chainA = sequenceGraph.getParent(chainA);
                            }

                            // The trailing null stands above every chain. When the ends share no
                            // ancestor, the walk up chain B stops at B's outermost ancestor, and
                            // indexOf(null) - 1 selects A's outermost ancestor.
                            chainANodes.add(chainA);
                            chainANodeSet.add(chainA);

                            // walk up chain B until the parent is part of chain A.

                            Node2 chainBNodeA = node;

                            // This walk ends because null is in chainANodeSet.
                            while (!chainANodeSet.contains(
                                    sequenceGraph.getParent(chainBNodeA))) {
                                // move to the next ancestor in chain B
                                chainBNodeA = sequenceGraph.getParent(chainBNodeA);
                            }

                            // the node of chain A directly below the common ancestor.

                            Node2 chainARootSuccessor =
                                    (Node2) chainANodes.get(chainANodes.indexOf(sequenceGraph.getParent(chainBNodeA)) - 1);

                            if (chainARootSuccessor != chainBNodeA) {
                                Node2 mapped1 = getMapped(chainBNodeA);
                                if (mapped1 == null) {
                                    mapped1 = createMapped(chainBNodeA);
                                    getInfo(mapped1).node = chainBNodeA;
                                }
                                Node2 mapped2 = getMapped(chainARootSuccessor);
                                if (mapped2 == null) {
                                    mapped2 = createMapped(chainARootSuccessor);
                                    getInfo(mapped2).node = chainARootSuccessor;
                                }
                                this.graph.changeEdge(edges.edge(), mapped2, mapped1);
                            } else {
                                // remove edge if both ends lead to the same node
                                this.graph.removeEdge(edges.edge());
                            }
                        }
                    }
                }
            }
        }

        // remove all constraint edges between two non-sequential nodes.
        preserveOrder :
        {
            PropertyReader p3;

            // The block is skipped unless preserveOrder is set and the input graph has the
            // sequential-nodes property. An edge is kept if either of its ends is sequential.
            if (!preserveOrder || (p3 = inputGraph.getPropertyReader(LayoutKeys.sequentialNodesKey)) == null)
                break preserveOrder;

            // Edges are collected first and removed afterwards, so no edge is removed while the
            // cursor runs.
            List l2 = new ArrayList((graph.edges.size));

            for (edges = graph.edges.cursor(); edges.ok(); edges.next()) {
                e = edges.edge();
                if (p3.getBoolean(((SequenceNodeInfo)
                        nodeInfo.get(e.source)).node) || p3.getBoolean(((SequenceNodeInfo)
                                nodeInfo.get(e.target)).node)) {
                    // keep edge.
                } else l2.add(e);
            }

            Iterator it3 = l2.iterator();
            while (it3.hasNext()) {
                graph.removeEdge((Edge) it3.next());
            }

            SequenceNodeInfo navInfo;
            // Non-sequential nodes also lose their state, so the state pass below adds no edges
            // for them.
            for (nodes = graph.nodes.cursor(); nodes.ok(); nodes.next()) {
                navInfo = (SequenceNodeInfo) nodeInfo.get(nodes.node());
                if (navInfo.state != 0) {
                    if (!p3.getBoolean(navInfo.node)) {
                        // clear the state of a non-sequential node.
                        navInfo.state = 0;
                    }
                }
            }
        }

        // determine roots.

        Map leftRootSet = new HashMap();
        // leftRootSet maps a view node to the type 12 input nodes whose view points to it;
        // rightRootSet does the same for type 13.
        Map rightRootSet = new HashMap();

        List roots = new ArrayList();

        // marker objects.
        Set rootMarker = new HashSet();
        NodeView nodeView;

        for (nodes = inputGraph.nodes.cursor(); nodes.ok(); nodes.next()) {
            node = nodes.node();

            boolean foundLabel;
            Node2 root;
            List l;

            // -128 marks a node without view info; it matches neither case.
            byte type =
                    (nodeView = this.annotations.getVertexInfo(node)) != null
                            ? nodeView.getType() : -128;
            switch (type) {
                case 12: {
                    n = nodeView.getNode();
                    foundLabel = true;
                    l = (List) leftRootSet.get(n);
                    if (l == null) {
                        l = new ArrayList();
                        leftRootSet.put(n, l);
                    }
                    l.add(node);
                    root = n;
                    break;
                }
                case 13: {
                    n = nodeView.getNode();
                    foundLabel = true;
                    l = (List) rightRootSet.get(n);
                    if (l == null) {
                        l = new ArrayList();
                        rightRootSet.put(n, l);
                    }
                    l.add(node);
                    root = n;
                    break;
                }
                default:
                    // normal nodes are annotated by themselves.
                    foundLabel = false;
                    root = node;
                    break;
            }

            // roots keeps the order in which roots are first seen, without duplicates.
            if (foundLabel && !rootMarker.contains(root)) {
                roots.add(root);
                rootMarker.add(root);
            }

            // Every input node's root gets a counterpart. For type 12 and 13 nodes the root is the
            // view node, not the node itself.
            if ((n = getMapped(root)) == null) {
                n = createMapped(root);
            }
            getInfo(n).node = root;

        }

        Map rootLeftNodeMap = new HashMap();
        Map rootRightNodeMap = new HashMap();

        int size = roots.size();

        for (int i = 0; i < size; i++) {
            // replace each root by a left and a right copy.
            n = (Node2) roots.get(i);

            // This local shadows the field; the field rootNode is not changed in this loop.
            Node2 rootNode, node3;
            Node2 rootCopy = getMapped(n);

            SequenceNodeInfo rootCopyInfo = getInfo(rootCopy);

            // The state is passed to the children before the split, while the counterparts of
            // child roots still exist.
            if (rootCopyInfo.state != 0) {
                // pass the state on to the children.
                propagateType(sequenceGraph, sequenceGraph.getChildren(n),
                        rootCopyInfo.state);
            }

            // create copy of the root that is located left of n.
            rootNode = graph.createNode();
            info = new SequenceNodeInfo();
            nodeInfo.set(rootNode, info);
            rootLeftNodeMap.put(n, rootNode);

            Node2[] nodeArray;
            // The left copy takes over the in-edges of the root's counterpart together with their
            // constraint flags.
            for (edges = rootCopy.inEdges(); edges.ok(); edges.next()) {
                e = edges.edge();

                node3 = e.source;
                e2 = node3.edgeTo(rootNode);
                if (e2 == null) {
                    e2 = this.graph.createEdge(node3, rootNode);
                    constraints.setBool(e2, constraints.getBool(e));
                }
            }

            // The type 12 nodes of the root are mapped to the left copy, and any earlier
            // counterpart of theirs is removed. The copy's input node is the node with the
            // smallest rank, and a tie keeps the first. For example, ranks 5, 2, 2 pick the second
            // node.
            nodeArray =
                    (Node2[]) ((List) leftRootSet.get(n)).toArray(
                            new Node2[((List) leftRootSet.get(n)).size()]);

            // the node with the smallest rank represents the copy.
            int nodeDeg = Integer.MAX_VALUE;
            for (int k = 0; k < nodeArray.length; k++) {
                node = nodeArray[k];
                nodeMap.put(node, rootNode);
                Node2 aux;
                if ((aux = getMapped(node)) != null && rootNode != aux) {
                    this.graph.removeNode(aux);
                }

                int rank = this.annotations.getVertexInfo(node).getRank();

                if (nodeDeg > rank) {
                    nodeDeg = rank;
                    info = getInfo(rootNode);
                    info.node = node;
                }
            }

            // create copy of the root that is located right of n.
            rootNode = graph.createNode();

            info = new SequenceNodeInfo();
            nodeInfo.set(rootNode, info);
            rootRightNodeMap.put(n, rootNode);

            // The right copy takes over the out-edges in the same way, and the type 13 nodes are
            // mapped to it.
            for (edges = rootCopy.outEdges(); edges.ok(); edges.next()) {
                e = edges.edge();

                node3 = e.target;
                e2 = node3.edgeFrom(rootNode);
                if (e2 == null) {
                    e2 = this.graph.createEdge(rootNode, node3);
                    constraints.setBool(e2, constraints.getBool(e));
                }
            }

            nodeDeg = Integer.MAX_VALUE;

            nodeArray =
                    (Node2[]) ((List) rightRootSet.get(n)).toArray(
                            new Node2[((List) rightRootSet.get(n)).size()]);

            for (int k = 0; k < nodeArray.length; k++) {
                node = nodeArray[k];
                nodeMap.put(node, rootNode);
                Node2 aux;
                if ((aux = getMapped(node)) != null && rootNode != aux) {
                    this.graph.removeNode(aux);
                }

                int rank = this.annotations.getVertexInfo(node).getRank();

                if (nodeDeg > rank) {
                    nodeDeg = rank;
                    info = getInfo(rootNode);
                    info.node = node;
                }
            }

            Node2 rootLeftCopy = (Node2) rootLeftNodeMap.get(n);
            Node2 rootRightCopy = (Node2) rootRightNodeMap.get(n);

            // This edge keeps the left copy before the right one.
            if (rootLeftCopy != rootRightCopy) {
                if (rootLeftCopy.edgeTo(rootRightCopy) == null)
                    this.graph.createEdge(rootLeftCopy, rootRightCopy);
            }
        }

        size = roots.size();

        // Counterparts are removed only after every root is split, so propagateType for later
        // roots still finds the counterparts of earlier ones. Their edges were already copied.
        for (int i = 0; i < size; i++) {
            n = (Node2) roots.get(i);

            Node2 rootCopy = getMapped(n);

            this.graph.removeNode(rootCopy);
            nodeMap.remove(n);
        }

        // closure tabulation map ...
        HashMap m5 = new HashMap();

        int mask;
        size = roots.size();

        // countFlags ORs the states of a root's inner nodes and caches the result in m5, so the
        // second call is a lookup. For example, inner states 1 and 2 give 3, which sets state 1 on
        // the left copy and state 2 on the right copy.
        for (int i = 0; i < size; i++) {
            n = (Node2) roots.get(i);
            if ((countFlags(n, m5, sequenceGraph) & 1) != 0)
                getInfo((Node2) rootLeftNodeMap.get(n)).state = 1;
            if ((countFlags(n, m5, sequenceGraph) & 2) != 0)
                getInfo((Node2) rootRightNodeMap.get(n)).state = 2;
        }

        Node2 node2;
        NodeIterator nodes2;

        for (nodes = graph.nodes.cursor(); nodes.ok(); nodes.next()) {
            node = nodes.node();
            // This is the field rootNode, which takes no state edges.
            if (node == rootNode)
                continue;

            mask = getInfo(node).state;

            // Unlike absorbGraph, an existing edge is upgraded to hard here. The node itself is
            // never linked, because its own state matches. Forward or backward matches and
            // singleton entries are exempt.
            switch (mask) {
                case 1: {
                    // constrain node before all nodes with another state.
                    for (nodes2 = graph.nodes.cursor(); nodes2.ok(); nodes2.next()) {
                        node2 = nodes2.node();

                        if (getInfo(node2).state != 1) {
                            // ensure that (n, m) does not correspond to
                            // a forward match.
                            if (!(this.isForwardMatch(sequenceGraph, annotations,
                                            node, node2)) &&
                                    !isSingletonEntry(getInfo(node2))) {
                                e2 = node.edgeTo(node2);
                                if (e2 == null) {
                                    e2 = graph.createEdge(node, node2);
                                }
                                constraints.setBool(e2, true);
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    // constrain node after all nodes with another state.
                    for (nodes2 = graph.nodes.cursor(); nodes2.ok(); nodes2.next()) {
                        node2 = nodes2.node();

                        if (getInfo(node2).state != 2) {
                            // ensure that (n, m) does not correspond to
                            // a backward match.
                            if (!(this.isBackwardMatch(sequenceGraph, annotations,
                                            node, node2)) &&
                                    !isSingletonEntry(getInfo(node2))) {
                                e2 = node.edgeFrom(node2);
                                if (e2 == null) {
                                    e2 = graph.createEdge(node2, node);
                                }
                                constraints.setBool(e2, true);
                            }
                        }
                    }
                  break;
                }
            }

            // For a type 12 node, edges go to the left copies of its group children and to the
            // counterparts of its other children. Type 13 mirrors this, with edges from the right
            // copies and counterparts. Children with type 12 or 13 views are skipped. No
            // constraint flag is set on these edges.
            if ((view = this.annotations.getVertexInfo(getInfo(node).node)) != null) {
                n = view.getNode();

                switch (view.getType()) {

                    case 12: {
                        // add edges to the counterparts of the children of n.
                        NodeList slist = sequenceGraph.getChildren(n);
                        NodeIterator sulkIt = slist.nodes();

                        while (sulkIt.ok()) {
                            if (sequenceGraph.isGroupNode(sulkIt.node())) {
                                Node2 correspondingPartialRoot =
                                        (Node2) rootLeftNodeMap.get(sulkIt.node());
                                if (node == correspondingPartialRoot
                                        || correspondingPartialRoot == null) {
                                    // nothing to connect.
                                } else {
                                    e2 = node.edgeTo(correspondingPartialRoot);
                                    if (e2 == null) {
                                        this.graph.createEdge(node, correspondingPartialRoot);
                                    }
                                }
                            } else {
                                NodeView t3 =
                                        this.annotations.getVertexInfo(sulkIt.node());
                                if (t3 != null && (12 == t3.getType() ||
                                        13 == t3.getType())) {
                                    // no link since the child is a root
                                    // annotation node.
                                } else {
                                    Node2 correspondingNode = getMapped(sulkIt.node());

                                    if (node == correspondingNode
                                            || correspondingNode == null) {
                                        // nothing to connect.
                                    } else {
                                        e2 = node.edgeTo(correspondingNode);
                                        if (e2 == null) {
                                            this.graph.createEdge(node, correspondingNode);
                                        }
                                    }
                                }
                            }
                            sulkIt.next();
                        }
                        break;
                    }
                    case 13: {
                        NodeList slist = sequenceGraph.getChildren(n);
                        NodeIterator sulkIt = slist.nodes();

                        while (sulkIt.ok()) {
                            if (sequenceGraph.isGroupNode(sulkIt.node())) {
                                Node2 correspondingPartialRoot =
                                        (Node2) rootRightNodeMap.get(sulkIt.node());
                                if (node == correspondingPartialRoot
                                        || correspondingPartialRoot == null) {
                                    // nothing to connect.
                                } else {
                                    e2 = node.edgeFrom(correspondingPartialRoot);
                                    if (e2 == null) {
                                        this.graph.createEdge(correspondingPartialRoot, node);
                                    }
                                }
                            } else {
                                NodeView t3 =
                                        this.annotations.getVertexInfo(sulkIt.node());
                                if (t3 != null && (12 == t3.getType() ||
                                        13 == t3.getType())) {
                                    // no link since the child is a root
                                    // annotation node.
                                } else {
                                    Node2 correspondingNode = getMapped(sulkIt.node());
                                    if (node == correspondingNode
                                            || correspondingNode == null) {
                                        // nothing to connect.
                                    } else {
                                        e2 = node.edgeFrom(correspondingNode);
                                        if (e2 == null) {
                                            this.graph.createEdge(correspondingNode, node);
                                        }
                                    }
                                }
                            }
                            sulkIt.next();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        // connect level nodes.

        if (maxLevel > 0) {

            // maxLevel level nodes are chained K0 -> K1 -> ... A node at level L gets K(L-1) ->
            // node and node -> K(L). For example, with maxLevel 3, level 1 gives K0 -> node -> K1,
            // level 3 gives only K2 -> node, and level 0 gives only node -> K0. If maxLevel is 0
            // or less, nothing is added.
            Node2[] levelNodes = new Node2[maxLevel];
            // connect all levels.

            for (int i = 0; i < levelNodes.length; i++) {
                node = createMapped(null);
                levelNodes[i] = node;
                if (i > 0)
                    this.graph.createEdge(levelNodes[i - 1], levelNodes[i]);
            }

            for (nodes = inputGraph.nodes.cursor(); nodes.ok(); nodes.next()) {
                n = nodes.node();
                level = levelLookup[n.index()];

                if (level >= 0) {
                    if (level > 0)
                        this.graph.createEdge(levelNodes[level - 1], getMapped(n));
                    if (level < levelNodes.length)
                        this.graph.createEdge(getMapped(n), levelNodes[level]);
                }
            }
        }

        // compute a global sequence consistent with all constraints.
        ConstraintCost costFunction = new ConstraintCost(this, graph.edges.size);
        ForceDirectedLayout.run(this.graph, costFunction);

        // The array is sized to the final node count, after all additions and removals.
        sequence = new int[this.graph.nodes.size];

        if (!CycleChecker.topologicalSort(this.graph, sequence)) {
            throw new IllegalArgumentException("Cyclic sequence constraints!");
        }

        // update the index field of all NodeInfo objects.

        for (nodes = this.graph.nodes.cursor(); nodes.ok(); nodes.next()) {
            // The cached index is refreshed after all node removals.
            getInfo(nodes.node()).index = nodes.node().index();
        }

        // With unit weights, a finite distance means a path exists; reachable is indexed by
        // constraint node index.
        double[] weights = new double[this.graph.edges.size];
        double[][] distances = new double[this.graph.nodes.size][this.graph.nodes.size];
        Arrays.fill(weights, 1);
        ShortestPaths.johnsonReweight(this.graph, true, weights, distances);

        // fill reachability matrix.
        this.reachable = new boolean[distances.length][distances.length];

        for (int i = 0; i < this.reachable.length; i++) {
            for (int j = 0; j < this.reachable[i].length; j++)
                this.reachable[i][j] = !Double.isInfinite(distances[i][j]);
        }
    }

    /**
     * Clears the reachability data for the builder.
     */
    private void clearReachable() {
        reachable = null;
    }

    /**
     * Returns the auxiliary information object that is attached to a node
     * of the constraint graph.
     */
    final SequenceNodeInfo getInfo(Node2 node) {
        return (SequenceNodeInfo) nodeInfo.get(node);
    }

    /**
     * Returns the node of the constraint graph that corresponds to the
     * given node. If the given node does not have a corresponding node in
     * the constraints graph, <b>null</b> is returned.
     *
     * @see #createMapped
     */
    final Node2 getMapped(Node2 node) {
        return (Node2) nodeMap.get(node);
    }

    /**
     * Adds a node to the constraint graph to which the given node is mapped
     * to.
     *
     * @see #getMapped
     */
    final Node2 createMapped(Node2 node) {
        // Any earlier mapping of node is overwritten, and the old counterpart stays in the graph.
        Node2 mapped = graph.createNode();
        nodeMap.put(node, mapped);
        nodeInfo.set(mapped, new SequenceNodeInfo());
        return mapped;
    }

    /**
     * Checks whether (m, n) is a forward match.
     *
     * @param m edge src node
     * @param n edge target node
     * @return true if (m, n) corresponds to a forward match, otherwise false.
     */
    private boolean isForwardMatch(SequenceGraph g, EdgeVertexMapper h,
                                   Node2 m, Node2 n) {
        // True only when n's input node has a type 12 view, and g.isDescendant holds for m's input
        // node and that view's node.
        Node2 labeledM = getInfo(m).node;
        Node2 labeledN = getInfo(n).node;

        if (labeledM != null) {
            if (labeledN != null) {

                NodeView m2 = h.getVertexInfo(labeledN);
                if (m2 != null && 12 == m2.getType() &&
                        g.isDescendant(labeledM, m2.getNode())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks whether (m, n) is a backward match.
     *
     * @param m edge src node
     * @param n edge target node
     * @return true if (m, n) corresponds to a backward match, otherwise false.
     */
    private boolean isBackwardMatch(SequenceGraph g, EdgeVertexMapper h,
                                    Node2 m, Node2 n) {
        // Same as isForwardMatch, but for a type 13 view.
        Node2 labeledM = getInfo(m).node;
        Node2 labeledN = getInfo(n).node;

        if (labeledM != null) {
            if (labeledN != null) {

                NodeView m2 = h.getVertexInfo(labeledN);
                if (m2 != null && 13 == m2.getType() &&
                        g.isDescendant(labeledM, m2.getNode())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the state of the counterparts of the given nodes to <i>mask</i>
     * where they have none yet, and passes the resulting state on to the
     * children of group nodes.
     *
     * @param list a list of nodes of the input graph.
     * @param g    the sequence graph that provides the children.
     * @param mask state to be propagated.
     */
    final void propagateType(SequenceGraph g, NodeList list, byte mask) {

        byte state;

        NodeIterator nodeIt = list.nodes();

        while (nodeIt.ok()) {
            // A node that already has a state keeps it, and its own state, not mask, is passed to
            // its children. Unmapped nodes stop the descent.
            Node2 node = getMapped(nodeIt.node());
            if (node != null && getInfo(node).state == 0)
                getInfo(node).state = mask;

            state = (node != null) ? getInfo(node).state :
                    (byte) 0;
            if (state != 0 && g.isGroupNode(nodeIt.node())) {
                // expand node.
                propagateType(g, g.getChildren(nodeIt.node()), state);
            }
            nodeIt.next();
        }
    }

    /**
     * Computes a bitstring indicating which flags are set for at least
     * one <i>inner</i> node of src. Results are cached in <i>m</i>.
     */
    final int countFlags(Node2 src, Map m, SequenceGraph g) {
        // For example, inner states 0, 1, 1 give 1, and states 1 and 2 give 3. A cached value is
        // not refreshed when states change later.
        Integer mask = (Integer) m.get(src);

        if (mask == null) {
            int maskVal = 0;
            Node2 n;
            SequenceNodeInfo info;

            NodeList list = g.getInnerNodes(src);

            NodeIterator nodeIt = list.nodes();
            while (nodeIt.ok()) {
                n = nodeIt.node();
                n = getMapped(n);
                if (n != null) {
                    info = getInfo(n);
                    maskVal |= info.state;
                }
                nodeIt.next();
            }

            mask = new Integer(maskVal);
            m.put(src, mask);
        }

        return mask.intValue();
    }

}
