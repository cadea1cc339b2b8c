/*
 * Routes groups of edges that share a bus identifier as orthogonal buses on a layout graph.
 * collectBuses turns the EdgeSpec stored per edge under EDGE_DESCRIPTOR_KEY into EdgeBundle
 * objects, each split into pending (fixed) and settled edges. doLayout hides the settled edges and
 * then handles each bus that has movable ports. A bus of several edges gets tracks from
 * TrackLayouter and backbones from BusChannelRouter, and BusRouter3 and BusPortAssigner connect
 * its edges to them. Lone settled edges are routed together in one pass. Every routing pass
 * borrows the single OrthogonalEdgeRouter in settings: it sets a selection data provider, runs
 * pathLayouter, then removes the provider and restores the settings.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class BusRouter2 extends AbstractDelegatingFilter {
   static final boolean EDGE_ORTHOGONAL_FLAG = false;
   /**
    * SCOPE_ALL and SCOPE_SUBSET are the only scope values getBuses accepts; any other value makes
    * it throw IllegalStateException.
    */
   public static final byte SCOPE_ALL = 0;
   public static final byte SCOPE_SUBSET = 1;
   /**
    * Key of the data provider giving each edge its EdgeSpec, which holds the bus id and the fixed
    * flag; an edge with no spec there forms a bus on its own.
    */
   public static final Object EDGE_DESCRIPTOR_KEY;
   /**
    * Default value of scopeSubsetKey; with SCOPE_SUBSET, only edges selected by the provider under
    * that key are grouped into buses.
    */
   public static final Object EDGE_SUBSET_KEY;
   /**
    * Same text as the literal key under which every routing pass registers its edge selection for
    * settings.
    */
   private static final String SIMPLE_ROUTING_KEY = "y.layout.router.BusRouter.SIMPLE_ROUTING_EDGE_DPKEY";
   static final int[] DIRECTION_FLAGS;
   /**
    * Key of a PropertyMap of debug data: debugLevel reads an int under "LEVEL", and
    * recordBackbones and adjustBackbones use a "BACKBONES" collection of segments.
    */
   static final String DEBUG_INFO_KEY = "y.layout.router.BusRouter.DEBUG_INFO_DPKEY";
   static final int DEFAULT_LEVEL = 1;
   static final int MAX_LEVEL = 3;
   /**
    * 0.1 to the fourth power, that is 0.0001; nearlyEqual treats 10.00005 as equal to 10 but not
    * 10.0002.
    */
   static final double EPSILON;
   /**
    * Plans backbone segments for a bus; its threshold is copied into portRouter.bendPenalty by the
    * constructor and by setPortDistance, so the two stay equal.
    */
   private final BusChannelRouter busPlanner;
   /**
    * One router object shared by every pass; passes change its globalRouting, scope, selection key
    * and options, so each pass must put back what the next pass expects.
    */
   final OrthogonalEdgeRouter settings;
   /**
    * Chain GroupNodeRouter, then PortCorridorLayouter, then CompactionLayouter, wrapping settings;
    * every routing pass in this class runs through it.
    */
   private final Filter pathLayouter;
   private final BusRouter3 portRouter;
   /**
    * Assigns tracks to a bus before routeBus runs; tuned through the CenterPC, MinTLCount and
    * TLMultiplicity options.
    */
   final TrackLayouter trackLayouter;
   private boolean postProcess = true;
   private byte scope = SCOPE_ALL;
   private Object scopeSubsetKey;
   /**
    * Rises at the start of doLayout and drops back to 0 only when doLayout completes, so it stays
    * raised after a run that throws.
    */
   private int layoutCount;
   /**
    * When true, routeBus widens obstacle segments of fixed edges by a margin; changed through the
    * "EFB" option.
    */
   private boolean edgeFlowBalance;
   /**
    * When true, routeBus throws after rerouting edges whose ports could not be assigned, instead
    * of continuing quietly.
    */
   private boolean reportAllErrors;

   static {
      EDGE_DESCRIPTOR_KEY = "y.layout.router.BusRouter.EDGE_DESCRIPTOR_DPKEY";
      EDGE_SUBSET_KEY = "y.layout.router.BusRouter.EDGE_SUBSET_DPKEY";
      DIRECTION_FLAGS = new int[]{1, 4, 2, 8};
      EPSILON = Math.pow(0.1D, 4.0D);
   }

   /**
    * Objects are built in dependency order. settings comes first because pathLayouter wraps it,
    * and portRouter wraps pathLayouter. busPlanner.threshold (100) must be set before it is copied
    * into portRouter.bendPenalty.
    */
   public BusRouter2() {
      this.scopeSubsetKey = EDGE_SUBSET_KEY;
      this.layoutCount = 0;
      OrthogonalEdgeRouter router;
      (router = new OrthogonalEdgeRouter()).setOption("AllowRigModification", Boolean.FALSE);
      router.setMode((byte)3);
      router.setOptimizing(false);
      router.setMinSpacing(10);
      router.setBusSpacing(5);
      router.globalRouting = false;
      router.perEdgeFlow = false;
      router.orthogonalWeight = 1.0D;
      router.compact = false;
      router.setMargins(0, 0);
      router.setSpacing(10);
      this.settings = router;
      this.pathLayouter = new GroupNodeRouter(new PortCorridorLayouter(new CompactionLayouter(this.settings)));
      this.busPlanner = new BusChannelRouter(this);
      this.busPlanner.threshold = 100.0D;
      this.busPlanner.maxTracks = 2;
      this.busPlanner.dirty = false;
      this.portRouter = new BusRouter3(this.pathLayouter);
      this.portRouter.spacing = 150.0D;
      this.portRouter.threshold = 3;
      this.portRouter.bendPenalty = this.busPlanner.threshold;
      this.trackLayouter = new TrackLayouter(this);
      this.edgeFlowBalance = true;
      this.reportAllErrors = false;
   }

   /**
    * Builds an OrthogonalEdgeRouter with the same values the constructor gives settings.
    */
   private static OrthogonalEdgeRouter createDefaultSettings() {
      OrthogonalEdgeRouter router;
      (router = new OrthogonalEdgeRouter()).setOption("AllowRigModification", Boolean.FALSE);
      router.setMode((byte)3);
      router.setOptimizing(false);
      router.setMinSpacing(10);
      router.setBusSpacing(5);
      router.globalRouting = false;
      router.perEdgeFlow = false;
      router.orthogonalWeight = 1.0D;
      router.compact = false;
      router.setMargins(0, 0);
      router.setSpacing(10);
      return router;
   }

   @Override
   public final boolean canLayout(LayoutGraph graph) {
      // True when every path segment of each pending edge in every bus is horizontal or vertical
      // within EPSILON; settled edges are not checked.
      return areOrthogonal(this.getBuses(graph));
   }

   /**
    * A segment fails only when both its x and its y change by EPSILON or more. For example,
    * (0,0)→(10,0.00005) passes and (0,0)→(10,1) fails. An empty bus array gives true.
    */
   private static boolean areOrthogonal(EdgeBundle[] buses) {
      for(int i = 0; i < buses.length; ++i) {
         EdgeBundle bus;
         EdgeCursor cursor = (bus = buses[i]).pendingEdges.cursor();

         while(cursor.ok()) {
            Point[] points = bus.graph.getPath(cursor.edge()).toArray();

            for(int j = 1; j < points.length; ++j) {
               Point previous = points[j - 1];
               Point current = points[j];
               if (!nearlyEqual(previous.x, current.x) && !nearlyEqual(previous.y, current.y)) {
                  return false;
               }
            }

            cursor.next();
         }
      }

      return true;
   }

   @Override
   public final void doLayout(LayoutGraph graph) {
      this.checkLayoutReady(graph);
      EdgeBundle[] buses;
      // doLayout runs the same check as canLayout and refuses to work on non-orthogonal fixed
      // paths.
      if (!areOrthogonal(buses = this.getBuses(graph))) {
         throw new IllegalArgumentException("Method canLayout() returned false. Please check the layout requirements.");
      } else {
         // Settled edges of all buses are hidden first, so each bus is routed while they are out
         // of the way; the finally block below brings back everything hider hid, even when a step
         // throws.
         GraphRemover hider = new GraphRemover(graph);
         EdgeList movableEdges = new EdgeList();

         for(int i = 0; i < buses.length; ++i) {
            movableEdges.appendAll(buses[i].settledEdges.cursor());
         }

         hider.hide(movableEdges);
         EdgeList singleEdges = new EdgeList();

         try {
            for(int i = 0; i < buses.length; ++i) {
               EdgeBundle bus;
               // Buses with no movable ports are left as they are.
               if (Collections.unmodifiableCollection((bus = buses[i]).movablePorts).size() != 0) {
                  // A one-edge bus is not routed as a bus: if its edge is settled it joins the
                  // shared pass below, and a lone fixed edge keeps its path.
                  if (bus.allEdges.cursor().size() == 1) {
                     if (bus.settledEdges.cursor().size() == 1) {
                        singleEdges.add(bus.allEdges.cursor().edge());
                     }
                  } else {
                     // Tracks must be assigned before routeBus plans backbones for this bus.
                     this.trackLayouter.assignTracks(bus);
                     this.routeBus(bus, hider);
                  }
               }
            }

            // buses made of a single edge are routed together in one pass
            hider.unhide(singleEdges);
            PropertyStore selection;
            // The map marks the queued edges, so that settings, with scope 2 and this selection
            // key, routes only them; the provider is removed and the map disposed right after the
            // pass.
            markAll(selection = graph.createEdgeMap(), singleEdges);
            // Global routing and rig modification are switched on only for this pass and switched
            // off afterwards, because settings is reused by routeBus and later layouts.
            this.settings.globalRouting = true;
            this.settings.setOption("AllowRigModification", Boolean.TRUE);
            this.settings.setScope((byte)2);
            this.settings.setSelectionKey("y.layout.router.BusRouter.SIMPLE_ROUTING_EDGE_DPKEY");
            graph.addDataProvider("y.layout.router.BusRouter.SIMPLE_ROUTING_EDGE_DPKEY", selection);
            this.pathLayouter.doLayout(graph);
            graph.removeDataProvider("y.layout.router.BusRouter.SIMPLE_ROUTING_EDGE_DPKEY");
            this.settings.globalRouting = false;
            this.settings.setOption("AllowRigModification", Boolean.FALSE);
            graph.disposeEdgeMap(selection);
         } finally {
            hider.unhideAll();
         }

         // Redundant edges are hidden while EdgeBendRemover, limited to orthogonal paths, removes
         // bends from the rest; they are restored afterwards.
         if (this.postProcess) {
            GraphRemover postHider;
            (postHider = new GraphRemover(graph)).hideRedundantEdges();
            EdgeBendRemover bendRemover;
            (bendRemover = new EdgeBendRemover()).orthogonalOnly = true;
            bendRemover.doLayout(graph);
            postHider.unhideAll();
         }

         this.layoutCount = 0;
      }
   }

   // Counts the runs of this router; doLayout starts the count again when it ends.
   private void checkLayoutReady(LayoutGraph graph) {
      ++this.layoutCount;
   }

   /**
    * Routes one bus. When it has fixed edges, their clipped, widened segments become obstacle
    * lists for busPlanner.selectRoutes; otherwise busPlanner.route plans backbones from the bus
    * nodes. portRouter then creates connector nodes, whose out-edges BusPortAssigner attaches to
    * ports. The temporary backbone and connector nodes are removed, and edges whose ports failed
    * are routed again by pathLayouter.
    */
   private void routeBus(EdgeBundle bus, GraphRemover hider) {
      LayoutGraph graph = bus.graph;
      boolean hasFixedEdges = bus.pendingEdges.size() > 0;
      List[] obstacleLists = null;
      if (hasFixedEdges) {
         BusGraphBuilder pathCollector = new BusGraphBuilder();
         // With the default bus spacing of 5, the margin is max(2.5, 2.5) = 2.5 and clipDistance
         // is 10 + 2.5 = 12.5; a bus spacing of 20 gives a margin of 10.
         double margin = this.edgeFlowBalance ? Math.max(0.5D * this.settings.getBusSpacing(), 2.5D) : 0.0D;
         double clipDistance = this.settings.minSpacing + margin;
         LayoutGraph busGraph = bus.graph;
         EdgeCursor cursor = bus.pendingEdges.cursor();

         while(cursor.ok()) {
            Edge edge = cursor.edge();
            // Each fixed path is shortened near its end nodes by clipDistance and rounded to three
            // decimals, so near-equal coordinates from different paths become identical before
            // they are collected.
            pathCollector.addPath(roundPoints(GraphLayoutUtils.buildRouteWithMargin(busGraph.getEdgeLayout(edge), busGraph.getNodeLayout(edge.source), busGraph.getNodeLayout(edge.target), clipDistance).toArray()));
            cursor.next();
         }

         pathCollector.build();
         // Index 0 holds segments that getSegments returns for true, index 1 those for false.
         boolean[] orientations = new boolean[]{true, false};
         List[] segmentLists = new List[2];

         for(int i = 0; i < 2; ++i) {
            List segments = pathCollector.getSegments(orientations[i]);
            segmentLists[i] = new ArrayList<>(segments.size());

            for(RouteSegment segment : (List<RouteSegment>)segments) {
               Point from = pathCollector.graph.getLocation(segment.from);
               Point to = pathCollector.graph.getLocation(segment.to);
               List target = segmentLists[i];
               Line3 line;
               // widen each segment by the margin along its own direction
               if (nearlyEqual(margin, 0.0D)) {
                  line = new Line3(from, to);
               } else if (nearlyEqual(from.y, to.y)) {
                  double min = Math.min(from.x, to.x);
                  double max = Math.max(from.x, to.x);
                  line = new Line3(new Point(min - margin, from.y), new Point(max + margin, from.y));
               } else {
                  double min = Math.min(from.y, to.y);
                  double max = Math.max(from.y, to.y);
                  line = new Line3(new Point(from.x, min - margin), new Point(from.x, max + margin));
               }

               target.add(line);
            }
         }

         obstacleLists = segmentLists;
         // If the fixed edges give no segment in either orientation, the bus is reset to movable
         // and planned as if it had no fixed edges.
         if (segmentLists[0].isEmpty() && obstacleLists[1].isEmpty()) {
            bus.resetMovable();
            hasFixedEdges = false;
         }
      }

      Collection obstacles = new LinkedNodeList();
      List backbones;
      if (hasFixedEdges) {
         backbones = this.busPlanner.selectRoutes(graph, obstacleLists);
         EdgeCursor cursor = bus.pendingEdges.cursor();

         while(cursor.ok()) {
            // Fixed paths and chosen backbones become obstacles for port assignment, without the
            // margin widening.
            Point[] points = roundPoints(graph.getPath(cursor.edge()).toArray());

            for(int i = 1; i < points.length; ++i) {
               obstacles.add(new Line3(points[i - 1], points[i]));
            }

            cursor.next();
         }

         for(EdgeBox box : (List<EdgeBox>)backbones) {
            Segment2D backbone = box.segment;
            obstacles.add(new Line3(new Point(backbone.start.x, backbone.start.y), new Point(backbone.end.x, backbone.end.y)));
         }
      } else {
         backbones = this.busPlanner.route(graph, bus.nodes.cursor());
      }

      // Fixed edges stay hidden while ports are routed; the next unhide brings back all edges of
      // the bus.
      hider.hide(bus.pendingEdges.cursor());
      NodeList connectors;
      if (hasFixedEdges) {
         // With fixed edges, portRouter runs with a limit of 1 and the configured limit is put
         // back afterwards, so setPortLimit affects routeBus only for buses without fixed edges.
         int portLimit = this.portRouter.threshold;
         this.portRouter.threshold = 1;
         connectors = this.portRouter.route(bus, backbones);
         this.portRouter.threshold = portLimit;
      } else {
         connectors = this.portRouter.route(bus, backbones);
      }

      EdgeList connectorEdges = new EdgeList();
      NodeCursor nodeCursor = connectors.nodes();

      while(nodeCursor.ok()) {
         // Every outgoing edge of each connector node is a candidate that BusPortAssigner attaches
         // to a port.
         for(Edge edge = nodeCursor.node().firstOut; edge != null; edge = edge.nextOut) {
            connectorEdges.add(edge);
         }

         nodeCursor.next();
      }

      hider.unhide(new EdgeList(bus.allEdges.cursor()));
      // Gets back the edges whose ports could not be assigned, given the connector edges and the
      // obstacles of fixed paths and backbones.
      EdgeList failedEdges = BusPortAssigner.assignPorts(bus, connectorEdges, obstacles);

      // Backbone nodes and connector nodes are only helpers for port assignment and are removed
      // from the graph once it is done.
      for(EdgeBox box : (List<EdgeBox>)backbones) {
         graph.removeNode(box.node);
      }

      NodeCursor removeCursor = connectors.nodes();

      while(removeCursor.ok()) {
         graph.removeNode(removeCursor.node());
         removeCursor.next();
      }

      if (!failedEdges.isEmpty()) {
         // reroute the edges whose ports could not be assigned
         LayoutGraph busGraph;
         PropertyStore selection;
         markAll(selection = (busGraph = bus.graph).createEdgeMap(), failedEdges);
         GraphRemover busHider;
         (busHider = new GraphRemover(busGraph)).hide(bus.allEdges.cursor());
         busHider.unhide(failedEdges);
         this.settings.setScope((byte)2);
         this.settings.setSelectionKey("y.layout.router.BusRouter.SIMPLE_ROUTING_EDGE_DPKEY");
         busGraph.addDataProvider("y.layout.router.BusRouter.SIMPLE_ROUTING_EDGE_DPKEY", selection);
         this.pathLayouter.doLayout(busGraph);
         busGraph.removeDataProvider("y.layout.router.BusRouter.SIMPLE_ROUTING_EDGE_DPKEY");
         busHider.unhideAll();
         busGraph.disposeEdgeMap(selection);
         // The failed edges are already rerouted when this is thrown, and only the first failed
         // edge is named.
         if (this.reportAllErrors) {
            throw new IllegalStateException("Invalid port for edge " + failedEdges.firstEdge());
         }
      }
   }

   /**
    * Runs the same pass as the shared single-edge pass in doLayout on edges hidden in hider:
    * unhides them, routes them with global routing and rig modification on, and then switches both
    * back off.
    */
   private void commitEdgeRoute(LayoutGraph graph, EdgeList edges, GraphRemover hider) {
      hider.unhide(edges);
      PropertyStore selection;
      markAll(selection = graph.createEdgeMap(), edges);
      this.settings.globalRouting = true;
      this.settings.setOption("AllowRigModification", Boolean.TRUE);
      this.settings.setScope((byte)2);
      this.settings.setSelectionKey("y.layout.router.BusRouter.SIMPLE_ROUTING_EDGE_DPKEY");
      graph.addDataProvider("y.layout.router.BusRouter.SIMPLE_ROUTING_EDGE_DPKEY", selection);
      this.pathLayouter.doLayout(graph);
      graph.removeDataProvider("y.layout.router.BusRouter.SIMPLE_ROUTING_EDGE_DPKEY");
      this.settings.globalRouting = false;
      this.settings.setOption("AllowRigModification", Boolean.FALSE);
      graph.disposeEdgeMap(selection);
   }

   /**
    * Routes only the given edges of a bus with the other bus edges hidden, as routeBus does for
    * edges whose ports failed.
    */
   private void commitBusRoute(EdgeBundle bus, EdgeList edges) {
      LayoutGraph graph;
      PropertyStore selection;
      markAll(selection = (graph = bus.graph).createEdgeMap(), edges);
      GraphRemover hider;
      (hider = new GraphRemover(graph)).hide(bus.allEdges.cursor());
      hider.unhide(edges);
      this.settings.setScope((byte)2);
      this.settings.setSelectionKey("y.layout.router.BusRouter.SIMPLE_ROUTING_EDGE_DPKEY");
      graph.addDataProvider("y.layout.router.BusRouter.SIMPLE_ROUTING_EDGE_DPKEY", selection);
      this.pathLayouter.doLayout(graph);
      graph.removeDataProvider("y.layout.router.BusRouter.SIMPLE_ROUTING_EDGE_DPKEY");
      hider.unhideAll();
      graph.disposeEdgeMap(selection);
   }

   /**
    * Runs the same post-processing as the end of doLayout when postProcess is set.
    */
   private void cleanupRoutes(LayoutGraph graph) {
      if (this.postProcess) {
         GraphRemover hider;
         (hider = new GraphRemover(graph)).hideRedundantEdges();
         EdgeBendRemover bendRemover;
         (bendRemover = new EdgeBendRemover()).orthogonalOnly = true;
         bendRemover.doLayout(graph);
         hider.unhideAll();
      }
   }

   private OrthogonalEdgeRouter getSettings() {
      return this.settings;
   }

   /**
    * Buses come from every edge of the graph, or only from edges selected under scopeSubsetKey; in
    * both cases EDGE_DESCRIPTOR_KEY supplies the specs.
    */
   private EdgeBundle[] getBuses(LayoutGraph graph) {
      if (this.scope == SCOPE_ALL) {
         return collectBuses(graph, graph.edges.edges(), graph.getDataProvider(EDGE_DESCRIPTOR_KEY));
      } else if (SCOPE_SUBSET == this.scope) {
         return collectBuses(graph, (new EdgeList(graph.edges.edges(), graph.getDataProvider(this.scopeSubsetKey))).cursor(), graph.getDataProvider(EDGE_DESCRIPTOR_KEY));
      } else {
         throw new IllegalStateException("Scope is not valid: " + this.scope);
      }
   }

   /**
    * Builds the same obstacle lists that routeBus computes inline: each fixed path is clipped,
    * rounded and collected, then split by orientation into lines widened by the margin at both
    * ends.
    */
   private List[] computeSegmentLists(EdgeBundle bus) {
      BusGraphBuilder pathCollector = new BusGraphBuilder();
      double margin = this.edgeFlowBalance ? Math.max(0.5D * this.settings.getBusSpacing(), 2.5D) : 0.0D;
      double clipDistance = this.settings.minSpacing + margin;
      LayoutGraph graph = bus.graph;
      EdgeCursor cursor = bus.pendingEdges.cursor();

      while(cursor.ok()) {
         Edge edge = cursor.edge();
         pathCollector.addPath(roundPoints(GraphLayoutUtils.buildRouteWithMargin(graph.getEdgeLayout(edge), graph.getNodeLayout(edge.source), graph.getNodeLayout(edge.target), clipDistance).toArray()));
         cursor.next();
      }

      pathCollector.build();
      boolean[] orientations = new boolean[]{true, false};
      List[] segmentLists = new List[2];

      for(int i = 0; i < 2; ++i) {
         List segments = pathCollector.getSegments(orientations[i]);
         segmentLists[i] = new ArrayList<>(segments.size());

         for(RouteSegment segment : (List<RouteSegment>)segments) {
            Point from = pathCollector.graph.getLocation(segment.from);
            Point to = pathCollector.graph.getLocation(segment.to);
            List target = segmentLists[i];
            Line3 line;
            if (nearlyEqual(margin, 0.0D)) {
               line = new Line3(from, to);
            } else if (nearlyEqual(from.y, to.y)) {
               double min = Math.min(from.x, to.x);
               double max = Math.max(from.x, to.x);
               line = new Line3(new Point(min - margin, from.y), new Point(max + margin, from.y));
            } else {
               double min = Math.min(from.y, to.y);
               double max = Math.max(from.y, to.y);
               line = new Line3(new Point(from.x, min - margin), new Point(from.x, max + margin));
            }

            target.add(line);
         }
      }

      return segmentLists;
   }

   private void setSpacing(int spacing) {
      this.settings.setSpacing(spacing);
   }

   private int getEdgeDistance() {
      return this.settings.spacing;
   }

   private void setCompact(boolean compact) {
      this.settings.compact = compact;
   }

   private boolean isCompact() {
      return this.settings.compact;
   }

   private void setMinSpacing(int minSpacing) {
      this.settings.setMinSpacing(minSpacing);
   }

   private int getMinSpacing() {
      return this.settings.minSpacing;
   }

   /**
    * Sets the bus spacing of settings, which also sets the margin routeBus uses: with edge flow
    * balance on, the margin is max(0.5 × value, 2.5).
    */
   private void setBusCount(int busSpacing) {
      this.settings.setBusSpacing(busSpacing);
   }

   private int getBusSpacing() {
      return this.settings.getBusSpacing();
   }

   private void setOrthogonalWeight(double weight) {
      this.settings.orthogonalWeight = weight;
   }

   private double getOrthogonalWeight() {
      return this.settings.orthogonalWeight;
   }

   private void setPerEdgeFlow(boolean perEdgeFlow) {
      this.settings.perEdgeFlow = perEdgeFlow;
   }

   private boolean isPerEdgeFlow() {
      return this.settings.perEdgeFlow;
   }

   /**
    * The iteration count is stored as busPlanner.maxTracks, which starts at 2.
    */
   private int getMaxIterations() {
      return this.busPlanner.maxTracks;
   }

   private void setMaxIterations(int maxIterations) {
      this.busPlanner.maxTracks = maxIterations;
   }

   private double getPortDistance() {
      return this.busPlanner.threshold;
   }

   /**
    * Keeps portRouter.bendPenalty equal to busPlanner.threshold, as the constructor does.
    */
   private void setPortDistance(double portDistance) {
      this.busPlanner.threshold = portDistance;
      this.portRouter.bendPenalty = this.busPlanner.threshold;
   }

   private int getPortLimit() {
      return this.portRouter.threshold;
   }

   private void setPortLimit(int portLimit) {
      this.portRouter.threshold = portLimit;
   }

   private boolean isPostProcess() {
      return this.postProcess;
   }

   private void setPostProcess(boolean postProcess) {
      this.postProcess = postProcess;
   }

   private Object getScopeKey() {
      return this.scopeSubsetKey;
   }

   /**
    * A null key is rejected here rather than when getBuses uses it.
    */
   private void setScopeKey(Object key) {
      if (key == null) {
         throw new IllegalArgumentException("null");
      } else {
         this.scopeSubsetKey = key;
      }
   }

   private byte getScope() {
      return this.scope;
   }

   /**
    * The value is not checked here; an unknown scope shows up as an IllegalStateException from
    * getBuses on the next canLayout or doLayout.
    */
   private void setScope(byte scope) {
      this.scope = scope;
   }

   /**
    * Returns true only when the name is known and the value has the expected wrapper type;
    * otherwise nothing changes. For example, ("EFB", Boolean.FALSE) turns off the margin and
    * returns true, while ("EFB", "false") returns false.
    */
   private boolean setOption(String name, Object value) {
      boolean accepted = false;
      if ("CenterPC".equals(name)) {
         if (value instanceof Boolean) {
            this.trackLayouter.centerPC = (Boolean)value;
            accepted = true;
         }
      } else if ("EFB".equals(name)) {
         if (value instanceof Boolean) {
            this.edgeFlowBalance = (Boolean)value;
            accepted = true;
         }
      } else if ("MinTLCount".equals(name)) {
         if (value instanceof Integer) {
            this.trackLayouter.minTLCount = (Integer)value;
            accepted = true;
         }
      } else if ("ReportAllErrors".equals(name)) {
         if (value instanceof Boolean) {
            this.reportAllErrors = (Boolean)value;
            accepted = true;
         }
      } else if ("TLMultiplicity".equals(name) && value instanceof Integer) {
         this.trackLayouter.tlMultiplicity = (Integer)value;
         accepted = true;
      }

      return accepted;
   }

   /**
    * Groups edges by EdgeSpec.edgeId into EdgeBundles kept in a HashMap, so edges with equal ids
    * share one bus. An edge without a spec gets a fresh Object id and so a bus of its own. The
    * buses are returned sorted in their natural order.
    */
   static EdgeBundle[] collectBuses(LayoutGraph graph, EdgeCursor edges, PropertyReader descriptors) {
      Map busesById = new HashMap<>();
      // The cursor is moved to its first edge, so a cursor that was already advanced is still read
      // in full.
      edges.toFirst();

      while(edges.ok()) {
         Edge edge = edges.edge();
         EdgeSpec spec = descriptors != null && descriptors.get(edge) != null ? (EdgeSpec)descriptors.get(edge) : new EdgeSpec(new Object());
         EdgeBundle bus;
         if (busesById.containsKey(spec.edgeId)) {
            bus = (EdgeBundle)busesById.get(spec.edgeId);
         } else {
            bus = new EdgeBundle(graph, spec.edgeId);
            busesById.put(spec.edgeId, bus);
         }

         // An edge that already has a start entry in its bus is a duplicate and is rejected.
         if (bus.startEntries.get(edge) != null) {
            throw new IllegalArgumentException("Edge is already part of this bus: " + edge);
         }

         bus.allEdges.add(edge);
         // Fixed edges become pending edges, whose paths are kept and used as obstacles; the
         // others become settled edges, which doLayout hides while buses are routed.
         if (spec.fixed) {
            bus.pendingEdges.add(edge);
         } else {
            bus.settledEdges.add(edge);
         }

         // Both ends of the edge are registered with the bus, first with true and then with false.
         bus.attachEdge(edge, spec, true);
         bus.attachEdge(edge, spec, false);
         edges.next();
      }

      List buses;
      Collections.sort(buses = new ArrayList(busesById.values()));
      return (EdgeBundle[])buses.toArray(new EdgeBundle[buses.size()]);
   }

   /**
    * Gives 0 when the graph has no debug provider.
    */
   private static int debugLevel(Graph graph) {
      if (graph.getDataProvider(DEBUG_INFO_KEY) == null) {
         return 0;
      } else {
         return graph.getDataProvider(DEBUG_INFO_KEY).getInt("LEVEL");
      }
   }

   /**
    * Creates and registers the debug map if the graph has none; each call replaces the BACKBONES
    * entry with a new empty list.
    */
   private static PropertyMap ensureDebugInfo(Graph graph) {
      PropertyMap debugInfo;
      if ((debugInfo = (PropertyMap)graph.getDataProvider(DEBUG_INFO_KEY)) == null) {
         debugInfo = Containers.createHashMap();
         graph.addDataProvider(DEBUG_INFO_KEY, debugInfo);
      }

      debugInfo.set("BACKBONES", new LinkedList());
      return debugInfo;
   }

   /**
    * Adds a node for each recorded backbone, sized to the backbone's bounding box with a thickness
    * of 5, and copies the debug value stored for the segment onto the node.
    */
   private static void adjustBackbones(LayoutGraph graph) {
      PropertyMap debugInfo;
      for(Segment2D backbone : (Collection<Segment2D>)(debugInfo = (PropertyMap)graph.getDataProvider(DEBUG_INFO_KEY)).get("BACKBONES")) {
         Node2 node = graph.createNode();
         double startX = backbone.start.x;
         double endX = backbone.end.x;
         double x;
         double width;
         if (startX < endX) {
            x = startX;
            width = endX - startX;
         } else {
            x = endX;
            width = startX - endX;
         }

         double startY = backbone.start.y;
         double endY = backbone.end.y;
         double y;
         double height;
         if (startY < endY) {
            y = startY;
            height = endY - startY;
         } else {
            y = endY;
            height = startY - endY;
         }

         // give the marker node a thickness of 5 across the backbone
         Bounds3 bounds;
         // A vertical backbone (20,0)→(20,40) has width 0, so the node is 5 by 40 at (17.5,0); a
         // horizontal one (0,10)→(30,10) becomes 30 by 5 at (0,7.5).
         if ((bounds = new Bounds3(x, y, width, height)).width < 5.0D) {
            graph.setSize(node, 5.0D, bounds.height);
            graph.setLocation(node, bounds.originX - 2.5D, bounds.originY);
         } else {
            graph.setSize(node, bounds.width, 5.0D);
            graph.setLocation(node, bounds.originX, bounds.originY - 2.5D);
         }

         debugInfo.set(node, debugInfo.get(backbone));
      }
   }

   /**
    * The debug map must already exist with a BACKBONES collection, as ensureDebugInfo sets up,
    * because both are read here without a check.
    */
   private static void recordBackbones(Graph graph, List boxes) {
      PropertyMap debugInfo;
      Collection backbones = (Collection)(debugInfo = (PropertyMap)graph.getDataProvider(DEBUG_INFO_KEY)).get("BACKBONES");

      for(EdgeBox box : (List<EdgeBox>)boxes) {
         backbones.add(box.segment);
         debugInfo.set(box.segment, debugInfo.get(box.node));
      }
   }

   /**
    * A null array adds nothing; the sources are added in array order.
    */
   private static void addAllFrom(Collection target, Collection[] sources) {
      if (sources != null) {
         for(int i = 0; i < sources.length; ++i) {
            target.addAll(sources[i]);
         }
      }
   }

   /**
    * Each item in the list is stored with the value true.
    */
   static void markAll(PropertyMap map, LinkedNodeList items) {
      ListCursor cursor = items.cursor();

      while(cursor.ok()) {
         map.put(cursor.current(), true);
         cursor.next();
      }
   }

   /**
    * Returns a new array in reverse order and leaves the input array as it is.
    */
   private static Point[] reversePoints(Point[] points) {
      Point[] reversed = new Point[points.length];

      for(int i = 0; i < points.length; ++i) {
         reversed[points.length - 1 - i] = points[i];
      }

      return reversed;
   }

   /**
    * Same test as areOrthogonal, applied to every edge of the graph instead of the pending edges
    * of buses.
    */
   private static boolean isOrthogonal(LayoutGraph graph) {
      EdgeCursor cursor = graph.edges.edges();

      while(cursor.ok()) {
         Point[] points = graph.getPath(cursor.edge()).toArray();

         for(int i = 1; i < points.length; ++i) {
            Point previous = points[i - 1];
            Point current = points[i];
            if (!nearlyEqual(previous.x, current.x) && !nearlyEqual(previous.y, current.y)) {
               return false;
            }
         }

         cursor.next();
      }

      return true;
   }

   static boolean nearlyEqual(double first, double second) {
      return Math.abs(first - second) < EPSILON;
   }

   /**
    * Follows Double.compareTo, so NaN sorts above every other value and -0.0 sorts below 0.0.
    */
   static int compareDoubles(double first, double second) {
      return (new Double(first)).compareTo(new Double(second));
   }

   /**
    * The one-decimal helpers differ only in the mode passed to NumberRounder: 3 here, 2 and 4
    * below.
    */
   static double floorToOneDecimal(double value) {
      return NumberRounder.roundWithMode(value, 1, 3);
   }

   static double ceilToOneDecimal(double value) {
      return NumberRounder.roundWithMode(value, 1, 2);
   }

   static double roundToOneDecimal(double value) {
      return NumberRounder.roundWithMode(value, 1, 4);
   }

   static double roundToThreeDecimals(double value) {
      return NumberRounder.roundWithMode(value, 3, 4);
   }

   /**
    * Rounds each coordinate to three decimals with mode 4, like roundToThreeDecimals.
    */
   static Point roundPoint(Point point) {
      return new Point(NumberRounder.roundWithMode(point.x, 3, 4), NumberRounder.roundWithMode(point.y, 3, 4));
   }

   private static Size roundSize(Size size) {
      return new Size(NumberRounder.roundWithMode(size.width, 3, 4), NumberRounder.roundWithMode(size.height, 3, 4));
   }

   /**
    * Rounds in place and returns the same array; a null array gives null.
    */
   static Point[] roundPoints(Point[] points) {
      if (points == null) {
         return null;
      } else {
         for(int i = 0; i < points.length; ++i) {
            points[i] = roundPoint(points[i]);
         }

         return points;
      }
   }

   static Segment2D roundSegment(Segment2D segment) {
      return new Segment2D(NumberRounder.roundWithMode(segment.start.x, 3, 4), NumberRounder.roundWithMode(segment.start.y, 3, 4), NumberRounder.roundWithMode(segment.end.x, 3, 4), NumberRounder.roundWithMode(segment.end.y, 3, 4));
   }

   /**
    * Gives the first or last segment of a path, starting from its end point; it needs at least two
    * points, and a diagonal segment gives null, using exact comparison rather than EPSILON.
    */
   static Segment2D endSegment(Point[] points, boolean atStart) {
      Point first;
      Point second;
      if (atStart) {
         first = new Point(points[0].x, points[0].y);
         second = new Point(points[1].x, points[1].y);
      } else {
         first = new Point(points[points.length - 1].x, points[points.length - 1].y);
         second = new Point(points[points.length - 2].x, points[points.length - 2].y);
      }

      if (first.x != second.x && first.y != second.y) {
         return null;
      } else {
         return new Segment2D(first, second);
      }
   }

   /**
    * The segment (10,5)→(0,5) with margin 2 gives the rectangle at (-2,3) that is 14 wide and 4
    * high.
    */
   static Bounds2 segmentBounds(Segment2D segment, double margin) {
      return new Rectangle3(Math.min(segment.start.x, segment.end.x) - margin, Math.min(segment.start.y, segment.end.y) - margin, Math.abs(segment.end.x - segment.start.x) + 2.0D * margin, Math.abs(segment.end.y - segment.start.y) + 2.0D * margin);
   }

   static Bounds2 rectWithMargin(double x, double y, double width, double height, double margin) {
      return new Rectangle3(x - margin, y - margin, width + 2.0D * margin, height + 2.0D * margin);
   }

   private static Line3 lineWithMargin(Point from, Point to, double margin) {
      if (nearlyEqual(margin, 0.0D)) {
         return new Line3(from, to);
      } else if (nearlyEqual(from.y, to.y)) {
         double min = Math.min(from.x, to.x);
         double max = Math.max(from.x, to.x);
         return new Line3(new Point(min - margin, from.y), new Point(max + margin, from.y));
      } else {
         double min = Math.min(from.y, to.y);
         double max = Math.max(from.y, to.y);
         return new Line3(new Point(from.x, min - margin), new Point(from.x, max + margin));
      }
   }

   /**
    * Gives null when the segments do not meet, or when they are parallel, since the denominator is
    * then zero, as it also is for overlapping collinear segments. For first (0,0)→(10,0) and
    * second (4,-3)→(4,3), the denominator is -60, t = -24/-60 = 0.4, and the result is (4,0).
    */
   static PointResult intersectSegments(Segment2D first, Segment2D second) {
      if (!GeometryUtil.segmentsIntersect(second.start.x, second.start.y, second.end.x, second.end.y, first.start.x, first.start.y, first.end.x, first.end.y)) {
         return null;
      } else {
         double firstDx = first.end.x - first.start.x;
         double firstDy = first.end.y - first.start.y;
         double secondDx = second.end.x - second.start.x;
         double secondDy = second.end.y - second.start.y;
         double denominator;
         if ((denominator = secondDx * firstDy - secondDy * firstDx) == 0.0D) {
            return null;
         } else {
            double t = (secondDx * (second.start.y - first.start.y) + secondDy * (first.start.x - second.start.x)) / denominator;
            return new PointResult(first.start.x + t * firstDx, first.start.y + t * firstDy);
         }
      }
   }

   /**
    * A diagonal segment gives an empty array. Non-axis-parallel or parallel others are skipped. A
    * horizontal segment records getParamA of each crossing; a vertical one records getParamB.
    */
   static double[] crossingCoords(Segment2D segment, Collection others) {
      boolean horizontal = segment.start.y == segment.end.y;
      boolean vertical = segment.start.x == segment.end.x;
      if (!horizontal && !vertical) {
         return new double[0];
      } else {
         ArrayList coords = new ArrayList<>();

         for(Segment2D other : (Collection<Segment2D>)others) {
            boolean otherHorizontal = other.start.y == other.end.y;
            boolean otherVertical = other.start.x == other.end.x;
            PointResult crossing;
            // only perpendicular axis-parallel segments can cross
            if (!otherHorizontal && !otherVertical || horizontal && otherHorizontal || vertical && otherVertical || (crossing = intersectSegments(other, segment)) == null) {
               continue;
            }

            coords.add(new Double(horizontal ? crossing.getParamA() : crossing.getParamB()));
         }

         return toDoubleArray(coords);
      }
   }

   /**
    * Edges come in the order top, right, bottom, left; the bottom edge runs from bottomLeft to
    * bottomRight, and the left edge runs from topLeft to bottomLeft.
    */
   static Segment2D[] rectEdges(Bounds4 bounds) {
      Point topLeft = new Point(bounds.getX(), bounds.getY());
      Point topRight = new Point(bounds.getX() + bounds.getWidth(), bounds.getY());
      Point bottomRight = new Point(bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight());
      Point bottomLeft = new Point(bounds.getX(), bounds.getY() + bounds.getHeight());
      Segment2D[] edges;
      (edges = new Segment2D[4])[0] = new Segment2D(topLeft, topRight);
      edges[1] = new Segment2D(topRight, bottomRight);
      edges[2] = new Segment2D(bottomLeft, bottomRight);
      edges[3] = new Segment2D(topLeft, bottomLeft);
      return edges;
   }

   /**
    * When the points are no more than distance apart it returns to itself; otherwise it scales the
    * from→to vector to length minus distance and applies Vector2D.translate with to.
    */
   private static Point pointAlong(Point from, Point to, double distance) {
      Vector2D vector;
      if ((vector = new Vector2D(from, to)).length() <= distance) {
         return to;
      } else {
         vector.scale((vector.length() - distance) / vector.length());
         return Vector2D.translate(to, vector);
      }
   }

   private static double roundGrid(double value, int offset, int step) {
      return roundGridCore(value, offset, step, (Boolean)null);
   }

   static double roundGridBiased(double value, int offset, int step, boolean roundUp) {
      return roundGridCore(value, offset, step, roundUp ? Boolean.TRUE : Boolean.FALSE);
   }

   // roundUp == null picks the nearest grid line
   private static double roundGridCore(double value, int offset, int step, Boolean roundUp) {
      double gridOffset = offset;
      double gridStep = step;
      double floor = Math.floor(0.5D + Math.floor((value - gridOffset) / gridStep) * gridStep + gridOffset);
      if (nearlyEqual(value, floor)) {
         return floor;
      } else if (roundUp != null) {
         return !roundUp ? floor : floor + gridStep;
      } else if (Math.abs(value - floor) < 0.5D * gridStep) {
         return floor;
      } else {
         return floor + gridStep;
      }
   }

   /**
    * Moves one step up if the value falls below min, then one step down if it exceeds max, and
    * gives NaN if it is still below min. With step 10, the value 23, min 25 and max 40 gives 30,
    * while min 21 and max 29 ends at 20 and so gives NaN.
    */
   static double roundGridInRange(double value, int offset, int step, double min, double max) {
      double rounded;
      if ((rounded = roundGridCore(value, offset, step, (Boolean)null)) < min) {
         rounded += (double)step;
      }

      if (rounded > max) {
         rounded -= (double)step;
      }

      return rounded < min ? Double.NaN : rounded;
   }

   private static double paramOf(PointResult result, boolean first) {
      return first ? result.getParamA() : result.getParamB();
   }

   static double coordOf(Point point, boolean horizontal) {
      return horizontal ? point.x : point.y;
   }

   /**
    * Unboxes each element in iteration order; an element that is not a Double throws
    * ClassCastException.
    */
   private static double[] toDoubleArray(Collection values) {
      double[] result = new double[values.size()];
      int index = 0;

      for(Iterator iterator = values.iterator(); iterator.hasNext(); ++index) {
         result[index] = (Double)iterator.next();
      }

      return result;
   }
}
