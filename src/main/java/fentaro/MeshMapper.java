/*
 * Builds and keeps a dual graph of a mesh. buildMappings makes a dual node per face and a dual
 * edge per mesh edge that has a face and a redirected edge on a face. Every pair is recorded both
 * ways, in two hash maps for faces and two edge maps for edges, and the lookups read those maps.
 * reset returns the edge maps to their graphs and empties the dual. The dual graph is created here
 * and belongs to this object.
 */
package fentaro;

import java.util.HashMap;

/**
 * The dual of a mesh. targetMesh holds one node per face of the mesh and, for every edge of the
 * mesh (sourceMesh), one edge from the node of the edge's face to the node of the face of its
 * redirect, so every dual edge crosses exactly one mesh edge. The mappings run both ways:
 * mapInverse takes a mesh edge to its dual edge, mapForward a dual edge back to its mesh edge
 * (null for dual edges added later, such as terminal edges).
 */
public class MeshMapper {

	final MeshAttributes context;
	// the borders tree of the mesh
	final SpanningTree params;
	final Graph sourceMesh;
	final Graph targetMesh;

	// face -> dual node
	private HashMap vertexMap;
	// dual node -> face
	private HashMap faceMap;
	// mesh edge -> dual edge
	private PropertyStore inverseMap;
	// dual edge -> mesh edge
	private PropertyStore forwardMap;

	public MeshMapper(MeshAttributes context) {
		this.context = context;
		this.params = context.borders;
		this.sourceMesh = context.graph;
		// The dual starts empty; nothing is in it until buildMappings runs.
		this.targetMesh = new Graph();
		this.vertexMap = new HashMap();
		this.faceMap = new HashMap();
		// Each edge map is created by the graph whose edges are its keys, and reset hands it back
		// to that same graph.
		this.inverseMap = sourceMesh.createEdgeMap();
		this.forwardMap = targetMesh.createEdgeMap();
	}

	/**
	 * Builds the dual: a node for every face of the mesh, then one edge for every mesh edge that
	 * bounds a face and has a redirect on a face.
	 */
	protected final void buildMappings() {
		// Faces come from context.flags, so a face missing there gets no dual node, and its edges
		// are skipped below.
		for (FaceListCursor fc = context.flags.faces(); fc.hasCurrent(); fc.advance()) {
			putVertexMapping(fc.current(), targetMesh.newNode());
		}
		for (EdgeCursor ec = sourceMesh.edges.cursor(); ec.hasCurrent(); ec.advance()) {
			Edge e = ec.current();
			Face face = context.getFace(e);
			Edge r = context.getRedirected(e);
			// Mesh edges without a face, without a redirect, or whose redirect lacks a face get no
			// dual edge.
			if (face == null || r == null || context.getFace(r) == null) {
				continue;
			}
			Node2 from = lookupVertex(face);
			Node2 to = lookupVertex(context.getFace(r));
			// A face not registered in the first loop looks up as null, and no edge is made for
			// it.
			if (from != null && to != null) {
				putEdgeMapping(e, targetMesh.newEdge(from, to));
			}
		}
	}

	public final Node2 lookupVertex(Face face) {
		return (Node2) vertexMap.get(face);
	}

	/** The face the dual node stands for, or null (for the terminal nodes). */
	public final Face faceOf(Node2 v) {
		return (Face) faceMap.get(v);
	}

	protected final void putVertexMapping(Face face, Node2 v) {
		// Both maps are written together, so lookupVertex and faceOf stay inverses of each other.
		vertexMap.put(face, v);
		faceMap.put(v, face);
	}

	/** The mesh edge the dual edge crosses, or null. */
	public final Edge mapForward(Edge dual) {
		return (Edge) forwardMap.get(dual);
	}

	/** The dual edge that crosses the mesh edge, or null. */
	public final Edge mapInverse(Edge meshEdge) {
		return (Edge) inverseMap.get(meshEdge);
	}

	protected final void putEdgeMapping(Edge meshEdge, Edge dual) {
		// Both directions are written at once, so mapInverse and mapForward agree for every pair
		// made here.
		inverseMap.set(meshEdge, dual);
		forwardMap.set(dual, meshEdge);
	}

	/** Drops the dual and its mappings; the mesh is left as it is. */
	public void reset() {
		// The edge maps are disposed before the dual graph is cleared, while the graphs that
		// created them still exist.
		sourceMesh.disposeEdgeMap(inverseMap);
		targetMesh.disposeEdgeMap(forwardMap);
		vertexMap.clear();
		faceMap.clear();
		targetMesh.clear();
	}
}
