/*
 * Assigns port constraints and end points to the edges of an already layered graph by splitting
 * each edge into two segments that meet at a temporary helper node, placing the layered nodes
 * through a subclass hook, and then writing the helper segments' results back onto the original
 * edges. layoutGraph runs four steps in a fixed order: create helpers, build and wrap the
 * node-order comparators, call placeNode on each layered node of type 0, then copy results back
 * and delete the helpers. The helper set with its edge bindings and the node-order array carry
 * state from one step to the next. mode and level feed the port-side weighting used by the
 * comparators.
 */
package fentaro;

import java.util.Comparator;

public abstract class AbstractGraphLayout implements LayeredPortStage {
   /**
    * Passed, together with level, to every AverageValueComparator built by this class, which
    * forwards both to PortSide.weight; defaults to 0.
    */
   public byte mode = 0;
   /**
    * Passed as the depth argument of each AverageValueComparator built here; defaults to 4.
    */
   int level = 4;

   /**
    * Sets the same values as the field initializers, so every subclass starts from mode 0 and
    * level 4.
    */
   protected AbstractGraphLayout() {
      this.mode = 0;
      this.level = 4;
   }

   private int getLevel() {
      return this.level;
   }

   private void setLevel(int level) {
      this.level = level;
   }

   private void setMode(byte mode) {
      this.mode = mode;
   }

   private byte getMode() {
      return this.mode;
   }

   /**
    * Declared again as abstract, so each subclass must supply its own preparation step.
    */
   @Override
   public abstract void prepare(LayoutGraph graph, EdgeVertexMapper mapper, LayeringGraph factory);

   /**
    * Expects the same graph, layers, mapper and factory for the whole call: helpers are created in
    * graph, ordered through layers and mapper, and split through factory, and each later step
    * reads what the earlier ones left. The graph gains one node per qualifying edge during the
    * call, and each of those nodes is removed again before the method returns.
    */
   @Override
   public void layoutGraph(LayoutGraph graph, LayerList layers, EdgeVertexMapper mapper, LayeringGraph factory) {
      LayeringGraph itemFactory = factory;
      EdgeVertexMapper dataMapper = mapper;
      LayerList layerList = layers;
      LayoutGraph targetGraph = graph;
      // Shared record of the helper nodes and the edge each one stands for; the copy-back loop and
      // the removal loop both read it again.
      ArcSet helpers = new ArcSet();

      // one helper node for each listed edge that starts at a layered node
      Node2 node;
      for(int layerIndex = 0; layerIndex < layerList.size(); ++layerIndex) {
         ListNode2 cell;
         for(cell = layerList.getLayer(layerIndex).getNodes().head; cell != null; cell = cell.next) {
            node = (Node2)cell.value;
            NodeView nodeData;
            // Nodes whose data lists no edges are skipped, and so are edge cells whose edge does
            // not start at this node, so an edge listed at both of its ends gets only one helper.
            if ((nodeData = dataMapper.getNodeData(node)).edgeCount() > 0) {
               ListNode2 edgeCell;
               for(edgeCell = nodeData.firstEdgeCell(); edgeCell != null; edgeCell = edgeCell.next) {
                  Edge edge;
                  if ((edge = (Edge)edgeCell.value).source.equals(node)) {
                     Node2 helper = targetGraph.createNode();
                     Edge boundEdge = edge;
                     Node2 boundNode = helper;
                     ArcSet boundSet = helpers;
                     // The binding is stored before the segments are made, so the copy-back step
                     // can map each helper back to its original edge.
                     boundSet.nodes.add(boundNode);
                     boundSet.bindings.set(boundNode, boundEdge);
                     // For a reversed edge the helper is passed first to both factory calls,
                     // otherwise last; the copy-back step uses the helper's out-segments when it
                     // has any and its in-segments otherwise, and tests the first segment's far
                     // end against the original source to tell the two segments apart.
                     if (dataMapper.getEdgeData(edge).isReversed()) {
                        itemFactory.createTargetSegment(helper, node, edge, false, true);
                        itemFactory.createSourceSegment(helper, edge.target, edge, false, true);
                     } else {
                        itemFactory.createSourceSegment(node, helper, edge, true, false);
                        itemFactory.createTargetSegment(edge.target, helper, edge, true, false);
                     }
                  }
               }
            }
         }
      }

      ArcSet collected = helpers;
      EdgeVertexMapper orderMapper = mapper;
      LayerList orderLayers = layers;
      LayoutGraph orderGraph = graph;
      ArcSet orderHelpers = collected;
      AbstractGraphLayout layout = this;
      // Sized from the node count read after the helpers were added, so each helper's index falls
      // inside the array; the same array is handed to the factory and then edited below.
      int[] nodeOrder = new int[orderGraph.nodes.count];
      // The other arrays are fresh scratch space sized by node and edge counts; only nodeOrder is
      // kept in a local for later writes.
      OrderingFactory ordering = OrderingFactory.fromGraph(orderGraph, orderLayers, orderMapper, nodeOrder, new int[orderGraph.nodes.count], new byte[orderGraph.edges.count], new int[orderGraph.edges.count], new byte[orderGraph.edges.count], new int[orderGraph.edges.count]);
      NodeIterator helperIterator = orderHelpers.nodes.nodeIterator();

      // helper nodes are marked with -1 in the node order
      while(helperIterator.valid()) {
         node = helperIterator.node();
         nodeOrder[node.index()] = -1;
         helperIterator.next();
      }

      Comparator outgoing;
      // The comparator's fallback becomes the fallback of the average comparator, so it still decides
      // and the port-side average only breaks its ties. Comparators of other types are used
      // unchanged.
      if ((outgoing = ordering.getComparator(true)) instanceof OutgoingOrderComparator) {
         OutgoingOrderComparator outgoingOrder;
         (outgoingOrder = (OutgoingOrderComparator)outgoing).fallback = new AverageValueComparator(orderGraph.getReader(PortSide.OUTGOING_KEY), outgoingOrder.fallback, layout.mode, layout.level);
      }

      Comparator incoming;
      // Same wrapping for the incoming side, reading port sides under INCOMING_KEY instead of
      // OUTGOING_KEY.
      if ((incoming = ordering.getComparator(false)) instanceof IncomingOrderComparator) {
         IncomingOrderComparator incomingOrder;
         (incomingOrder = (IncomingOrderComparator)incoming).fallback = new AverageValueComparator(orderGraph.getReader(PortSide.INCOMING_KEY), incomingOrder.fallback, layout.mode, layout.level);
      }

      Comparator[] comparators;
      // Index 0 holds the incoming comparator and index 1 the outgoing one, matching the parameter
      // order of placeNode; swapping them would hand each side the other side's ordering.
      Comparator first = (comparators = new Comparator[]{incoming, outgoing})[0];
      Comparator second = comparators[1];
      LayeringGraph placeFactory = factory;
      EdgeVertexMapper placeMapper = mapper;
      LayerList placeLayers = layers;
      LayoutGraph placeGraph = graph;
      Comparator secondComparator = second;
      Comparator firstComparator = first;
      AbstractGraphLayout placer = this;

      // Runs only after both comparators are wrapped, so every placeNode call sees the port-side
      // tie-break; nodes whose data type is not 0 are never passed to placeNode.
      for(int layerIndex = 0; layerIndex < placeLayers.size(); ++layerIndex) {
         Node2 layerNode;
         for(ListNode2 layerCell = placeLayers.getLayer(layerIndex).getNodes().head; layerCell != null; layerCell = layerCell.next) {
            layerNode = (Node2)layerCell.value;
            if (placeMapper.getNodeData(layerNode).getType() == 0) {
               placer.placeNode(layerNode, firstComparator, secondComparator, placeGraph, placeMapper, placeFactory);
            }
         }
      }

      // copy port constraints and end points from the helper edges back to the original edges
      LayeringGraph resultFactory = factory;
      EdgeVertexMapper resultMapper = mapper;
      LayoutGraph resultGraph = graph;
      ArcSet resultHelpers = helpers;
      // After placement, each helper's segments carry the results; each original edge is changed
      // only between its own beginEdgeUpdate and endEdgeUpdate calls.
      NodeIterator iterator = helpers.nodes.nodeIterator();

      while(iterator.valid()) {
         Node2 helperNode = iterator.node();
         Edge originalEdge = (Edge)resultHelpers.bindings.get(helperNode);
         resultGraph.beginEdgeUpdate(originalEdge);
         TileContext edgeData = resultMapper.getEdgeData(originalEdge);
         Edge firstEdge;
         Edge lastEdge;
         TileContext firstData;
         TileContext lastData;
         // A helper with outgoing segments takes its values from their target ends; otherwise the
         // values come from the source ends of its incoming segments.
         if (helperNode.outDegree > 0) {
            firstEdge = helperNode.firstOut;
            lastEdge = helperNode.lastOut;
            firstData = resultMapper.getEdgeData(firstEdge);
            lastData = resultMapper.getEdgeData(lastEdge);
            // Decides which segment meets the original source: for an original edge A to B with
            // out-segments listed as h-to-A then h-to-B, firstEdge.target is A, so A's end comes
            // from the first segment and B's from the last; listed as h-to-B then h-to-A, the else
            // branch swaps the two.
            if (firstEdge.target == originalEdge.source) {
               // A constraint is written only when it differs from the one the edge already has;
               // the flag true goes with the source constraint and false with the target
               // constraint.
               if (firstData.getTargetPortConstraint() != edgeData.getSourcePortConstraint()) {
                  resultFactory.setPortConstraint(originalEdge, true, firstData.getTargetPortConstraint());
               }

               if (lastData.getTargetPortConstraint() != edgeData.getTargetPortConstraint()) {
                  resultFactory.setPortConstraint(originalEdge, false, lastData.getTargetPortConstraint());
               }

               // End points are copied every time, unlike constraints, each taken from the target
               // point of the matching segment.
               resultGraph.setSourcePoint(originalEdge, resultGraph.getTargetPoint(firstEdge));
               resultGraph.setTargetPoint(originalEdge, resultGraph.getTargetPoint(lastEdge));
            } else {
               if (lastData.getTargetPortConstraint() != edgeData.getSourcePortConstraint()) {
                  resultFactory.setPortConstraint(originalEdge, true, lastData.getTargetPortConstraint());
               }

               if (firstData.getTargetPortConstraint() != edgeData.getTargetPortConstraint()) {
                  resultFactory.setPortConstraint(originalEdge, false, firstData.getTargetPortConstraint());
               }

               resultGraph.setSourcePoint(originalEdge, resultGraph.getTargetPoint(lastEdge));
               resultGraph.setTargetPoint(originalEdge, resultGraph.getTargetPoint(firstEdge));
            }
         } else {
            // firstIn is read without a check, so this branch assumes the helper has at least one
            // in-segment; it mirrors the branch above but reads source constraints and source
            // points.
            firstEdge = helperNode.firstIn;
            lastEdge = helperNode.lastIn;
            firstData = resultMapper.getEdgeData(firstEdge);
            lastData = resultMapper.getEdgeData(lastEdge);
            // Same first-versus-last test as for out-segments, made here against each segment's
            // source.
            if (firstEdge.source == originalEdge.source) {
               if (firstData.getSourcePortConstraint() != edgeData.getSourcePortConstraint()) {
                  resultFactory.setPortConstraint(originalEdge, true, firstData.getSourcePortConstraint());
               }

               if (lastData.getSourcePortConstraint() != edgeData.getTargetPortConstraint()) {
                  resultFactory.setPortConstraint(originalEdge, false, lastData.getSourcePortConstraint());
               }

               resultGraph.setSourcePoint(originalEdge, resultGraph.getSourcePoint(firstEdge));
               resultGraph.setTargetPoint(originalEdge, resultGraph.getSourcePoint(lastEdge));
            } else {
               if (lastData.getSourcePortConstraint() != edgeData.getSourcePortConstraint()) {
                  resultFactory.setPortConstraint(originalEdge, true, lastData.getSourcePortConstraint());
               }

               if (firstData.getSourcePortConstraint() != edgeData.getTargetPortConstraint()) {
                  resultFactory.setPortConstraint(originalEdge, false, firstData.getSourcePortConstraint());
               }

               resultGraph.setSourcePoint(originalEdge, resultGraph.getSourcePoint(lastEdge));
               resultGraph.setTargetPoint(originalEdge, resultGraph.getSourcePoint(firstEdge));
            }
         }

         // Closes the update opened for this edge before moving on to the next helper.
         resultGraph.endEdgeUpdate(originalEdge);
         iterator.next();
      }

      // Helpers are removed only after every edge has been updated, because the copy-back reads
      // their segments and points.
      NodeIterator removal = helpers.nodes.nodeIterator();

      while(removal.valid()) {
         graph.removeNode(removal.node());
         removal.next();
      }

   }

   /**
    * Same per-layer placement loop as in layoutGraph: calls placeNode on each node whose data type
    * is 0, passing the comparators in incoming, outgoing order.
    */
   private void processNodes(Comparator incoming, Comparator outgoing, LayoutGraph graph, LayerList layers, EdgeVertexMapper mapper, LayeringGraph factory) {
      Node2 node;
      for(int layerIndex = 0; layerIndex < layers.size(); ++layerIndex) {
         ListNode2 cell;
         for(cell = layers.getLayer(layerIndex).getNodes().head; cell != null; cell = cell.next) {
            node = (Node2)cell.value;
            if (mapper.getNodeData(node).getType() == 0) {
               this.placeNode(node, incoming, outgoing, graph, mapper, factory);
            }
         }
      }

   }

   /**
    * Subclass hook that places one layered node; layoutGraph calls it after all helper segments
    * exist and both comparators are wrapped, and before any results are copied back, so the
    * segments it sees are the ones whose ends are later copied to the original edges.
    */
   protected abstract void placeNode(Node2 node, Comparator incoming, Comparator outgoing, LayoutGraph graph, EdgeVertexMapper mapper, LayeringGraph factory);

   /**
    * Same helper creation as the first loop of layoutGraph, returning the filled set; graph gains
    * one node for each edge whose source is the node being visited.
    */
   private static ArcSet collectEdges(LayoutGraph graph, LayerList layers, EdgeVertexMapper mapper, LayeringGraph factory) {
      ArcSet helpers = new ArcSet();

      for(int layerIndex = 0; layerIndex < layers.size(); ++layerIndex) {
         ListNode2 cell;
         for(cell = layers.getLayer(layerIndex).getNodes().head; cell != null; cell = cell.next) {
            Node2 node = (Node2)cell.value;
            NodeView nodeData;
            if ((nodeData = mapper.getNodeData(node)).edgeCount() > 0) {
               ListNode2 edgeCell;
               for(edgeCell = nodeData.firstEdgeCell(); edgeCell != null; edgeCell = edgeCell.next) {
                  Edge edge;
                  if ((edge = (Edge)edgeCell.value).source.equals(node)) {
                     Node2 helper = graph.createNode();
                     Edge boundEdge = edge;
                     Node2 boundNode = helper;
                     ArcSet boundSet = helpers;
                     helpers.nodes.add(boundNode);
                     boundSet.bindings.set(boundNode, boundEdge);
                     if (mapper.getEdgeData(edge).isReversed()) {
                        factory.createTargetSegment(helper, node, edge, false, true);
                        factory.createSourceSegment(helper, edge.target, edge, false, true);
                     } else {
                        factory.createSourceSegment(node, helper, edge, true, false);
                        factory.createTargetSegment(edge.target, helper, edge, true, false);
                     }
                  }
               }
            }
         }
      }

      return helpers;
   }

   /**
    * Same copy-back and removal as the end of layoutGraph; the helpers and their segments must
    * still be in graph when it starts, and all helpers are removed after the last edge update.
    */
   private static void applyEdgeResults(ArcSet helpers, LayoutGraph graph, EdgeVertexMapper mapper, LayeringGraph factory) {
      NodeIterator iterator = helpers.nodes.nodeIterator();

      while(iterator.valid()) {
         Node2 helperNode = iterator.node();
         Edge originalEdge = (Edge)helpers.bindings.get(helperNode);
         graph.beginEdgeUpdate(originalEdge);
         TileContext edgeData = mapper.getEdgeData(originalEdge);
         Edge firstEdge;
         Edge lastEdge;
         TileContext firstData;
         TileContext lastData;
         if (helperNode.outDegree > 0) {
            firstEdge = helperNode.firstOut;
            lastEdge = helperNode.lastOut;
            firstData = mapper.getEdgeData(firstEdge);
            lastData = mapper.getEdgeData(lastEdge);
            if (firstEdge.target == originalEdge.source) {
               if (firstData.getTargetPortConstraint() != edgeData.getSourcePortConstraint()) {
                  factory.setPortConstraint(originalEdge, true, firstData.getTargetPortConstraint());
               }

               if (lastData.getTargetPortConstraint() != edgeData.getTargetPortConstraint()) {
                  factory.setPortConstraint(originalEdge, false, lastData.getTargetPortConstraint());
               }

               graph.setSourcePoint(originalEdge, graph.getTargetPoint(firstEdge));
               graph.setTargetPoint(originalEdge, graph.getTargetPoint(lastEdge));
            } else {
               if (lastData.getTargetPortConstraint() != edgeData.getSourcePortConstraint()) {
                  factory.setPortConstraint(originalEdge, true, lastData.getTargetPortConstraint());
               }

               if (firstData.getTargetPortConstraint() != edgeData.getTargetPortConstraint()) {
                  factory.setPortConstraint(originalEdge, false, firstData.getTargetPortConstraint());
               }

               graph.setSourcePoint(originalEdge, graph.getTargetPoint(lastEdge));
               graph.setTargetPoint(originalEdge, graph.getTargetPoint(firstEdge));
            }
         } else {
            firstEdge = helperNode.firstIn;
            lastEdge = helperNode.lastIn;
            firstData = mapper.getEdgeData(firstEdge);
            lastData = mapper.getEdgeData(lastEdge);
            if (firstEdge.source == originalEdge.source) {
               if (firstData.getSourcePortConstraint() != edgeData.getSourcePortConstraint()) {
                  factory.setPortConstraint(originalEdge, true, firstData.getSourcePortConstraint());
               }

               if (lastData.getSourcePortConstraint() != edgeData.getTargetPortConstraint()) {
                  factory.setPortConstraint(originalEdge, false, lastData.getSourcePortConstraint());
               }

               graph.setSourcePoint(originalEdge, graph.getSourcePoint(firstEdge));
               graph.setTargetPoint(originalEdge, graph.getSourcePoint(lastEdge));
            } else {
               if (lastData.getSourcePortConstraint() != edgeData.getSourcePortConstraint()) {
                  factory.setPortConstraint(originalEdge, true, lastData.getSourcePortConstraint());
               }

               if (firstData.getSourcePortConstraint() != edgeData.getTargetPortConstraint()) {
                  factory.setPortConstraint(originalEdge, false, firstData.getSourcePortConstraint());
               }

               graph.setSourcePoint(originalEdge, graph.getSourcePoint(lastEdge));
               graph.setTargetPoint(originalEdge, graph.getSourcePoint(firstEdge));
            }
         }

         graph.endEdgeUpdate(originalEdge);
         iterator.next();
      }

      NodeIterator removal = helpers.nodes.nodeIterator();

      while(removal.valid()) {
         graph.removeNode(removal.node());
         removal.next();
      }

   }

   /**
    * Builds the node-order comparators the way layoutGraph does, marking helpers with -1 and
    * wrapping each side's fallback in an AverageValueComparator; returns incoming at index 0 and
    * outgoing at index 1.
    */
   private Comparator[] createComparators(ArcSet helpers, LayoutGraph graph, LayerList layers, EdgeVertexMapper mapper) {
      int[] nodeOrder = new int[graph.nodes.count];
      OrderingFactory ordering = OrderingFactory.fromGraph(graph, layers, mapper, nodeOrder, new int[graph.nodes.count], new byte[graph.edges.count], new int[graph.edges.count], new byte[graph.edges.count], new int[graph.edges.count]);
      NodeIterator helperIterator = helpers.nodes.nodeIterator();

      while(helperIterator.valid()) {
         Node2 helperNode = helperIterator.node();
         nodeOrder[helperNode.index()] = -1;
         helperIterator.next();
      }

      Comparator outgoing;
      if ((outgoing = ordering.getComparator(true)) instanceof OutgoingOrderComparator) {
         OutgoingOrderComparator outgoingOrder;
         (outgoingOrder = (OutgoingOrderComparator)outgoing).fallback = new AverageValueComparator(graph.getReader(PortSide.OUTGOING_KEY), outgoingOrder.fallback, this.mode, this.level);
      }

      Comparator incoming;
      if ((incoming = ordering.getComparator(false)) instanceof IncomingOrderComparator) {
         IncomingOrderComparator incomingOrder;
         (incomingOrder = (IncomingOrderComparator)incoming).fallback = new AverageValueComparator(graph.getReader(PortSide.INCOMING_KEY), incomingOrder.fallback, this.mode, this.level);
      }

      return new Comparator[]{incoming, outgoing};
   }
}
