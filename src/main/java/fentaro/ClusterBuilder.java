/*
 * Builds a weighted graph with one node per input LayoutGraph and an edge between two inputs that
 * share connections or a positive shared-group score, then hands out clusters of those nodes. Each
 * edge's key in edgeWeights is 200 minus the scaled connection score plus the affinity, and
 * edgeCosts keeps the raw connection count. A caller asks nextCluster for a SubgraphState, then
 * either merges it into one node with merge or passes it to releaseMatched to prune or re-key its
 * members. When owner.enabled is false, nextCluster only polls single edges from edgeWeights;
 * otherwise a heap keyed by node degree picks seed nodes. graph, edgeWeights, heap, nodeWeights
 * and edgeCosts are shared state kept in step through removeNode and setEdgeWeight.
 */
package fentaro;

import java.util.HashMap;
import java.util.HashSet;

final class ClusterBuilder {
   /**
    * When true, releaseMatched removes any member whose layout graph isNearlyFullOf reports as
    * nearly full, instead of re-keying it.
    */
   private final boolean pruneEnabled;
   private final int maxSize;
   /**
    * Keyed heap of edges. NodeWeightComparator2 reads these keys to order a seed's edges, so every
    * live edge must have an entry.
    */
   final KeyedHeap edgeWeights;
   private final Graph graph;
   final MultiPageLayouter owner;
   /**
    * Maps each node to the LayoutGraph it stands for, including the merged graphs that merge adds.
    */
   private NodeMap nodeAnnotations;
   /**
    * Connection weight per node. A merged node gets its members' sum minus twice the cost of the
    * edges between them.
    */
   private NodeMap nodeWeights;
   /**
    * Created only when owner.enabled is true; keys are node degrees.
    */
   private KeyedHeap heap;
   /**
    * Seed for the next cluster. It is set by the constructor, moved along the frontier by
    * nextCluster and set to the new node by merge.
    */
   private Node2 current;
   private PropertyStore edgeCosts;

   ClusterBuilder(MultiPageLayouter owner, LinkedNodeList graphs, boolean pruneEnabled, int maxSize) {
      this.owner = owner;
      PropertyStore priorities = Containers.newFlagMap();
      // For n input graphs the capacity is n*n, which covers the at most n(n-1)/2 pair edges that
      // buildGraph can create.
      this.edgeWeights = new KeyedHeap(graphs.size() * graphs.size(), priorities, priorities);
      this.pruneEnabled = pruneEnabled;
      // Must run after edgeWeights and owner are set, because buildGraph calls setEdgeWeight and
      // reads owner.
      this.graph = this.buildGraph(graphs);
      this.maxSize = maxSize;
      if (owner.enabled) {
         NodeMap heapKeys = Containers.newObjectMap();
         this.heap = new KeyedHeap(this.graph.nodeList.count, heapKeys, heapKeys);
         NodeIterator it;
         for(it = this.graph.nodes(); it.ok(); it.next()) {
            Node2 node = it.node();
            this.heap.add(node, node.degree());
         }

         this.current = (Node2)this.heap.poll();
      }

   }

   private int getMaxSize() {
      return this.maxSize;
   }

   /**
    * Creates one node per input in cursor order, then tests every unordered pair (i, j) with i < j
    * once. For example, 4 graphs give 6 pairs.
    */
   private Graph buildGraph(LinkedNodeList graphs) {
      Graph result = new Graph();
      this.nodeAnnotations = Containers.newObjectMap();
      this.nodeWeights = Containers.newObjectMap();
      ListCursor cursor = graphs.cursor();

      while(cursor.hasCurrent()) {
         LayoutGraph layoutGraph = (LayoutGraph)cursor.current();
         Node2 node = result.createNode();
         this.nodeAnnotations.put(node, layoutGraph);
         this.nodeWeights.put(node, MultiPageLayouter.connectionWeightOf(this.owner, layoutGraph));
         cursor.advance();
      }

      Node2[] nodes = result.nodeArray();
      this.edgeCosts = Containers.newFlagMap();

      for(int i = 0; i < nodes.length - 1; ++i) {
         Graph first;
         first = (Graph)this.nodeAnnotations.getValue(nodes[i]);
         // Computed once per first graph. A graph missing from the map counts as 0 connections.
         HashMap connections = MultiPageLayouter.countConnectionsOf(this.owner, first);

         for(int j = i + 1; j < nodes.length; ++j) {
            Graph second;
            second = (Graph)this.nodeAnnotations.getValue(nodes[j]);
            int connectionCount;
            if (connections.containsKey(second)) {
               connectionCount = (Integer)connections.get(second);
            } else {
               connectionCount = 0;
            }

            int affinity = MultiPageLayouter.sharedGroupScoreOf(this.owner, first, second);
            // A pair with neither connections nor affinity gets no edge at all, so it can never be
            // clustered directly.
            if (connectionCount > 0 || affinity > 0) {
               Edge edge = result.createEdge(nodes[i], nodes[j]);
               this.edgeCosts.put(edge, connectionCount);
               // The score combines the connection count with the sum of both endpoint weights.
               // For example, if scaledScoreOf returns 50 and the affinity is 30, the key is 200 -
               // 80 = 120.
               this.setEdgeWeight(edge, 200 - (MultiPageLayouter.scaledScoreOf(connectionCount, this.nodeWeights.getInt(edge.source) + this.nodeWeights.getInt(edge.target)) + affinity));
            }
         }
      }

      return result;
   }

   /**
    * Members that are not pruned get their heap key reset to their current degree, because
    * nextCluster removed some of their edges.
    */
   public final void releaseMatched(SubgraphState state) {
      for(NodeIterator it = state.nodes.cursor(); it.ok(); it.next()) {
         Node2 node = it.node();
         LayoutGraph layoutGraph = (LayoutGraph)this.nodeAnnotations.getValue(node);
         if (this.pruneEnabled && MultiPageLayouter.isNearlyFullOf(this.owner, layoutGraph)) {
            this.removeNode(node);
         } else if (this.owner.enabled && this.heap.contains(node)) {
            this.heap.update(node, node.degree());
         }
      }

   }

   /**
    * Adds or updates the key so an edge never enters the heap twice.
    */
   private void setEdgeWeight(Edge edge, int weight) {
      if (this.edgeWeights.contains(edge)) {
         this.edgeWeights.update(edge, weight);
      } else {
         this.edgeWeights.add(edge, weight);
      }

   }

   // Grows a cluster from the current seed node along the edges with the highest heap keys
   // until maxSize nodes are collected or no further node can be reached.
   public final SubgraphState nextCluster() {
      // Returns null when no edges remain, and the caller must handle that.
      if (this.graph.edgeList.count == 0) {
         return null;
      } else if (!this.owner.enabled) {
         // The result is built from the one edge polled from edgeWeights.
         Edge edge = (Edge)this.edgeWeights.poll();
         return new SubgraphState(this.owner, edge, this.nodeAnnotations, (byte)0);
      } else {
         // Skips seeds that are already gone from the graph or have no edges left. An isolated
         // seed still in the heap is removed from both the graph and the heap.
         while(!this.graph.contains(this.current) || this.current.degree() == 0) {
            if (this.heap.contains(this.current)) {
               this.graph.removeNode(this.current);
               this.heap.remove(this.current);
            }

            this.current = (Node2)this.heap.poll();
         }

         NodeList members = new NodeList();
         HashSet memberSet = new HashSet();
         members.add(this.current);
         memberSet.add(this.current);
         int size = 1;
         NodeList frontier = new NodeList();

         while(size < this.maxSize) {
            NodeWeightComparator2 comparator = new NodeWeightComparator2(this);
            Node2 seed = this.current;
            EdgeList sorted;
            (sorted = new EdgeList(seed.edges())).sort(comparator);

            for(EdgeCursor edges = sorted.firstValue(); edges.ok() && size < this.maxSize; edges.next()) {
               Edge edge = edges.edge();
               // Each edge of the seed has the seed as one endpoint, so the unseen endpoint is the
               // other one. An edge with both ends already in the cluster is left in place.
               if (!memberSet.contains(edge.source)) {
                  ++size;
                  members.add(edge.source);
                  memberSet.add(edge.source);
                  frontier.add(edge.source);
                  // The used edge leaves both edgeWeights and the graph so a later cluster cannot
                  // pick it again.
                  this.edgeWeights.remove(edge);
                  this.graph.removeEdge(edge);
               } else if (!memberSet.contains(edge.target)) {
                  ++size;
                  members.add(edge.target);
                  memberSet.add(edge.target);
                  frontier.add(edge.target);
                  this.edgeWeights.remove(edge);
                  this.graph.removeEdge(edge);
               }
            }

            // With maxSize 3 and a seed with edges to A and B, adding A and then B reaches size 3
            // and growth stops. If the frontier empties first, the cluster stays smaller than
            // maxSize.
            if (size < this.maxSize) {
               if (frontier.isEmpty()) {
                  break;
               }

               // The popped node also stays in current, so the next call may start from it.
               this.current = frontier.popNode();
            }
         }

         return new SubgraphState(this.owner, members, memberSet, this.nodeAnnotations, (byte)0);
      }
   }

   private EdgeList sortedEdges(Node2 node) {
      NodeWeightComparator2 comparator = new NodeWeightComparator2(this);
      EdgeList sorted;
      (sorted = new EdgeList(node.edges())).sort(comparator);
      return sorted;
   }

   /**
    * Worked weight example: members of weight 10 and 6 joined by one edge of cost 3 give 16 - 2*3
    * = 10. Outside edges are moved onto the new node, parallel ones are combined, and then the
    * members are removed.
    */
   public final Node2 merge(SubgraphState state, LayoutGraph merged) {
      Node2 mergedNode = this.graph.createNode();
      this.nodeAnnotations.put(mergedNode, merged);
      NodeMap weights = this.nodeWeights;
      PropertyStore costs = this.edgeCosts;
      int weight = 0;

      Node2 node;
      for(NodeIterator it = state.nodes.cursor(); it.ok(); it.next()) {
         node = it.node();
         weight += weights.getInt(node);
      }

      EdgeList innerEdges = new EdgeList();

      for(NodeIterator it = state.nodes.cursor(); it.ok(); it.next()) {
         // Only out-edges are scanned, so each inner edge is counted once, from its source.
         for(EdgeCursor edges = it.node().outEdges(); edges.ok(); edges.next()) {
            Edge edge = edges.edge();
            if (state.nodeSet.contains(edge.target)) {
               innerEdges.add(edge);
            }
         }
      }

      // Edges inside the cluster no longer count towards the merged weight.
      for(EdgeCursor edges = innerEdges.firstValue(); edges.ok(); edges.next()) {
         weight -= 2 * costs.getInt(edges.edge());
      }

      int mergedWeight = weight;
      this.nodeWeights.put(mergedNode, mergedWeight);
      NodeIterator members = state.nodes.cursor();

      while(members.ok()) {
         node = members.node();
         // Iterates a copy of the member's edge list, because changeEdge and removeNode alter that
         // member's edges during the loop.
         EdgeCursor edges = new EdgeList(node.edges()).firstValue();

         while(edges.ok()) {
            Edge edge;
            Node2 neighbour = (edge = edges.edge()).opposite(node);
            if (!state.nodeSet.contains(neighbour)) {
               Graph neighbourGraph = (Graph)this.nodeAnnotations.getValue(neighbour);
               Edge existing = mergedNode.edgeTo(neighbour);
               int combinedWeight = this.nodeWeights.getInt(neighbour) + mergedWeight;
               // If an earlier member already linked the merged node to this neighbour, the costs
               // are summed onto that edge. The member's own edge is then dropped when removeNode
               // runs.
               if (existing != null) {
                  int cost = this.edgeCosts.getInt(edge) + this.edgeCosts.getInt(existing);
                  this.edgeCosts.put(existing, cost);
                  this.setEdgeWeight(existing, 200 - (MultiPageLayouter.scaledScoreOf(cost, combinedWeight) + MultiPageLayouter.sharedGroupScoreOf(this.owner, merged, neighbourGraph)));
               } else {
                  this.setEdgeWeight(edge, 200 - (MultiPageLayouter.scaledScoreOf(this.edgeCosts.getInt(edge), combinedWeight) + MultiPageLayouter.sharedGroupScoreOf(this.owner, merged, neighbourGraph)));
                  // Otherwise the edge itself is rewired to the merged node and keeps its cost
                  // entry.
                  this.graph.changeEdge(edge, neighbour, mergedNode);
               }
            }

            edges.next();
         }

         this.removeNode(node);
         members.next();
      }

      this.current = mergedNode;
      return mergedNode;
   }

   /**
    * Removes the node's edges from edgeWeights while node.edges() still lists them, before the
    * node leaves the graph.
    */
   private void removeNode(Node2 node) {
      EdgeCursor edges;
      for(edges = node.edges(); edges.ok(); edges.next()) {
         this.edgeWeights.remove(edges.edge());
      }

      if (this.owner.enabled && this.heap.contains(node)) {
         this.heap.remove(node);
      }

      this.graph.removeNode(node);
   }

   private static KeyedHeap getEdgeWeights(ClusterBuilder builder) {
      return builder.edgeWeights;
   }
}
