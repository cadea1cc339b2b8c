/*
 * Layering step that lays out a grouped graph level by level. Without sequence data, or when the
 * data is not hierarchical or the graph is flat, it delegates once to LayoutKeys.runLayout.
 * Otherwise layoutSubgraph starts at sg null: each child group stands in for its descendants by
 * having their edges redirected onto it, the primary and secondary strategies layer that level,
 * and the edges are put back. Each group's own layering is then computed recursively and spliced
 * into the parent layering in place of the layer that held the group.
 */
package fentaro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SubgraphLayoutStep implements LayeringStrategy {
   private LayeringStrategy primaryStrategy;
   /**
    * Created in apply before the recursion starts; it is called with each nonempty group layering
    * and the sublayer list that the layering joins.
    */
   private LayerMoveListener moveListener;
   private LayeringStrategy secondaryStrategy;
   private PropertyReader reader;
   private NodeMap nodeMap;

   /**
    * Maps each edge to the target it had before being redirected onto a group; it is replaced at
    * every layoutSubgraph level, so it only holds the current level's redirections.
    */
   private Map originalTargets;

   /**
    * Maps each edge to its source before redirection, with the same lifetime as originalTargets.
    */
   private Map originalSources;

   private boolean routeLongEdges;

   final LayoutKeys keys;

   public SubgraphLayoutStep(LayoutKeys keys, LayeringStrategy layoutStrategy,
        LayeringStrategy assign, PropertyReader placer, NodeMap predefined) {
      this.keys = keys;
      primaryStrategy = layoutStrategy;
      secondaryStrategy = assign;
      reader = placer;
      nodeMap = predefined;
      routeLongEdges = false;
   }

   @Override
   public final void apply(LayoutGraph graph, LayerList layering,
        EdgeVertexMapper ranks) {
      // without sequence data, run the plain layout
      PropertyReader sequence = graph.getProperty(LayoutKeys.SEQUENCE);
      if (sequence == null) {
         keys.runLayout(graph, reader, primaryStrategy, layering,
                ranks, secondaryStrategy, nodeMap, null);
         return;
      }

      SequenceGraph child = (SequenceGraph) sequence.getValue(graph);
      // open the sequence data
      child.open();

      // no hierarchy structure to lay out
      if (!child.settings.hierarchical
             || AdjacencyIndex.isFlat(graph)) {
         // Closed before runLayout on this path, whereas the hierarchical path keeps it open until
         // the end of apply.
         child.close();
         keys.runLayout(graph, reader, primaryStrategy, layering,
                ranks, secondaryStrategy, nodeMap, child);
         return;
      }

      // open and create a new hierarchy structure for graph
      AdjacencyIndex graphEnhanceData = new AdjacencyIndex(graph);

      // moves nested layers according to the alignment
      moveListener = new AlignmentMoveListener(
             LayoutKeys.getAlignment(keys));

      // maps a node to its parent group
      NodeUnwrapper nodeUnwrapper = new NodeUnwrapper(this,
             graphEnhanceData);
      // Built with the unwrapper, which maps nodes to their parents; layoutSubgraph calls
      // repartition and flushBuffers on it once per level.
      PartitionedGraphRemover mgwf = new PartitionedGraphRemover(graph,
             nodeUnwrapper);

      // construct the virtual edges of graph
      EdgeList edges = new EdgeList();

      // connect the topmost distinct ancestors of each cross-group edge
      if (routeLongEdges) {
         AdjacencyIndex digraphEnhanceData
                = new AdjacencyIndex(graph);
         try {

            List src = new ArrayList();
            List tsc = new ArrayList();
            for (EdgeCursor eavc = new EdgeList(
                   graph.edges.asCollection()).firstValue(); eavc
                    .hasCurrent(); eavc.advance()) {
               Edge edge = eavc.current();
               if (digraphEnhanceData.isInternalEdge(edge)) {
               } else {
                  src.clear();
                  tsc.clear();
                  Node2 oriSrc = edge.source;
                  Node2 oriTsc = edge.target;
                  Node2 tsrc = digraphEnhanceData.parentOf(oriSrc);
                  while (tsrc != null) {
                     src.add(tsrc);
                     tsrc = digraphEnhanceData.parentOf(tsrc);
                  }
                  tsrc = digraphEnhanceData.parentOf(oriTsc);
                  while (tsrc != null) {
                     tsc.add(tsrc);
                     tsrc = digraphEnhanceData.parentOf(tsrc);
                  }
                  int ic = 0;
                  for (; ic < src.size() && ic < tsc.size()
                         && src.get(ic) == tsc.get(ic); ic++) {
                  }
                  Node2 topSG = null;
                  if (ic > 0) {
                     topSG = (Node2) src.get(ic - 1);
                  }
                  Node2 uv = digraphEnhanceData.liftTo(oriSrc, topSG);
                  Node2 ut = digraphEnhanceData.liftTo(oriTsc, topSG);
                  edges.add(graph.createEdge(uv, ut));
               }
            }
         } finally {
            digraphEnhanceData.release();
         }
      }

      // layout the hierarchy graph.
      layoutSubgraph(graph, null, layering, graphEnhanceData,
             mgwf, ranks);

      // erase the virtual edges
      for (EdgeCursor ec = edges.firstValue(); ec.hasCurrent();
             ec.advance()) {
         Edge e = ec.current();
         graph.removeEdge(e);
      }

      // release all resources
      graphEnhanceData.release();

      // close the sequence data
      child.close();
   }

   private static void dumpLayering(LayoutGraph graph, LayerList layering) {
      for (int i = 0; i < layering.size(); i++) {
         Node3 aln = layering.getNode(i);
         DebugLog.print("Nodes in Layer " + i + " : ");
         for (NodeCursor cursor = aln.getBorder().iterator(); cursor
                .hasCurrent(); cursor.advance()) {
            Node2 node = cursor.current();
            Node2 displayNode = node;
            if (graph instanceof GraphAdapter) {
               displayNode = (Node2) ((GraphAdapter) graph)
                      .getNodeData(node);
            }
            DebugLog.print(displayNode + " ");
         }
         DebugLog.println("");
      }

      for (NodeCursor cursor = graph.nodes.nodeIterator(); cursor
             .hasCurrent(); cursor.advance()) {
         Node2 current = cursor.current();
         Edge iterator = current.lastOut;

         while (null != iterator) {
            Node2 source = iterator.source, target = iterator.target;
            Edge displayEdge = iterator;
            if (graph instanceof GraphAdapter) {
               displayEdge = (Edge) ((GraphAdapter) graph)
                      .getEdgeData(iterator);
               source = (Node2) ((GraphAdapter) graph)
                      .getNodeData(source);
               target = (Node2) ((GraphAdapter) graph)
                      .getNodeData(target);
            }
            DebugLog.println("Edge " + target + " <- " + source
                   + ", original:" + displayEdge);

            iterator = iterator.prevOut;
         }

         iterator = current.firstOut;
         while (null != iterator) {
            Node2 source = iterator.source, target = iterator.target;
            Edge displayEdge = iterator;
            if (graph instanceof GraphAdapter) {
               displayEdge = (Edge) ((GraphAdapter) graph)
                      .getEdgeData(iterator);
               source = (Node2) ((GraphAdapter) graph)
                      .getNodeData(source);
               target = (Node2) ((GraphAdapter) graph)
                      .getNodeData(target);
            }
            DebugLog.println("Edge " + source + " -> " + target
                   + ", original:" + displayEdge);

            iterator = iterator.nextOut;
         }
         DebugLog.println("");
      }
      DebugLog.println("-----------------------------");
   }

   /**
    * Lays out the level below sg and then recurses into its groups, editing layering in place. The
    * order is fixed: redirect the edges of each child group, repartition, layer, restore ngs and
    * mgwf, restore the edges, then expand groups layer by layer, each recursion working on its own
    * copy of the layering.
    */
   private void layoutSubgraph(final LayoutGraph graph, Node2 sg,
        LayerList layering, AdjacencyIndex gg,
        PartitionedGraphRemover mgwf, EdgeVertexMapper ranks) {
      NodeList ncsg = gg.childrenOf(sg);

      // Fresh maps each call: an edge is in originalTargets only if its target was moved, and in
      // originalSources only if its source was.
      originalTargets = new HashMap();
      originalSources = new HashMap();
      // redirect edges of nested nodes to their top-level group
      for (NodeCursor ncg = ncsg.iterator(); ncg.hasCurrent();
             ncg.advance()) {

         Node2 sn = ncg.current();
         if (gg.isGroup(sn)) {
            NodeList nl = new NodeList();
            // Takes nested nodes at every depth, not just direct children, so edges of deeply
            // nested nodes also end on sn.
            collectDescendants(gg, sn, nl);

            EdgeList ins = new EdgeList();
            EdgeList outs = new EdgeList();

            for (NodeCursor nc = nl.iterator(); nc.hasCurrent();
                   nc.advance()) {
               Node2 n = nc.current();
               // Edges are gathered before any reconnect, so the rewiring below does not change
               // which edges are visited; an edge joining two descendants is listed in both lists.
               ins.addAll(n.inEdges());
               outs.addAll(n.outEdges());
            }

            for (EdgeCursor ec = ins.firstValue(); ec.hasCurrent();
                   ec.advance()) {
               Edge e = ec.current();
               // Example: a->x with x inside sn becomes a->sn and records x. For x->y with both
               // inside sn, this pass makes it x->sn, so the outgoing pass finds target sn and
               // leaves the source alone; only y is recorded.
               if (e.source != sn) {
                  originalTargets.put(e, e.target);
                  graph.reconnect(e, e.source, sn);
               }
            }

            for (EdgeCursor ec = outs.firstValue(); ec.hasCurrent();
                   ec.advance()) {
               Edge e = ec.current();
               // Edges already ending at sn, including those redirected just above, are skipped.
               if (e.target != sn) {
                  originalSources.put(e, e.source);
                  graph.reconnect(e, sn, e.target);
               }
            }
         }
      }

      // Runs after every group at this level is collapsed and before any layering.
      mgwf.repartition(sg);

      // collectNodes here is paired with restoreAll after the strategies have run.
      NodeSequencer ngs = new NodeSequencer();
      ngs.collectNodes(graph);

      // layout the sub graph
      ScratchLists scratch = LayoutKeys.scratchFor(graph, reader);
      primaryStrategy.apply(graph, layering, ranks);
      LayoutKeys.prepareLayers(graph, layering);
      // Group levels pass the AdjacencyIndex and sg on to the placement; otherwise the leaf
      // variant runs without them.
      if (gg.isGroup(sg)) {
         LayoutKeys.layoutGroupNode(secondaryStrategy, graph, layering,
                ranks, scratch, nodeMap, gg, sg);
      } else {
         LayoutKeys.layoutLeafNode(secondaryStrategy, graph, layering,
                ranks, scratch, nodeMap);
      }

      ngs.restoreAll(graph);

      // Edges are restored only after ngs and mgwf, and before the loop below, whose recursive
      // calls overwrite the redirection maps.
      mgwf.flushBuffers();

      // restore the original edge endpoints
      restoreEdges(graph);

      // layout child of sub graph
      int i = 0;
      // size() is read on every pass because expansion inserts and removes layers.
      while (i < layering.size()) {
         Node3 aln = layering.getNode(i);
         int layerCount = 0;

         NodeList pnl = aln.getBorder();

         // Handed to moveListener together with each group's result; each recursion gets its own
         // copy, so its changes reach layering only through the splice below.
         LayerList subLayerList = layering.copy();
         NodeList nl1 = new NodeList();
         NodeList nl2 = new NodeList();
         for (NodeCursor cursor = pnl.iterator(); cursor.hasCurrent();
                cursor.advance()) {
            Node2 next = cursor.current();
            if (gg.isGroup(next)) {
               LayerList tempLayerList = layering.copy();
               layoutSubgraph(graph, next, tempLayerList, gg,
                      mgwf, ranks);

               // A group whose recursion left no layers is handled like a plain node and goes into
               // nl1.
               if (tempLayerList.size() > 0) {
                  moveListener.onLayerMoved(tempLayerList,
                         subLayerList);
                  nl2.add(next);
               } else {
                  nl1.add(next);
               }
            } else {
               nl1.add(next);
            }
         }

         // Only a layer with at least one expanded group is replaced; otherwise i simply advances.
         if (nl2.size() > 0) {
            int ali = 0;
            layerCount = subLayerList.size();
            // Any alignment other than 34 or 66 falls to index 0. For 66, five sublayers give ali
            // 2, and four give 2 as well.
            switch (LayoutKeys.getAlignment(keys)) {
               default:
               case 18:
                  // first layer
                  ali = 0;
                  break;
               case 34:
                  // last layer
                  ali = layerCount - 1;
                  break;
               case 66:
                  // middle layer
                  ali = layerCount / 2;
                  break;
            }

            // The plain nodes and empty groups of the layer all go into the single aligned
            // sublayer.
            for (NodeCursor cursor = nl1.iterator(); cursor
                   .hasCurrent(); cursor.advance()) {
               Node2 next = cursor.current();
               subLayerList.getNode(ali).setVertex(next);
            }

            // Each sublayer becomes a new layer at i + j, keeping its kind and nodes, so the
            // original layer i is pushed to i + layerCount.
            for (int j = 0; j < layerCount; j++) {
               Node3 oln = subLayerList.getNode(j);
               Node3 nln = layering.insertNode(oln.getKind(),
                      i + j);
               for (NodeCursor os = oln.getBorder()
                      .iterator(); os.hasCurrent();
                      os.advance()) {
                  Node2 nn = os.current();
                  nln.setVertex(nn);
               }
            }

            // Example: layers L0 L1 L2 with i 1 and sublayers S0 S1 S2 give L0 S0 S1 S2 L1 L2; i
            // becomes 4 and removing index 4 drops L1. The continue skips i++, so L2 is checked
            // next and the inserted layers are not revisited.
            i += layerCount;

            layering.removeNode(i);
            continue;
         }
         i++;
      }
   }

   private void collapseEdges(LayoutGraph graph, AdjacencyIndex gg, NodeList ncsg) {

      originalTargets = new HashMap();
      originalSources = new HashMap();
      for (NodeCursor ncg = ncsg.iterator(); ncg.hasCurrent();
             ncg.advance()) {

         Node2 sn = ncg.current();
         if (gg.isGroup(sn)) {
            NodeList nl = new NodeList();
            collectDescendants(gg, sn, nl);

            EdgeList ins = new EdgeList();
            EdgeList outs = new EdgeList();

            for (NodeCursor nc = nl.iterator(); nc.hasCurrent();
                   nc.advance()) {
               Node2 n = nc.current();
               ins.addAll(n.inEdges());
               outs.addAll(n.outEdges());
            }

            for (EdgeCursor ec = ins.firstValue(); ec.hasCurrent();
                   ec.advance()) {
               Edge e = ec.current();
               if (e.source != sn) {
                  originalTargets.put(e, e.target);
                  graph.reconnect(e, e.source, sn);
               }
            }

            for (EdgeCursor ec = outs.firstValue(); ec.hasCurrent();
                   ec.advance()) {
               Edge e = ec.current();
               if (e.target != sn) {
                  originalSources.put(e, e.source);
                  graph.reconnect(e, sn, e.target);
               }
            }
         }
      }
   }

   /**
    * Depth-first preorder that appends every descendant of sn but not sn itself. Example: sn with
    * children a and H, where H holds b, yields a, H, b when the children come in that order.
    */
   private void collectDescendants(AdjacencyIndex gg, Node2 sn, NodeList nl) {
      NodeList ch = gg.childrenOf(sn);
      for (NodeCursor nc = ch.iterator(); nc.hasCurrent();
             nc.advance()) {
         Node2 n = nc.current();
         nl.add(n);
         if (gg.isGroup(n)) {
            collectDescendants(gg, n, nl);
         }
      }
   }

   /**
    * Undoes the redirections recorded for this level; edges that are in neither map keep their
    * endpoints.
    */
   private void restoreEdges(LayoutGraph graph) {
      EdgeList aen = new EdgeList(graph.edges.asCollection());

      for (EdgeCursor ec = aen.firstValue(); ec.hasCurrent();
             ec.advance()) {
         Edge e = ec.current();
         // Sources are restored in a first pass and targets in a second, each reading the other
         // endpoint live. An edge from x in group G to z in group H sits in both maps as G->H; the
         // first pass gives x->H and the second gives x->z.
         Node2 n = (Node2) originalSources.get(e);
         if (n != null) {
            graph.reconnect(e, n, e.target);
         }
      }
      for (EdgeCursor ec = aen.firstValue(); ec.hasCurrent();
             ec.advance()) {
         Edge e = ec.current();
         Node2 n = (Node2) originalTargets.get(e);
         if (n != null) {
            graph.reconnect(e, e.source, n);
         }
      }

   }
}
