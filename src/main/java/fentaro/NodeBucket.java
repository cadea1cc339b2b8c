/*
 * Plain data holder with no behaviour; its two arrays are filled and read by the code that uses
 * it.
 */
package fentaro;

/**
 * The neighbourhood of a node on one level of the multilevel force-directed layout: the
 * neighbouring nodes and their indices.
 */
final class NodeBucket {
  Node2[] nodes;
  int[] indices;
}
