/*
 * Single-method callback that maps an edge to its half edge.
 */
package fentaro;

/**
 * The object a DelegatingFaceMapper asks to map an edge to its half edge in the faces.
 */
public interface FaceMapDelegate {
	Edge mapEdge(Edge edge);
}
