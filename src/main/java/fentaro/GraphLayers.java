/*
 * Splits a graph's nodes into layers. Each pass greedily picks pairwise non-adjacent nodes using a
 * queue keyed by degree, then deletes those nodes and their edges from the graph. This repeats
 * until no nodes remain, and the layers are returned in the order they were built.
 */
package fentaro;

public final class GraphLayers {

  private GraphLayers() { }

  public static NodeList[] computeLayers(Graph graph) {
    LinkedNodeList linkedNodeList = new LinkedNodeList();
    GraphRemover removerObj = new GraphRemover(graph);
    // Each layer comes only from nodes still in the graph, since the previous layer's nodes were
    // just removed.
    while(!graph.nodes.isEmpty()) {
      NodeList nodeListObj = buildLayer(graph);
      linkedNodeList.add(nodeListObj);
      NodeIterator nodeIterObj = nodeListObj.cursor();
      while(nodeIterObj.valid()) {
        removerObj.removeEdges(nodeIterObj.node().edges());
        nodeIterObj.next();
      }
      removerObj.removeNodeList(nodeListObj);
    }
    removerObj.pruneNodesAndEdges();
    return (NodeList[])linkedNodeList.toArray(new NodeList[linkedNodeList.size()]);
  }

  public static NodeList buildLayer(Graph graph) {
    NodeList nodeListObj = new NodeList();
    // Every remaining node enters the queue keyed by its current degree.
    IntIndexedQueue intIndexedQueueObj = new IntIndexedQueue(graph);
    NodeIterator nodeIterObj = graph.nodes.cursor();
    do {
      if(!nodeIterObj.valid()) break;
      Node2 nodeZaokret = nodeIterObj.node();
      intIndexedQueueObj.insert(nodeZaokret, nodeZaokret.degree());
      nodeIterObj.next();
    } while(true);
    NodeMap nodeMapObj = Containers.fromBooleans(new boolean[graph.nodes.count]);
    Node2 nodeBroj = null;
    while(!intIndexedQueueObj.heap.isEmpty())  {
      nodeBroj = intIndexedQueueObj.pop();
      nodeListObj.add(nodeBroj);
      nodeMapObj.setBool(nodeBroj, true);
      NodeIterator nodeIterObj1 = nodeBroj.neighbors();
      while(nodeIterObj1.valid()) {
        Node2 node1 = nodeIterObj1.node();
        if(!nodeMapObj.getBool(node1)) {
          NodeIterator nodeIterObj2 = node1.neighbors();
          while(nodeIterObj2.valid()) {
            Node2 node2 = nodeIterObj2.node();
            if(!nodeMapObj.getBool(node2)) {
              Node2 neighborNode=node2;
              IntIndexedQueue queueRef=intIndexedQueueObj;
              // The chosen node's unmarked neighbors are about to leave the queue. So each
              // unmarked neighbor of theirs loses one from its key per such neighbor; a node
              // adjacent to two of them drops by two.
              queueRef.update(neighborNode, queueRef.keyOf(neighborNode) - 1);

            }
            nodeIterObj2.next();
          }
        }
        nodeIterObj1.next();
      }
      NodeIterator nodeIterObj3 = nodeBroj.neighbors();
      while(nodeIterObj3.valid()) {
        Node2 node3 = nodeIterObj3.node();
        // Removing and marking the chosen node's neighbors keeps them out of this layer, which is
        // why no two nodes in a layer are adjacent.
        if(!nodeMapObj.getBool(node3)) {
          Node2 nodoZaokret = node3;
          IntIndexedQueue intIndexedQueueObjZaokret=intIndexedQueueObj;
          intIndexedQueueObjZaokret.heap.remove(intIndexedQueueObjZaokret.handles[nodoZaokret.index()]);
          intIndexedQueueObjZaokret.handles[nodoZaokret.index()] = null;
          nodeMapObj.setBool(node3, true);
        }
        nodeIterObj3.next();
      }
    }
    return nodeListObj;
  }
}
