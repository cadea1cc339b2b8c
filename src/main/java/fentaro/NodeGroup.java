/*
 * Plain data holder whose three arrays and size field are filled and read by the layout code; it
 * has no behaviour of its own.
 */
package fentaro;

/**
 * One level of the node hierarchy of the multilevel force-directed layout: the nodes that stand
 * for the level, the index of each of them in the next finer level, and the index of the edge
 * that merged it.
 */
final class NodeGroup {
  Node2[] nodes;
  int[] indices;
  int[] edgeIndices;
  int size;
}
