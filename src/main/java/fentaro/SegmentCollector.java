package fentaro;

//-----------------------------------------
// Manages all segments of the given layout.
//------------------------------------------
final class SegmentCollector {

   /**
    * Nodes, edges and segments collected here replace the graph contents in registerAll().
    */
   NodeList       nodes;
   EdgeList       edges;
   LinkedNodeList segments;
   final BaseSolver owner;


   public SegmentCollector(BaseSolver owner) {
      this.owner = owner;
      nodes    = new NodeList();
      edges    = new EdgeList();
      segments = new LinkedNodeList();
   }


   //--- Adds a Node to the Collector
   private void addNode(Node2 n) {
      nodes.add(n);
   }

   //--- Adds a Edge to the Collector
   private void addEdge(Edge e) {
      edges.add(e);
   }


   //--- Adds a Segment to the Collector
   private void addSegment(BaseStage s) {
      segments.add(s);
   }


   //--- Returns a String representation of the Collector
   @Override
   public final String toString() {
      BaseStage[] all = toArray();
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < all.length; i++) {
         buffer.append(all[i].toString() + "\n");
      }
      return buffer.toString();
   }


   //--- Returns the segments as a BaseStage[]
   public final BaseStage[] toArray() {
      // The array keeps the insertion order of the segments list.
      BaseStage[] segs = new BaseStage[segments.size()];
      int i = 0;
      ListCursor c2 = segments.cursor();
      while (c2.hasCurrent()) {
         segs[i++] = (BaseStage)c2.current();
         c2.advance();
      }
      return segs;
   }


   //--- Assigns the same group number to the nodes of the cells belonging to the same segment
   public final void assignGroups() {
      // Groups are numbered 0, 1, 2, ... in segment order. A cell listed in several segments keeps
      // the group of the last one.
      int ngroup = 0;
      ListCursor scur = segments.cursor();
      while (scur.hasCurrent()) {
         BaseStage segment = (BaseStage)scur.current();
         ListCursor acur = segment.getRegion().cursor();
         while (acur.hasCurrent()) {
            Cell a = (Cell)acur.current();
            Node2 a1 = (Node2)owner.nodeOf.get(a);
            // Every cell in a segment region must have a node in owner.nodeOf.
            owner.regions.setGroup(a1, ngroup);
            acur.advance();
         }
         ngroup++;
         scur.advance();
      }
   }


   //--- Registers all nodes and edges in the Collector to the graph
   public final void registerAll() {
      //--- Remove all nodes from the graph first
      NodeIterator nc0 = owner.graph.nodeSet.allNodes();
      // All current graph nodes are detached first, so afterwards the graph holds only the
      // collected nodes and edges.
      while (nc0.hasCurrent()) {                     
         Node2 n = nc0.node();
         owner.graph.detachNode(n);
         nc0.advance();
      }

      //--- Add collected nodes
      NodeIterator nc = nodes.nodeIterator();
      while (nc.hasCurrent()) {
         owner.graph.attachNode(nc.node());
         nc.advance();
      }


      //--- Add collected edges
      EdgeCursor ec = edges.edgeIterator();
      // Edges are attached after all nodes, so their endpoints are already in the graph.
      while (ec.hasCurrent()) {
         owner.graph.attachEdge(ec.edge());
         ec.advance();
      }
   }

}
