/*
 * Per-node record for one shortest-path search: path count, accumulated dependency, BFS distance
 * and the predecessor edges on shortest paths.
 */
package fentaro;

final class NodeState {

  final Node2 node;
  double pathCount, dependency;
  int distance;
  final EdgeList predecessors;

  NodeState(Node2 node) {
    this.node = node;
    this.dependency = 0;
    this.pathCount = 0;
    // Integer.MIN_VALUE marks the node as unreached, and the search tests for it with distance <
    // 0.
    this.distance = Integer.MIN_VALUE;
    predecessors = new EdgeList();
  }

  private Node2  getNode() { return  node; }
  private static double resetPaths(NodeState state) { return state.pathCount = 1; }
  private static int setDistance(NodeState state, int distance) { return state.distance = distance; }
  private static int getDistance(NodeState state) { return state.distance; }
  private static double addPaths(NodeState state, double paths) { return state.pathCount += paths; }
  private static double getPaths(NodeState state) { return state.pathCount; }
  private static EdgeList getPredecessors(NodeState state) { return state.predecessors; }
  private static double getDependency(NodeState state) { return state.dependency; }
}
