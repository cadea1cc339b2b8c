package fentaro;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Places edge labels that are represented by label nodes.
 */
public class EdgeLabelPlacer2 implements ArrayVisitor {
	
	/**
	 * Key to register the associated NodeMap used to store the styles of label nodes at 
	 * the associated layout graph.
	 */
	public static final Object LABEL_REF_KEY = "EDGE_LABEL_REF";
	/**
	 * Kept on every side of a label box when it is enlarged in unionRect, and left between a
	 * shifted label and the obstacle it stops at.
	 */
	private static final double MARGIN = 5.0d;
		
	public LayoutGraph layoutGraph;
	public Flags2 graph;
	public AnalysisContext edgeLayout;

	/**
	 * Primary store for the label lists associated to the edges in the graph.
	 */
	public PropertyStore edgeLists;
	/**
	 * The node map containing the styles of the label nodes in the graph in order to determine
	 * their size and relate them properly to their corresponding edges.
	 */
	public NodeMap edgeStyles;
	
	/**
	 * Placement taken from the first arc found while the label lists are collected.
	 */
	public LabelPlacementStrategy firstPort;
	
	protected PropertyStore nodeBounds;
	
	/**
	 * If <code>true</code>, the labels are currently placed by {@link #placeEdgeLabels()}.
	 */
	public boolean invertMode = false;
	/**
	 * Step for the spacing between labels; each separator is a whole multiple of it. A gap of 0
	 * makes the integer division in the offset computation throw ArithmeticException.
	 */
	protected int gap;
	
	/**
	 * Initializes the edge label placer. Saves all label lists into a
	 * {@link PropertyStore} for fast lookups, registers the label node map
	 * at the <code>LayoutGraph</code> and installs this ArrayVisitor.
	 * @param gap Distance between two neighboring label items
	 */
	public final void initialize(Flags2 graph, PropertyReader labelLayoutKeys, int gap) {
		
		this.graph = graph;
		this.gap = gap;
		layoutGraph = graph.getLayoutGraph();
		
		//store the edge list property
		edgeLists = layoutGraph.createEdgeMap();
		
		//store the node map containing the label node data
		edgeStyles = layoutGraph.createNodeMap();
		
		// Reset so that only arcs seen during this run can set the placement.
		firstPort = null;
				
		layoutGraph.setValue(LABEL_REF_KEY, edgeStyles);
		
		//transform array into a list in order to allow label replacements...
		Edge edge;
		EdgeLabelLayout[] labels;
		ArrayList list;
		Arc[] arcs;
		for (EdgeCursor edges = layoutGraph.edges.edgeCursor(); edges.valid(); edges.next()) {
			edge = edges.current();
			if ((labels = (EdgeLabelLayout[]) labelLayoutKeys.getValue(edge)) != null) {
				list = new ArrayList(labels.length);
				for (int i = 0; i < labels.length; i++) {
					list.add(labels[i]);
				}
				// Sorted so that side-1 labels come first, side-2 labels last and all others in
				// between. Invert mode gives the labels to the replacement edges by index, so this
				// order decides which label lands on which edge.
				Comparisons.sort(list, new LabelSideComparator());
				edgeLists.put(edge, list);
				// Only the first labeled edge that has at least one arc sets the placement; later
				// edges never overwrite it.
				if (firstPort == null && (arcs = layoutGraph.getArcs((Object) edge)) != null && arcs.length > 0) {
					firstPort = arcs[0].getModel();
				}
			}
		}
		
		//set the special array visitor
		graph.setMirror(this);
	}
		
	/**
	 *Register the node/bounds store with this visitor. 
	 */	
	public final void setNodeBounds(PropertyStore nodeBounds) {
		this.nodeBounds = nodeBounds;
	}
	
	/**
	 * Sets the edge layout this instance is bound to.
	 */
	private void setEdgeLayout(AnalysisContext edgeLayout) {
		this.edgeLayout = edgeLayout;
	}
	
	/**
	 * Removes the label reference from the associated LayoutGraph, hands the
	 * label lists and label node map back to it and unregisters this ArrayVisitor.
	 */
	private void restore() {
		// Undoes what initialize registered; the stores are handed back and this visitor stops
		// receiving replace and append calls.
		layoutGraph.removeValue(LABEL_REF_KEY);
		layoutGraph.setEdgeStore(this.edgeLists);
		layoutGraph.setNodeMap(this.edgeStyles);
		graph.removeMirror(this);
	}

	/**
	 * Copies the label box and the sides of every labeled edge to the edges
	 * that replace it, while invert mode is turned on.
	 */
	public void placeEdgeLabels() {
		
		//turn on invert mode
		invertMode = true;
		Edge edge;
		
		ArrayList list;
		int count;
		
		final Edge[] edges = layoutGraph.getEdges();
		for (int i = 0; i < edges.length; i++) {
			edge = edges[i];
			if (!graph.isRedirected(edge)) {
				if ((list = (ArrayList) edgeLists.get(edge)) != null && 
					(count = list.size()) != 0) {
					// handle label positioning here ...
					Edge original = edge;
					// pass the label box and sides of the original edge on to its replacement edges
					EdgeCursor incident;
					Edge S1;
					
					AnalysisContext ctx = edgeLayout;
					int count2 = count;
					Edge current = original;
					AnalysisContext ctx2 = ctx;
					Flags2 flags = ctx2.graph;
					Edge current2 = current;
					// Only edges whose shape is a single character are handled; any other shape
					// ends the run with a RuntimeException.
					if (ctx2.getShape(current2).length() != 1) {
						throw new RuntimeException("Shape not simple: " + ctx2.getShape(current2));
					}
					LabelBox labelBox = ctx2.getLabelBox(current2);
					// The reversed box is stored on the opposite direction of each replacement
					// edge, the plain box on the edge itself.
					LabelBox cLabelBox = labelBox.reverse();
					int sS1 = ctx2.getSideIndex(current2);
					int sS2 = ctx2.getSideIndex(ctx2.reverse(current2));
					incident = flags.getEdgeCursor(current2, count2).cursor();
					while (incident.valid()) {
						S1 = incident.current();
						ctx2.setLabelBox(S1, labelBox);
						ctx2.setLabelBox(ctx2.reverse(S1), cLabelBox);
						// A replacement edge that does not end at the original target gets side 2
						// in reverse and marks its target node with side 0. Otherwise it keeps the
						// side of the original's opposite.
						if (S1.target != current2.target) {
							ctx2.setSide(ctx2.reverse(S1), 2);
						} else {
							ctx2.setSide(ctx2.reverse(S1), sS2);
						}
						// A replacement edge that does not start at the original source gets side
						// 2; otherwise it keeps the original side.
						if (S1.source != current2.source) {
							ctx2.setSide(S1, 2);
						} else {
							ctx2.setSide(S1, sS1);
						}
						if (S1.target != current2.target) {
							ctx2.setSide(S1.target, 0);
						}
						incident.next();
					}
					
					
				}
			}
		}
		invertMode = false;
	}
	
	/**
	 * Enlarges the rectangle by the margin on every side and extends it so that it
	 * also contains the given point.
	 */
	private static Bounds3 unionRect(Bounds3 a, Point b) {
		// Worked example: a = (10,10,20,10) and b = (50,12). The margin gives (5,5,30,20), and the
		// x range 5..35 grows to 50, so the result is (5,5,45,20).
		Bounds3 cm = 
			new Bounds3(a.originX - MARGIN, a.originY - MARGIN,a.width + 2 * MARGIN, a.height + 2 * MARGIN);
		double cx = Math.min(cm.originX,b.x);
		double cy = Math.min(cm.originY,b.y);
		double cx2 = Math.max(cm.originX + cm.width,b.x);
		double cy2 = Math.max(cm.originY + cm.height,b.y);
		cm = new Bounds3(cx,cy,cx2-cx,cy2-cy);
		return cm;
	}
	
    /**
     * Moves the label nodes along their edges towards the adjacent nodes as far
     * as the collected node and label rectangles allow, and writes the final
     * positions back to the labels.
     */
	public final void layoutLabels(LabelPlacer2 placer) {
        // backwardNodes holds the labels that move horizontally, forwardNodes those that move
        // vertically. rects holds every obstacle rectangle.
        final NodeList forwardNodes = new NodeList();
        final NodeList backwardNodes = new NodeList();
		final LinkedNodeList rects = new LinkedNodeList();
        NodeMap rectNodeMap = Containers.newObjectMap();
        NodeMap sortMap = Containers.newObjectMap();
        for (NodeCursor nodes = layoutGraph.nodeCursor();
				 nodes.valid(); nodes.next()) {
			Node2 node = nodes.current();
            // collect bounds of single node/port/labels as list for overlap
            // checking
            LayoutGraph lg = layoutGraph;
            Node2 node2 = node;
            LayoutGraph lg2 = lg;
            LabelPlacer2 placePts = placer;
            LinkedNodeList cm = new LinkedNodeList();
            PropertyReader labelLayoutKeys = lg2.getPropertyReader("LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY");
            Bounds3 nodeBounds = lg2.nodeRect(node2);
            CellBox layout = null;
            if (placePts.labelLayouts != null) {
                layout = (CellBox) placePts.labelLayouts.get(node2);
            }
            // Without a label reader or a cell layout for the node, only its plain box counts as
            // an obstacle.
            if (labelLayoutKeys == null || layout == null) {
                cm.add(nodeBounds);
            } else {
                double orgX = nodeBounds.originX;
                double orgY = nodeBounds.originY;
                final double topPad = layout.padded[0];
                final double bottomPad = layout.padded[1];
                final double leftPad = layout.padded[2];
                final double rightPad =layout.padded[3];
                // The node box shrunk by the padding: padded holds top, bottom, left, right.
                // Example: node (0,0,100,60) with {10,5,20,0} gives (20,10,80,45).
                Bounds3 lbox = new Bounds3(orgX + leftPad, orgY + topPad,
                   nodeBounds.width - leftPad - rightPad,
                   nodeBounds.height - topPad - bottomPad);
                EdgeLabelLayout[] labelPerNode;
                cm.add(lbox);
                if ((labelPerNode = (EdgeLabelLayout[]) labelLayoutKeys.getValue(node2))!= null && labelPerNode.length > 0) {
                    for (int i = 0; i < labelPerNode.length; ++i) {
                        Bounds3 bb = labelPerNode[i].layout.getBounds();
                        Point nc = new Point(lbox.originX + lbox.width * 0.5,lbox.originY + lbox.height * 0.5);
                        // Node labels are counted as obstacles after being moved relative to the
                        // centre of the inner box.
                        cm.add(LabelPlacer2.translate(bb, nc));
                    }
                }
            }
            for (ListCursor swapPts = cm.cursor(); swapPts.hasCurrent(); swapPts.advance()) {
                Bounds3 bb = (Bounds3) swapPts.current();
                // Each put overwrites the previous one, so a node maps to the last rectangle added
                // for it.
                rectNodeMap.put(node, rects.addLast(bb));
            }

			// collect the label nodes, split by the axis along which they may move
            if ((EdgeLabelLayout) this.edgeStyles.get(node) != null) {
                if (edgeLayout.getLabelBox(node.firstOut).isVertical()) {
                    // label may move horizontally
                    backwardNodes.add(node);
                    // The sort key is the left edge for horizontal movers and the top edge for
                    // vertical movers.
                    sortMap.setDouble(node, layoutGraph.getLeft(node));
                } else {
                    // label may move vertically
                    forwardNodes.add(node);
                    sortMap.setDouble(node, layoutGraph.getTop(node));
                }
            }
		}

        // One key map serves both lists; each list is sorted ascending here and descending before
        // the opposite shift.
        CoordinateComparator3 ascComperator = new CoordinateComparator3(sortMap, false);
		backwardNodes.sort(ascComperator);
		// shift labels to the left, from left to right
        for (NodeCursor cm = backwardNodes.cursor(); cm.valid(); cm.next()) {
			Node2 node = cm.current();
			EdgeLabelLayout data = (EdgeLabelLayout) this.edgeStyles.get(node);
			// The low three bits give the side: 1 ranks first and 2 ranks last, as in
			// LabelSideComparator.
			int side = data.placement & 7;
            // When the first edge is reversed, the roles of the two incident edges swap.
            Edge edge = edgeLayout.graph.isRedirected(node.firstOut) ? node.lastOut : node.firstOut;
            Edge edgeOpposite = edgeLayout.graph.isRedirected(node.firstOut) ? node.firstOut : node.lastOut;
            if (side == 1) {
                String shape = edgeLayout.getShape(edge);
                if (shape.equals(">")) {
                        //find free space to the left
                        final Bounds3 rect = (Bounds3) rects.valueOfNode((ListNode2) rectNodeMap.get(node));
                        // Search starts just right of the padding of the opposite edge's target
                        // node.
                        double startx = layoutGraph.getLeft(edgeOpposite.target) +
                                layoutGraph.getWidth(edgeOpposite.target);
                        Bounds3 labelbox = unionRect(rect, layoutGraph.getSourcePointAbs(edge));
                        // Searched area spans from startx to the right border of the enlarged
                        // label box, at the label's height.
                        Bounds3 maxbox = new Bounds3(startx, labelbox.originY, labelbox.originX + labelbox.width - startx, labelbox.height);
                        LinkedNodeList overlaps = intersectingRects(maxbox, rects);
                        double largestx = startx;
                        ListCursor k = overlaps.cursor();
						while (k.hasCurrent()) {
							Bounds3 nbb = (Bounds3) k.current();
							if (nbb != rect) largestx = Math.max(largestx, nbb.originX + nbb.width);
							k.advance();
						}
						// Math.min keeps the label from moving right. Example: obstacle right edge
						// 40, MARGIN 5, label x 60 gives 45.
						largestx = Math.min(largestx + MARGIN, rect.originX);
						Bounds3 newRect =  new Bounds3(largestx, rect.originY, rect.width, rect.height);
						// The old rectangle stays in rects and still counts as an obstacle; only
						// the map entry moves to the new one.
						rectNodeMap.put(node, rects.addLast(newRect));
						layoutGraph.setLocation(node, newRect.origin());
						}
					} else if (side == 2) {
				if (edgeLayout.getShape(edge).equals("<")) {
					// find free space to left
                    final Bounds3 rect = (Bounds3) rects.valueOfNode((ListNode2) rectNodeMap.get(node));
					double startx = layoutGraph.getLeft(edge.target)
							+ layoutGraph.getWidth(edge.target);					
					Bounds3 labelbox = unionRect(rect, layoutGraph.getSourcePointAbs(edge));
					Bounds3 maxbox = new Bounds3(startx, labelbox.originY,
							labelbox.originX + labelbox.width - startx,
							labelbox.height);
					LinkedNodeList k = intersectingRects(maxbox, rects);
					double largestx = startx;
					for (ListCursor l = k.cursor(); l.hasCurrent(); l.advance()) {
						Bounds3 nbb = (Bounds3)l.current();
						if (nbb != rect) largestx = Math.max(largestx, nbb.originX + nbb.width);
					}
					largestx = Math.min(largestx + MARGIN, rect.originX);
					Bounds3 newRect =  new Bounds3(largestx, rect.originY,
								rect.width, rect.height);
					rectNodeMap.put(node, rects.addLast(newRect));
					layoutGraph.setLocation(node, newRect.origin());
				}
			}
		}
        // sort nodes top down and implement upwards shift of labels
        forwardNodes.sort(ascComperator);
		for (NodeCursor it = forwardNodes.cursor(); it.valid(); it.next()) {
			Node2 node = it.current();
			EdgeLabelLayout data = (EdgeLabelLayout) this.edgeStyles.get(node);
			int side = data.placement & 7;
            Edge edge = edgeLayout.graph.isRedirected(node.firstOut) ? node.lastOut : node.firstOut;
            Edge edgeOpposite = edgeLayout.graph.isRedirected(node.firstOut) ? node.firstOut : node.lastOut;
            if (side == 1) {
				String shape = edgeLayout.getShape(edge);
				if (shape.equals("_")) {
                    //find free space above
                    final Bounds3 rect = (Bounds3) rects.valueOfNode((ListNode2) rectNodeMap.get(node));
					double starty = layoutGraph.getTop(edgeOpposite.target) + layoutGraph.getHeight(edgeOpposite.target);
					Bounds3 labelbox = unionRect(rect, layoutGraph.getSourcePointAbs(edge));
					Bounds3 maxbox = new Bounds3(labelbox.originX, starty,
							labelbox.width, labelbox.originY + labelbox.height -	starty);
					LinkedNodeList k = intersectingRects(maxbox, rects);
					double largesty = starty;
					for (ListCursor l = k.cursor(); l.hasCurrent(); l.advance()) {
						Bounds3 nbb = (Bounds3)l.current();
						if (nbb != rect) largesty = Math.max(largesty, nbb.originY + nbb.height);
					}
					largesty = Math.min(largesty + MARGIN, rect.originY);
					Bounds3 newRect = new Bounds3(rect.originX, largesty,
								rect.width, rect.height);
					rectNodeMap.put(node, rects.addLast(newRect));
					layoutGraph.setLocation(node, newRect.origin());
				}
			} else if (side == 2) {
				String shape = edgeLayout.getShape(edge);
				if (shape.equals("^")) {
					// find free space above 
                    final Bounds3 rect = (Bounds3) rects.valueOfNode((ListNode2) rectNodeMap.get(node));
					double starty = layoutGraph.getTop(edge.target) + layoutGraph.getHeight(edge.target);
					Bounds3 labelbox = unionRect(rect, layoutGraph.getSourcePointAbs(edge));
					Bounds3 maxbox = new Bounds3(labelbox.originX, starty,
							labelbox.width, labelbox.originY + labelbox.height -	starty);
					LinkedNodeList k = intersectingRects(maxbox, rects);
					double largesty = starty;
					for (ListCursor l = k.cursor(); l.hasCurrent(); l.advance()) {
						Bounds3 nbb = (Bounds3)l.current();
						if (nbb != rect) largesty = Math.max(largesty, nbb.originY + nbb.height);
					}
					largesty = Math.min(largesty + MARGIN, rect.originY);
					Bounds3 newRect = new Bounds3(rect.originX, largesty,
								rect.width, rect.height);
					rectNodeMap.put(node, rects.addLast(newRect));
					layoutGraph.setLocation(node, newRect.origin());
				}
			}
		}
		// shift labels to the right, from right to left
        CoordinateComparator3 descComperator = new CoordinateComparator3(sortMap, true);
        backwardNodes.sort(descComperator);
		for (NodeCursor cm = backwardNodes.cursor(); cm.valid(); cm.next()) {
			Node2 node = cm.current();
			EdgeLabelLayout data = (EdgeLabelLayout) this.edgeStyles.get(node);
			int side = data.placement & 7;
            Edge edge = (edgeLayout.graph.isRedirected(node.firstOut)) ? node.lastOut : node.firstOut;
            Edge edgeOpposite = (edgeLayout.graph.isRedirected(node.firstOut)) ? node.firstOut : node.lastOut;
            if (side == 2) {
                String shape = edgeLayout.getShape(edge);
                if (shape.equals(">")) {
                   // find free space to right
                   final Bounds3 rect = (Bounds3) rects.valueOfNode((ListNode2) rectNodeMap.get(node));
                   double stopx = layoutGraph.getLeft(edge.target);
                   Bounds3 labelbox = unionRect(rect, layoutGraph.getSourcePointAbs(edge));
                   Bounds3 maxbox = new Bounds3(labelbox.originX, labelbox.originY, (stopx - labelbox.originX), labelbox.height);
                   LinkedNodeList k = intersectingRects(maxbox, rects);
                   double smallestx = stopx;
                   for (ListCursor l = k.cursor(); l.hasCurrent(); l.advance()) {
                           Bounds3 nbb = (Bounds3)l.current();
                           if (nbb != rect) smallestx = Math.min(smallestx, nbb.originX);
                   }
                   // Math.max keeps the label from moving left. Example: obstacle left edge 100,
                   // MARGIN 5, width 20, label x 50 gives 75.
                   smallestx = Math.max(smallestx - MARGIN - rect.width, rect.originX);
                   Bounds3 newRect =  new Bounds3(smallestx, rect.originY,
                               rect.width, rect.height);
                   rectNodeMap.put(node, rects.addLast(newRect));
                   layoutGraph.setLocation(node, newRect.origin());
               }
           } else if (side == 1) {
               // find free space to right
               String shape = edgeLayout.getShape(edge);
               if (shape.equals("<")) {
                   final Bounds3 rect = (Bounds3) rects.valueOfNode((ListNode2) rectNodeMap.get(node));
                   double stopx = layoutGraph.getLeft(edgeOpposite.target);
                   Bounds3 labelbox = unionRect(rect, layoutGraph.getSourcePointAbs(edge));
                   Bounds3 maxbox = new Bounds3(labelbox.originX, labelbox.originY,
                               (stopx - labelbox.originX), labelbox.height);
                   LinkedNodeList k = intersectingRects(maxbox, rects);
                   double smallestx = stopx;
                   for (ListCursor l = k.cursor(); l.hasCurrent(); l.advance()) {
                           Bounds3 nbb = (Bounds3)l.current();
                           if (nbb != rect) smallestx = Math.min(smallestx, nbb.originX);
                   }
                   smallestx = Math.max(smallestx - MARGIN - rect.width,
                                        rect.originX);
                   Bounds3 newRect =  new Bounds3(smallestx, rect.originY,
                               rect.width, rect.height);
					rectNodeMap.put(node, rects.addLast(newRect));
                    layoutGraph.setLocation(node, newRect.origin());
				}
			}
        }
        // sort nodes bottom up and implement downwards shift of labels
        forwardNodes.sort(descComperator);
		for (NodeCursor it = forwardNodes.cursor(); it.valid(); it.next()) {
			Node2 node = it.current();
			EdgeLabelLayout data = (EdgeLabelLayout) this.edgeStyles.get(node);
			int side = data.placement & 7;
            Edge edge = edgeLayout.graph.isRedirected(node.firstOut) ? node.lastOut : node.firstOut;
            Edge edgeOpposite = edgeLayout.graph.isRedirected(node.firstOut) ? node.firstOut : node.lastOut;
            if (side == 1) {
				String shape = edgeLayout.getShape(edge);
				if (shape.equals("^")) {
					// find free space below
                    final Bounds3 rect = (Bounds3) rects.valueOfNode((ListNode2) rectNodeMap.get(node));
					double stopy = layoutGraph.getTop(edgeOpposite.target);
					Bounds3 labelbox = unionRect(rect, layoutGraph.getSourcePointAbs(edge));
					Bounds3 maxbox = new Bounds3(labelbox.originX, labelbox.originY,
							 labelbox.width, (stopy - labelbox.originY));
					LinkedNodeList k = intersectingRects(maxbox, rects);
					double smallesty = stopy;
					for (ListCursor l = k.cursor(); l.hasCurrent(); l.advance()) {
						Bounds3 nbb = (Bounds3)l.current();
						if (nbb != rect) smallesty = Math.min(smallesty, nbb.originY);
					}
					// Same rule vertically. Example: obstacle top 100, MARGIN 5, height 10, label
					// y 40 gives 85.
					smallesty = Math.max(smallesty - MARGIN - rect.height,
								rect.originY);					
					Bounds3 newRect =  new Bounds3(rect.originX, smallesty,
								rect.width, rect.height);
					rectNodeMap.put(node, rects.addLast(newRect));
					layoutGraph.setLocation(node, newRect.origin());
				}
			} else if (side == 2) {
                // find free space below 
                String shape = edgeLayout.getShape(edge);
				if (shape.equals("_")) {
                    final Bounds3 rect = (Bounds3) rects.valueOfNode((ListNode2) rectNodeMap.get(node));
					double stopy = layoutGraph.getTop(edge.target);
					Bounds3 labelbox = unionRect(rect, layoutGraph.getSourcePointAbs(edge));
					Bounds3 maxbox = new Bounds3(labelbox.originX, labelbox.originY,
							 labelbox.width, (stopy - labelbox.originY));
					LinkedNodeList k = intersectingRects(maxbox, rects);
					double smallesty = stopy;
					for (ListCursor l = k.cursor(); l.hasCurrent(); l.advance()) {
						Bounds3 nbb = (Bounds3)l.current();
						if (nbb != rect) smallesty = Math.min(smallesty, nbb.originY);
					}
					smallesty = Math.max(smallesty - MARGIN - rect.height,
								rect.originY);					
					Bounds3 newRect =  new Bounds3(rect.originX, smallesty,
								rect.width, rect.height);
					rectNodeMap.put(node, rects.addLast(newRect));
					layoutGraph.setLocation(node, newRect.origin());
				}
			}
		}
		
		// After all four passes, the final node positions are written back to the label layouts,
		// and each label node gets side 2.
		for (NodeCursor o = layoutGraph.nodeCursor();
            o.valid(); o.next()) {
            Node2 node = o.current();
			EdgeLabelLayout data = (EdgeLabelLayout) this.edgeStyles.get(node);
			if (data != null) {
                data.setLocation( layoutGraph.getLeft(node),
						layoutGraph.getTop(node));
                edgeLayout.setSide(node, 2);
            }
		}
	}

	/**
     * Returns a list of all rectangles that are intersecting with testbox or are
	 * containing or contained in testbox.
     *
     * @param boxes list of <code>Bounds3</code>
     * @return list of the matching <code>Bounds3</code>
     */
	private static LinkedNodeList intersectingRects(Bounds3 test, LinkedNodeList boxes) {
		LinkedNodeList rs = new LinkedNodeList();
		for (ListCursor it = boxes.cursor();
				 it.hasCurrent(); it.advance()) {
			Bounds3 r = (Bounds3) it.current();
			// Containment is tested explicitly as well as overlap, so a rectangle is kept even
			// when one box encloses the other.
			if (Bounds3.intersects(r, test) ||
					r.containsBounds(test) || test.containsBounds(r)) {
				rs.add(r);
			}
		}
		return rs;
	}
	
	/**
	 * Hands the labels of the replaced edge over to the replacement edges.
	 *
	 * @param e the original edge being replaced
	 * @param replacement the new edges for the specified edge
	 */
	@Override
	public final void replaceNode(Edge e, Edge[] replacement) {
		// In invert mode the edge must have a label list, and there must be at least as many
		// replacement edges as labels.
		if (invertMode) {
			//handle label positioning here ...
			Edge original = e;
			ArrayList list = (ArrayList) edgeLists.get(original);
			LabelBox sourceLabelBox;
			double boxSize;
			int offset;
			if (nodeBounds != null && nodeBounds.get(original) != null) {
				LabelOffsets labelBox = (LabelOffsets) nodeBounds.get(original);
				sourceLabelBox = edgeLayout.getLabelBox(original);
				boolean horizontal = sourceLabelBox.isHorizontal();
				offset = 0;
				for (int i = 0; i < list.size(); i++) {
					EdgeLabelLayout label = (EdgeLabelLayout) list.get(i);
					boxSize = horizontal ? label.getHeight() : label.getWidth();
					// Labels are summed across the box direction: heights for a horizontal box,
					// widths otherwise, each rounded down.
					offset += (int) Math.floor(boxSize);
				}
				// Available space is the larger of x + y and z, rounded up.
				double availablePos = Math.max(labelBox.x + labelBox.y, labelBox.z);
				int available = (int) Math.ceil(availablePos);
				if (available > offset) {
					int bend = 0;
					
					// Example: available 100, offset 40, two labels, gap 5. Then 60 / 15 = 4 and
					// the separator is 20; totalPos 60 leaves 40 for the first edge.
					int seperator = gap * (int) Math.floor((available - offset) / ((list.size() + 1) * gap));
					int totalPos = seperator * (list.size() + 1);
					bend = available - totalPos; //the first edge takes the remainder
											
					// Every replacement edge gets offsets, not only one per label; the first edge
					// takes the separator plus the remainder.
					for (int i = 0; i < replacement.length; i++) {
						int initialOffset = seperator + (i == 0 ? bend : 0);
						LabelOffsets initialLabelBox = new LabelOffsets();
						initialLabelBox.x = 0d;
						initialLabelBox.y = 0d;
						initialLabelBox.z = initialOffset;
						nodeBounds.put(replacement[i], initialLabelBox);
					}

				}
				//if offset >= available --> do nothing
			}
			for (int i = 0; i < list.size(); i++) {
				Edge E2 = replacement[i];
				Node2 bt = E2.target;
				// The label node's flags are cleared, and the node is registered with its label so
				// layoutLabels can find it.
				graph.setFlags(bt, 0);
				EdgeLabelLayout label = ((EdgeLabelLayout) list.get(i));
				edgeStyles.put(bt, label);
				// The label node takes the size of its label.
				layoutGraph.setSize(bt, label.getWidth(), label.getHeight());
			}
			
			return;
		}
		//handle label positioning
		Edge original = e;
		ArrayList list;
		// With no labels or fewer than two replacement edges, nothing is handed on.
		if ((list = (ArrayList) edgeLists.get(original)) != null
				&& !list.isEmpty() && replacement.length >= 2) {
			// split the labels into source, middle and target labels
			ArrayList listS1 = new ArrayList();
			ArrayList listS = new ArrayList();
			ArrayList listS2 = new ArrayList();
			Iterator it = list.iterator();
			while (it.hasNext()) {
				EdgeLabelLayout label = (EdgeLabelLayout) it.next();
                int side = label.placement & 7;
				if (side == 1) {
					listS1.add(label);
				} else if (side == 2) {
					listS2.add(label);
				} else {
					listS.add(label);
				}
			}
			// With two edges, the first gets the side-1 labels and the second all the rest.
			if (replacement.length == 2) {
				edgeLists.put(replacement[0], listS1);
				listS.addAll(listS2);
				edgeLists.put(replacement[1], listS);
			} else {
				//more than 2 replacements: split to S1/S/S2
				Edge E1,E2,S;
				E1 = replacement[0];
				E2 = replacement[replacement.length - 1];
				// Middle edge index: with 3 edges it is 1, with 4 it is 1, with 5 it is 2.
				S = replacement[((replacement.length+1)/2)-1];
				edgeLists.put(E1, listS1);
				edgeLists.put(E2, listS2);
				edgeLists.put(S, listS);
			}

		}
	}
	
	
	/**
	 * Splits the labels of the original edge into source, middle and target labels
	 * and stores them at the first, the middle and the last replacement edge. With
	 * only two replacement edges the middle and target labels go to the second one.
	 *
	 * @param original the original edge being replaced
     * @param replacement the new edges for the original edge
	 */	
	
	private void distributeSegments(
				 Edge original, Edge[]replacement) 
	{
		//handle label positioning
		ArrayList list;
		// Same split as the non-invert branch of replaceNode.
		if ((list = (ArrayList) edgeLists.get(original)) != null
				&& !list.isEmpty() && replacement.length >= 2) {
			// split the labels into source, middle and target labels
			ArrayList listS1 = new ArrayList();
			ArrayList listS = new ArrayList();
			ArrayList listS2 = new ArrayList();
			Iterator it = list.iterator();
			while (it.hasNext()) {
				EdgeLabelLayout label = (EdgeLabelLayout) it.next();
                int side = label.placement & 7;
				if (side == 1) {
					listS1.add(label);
				} else if (side == 2) {
					listS2.add(label);
				} else {
					listS.add(label);
				}
			}
			if (replacement.length == 2) {
				edgeLists.put(replacement[0], listS1);
				listS.addAll(listS2);
				edgeLists.put(replacement[1], listS);
			} else {
				//more than 2 replacements: split to S1/S/S2
				Edge E1,E2,S;
				E1 = replacement[0];
				E2 = replacement[replacement.length - 1];
				S = replacement[((replacement.length+1)/2)-1];
				edgeLists.put(E1, listS1);
				edgeLists.put(E2, listS2);
				edgeLists.put(S, listS);
			}

		}
	}
	
	
	
	/**
	 * Creates offsets with only the z value set.
	 *
	 * @param z the value which shall be set
	 */	 
	private static LabelOffsets createBox (double z)
	{
		LabelOffsets box = new LabelOffsets();
		box.x=0;
		box.y=0;
		box.z=z;
		return box;
	}

	
	/**
	 * Computes the offsets of the replacement edges if node bounds are registered
	 * and assigns each label to the target node of its replacement edge.
	 *
	 * @param replacement the new edges which replace the original edge
	 * @param original the original edge
	 */
	private void assignSegmentPositions(Edge original, Edge[] replacement) {
		ArrayList list;
		list = (ArrayList) edgeLists.get(original);
		LabelBox sourceLabelBox;
		double boxSize;
		int offset;
		// Same offset computation as the invert branch of replaceNode; the list must be non-null
		// and replacement needs at least list.size() edges.
		if (nodeBounds != null && nodeBounds.get(original) != null) {
			LabelOffsets labelBox = (LabelOffsets) nodeBounds.get(original);
			sourceLabelBox = edgeLayout.getLabelBox(original);
			boolean horizontal = sourceLabelBox.isHorizontal();
			offset = 0;
			for (int i = 0; i < list.size(); i++) {
				EdgeLabelLayout label = (EdgeLabelLayout) list.get(i);
				boxSize = horizontal ? label.getHeight() : label.getWidth();
				offset += (int) Math.floor(boxSize);
			}
			double availablePos = Math.max(labelBox.x + labelBox.y, labelBox.z);
			int available = (int) Math.ceil(availablePos);
			if (available > offset) {
				int bend = 0;
				
				int seperator = gap * (int) Math.floor((available - offset) / ((list.size() + 1) * gap));
				int totalPos = seperator * (list.size() + 1);
				bend = available - totalPos; //the first edge takes the remainder
										
				for (int i = 0; i < replacement.length; i++) {
					int initialOffset = seperator + (i == 0 ? bend : 0);
					LabelOffsets initialLabelBox = new LabelOffsets();
					initialLabelBox.x = 0d;
					initialLabelBox.y = 0d;
					initialLabelBox.z = initialOffset;
					nodeBounds.put(replacement[i], initialLabelBox);
				}

			}
			//if offset >= available --> do nothing
		}
	
		// assign the labels to the target nodes of the edges
		for (int i = 0; i < list.size(); i++) {
			Edge E2 = replacement[i];
			Node2 btmp = E2.target;
			graph.setFlags(btmp,0);
			EdgeLabelLayout label = ((EdgeLabelLayout) list.get(i));
			edgeStyles.put(btmp, label);
			layoutGraph.setSize(btmp,label.getWidth(),label.getHeight());
		}

	}
	
	/**
	 * Joins the label lists of the given edges and stores them at the specified edge.
	 *
	 * @param group the edges whose labels are collected
	 * @param e the edge taking over all labels
	 */
	@Override
	public final void appendNode(Edge[] group, Edge e) {
		// The first list found is extended in place, so its edge shares the joined list with e. If
		// no edge has a list, e is mapped to null.
		ArrayList copyFrom = null;
		for (int i = 0; i < group.length; i++) {
			ArrayList list;
			if ((list = (ArrayList) edgeLists.get(group[i])) != null) {
				if (copyFrom == null) {
					copyFrom = list;
				} else {
					copyFrom.addAll(list);
				}
			}
		}
		edgeLists.put(e, copyFrom);
	}

	
	/**
	 * No labels are moved on face replacement or merging.
	 */
	@Override
	public final void replaceEdges(Edge original, Face[] replacement, Face[] group) {
	}

	@Override
	public final void mergeEdges(Face[] group1, Face[] group2) {
	}
}
