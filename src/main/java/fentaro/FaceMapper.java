/*
 * Single-method contract that maps a mesh edge to a half edge.
 */
package fentaro;

/**
 * Maps an edge of a mesh to the half edge that stands for it in the faces.
 */
public interface FaceMapper {
	Edge map(Edge source);
}
