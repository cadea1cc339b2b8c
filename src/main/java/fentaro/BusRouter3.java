package fentaro;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class BusRouter3 {
	// key used to mark the backbone edges when routing them 
	private static final String BACKBONE_KEY = "y.layout.router.SingleBusRouter.BACKBONE_SUBGRAPH_DPKEY";
	
	// reference to the layouter used for routing the backbones and ordering the lanes
	private final Filter layouter;
	// reference to the (orthogonal) layouter on the core graph
	private final OrthogonalEdgeRouter coreRouter;
	
	// maps the bus nodes onto their bus representation
	private Map edgeToBus;
	
	double spacing;
	int threshold;
	double bendPenalty;

	// creates a new instance of this router
	BusRouter3(Filter layouter) {
		this.layouter = layouter;
		
		// find the OrthogonalEdgeRouter among the delegates of the layouter
		coreRouter = findCoreRouter(layouter);
		// The constructor throws IllegalArgumentException unless the delegate chain of layouter
		// holds an OrthogonalEdgeRouter.
		if(coreRouter == null) {
			throw new IllegalArgumentException("No OrthogonalEdgeRouter set as core layouter.");
		}
	}
	
	private double getSpacing() {
		return spacing;
	}
	
	private void resetSpacing() {
		spacing = 150;
	}

	private int getThreshold() {
		return threshold;
	}
	
	private void setThreshold(int minLength) {
		this.threshold = minLength;
	}
	
	private double getBendPenalty() {
		return bendPenalty;
	}
	
	private void setBendPenalty(double penalty) {
		this.bendPenalty = penalty;
	}
	
	// performs the actual routing and updates the graph
	final NodeList route(EdgeBundle edgeBundle, List boxes) {
		coreRouter.optimizing = false;

		// the core graph with all nodes and edges
		final LayoutGraph coreGraph = edgeBundle.graph;
		
		// maps bus nodes onto their bus representation
		edgeToBus = new HashMap();
		
		// wrap the node id provider so that keys without a value map to themselves
		PropertyReader nodeIdDP = null;
        if((nodeIdDP = coreGraph.getProvider(GroupingKeys.NODE_ID_KEY)) != null) {
        	FallbackLookup nodeIdDP2 = new FallbackLookup(this, nodeIdDP);
        	
        	coreGraph.addProvider(GroupingKeys.NODE_ID_KEY, nodeIdDP2);
        }
        
        // store the user-provided node layout
        PropertyReader originalNodeLayout = coreGraph.getProvider(NodeSetting.NODE_KEY);

        // box layouts are defined for each bus node
		NodeMap nodeLayout = edgeBundle.nodeData;
        coreGraph.addProvider(NodeSetting.NODE_KEY, nodeLayout);

		// each bus is represented by a box with four ports
		{
			// Every port of every box gets this same id; 5 movable ports and 3 boxes give 8.
			int portId = Collections.unmodifiableCollection(edgeBundle.movablePorts).size() + boxes.size();
			
			for (Iterator it = boxes.iterator(); it.hasNext();) {
				final EdgeBox box = (EdgeBox) it.next();

				// map bus representation to its representing node
				edgeToBus.put(box.node, box);
				
				// create layout
				final Node2 RGT = box.node;
				final NodeSetting layout = new NodeSetting();
				
				// The two end ports sit half the box length from the center along the box axis;
				// length 100 puts them at +50 and -50.
				if (box.horizontal) {
					layout.addPort(PortSide.create(0.5 * box.length, 0, 4), portId);
					layout.addPort(PortSide.ofDirection(2), portId);
					layout.addPort(PortSide.create(-0.5 * box.length, 0, 8), portId);
					layout.addPort(PortSide.ofDirection(1), portId);
				} else {
					layout.addPort(PortSide.ofDirection(4), portId);
					layout.addPort(PortSide.create(0, 0.5 * box.length, 2), portId);
					layout.addPort(PortSide.ofDirection(8), portId);
					layout.addPort(PortSide.create(0, -0.5 * box.length, 1), portId);
				}
				
				// map the layout to the node
				nodeLayout.set(RGT, layout);
			}
		};

		// Backbones are routed before lanes are ordered; routeBackbones may drop boxes from the
		// list, so all later steps see only the surviving ones.
		routeBackbones(edgeBundle, boxes);
		orderLanes(coreGraph, boxes);
		
		// Puts back the unwrapped id provider that was replaced before routing.
		if (nodeIdDP != null) {
			coreGraph.addProvider(GroupingKeys.NODE_ID_KEY, nodeIdDP);
		}
	
		// restore layout information
		for (Iterator it = boxes.iterator(); it.hasNext();) {
			final EdgeBox box = (EdgeBox) it.next();

			nodeLayout.set(box.node, null);
		}

		// Removing first leaves NODE_KEY unset when the graph had no layout provider before.
		coreGraph.removeProvider(NodeSetting.NODE_KEY);
		if (originalNodeLayout != null) {
			coreGraph.addProvider(NodeSetting.NODE_KEY, originalNodeLayout);
		}
                
		// Alignment runs only after the user node layout provider is back in place.
		alignEdges(coreGraph, boxes);
		
		return insertBendNodes(coreGraph, boxes);
	}
	
	/**
	 * Connects every box node to every movable port, routes these backbones, keeps one anchor edge
	 * per port, and deletes edgeless boxes from the graph, edgeToBus and the caller's list.
	 */
	private void routeBackbones(EdgeBundle edgeBundle, List boxes) {
		// With no boxes nothing is installed, so there are no providers to restore.
		if (boxes.size() == 0) {
			return; 
		}

		final LayoutGraph coreGraph = edgeBundle.graph;

		// install a temporary port provider for the backbone edges
		final PropertyReader originalPortLayout = coreGraph.getProvider(PortSide.PORT_KEY);
		final PropertyStore portStore = coreGraph.createEdgeMap();
		coreGraph.addProvider(PortSide.PORT_KEY, portStore);
		
		// maps each bus node to its associated index
		final NodeMap indexMap = coreGraph.createNodeMap();

		// puts edge processing data into the graph
		final PropertyStore processDP = coreGraph.createEdgeMap();
		
		final PropertyStore backboneDP = coreGraph.createEdgeMap();

		final EdgeList backboneEdges = new EdgeList();
		final NodeList busNodes = new NodeList();

		{
			int i = 0;
			for (Iterator it = boxes.iterator(); it.hasNext();) {
				final EdgeBox box = (EdgeBox) it.next();

				final Node2 RGT = box.node;

				// Indices count down: with 3 boxes the first gets 3 and the last 1.
				indexMap.setInt(RGT, boxes.size() - i);
				busNodes.add(RGT);
				++i;
			}
		}
		
		// connect every bus node with every movable port by a backbone edge
		for (Iterator it = Collections.unmodifiableCollection(edgeBundle.movablePorts).iterator(); it.hasNext();) {
			final BusPort port = (BusPort) it.next();
		
			for (NodeIterator nc = busNodes.nodes(); nc.ok();) {
				final Node2 node = nc.node();
			
				final Edge backbone = coreGraph.createEdge(node, port.key);

				backboneEdges.add(backbone);
				port.candidates.add(backbone);
				port.route.add(backbone);
				
				processDP.set(
					backbone,
					new SweepEvent8(backbone, port, indexMap.getInt(node), (byte) 0));

				// mark this edge as a backbone
				backboneDP.setBool(backbone, true);
			
				// set port positioning for backbones
				portStore.set(backbone, port.portData);
			
				nc.next();
			}
		}

		// route the backbones of one bus node at a time
		{		
			// These router settings are not reset here; orderLanes sets them again before its own
			// layout call.
			coreRouter.setMode ((byte) 2);
			
			coreRouter.setSubgraphKey (BACKBONE_KEY);
			coreGraph.addProvider(BACKBONE_KEY, backboneDP);
			
			// remove all bus nodes and restore them one by one for routing
			final GraphRemover remover = new GraphRemover(coreGraph);
			// Only one bus node is present in the graph during each layout call.
			remover.removeNodes(busNodes.nodes());

			for (NodeIterator nc = busNodes.nodes(); nc.ok();) {
				final Node2 node = nc.node();
				
				remover.restoreNode(node, true);

				layouter.doLayout(coreGraph);

				remover.removeNode(node);
				
				nc.next();
			}

			remover.restoreAll();
		}
		
		coreGraph.disposeEdgeMap(backboneDP);
		coreGraph.disposeEdgeMap(portStore);
		
		coreGraph.removeProvider(BACKBONE_KEY);
		
		coreGraph.removeProvider(PortSide.PORT_KEY);
		if (originalPortLayout != null) {
			coreGraph.addProvider(PortSide.PORT_KEY, originalPortLayout);
		}
		
		// compute the cost of each routed backbone
		for (EdgeCursor ec = backboneEdges.edges(); ec.ok(); ec.next()) {
			final Edge edge = ec.edge();
			
			SweepEvent8 ps = (SweepEvent8) processDP.get(edge);
			ps.sortKey = computeCost(coreGraph, edge, false);
		}
		
		// order the candidates and the route of each port by the cost of their backbones
		PointOrderComparator orderCmp = new PointOrderComparator(this, processDP);
		for (Iterator it = Collections.unmodifiableCollection(edgeBundle.movablePorts).iterator(); it.hasNext();) {
			final BusPort port = (BusPort) it.next();

			port.candidates.sort(orderCmp);
			port.route.sort(orderCmp);
			
			// remember the list node of each route edge
			for (ListNode2 candNode = port.route.head; candNode != null; candNode = candNode.next) {
				final Edge candidate = (Edge) candNode.value;
				final SweepEvent8 ps = (SweepEvent8) processDP.get(candidate);

				ps.node = candNode;
			}
		}
		
		// maps each bus node to the set of ports whose route starts there
		final NodeMap candidateMap = coreGraph.createNodeMap();

		// remove bus nodes with few backbones
		{
			for (Iterator it = Collections.unmodifiableCollection(edgeBundle.movablePorts).iterator(); it.hasNext();) {
				final BusPort port = (BusPort) it.next();
			
				// A port is counted at the source box of the last edge in its sorted route.
				final Node2 endNode = port.route.lastValue().source;
				
				Set candidates;
				if ((candidates = (Set) candidateMap.get(endNode)) == null) {
					candidateMap.set(endNode, candidates = new HashSet());
				}					
				candidates.add(port.key);
			}	

			// a node is removed while it has less ports than the specified threshold; 
			// all its backbones are removed as well.
			final SetSizeComparator sizeCmp = new SetSizeComparator(
				this, candidateMap, indexMap);

			busNodes.sort(sizeCmp);
			
			// At least one bus node always survives; a node with no candidate set is removed
			// whatever the threshold.
			while (busNodes.size() > 1) {
				Node2 interestingNode = busNodes.peekFirst();
				
				Set candidates;
				// Pruning stops at the first node in sizeCmp order that serves at least threshold
				// ports; the nodes after it are not checked.
				if (((candidates = (Set) candidateMap.get(interestingNode)) != null) &&
					(candidates.size() >= threshold)) {
					break;
				}
				
				// the node is removed from further processing
				busNodes.pollFirst();

				if (candidates != null) {
					candidates.clear();
				}

				// remove the backbones at this node from the graph and from the routes
				for (EdgeCursor ec = interestingNode.outEdges(); ec
						.ok(); ec.next()) {
					final Edge edge = ec.edge();
					final SweepEvent8 ps = (SweepEvent8) processDP.get(edge);

					final boolean service = edge.equals(ps.owner.route.lastValue());
					
					coreGraph.removeEdge(edge);
					
					ps.owner.route.removeNode(ps.node);					

					if (service) {
						final Node2 routeEnd = ps.owner.route.lastValue().source;
						
						Set set;
						if ((set = (Set) candidateMap.get(routeEnd)) == null) {
							candidateMap.set(routeEnd, set = new HashSet());
						}					
						set.add(ps.owner.key);
					}
				}

				// resort the remaining nodes
				busNodes.sort(sizeCmp);
			}
		}
		
		final Map routeMap = new HashMap();
		
		// resolve ports whose routes end at the same point
		for (Iterator it = Collections.unmodifiableCollection(edgeBundle.movablePorts).iterator(); it.hasNext();) { 
			final BusPort port = (BusPort) it.next();
			// Ports are keyed by the absolute end point of their last route edge; a second port
			// with the same point goes to resolveConflict.
			final Point endPoint = BusGeometry.toPoint(coreGraph.getTargetPointAbs(port.route.lastValue()));
			if (routeMap.containsKey(endPoint)) {
				resolveConflict(coreGraph, 
					new BusPort[] {(BusPort) routeMap.get(endPoint), port}, routeMap, processDP);				 
			} else {
				routeMap.put(endPoint, port);				
			}
		}
				
		// graph specific data points are not required anymore.
		coreGraph.disposeEdgeMap(processDP);
		coreGraph.disposeNodeMap(indexMap);
		coreGraph.disposeNodeMap(candidateMap);
		
		// the first route edge of each port gives its anchor, the other route edges are removed
		for (Iterator it = Collections.unmodifiableCollection(edgeBundle.movablePorts).iterator(); it.hasNext();) {
			final BusPort port = (BusPort) it.next();

			// The anchor is the head of the sorted route; every other route edge is removed from
			// the graph.
			final Edge anchorEdge = (Edge) port.route.pollFirst();
			final Point anchor = BusGeometry.toPoint(coreGraph.getTargetPointAbs(anchorEdge));
			// store the computed anchor point for the port
			port.anchor = anchor;
		
			for (EdgeCursor ec = port.route.edges(); ec.ok(); ec.next()) {
				final Edge edge = ec.edge();				

				coreGraph.removeEdge(edge);
			}
		}

		// using all information available we may now remove the nodes that are not needed anymore
		for (Iterator it = boxes.iterator(); it.hasNext();) {
			final EdgeBox box = (EdgeBox) it.next();

			// Degree 0 means the box lost all its backbones; it.remove also shrinks the caller's
			// list.
			if (box.node.degree() == 0) {
				edgeToBus.remove(box.node);
				coreGraph.removeNode(box.node);
				it.remove();
			}
		}
	}    
    
	/**
	 * A port counts as done if isDone says so or isFullyOwned holds; only a port that is not done
	 * is trimmed.
	 */
	private static void resolveConflict(LayoutGraph coreGraph, BusPort[] ports, 
		Map routeMap, PropertyStore edgeDP) {
		final boolean[] done = new boolean[] {
			ports[0].isDone() || isFullyOwned(coreGraph, routeMap, ports[0]),
			ports[1].isDone() || isFullyOwned(coreGraph, routeMap, ports[1])
		};

		if (!done[0] || !done[1]) {
			if ((done[0] == false) && (done[1] == false)) {
				double left = costDifference(ports[0], edgeDP);
				double right = costDifference(ports[1], edgeDP);
				// When both are unfinished, the port with the smaller costDifference is trimmed;
				// ties trim ports[1].
				if (left < right) {
					trimPath(coreGraph, routeMap, ports[0]);
				} else {
					trimPath(coreGraph, routeMap, ports[1]);
				}
			} else if (done[0] == false) {
				trimPath(coreGraph, routeMap, ports[0]);
			} else {
				trimPath(coreGraph, routeMap, ports[1]);
			}
		}
			
		// Both ports are registered under their current end points; if neither was trimmed they
		// share a point and ports[1] replaces ports[0].
		for (int i = 0; i < 2; ++i) {
			final BusPort port = ports[i];
			
		    routeMap.put(BusGeometry.toPoint(
		        coreGraph.getTargetPointAbs(port.route.lastValue())), port);
		}
	}

	/**
	 * Sort key of the second route edge minus that of the last; 40 and 25 give 15.
	 */
	private static double costDifference(BusPort port, PropertyStore edgeDP) {
		final Edge edge = port.route.lastValue();

		double runner = ((SweepEvent8) edgeDP.get((Edge) port.route.get(1))).sortKey;
		double target = ((SweepEvent8) edgeDP.get(edge)).sortKey;
		
		return runner - target; 
	}

	/**
	 * Drops route entries while their point is the port's end point or already in routeMap, and
	 * stops at the first free point; the last entry is never removed, so the route stays
	 * non-empty.
	 */
	private static void trimPath(LayoutGraph coreGraph,
		Map routeMap, BusPort port) {
		final Point endPoint = BusGeometry.toPoint(coreGraph.getTargetPointAbs(port.route.lastValue()));
	
		for (Iterator it = port.route.iterator(); it.hasNext();) {
            Point otherPoint = BusGeometry.toPoint(coreGraph.getTargetPointAbs((Edge) it.next()));
        
        	if (!endPoint.equals(otherPoint) &&  
        		(!routeMap.containsKey(otherPoint))) {
				break;
       	    }			   

        	if (it.hasNext()) {
        		it.remove();
	        }
	    }		    	
    }
	
    /**
     * Puts the first candidate whose end point is free and differs from the port's end at the
     * route head and registers it; returns false when no candidate qualifies.
     */
    private static boolean extendPath(LayoutGraph coreGraph, 
    	Map routeMap, BusPort port) {
    	final Point endPoint = BusGeometry.toPoint(coreGraph.getTargetPointAbs(port.route.lastValue()));
        
		Edge reroute = null;
       	
		for (EdgeCursor ec = port.candidates.edges(); ec.ok(); ec.next()) {
       		Edge inner = ec.edge();
            Point otherPoint = BusGeometry.toPoint(coreGraph.getTargetPointAbs(inner));
            	
   			if (endPoint.equals(otherPoint) || 
	        	(routeMap.containsKey(otherPoint))) {
	   			// conflicting point, continue the search
	   			continue;	    			
	   		}			   

   			// found a suitable point for the specified port
			reroute = inner;
	   		break;			   
       	}
    	
		if (reroute != null) {
	   		port.route.addFirst(reroute);
    		routeMap.put(BusGeometry.toPoint(coreGraph.getTargetPointAbs(reroute)), port);
		} else {
			return false;
		}
		
		return true;
    }

	/**
	 * True when every route point is the port's own end point or already in routeMap; an empty
	 * route gives true.
	 */
	static private boolean isFullyOwned(LayoutGraph coreGraph,
		Map routeMap, BusPort port) {
		for (EdgeCursor ec = port.route.edges(); ec.ok(); ec.next()) {
			final Point point = BusGeometry.toPoint(coreGraph.getTargetPointAbs(ec.edge()));
			if (!point.equals(BusGeometry.toPoint(coreGraph.getTargetPointAbs(port.route.lastValue()))) &&
			    !routeMap.containsKey(point)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * With fewer than two boxes there is nothing to order.
	 */
	private void orderLanes(LayoutGraph coreGraph, Collection boxes) {
		if (boxes.size() < 2) {
			return;
		}

		PropertyStore positions = coreGraph.createEdgeMap();

		final Graph sortGraph = new Graph();
		final Map sortEdgeToCore = new HashMap();

		final EdgeBox[] sortOrder = new EdgeBox[boxes.size()];
		boxes.toArray(sortOrder);
		
		final Node2[] sortEntities = new Node2[sortOrder.length];
		
		// Each pair j<i gets a core edge and a matching sort edge; 3 boxes give 3 pairs.
		for (int i = 0; i < sortOrder.length; i++) {
			sortEntities[i] = sortGraph.createNode();
			
			for (int j = 0; j < i; ++j) {
				Edge reference = coreGraph.createEdge(
					sortOrder[j].node, sortOrder[i].node);

				Point delta;
				// With a known offset both ends are pinned there and the edge stays unmarked;
				// otherwise it is marked so the layout call routes it.
				if ((delta = BusGeometry.offsetBetween(
						sortOrder[i].segment, 
						sortOrder[j].segment)) != null) {
					Point point = new Point(delta.getX(), delta.getY());
					
					coreGraph.setSourcePointAbs(reference, point);
					coreGraph.setTargetPointAbs(reference, point);
				} else {
					positions.setBool(reference, true);
				}

				sortEdgeToCore.put(sortGraph.createEdge(sortEntities[j], sortEntities[i]), reference);
			}
		}

		coreRouter.setMode((byte) 2);
		
		coreRouter.setSubgraphKey(BACKBONE_KEY);
		coreGraph.addProvider(BACKBONE_KEY, positions);
		
		layouter.doLayout(coreGraph);					
		coreGraph.removeProvider(BACKBONE_KEY);
				
		coreGraph.disposeEdgeMap(positions);
						
		// weigh each sort edge with the cost of its routed core edge
		positions = sortGraph.createEdgeMap();
		
		for (EdgeCursor ec = sortGraph.edges.cursor(); ec.ok(); ec.next()) {
			final Edge edge = ec.edge();
			
			// trimEnds true skips the bend penalty and the edgeToBus lookup for these edges.
			positions.setDouble(edge, computeCost(coreGraph, (Edge) sortEdgeToCore.get(edge), true));
		}

		// Only the core edges whose sort edges applyOrder flags in orderMap are kept.
		final EdgeList orderList = PathFinder.shortestPaths(sortGraph, positions);
		
		final PropertyStore orderMap = sortGraph.createEdgeMap();		
		BusGeometry.applyOrder(orderMap, orderList);
		
		// remove the core edges whose sort edges were not selected
		for (EdgeCursor ec = sortGraph.edges.cursor(); ec.ok(); ec.next()) {
			final Edge key = ec.edge();

			if (!orderMap.getBool(key)) {
				coreGraph.removeEdge((Edge) sortEdgeToCore.get(key));
		    }
		}

		sortGraph.disposeEdgeMap(positions);
		sortGraph.disposeEdgeMap(orderMap);
	}

	// moves the first and last bend of the edges at each box onto the box line if needed
	private static void alignEdges(LayoutGraph coreGraph, Collection boxes) {
		for (Iterator it = boxes.iterator(); it.hasNext();) {
			final EdgeBox box = (EdgeBox) it.next();

			final double coord = box.getStart();

			for (EdgeCursor ec = box.node.outEdges(); ec.ok(); ec.next()) {
				final Edge edge = ec.edge();

				final Point[] points = coreGraph.getPath(edge).toArray();

				// If the first bend lies outside the segment's extent along the box axis, the
				// first two points move onto coord; otherwise only the source offset across the
				// axis is zeroed. For a horizontal segment from x 0 to 100 with coord 50, a bend
				// at x 120 puts both points at y 50.
				if (box.horizontal && (points[1].x < box.segment.min.x || points[1].x > box.segment.max.x)) {
					points[0] = new Point(points[0].x, coord);
					points[1] = new Point(points[1].x, coord);
					coreGraph.setPath(edge, new PointPath(points));
				} else if (!box.horizontal && (points[1].y < box.segment.min.y || points[1].y > box.segment.max.y)) {
					points[0] = new Point(coord, points[0].y);
					points[1] = new Point(coord, points[1].y);
					coreGraph.setPath(edge, new PointPath(points));
				} else if (box.horizontal) {
					final Point source = coreGraph.getSourcePoint(edge);
					coreGraph.setSourcePoint(edge, new Point(source.x, 0.0));
				} else {
					final Point source = coreGraph.getSourcePoint(edge);
					coreGraph.setSourcePoint(edge, new Point(0.0, source.y));
				}
			}

			for (EdgeCursor ec = box.node.inEdges(); ec.ok(); ec.next()) {
				final Edge edge = ec.edge();

				final Point[] points = coreGraph.getPath(edge).toArray();
				final int last = points.length - 1;

				// Incoming edges follow the same rule with their last two points.
				if (box.horizontal && (points[last - 1].x < box.segment.min.x || points[last - 1].x > box.segment.max.x)) {
					points[last] = new Point(points[last].x, coord);
					points[last - 1] = new Point(points[last - 1].x, coord);
					coreGraph.setPath(edge, new PointPath(points));
				} else if (!box.horizontal && (points[last - 1].y < box.segment.min.y || points[last - 1].y > box.segment.max.y)) {
					points[last] = new Point(coord, points[last].y);
					points[last - 1] = new Point(coord, points[last - 1].y);
					coreGraph.setPath(edge, new PointPath(points));
				} else if (box.horizontal) {
					final Point target = coreGraph.getTargetPoint(edge);
					coreGraph.setTargetPoint(edge, new Point(target.x, 0.0));
				} else {
					final Point target = coreGraph.getTargetPoint(edge);
					coreGraph.setTargetPoint(edge, new Point(0.0, target.y));
				}
			}
		}
	}

	/**
	 * Each edge end at a box node moves to a new node placed at that end point; all new nodes are
	 * returned, and boxes without edges are skipped.
	 */
	private static NodeList insertBendNodes(LayoutGraph coreGraph,
			Collection boxes) {
		final NodeList incidentNodes = new NodeList();

		for (Iterator it = boxes.iterator(); it.hasNext();) {
            final EdgeBox box = (EdgeBox) it.next();

	        final Node2 RGT = box.node;

	        if (RGT.degree() == 0) {
	            continue;
	        }
	        
            Point minPoint = new Point(Double.MAX_VALUE, Double.MAX_VALUE);
            Point maxPoint = new Point(-Double.MAX_VALUE, -Double.MAX_VALUE);

            Node2 minNode = null;
            Node2 maxNode = null;

	        // Iterates a copy, since changeEdge moves each edge off RGT during the loop.
	        final EdgeList sortedEdges = new EdgeList(RGT.allEdges());
            
	        final EdgeCursor currentEdge = sortedEdges.edges();
	        for (; currentEdge.ok(); currentEdge.next()) {
        		final Edge edge = currentEdge.edge();

                final Node2 pin = edge.opposite(RGT);
                final Point point;

                if (edge.source.equals(RGT)) {
                    point = BusGeometry.toPoint(coreGraph.getSourcePointAbs(edge));
                } else {
                    point = BusGeometry.toPoint(coreGraph.getTargetPointAbs(edge));
                }

	        	final Node2 lnk = coreGraph.createNode();
	        	incidentNodes.add(lnk);
	        	
	        	coreGraph.setCenter(lnk, point);
                      
                if (edge.source.equals(RGT)) {
                    coreGraph.changeEdge(edge, lnk, pin);
                    // A zero offset keeps the end at the new node's center, which is the former
                    // absolute end point.
                    coreGraph.setSourcePoint(edge, new Point(0, 0));
                } else {
                    coreGraph.changeEdge(edge, pin, lnk);
                    coreGraph.setTargetPoint(edge, new Point(0, 0));
                }
                                
                double otherCoord;
                // Strict comparisons keep the first of tied points as min or max.
                if ((otherCoord = BusGeometry.sideCoord(point, box.horizontal)) < BusGeometry
                        .sideCoord(minPoint, box.horizontal)) {
                    minPoint = point;
                    minNode = lnk;
                }

                if (otherCoord > BusGeometry.sideCoord(maxPoint, box.horizontal)) {
                    maxPoint = point;
                    maxNode = lnk;
                }
            }
            
            // The two extreme nodes along the box are joined by one edge; if all ends share one
            // side coordinate, min equals max and no edge is made.
            if (minNode != null && !minNode.equals(maxNode)) {
                coreGraph.createEdge(minNode, maxNode);
            }
        }
	
	    return incidentNodes;
	}
	
	/**
	 * Cost is the optional bend penalty plus spacing times the edge's bend count plus the path
	 * length. With a fixed box, penalty 10, spacing 150 and path (0,0),(30,40),(30,100) (one bend)
	 * it is 10+150+50+60=270.
	 */
	private double computeCost(LayoutGraph coreGraph, Edge edge, boolean trimEnds) {
		double cost = 0;
		double carryCost = 0;
		
		// Without trimEnds, the edge source must be a box registered in edgeToBus.
		if (!trimEnds && ((EdgeBox) edgeToBus.get(edge.source)).fixed) {
			// edges attached to a fixed box get the bend penalty
			carryCost = bendPenalty;
		}
		
		cost += carryCost + spacing *
			coreGraph.getLayout((Object) edge).size();
		
		final PointPath bends = coreGraph.getPath(edge);

		// A path of at most one point adds no length.
		if (bends.points.size() > 1) {
			// sum up euclidian distances between the points 
			Point iterPoint = (Point) bends.points.head.value;

			for (ListNode2 lnk = bends.points.head.next; lnk != null; lnk = lnk.next) {
				final Point next = (Point) lnk.value;

				cost += Point.distance(iterPoint, next);
				
				iterPoint = next;
			}
		}

		return cost;
	}
		
	/**
	 * Builds the same port layout that route builds inline, so both must change together.
	 */
	private static NodeSetting createBendLayout(EdgeBox box, int portId) {
		final NodeSetting setting = new NodeSetting();

		if (box.horizontal) {
			setting.addPort(PortSide.create(0.5 * box.length, 0, 4), portId);
			setting.addPort(PortSide.ofDirection(2), portId);
			setting.addPort(PortSide.create(-0.5 * box.length, 0, 8), portId);
			setting.addPort(PortSide.ofDirection(1), portId);
		} else {
			setting.addPort(PortSide.ofDirection(4), portId);
			setting.addPort(PortSide.create(0, 0.5 * box.length, 2), portId);
			setting.addPort(PortSide.ofDirection(8), portId);
			setting.addPort(PortSide.create(0, -0.5 * box.length, 1), portId);
		}
		
		return setting;
	}
	
	/**
	 * Follows getDelegate while the current layouter is a Filter; returns null once a non-Filter
	 * is reached without finding the router.
	 */
	private static OrthogonalEdgeRouter findCoreRouter(Filter current) {
		while (current instanceof Filter) {
			if(current instanceof OrthogonalEdgeRouter) {
				return ((OrthogonalEdgeRouter) current);
			}
			
			current = current.getDelegate();
		}
		
		return null;
	}
}
