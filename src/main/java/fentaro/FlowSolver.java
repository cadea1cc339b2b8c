/*
 * Keeps a target mesh in which each mesh face has a node, and answers queries as unit-weight
 * shortest paths between an added source node and sink node. Each query first removes the
 * temporary edges of the previous query, then links the source to the faces of one end's inner
 * edges and the faces of the other end's inner edges to the sink, and adds LEFT and RIGHT edges
 * around the spanning-tree ancestors of both ends. Edges standing for payload edges cost zero, so
 * the returned length counts only the other edges crossed. Label data for the temporary edges
 * lives in a property store released by reset.
 */
package fentaro;

public final class FlowSolver extends MeshMapper {

	private Node2	sourceNode, sinkNode;
	private EdgeList touched;
	/**
	 * Field initialisers run after super returns, so targetMesh must already be set by the
	 * MeshMapper constructor.
	 */
	private PropertyStore	marks	= targetMesh.newPropertyStore();
	public static final int		LABEL_SOURCE	= 0;
	public static final int		LABEL_SINK		= 1;
	/**
	 * Never stored; labelOf reports it for any edge that maps forward to a mesh edge.
	 */
	public static final int		LABEL_BRIDGE	= 2;
	public static final int		LABEL_LEFT		= 3;
	public static final int		LABEL_RIGHT		= 4;

	public FlowSolver(MeshAttributes attrs) {
		super(attrs);
		// Mappings are built before the two terminal nodes are added, so the terminals have no
		// face mapping.
		buildMappings();
		sourceNode = targetMesh.newNode();
		sinkNode = targetMesh.newNode();
		touched = new EdgeList();
	}

	@Override
	public final void reset() {
		// Temporary edges are removed before their end nodes and before the store holding their
		// labels is released.
		resetLabels();
		targetMesh.removeNode(sourceNode);
		targetMesh.removeNode(sinkNode);
		targetMesh.releaseStore(marks);
		super.reset();
	}

	/**
	 * Plain unit-weight shortest path with no zero-cost edges; the returned list holds the path's
	 * edges from source to sink.
	 */
	public final EdgeList minCut(Node2 A, Node2 B) {
        EdgeList result ;

		resetLabels();

		labelTerminals(A, B);
		double[] weights = ShortestPaths.unitWeights(targetMesh);

		result = ShortestPaths.shortestPathEdges(targetMesh, sourceNode, sinkNode, weights);

		return result;
	}

	private double computeFlow(Node2 A, Node2 B, EdgeList allFlow, EdgeList flow) {
        double flowVal;

        resetLabels();
		labelTerminals(A, B);

		double[] weights = ShortestPaths.unitWeights(targetMesh);

		EdgeCursor cursor = allFlow.cursor();
	
		while  (cursor.hasCurrent()) {
			// Edges of allFlow are free to cross: if a path crosses 2 of them and 3 other edges,
			// only the 3 count.
			weights[mapInverse(cursor.current()).index()] = 0.0d;
			cursor.advance();
		}

		Edge[] pathTree = new Edge[targetMesh.edges.count];

		flowVal = ShortestPaths.shortestPathLength(targetMesh, sourceNode, sinkNode, weights, pathTree);

		flow.addAll(ShortestPaths.pathEdges(sinkNode, pathTree));

		return flowVal;
	}

	/**
	 * Payload is read before labels are reset; the ends of e become the two terminals.
	 */
	public final double flowThroughEdge(Edge e, EdgeList flow) {

        double flowVal;
        EdgeList payload = context.getPayload(e);

        resetLabels();

		labelTerminals(e.source, e.target);

		double[] weights = ShortestPaths.unitWeights(targetMesh);
		EdgeCursor cursor = payload.cursor();
	
		while  (cursor.hasCurrent()){
			weights[mapInverse(cursor.current()).index()] = 0.0d;
			cursor.advance();
		}
		// Weights and this array are sized after labelTerminals, so they cover the temporary edges
		// just added; shortestPathLength fills it and pathEdges reads it to list the path ending
		// at the sink.
		Edge[] pathTree = new Edge[targetMesh.edges.count];

		// allowing the ShortestPaths method to calculate the flow and store in pathTree

		flowVal = ShortestPaths.shortestPathLength(targetMesh, sourceNode, sinkNode, weights, pathTree);

		// allowing the ShortestPaths method to give us the full list of edges for the path with the least flow
		flow.addAll(ShortestPaths.pathEdges(sinkNode, pathTree));

		return flowVal;
	}

	private void labelTerminals(Node2 A, Node2 B) {

		EdgeCursor iter;

		iter = context.getInnerEdges(A).cursor();
		while (iter.hasCurrent()) {
            Node2 node;
            Edge e = iter.current();

            Face face = context.getFace(e);
			node = lookupVertex(face);
			Edge e_new = targetMesh.newEdge(sourceNode, node);
			setLabel(e_new, LABEL_SOURCE);
			trackEdge(e_new);
			iter.advance();
		}

		iter = context.getInnerEdges(B).cursor();
		while (iter.hasCurrent()) {
            Node2 node;
            Edge e = iter.current();

            Face face = context.getFace(e);
			node = lookupVertex(face);
			Edge e_new = targetMesh.newEdge(node, sinkNode);
			setLabel(e_new, LABEL_SINK);
			trackEdge(e_new);
			iter.advance();
		}

		LabeledTreeNode vNode = params.nodeFor(A);
        LabeledTreeNode wNode = params.nodeFor(B);

		// Throws when either end's tree node is the root. LEFT edges are added for A's ancestors
		// strictly below the common parent, RIGHT edges for B's. For example, with A at depth 3, B
		// at depth 2 and their common parent at depth 1, A's depth-2 parent gets LEFT edges and B
		// gets no RIGHT edges.
		TreeNode[] tempArr = TreeUtils.liftToCommonDepth(vNode, wNode);
		TreeNode parent = tempArr[0].getParent();

		TreeNode temp = vNode.getParent();
		while (temp != parent) {
			labelNodeSides(((LabeledTreeNode) temp).getNode(), LABEL_LEFT);
			temp = temp.getParent();
		}

		temp = wNode.getParent();
		while (temp != parent) {
			labelNodeSides(((LabeledTreeNode) temp).getNode(), LABEL_RIGHT);
			temp = temp.getParent();
		}
	}

    /**
     * For each outer edge, joins its face with the face of the following edge, taken from the twin
     * when that edge leaves the vertex; LEFT and RIGHT edges point in opposite directions and
     * record the vertex they pass.
     */
    private void labelNodeSides(Node2 vertex, int nodeLabel) {
        EdgeCursor iter = context.getOuterEdges(vertex).cursor();
        while (iter.hasCurrent()) {
			Edge e1 = iter.current();
            Edge e2;
            Node2 node1, node2;

            node1 = lookupVertex(context.getFace(e1));
			e2 = context.getNext(e1);
			if (e2.source == vertex) {
				e2 = context.getRedirected(e2);
			}

            node2 = lookupVertex(context.getFace(e2));

            if (nodeLabel == LABEL_LEFT) {
                Edge e_new = targetMesh.newEdge(node1, node2);
				setLabelNode(e_new, vertex);
				setLabel(e_new, LABEL_LEFT);
				trackEdge(e_new);
			} else {
                Edge e_new = targetMesh.newEdge(node2, node1);
				setLabelNode(e_new, vertex);
				setLabel(e_new, LABEL_RIGHT);
				trackEdge(e_new);
			}
            iter.advance();
		}
	}

	/**
	 * Edges already gone from the target mesh are skipped; the list is then cleared, so a second
	 * call does nothing.
	 */
	private void resetLabels() {
		EdgeCursor iter = touched.cursor();
		while (iter.hasCurrent()) {
			if (targetMesh.containsEdge(iter.current())) {
				targetMesh.removeEdge(iter.current());
			}
            iter.advance();
		}

		touched.clear();
	}

	private void trackEdge(Edge e) {
		touched.add(e);
	}

	/**
	 * Replaces face G's node with one node per face in facesTemp. All new nodes are created before
	 * any edge, so a neighbouring face that is also new already has a node. Each mesh edge and its
	 * twin get a pair of opposite target edges, made once per pair.
	 */
	public final void labelPaths(Face G, Face[] facesTemp) {

		Face currentFace, neighbouringFace;
		Edge nextEdge, redirectedEdge;
		Edge mappedEdge, mappedRedirected;

        currentFace = G;
		Node2 mappedCurrentFace = lookupVertex(currentFace);

		EdgeCursor iter = currentFace.edges.cursor();

		while (iter.hasCurrent()) {
            nextEdge = iter.current();
            redirectedEdge = context.getRedirected(nextEdge);

            mappedEdge = mapInverse(nextEdge);
            mappedRedirected =mapInverse(redirectedEdge);

            if (targetMesh.containsEdge(mappedEdge)) {
                targetMesh.removeEdge(mappedEdge);
            }

            if (targetMesh.containsEdge(mappedRedirected)) {
                targetMesh.removeEdge(mappedRedirected);
            }
            iter.advance();
        }
		targetMesh.removeNode(mappedCurrentFace);
		for (int i = 0; i < facesTemp.length; i++) {
			Node2 vTemp = targetMesh.newNode();
			putVertexMapping(facesTemp[i], vTemp);
		}

		// Indexed by source mesh edge; marking both the edge and its twin stops the pair from
		// being built again when the neighbouring face is visited.
		boolean[] done = new boolean[sourceMesh.edges.count];

		for (int i = 0; i < facesTemp.length; i++) {
			currentFace = facesTemp[i];
			mappedCurrentFace = lookupVertex(currentFace);
			iter = currentFace.edges.cursor();
			while (iter.hasCurrent()) {
				nextEdge = iter.current();
				redirectedEdge = context.getRedirected(nextEdge);
				neighbouringFace = context.getFace(redirectedEdge);
				Node2 mappedNeighbouringFace = lookupVertex(neighbouringFace);

				if (!done[nextEdge.index()]) {
					Edge e_new = targetMesh.newEdge(mappedCurrentFace, mappedNeighbouringFace);
					putEdgeMapping(nextEdge, e_new);
					done[nextEdge.index()] = true;
					e_new = targetMesh.newEdge(mappedNeighbouringFace, mappedCurrentFace);
					putEdgeMapping(redirectedEdge, e_new);
					done[redirectedEdge.index()] = true;
				}
				iter.advance();
			}
		}
	}

    private void setLabel(Edge e, int label) {
		EdgeData data = dataOf(e);
		data.label = label;
	}

	/**
	 * A new EdgeData has label 0, so an edge never labelled and not mapped reads as LABEL_SOURCE.
	 */
	private int labelOf(Edge e) {
		if (mapForward(e) != null) {
			return LABEL_BRIDGE;
		} else {
			EdgeData data = dataOf(e);
			return data.label;
		}
	}

	private void setLabelNode(Edge e, Node2 n) {
		EdgeData data = dataOf(e);
		data.labelNode = n;
	}

	public final Node2 getLabelNode(Edge e) {
		EdgeData data = dataOf(e);
		return data.labelNode;
	}

	private Edge getPartner(Edge source) {
		return mapForward(source);
	}

	// The names the edge router calls these by.

	public final void dispose() {
		reset();
	}

	public final EdgeList findPath(Node2 A, Node2 B) {
		return minCut(A, B);
	}

	/** The mesh edge a path edge crosses, or null. */
	public final Edge getCrossedEdge(Edge e) {
		return getPartner(e);
	}

	/** The node a LEFT or RIGHT path edge passes. */
	public final Node2 getCrossedNode(Edge e) {
		return getLabelNode(e);
	}

	/** The label data of a path edge; its label tells the kind of segment. */
	public final EdgeData getSegmentInfo(Edge e) {
		return dataOf(e);
	}

    /**
     * Created on first access and stored, so a query such as getLabelNode on an unlabelled edge
     * adds an entry and returns null.
     */
    final EdgeData dataOf(Edge e) {
		EdgeData data;
		data = (EdgeData) marks.get(e);
		if (data == null) {
			data = new EdgeData((byte) 0);
			marks.put(e, data);
		}
		return data;
	}

	private static EdgeData newData() {
		return new EdgeData((byte) 0);
	}
}
