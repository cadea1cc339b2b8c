package fentaro;

import java.util.Comparator;

/**
 * Radial tree layout.
 */
public class RadialTreeLayouter
    extends AbstractLayouter {

	/**
	 * Child order: children are ordered by subtree size.
	 */
	public final static byte CHILD_ORDER_SORTED = (byte) 0;

	/**
	 * Child order: children are ordered with ExtentComparator and placed alternately.
	 */
	public final static byte CHILD_ORDER_ALTERNATING = (byte) 1;

	/**
	 * Root mode: the root is found by GraphOrdering.findCentroid.
	 */
	public final static byte ROOT_DEFAULT = (byte) 0;

	/**
	 * Root mode: the root is taken from the last partition computed from the leaves.
	 */
	public final static byte ROOT_LEAF_WEIGHTED = (byte) 1;

	/**
	 * Root mode: the root is found by GraphOrdering.findCenter.
	 */
	public final static byte ROOT_CENTER = (byte) 2;

	/**
	 * tolerance used by ChildOrderComparator when comparing subtree sizes
	 */
  static double compareTolerance = 1000.;

	/**
	 * The angle which is used to distribute the children rings around a node.
   * The default value is (340).
   */
	public double childSectorAngle = 340;

	/**
	 * The angle which is used for nodes without a parent.
   * The default value is (360).
   */
	public double leafSectorAngle = 360;

  /**
   * the distance between layers
   */
	public double layerSpacing = 40;

	/**
	 * Chooses the formula used in getNodeRadius.
	 */
	private boolean useAverageNodeSize = false;

	/**
	 * Each pass of adjustSubtreeSpacing multiplies the child radii by 1 + spacingFactor, so 0.5
	 * grows them by half.
	 */
	public double spacingFactor = 0.5;

  /**
   * Selects the strategy used in findRootNode.
   */
  private byte layoutMode = ROOT_DEFAULT;

  /**
   * order the children by their current angle around the node
   */
	public boolean circularChildren = false;

  /**
   * Half of this is added to every node radius, and the root's radius is at least this value.
   */
  public int nodeSpacing = 0;

	/**
	 * Creates a new instance of a RadialTreeLayouter.
	 */
	public RadialTreeLayouter(){

    // When the filter is a GroupingLayoutStage, all its nodes are disabled before any layout runs.
    Filter filter = this.filter;
		if(filter instanceof GroupingLayoutStage) {
			((GroupingLayoutStage)filter).disableAllNodes();
		}
	}

	private Comparator childComparator;

	private Comparator getChildComparator() {
		return this.childComparator;
	}

	private void setChildComparator(Comparator comparator) {
		this.childComparator = comparator;
	}

	private byte childOrder = CHILD_ORDER_SORTED;

	private byte getChildOrder() {
		return this.childOrder;
	}

	private void setChildOrder(byte childOrder) {
		this.childOrder = childOrder;
	}

	private int getNodeSpacing() {
		return this.nodeSpacing;
	}

	private void setNodeSpacing(int spacing) {
		this.nodeSpacing = spacing;
	}

	private boolean isCircularChildren() {
		return this.circularChildren;
	}

	private void setCircularChildren(boolean circularChildren) {
		this.circularChildren  = circularChildren;
	}

  private void setLayoutMode(byte mode) {
		this.layoutMode = mode;
	}

	private byte getLayoutMode() {
		return this.layoutMode;
	}

	/**
	 * The angle which is used to distribute the children rings around a node.
   * @param childSectorAngle clamped to the range (1...359)
   */
	private void setChildSectorAngle(int childSectorAngle) {
    // Example: 0 becomes 1 and 400 becomes 359.
    if(childSectorAngle <= 0) {
			childSectorAngle = 1;
		} else if(childSectorAngle > 359) {
			childSectorAngle = 359;
		}

		this.childSectorAngle = childSectorAngle;
	}

	/**
	 * Resets the angle which is used for nodes without a parent.
   */
	private void resetLeafSectorAngle() {
     this.leafSectorAngle = 359;
	}

	/**
	 * Returns the angle which is used for nodes without a parent.
	 * @return the sector angle as an integer value
	 */
	private int getLeafSectorAngle() {
		// The fraction is truncated, so 340.7 gives 340.
		return (int) this.leafSectorAngle;
	}

	/**
	 * Returns the angle which is used to distribute rings around a node.
	 * @return the sector angle as an integer value
	 */
	private int getChildSectorAngle() {
		return (int) this.childSectorAngle;
	}

	/**
	 * Specifies, whether average node sizes shall be used for distances and
	 * not only max node sizes.
   * Default is false (max node sizes are used).
   * @param useAverage new preferred value
   */
	private void setUseAverageNodeSize(boolean useAverage) {
    this.useAverageNodeSize = useAverage;
	}

	/**
	 * Returns whether average node sizes shall be used for distances
	 * instead of max node sizes.
	 * @return true if average node sizes are used for determining distances
	 */
	private boolean isUseAverageNodeSize() {
		return this.useAverageNodeSize;
	}

	/**
	 * Specifies by how much the distance of child subtrees grows
	 * per step when they do not fit into the sector.
   * Default value is (0.5).
   * @param spacingFactor values not above 0 become 0.05, maximum value is (1)
   */
	private void setSpacingFactor(double spacingFactor) {
		// Example: -2 becomes 0.05 and 3 becomes 1. A zero factor would leave the radii unchanged
		// in the growth loop of adjustSubtreeSpacing.
		if(spacingFactor <= 0) {
			spacingFactor = 0.05;
		}

		if(spacingFactor > 1) {
			spacingFactor = 1;
		}

		this.spacingFactor = spacingFactor;
	}

	/**
	 * Returns the spacing factor.
	 * @return the spacing factor
	 */
	private double getSpacingFactor() {
		return this.spacingFactor;
	}

  private void setLayerSpacing(int spacing) {
		this.layerSpacing = spacing;
	}

	private int getLayerSpacing() {
		return (int) this.layerSpacing;
	}



  protected LayoutGraph graph;

	/**
	 * Main working routine.
	 */
	@Override
	public final void doLayout(LayoutGraph layoutGraph) {

		// Throws CubeArgumentException for a cyclic graph. canLayout makes the same check.
		if(!GraphOrdering.isAcyclic(layoutGraph)) {
			throw new CubeArgumentException("Graph is not a tree");
		}
    this.graph = layoutGraph;
		// Holds the subtree sizes that ChildOrderComparator reads while layoutSubtree sorts edges,
		// so it is filled before that call.
		this.nodeAngles = layoutGraph.createNodeMap();

    Node2 root = this.findRootNode();

    // The edges returned here are removed again once all nodes are placed.
    EdgeList outEdges = GraphOrdering.collectEdgesFrom(layoutGraph, root);
		// Must start at the root, because the sizes are summed along out edges.
		computeSubtreeSize(root, this.nodeAngles);
    GraphLayoutUtils.resetAllEdges(layoutGraph);
		// Indexed by node.index(), with one slot per node.
		this.nodeInfos = new RadialNodeInfo[layoutGraph.nodes.count];
		for(NodeCursor cursor = layoutGraph.nodes.cursor(); cursor.hasCurrent(); cursor.advance()) {
			Node2 node = cursor.current();

			if(node != root) {
				// The gap between a child's hull and its parent's center starts at layerSpacing
				// plus the parent's radius. Example: layerSpacing 40 and a 60x40 parent with max
				// sizes and nodeSpacing 0 give 40 + 42.3 = 82.3.
				setNodeInfo(node, new RadialNodeInfo(this.layerSpacing + getNodeRadius(node.predecessors().current())));
			} else {
        //innermost node
        setNodeInfo(node, new RadialNodeInfo(Math.max(this.layerSpacing, this.nodeSpacing)));
      }
		}

		// Layout the tree
		layoutSubtree(root);

    // Align the root node to the coordinate system
		layoutGraph.setCenter(root, 0., 0.);

		// Position all children
		positionChildren(root);

    //remove the collected edges
    while(!outEdges.isEmpty()) {
      layoutGraph.reverseEdge(outEdges.popFirst());
    }

		// Disposed last, because ChildOrderComparator reads this map during layoutSubtree.
		layoutGraph.disposeNodeMap(this.nodeAngles);
	}

	private double computeSubtreeSize(Node2 node, NodeMap counts) {
		// Sums width times height over the whole subtree. Example: a 30x20 node with two 10x10
		// leaves gives 600 + 100 + 100 = 800.
		double subtreeSize = this.graph.getWidth(node) * this.graph.getHeight(node);

		for(Edge currentEdge = node.firstOut; currentEdge != null; currentEdge = currentEdge.nextOut) {
			subtreeSize += computeSubtreeSize(currentEdge.target, counts);
		}

		counts.setDouble(node, subtreeSize);
		return subtreeSize;
	}

	/**
	 * Checks whether the layouter is able to handle the provided layoutGraph.
	 */
	@Override
	public final boolean canLayout(LayoutGraph layoutGraph) {
		return GraphOrdering.isAcyclic(layoutGraph);
	}

	/**
	 * Return the RadialNodeInfo object for the specified node. This object might still change
	 * at later steps of the layouter.
	 * @param node Node object.
	 * @return The layouter's internal information for the given node.
	 */
	public final RadialNodeInfo getNodeInfo(Node2 node) {
		// Filled only by doLayout, and the entry keeps changing during the layout.
		return this.nodeInfos[node.index()];
	}

  /**
   * Picks the root by layoutMode. Any unknown mode falls back to the centroid.
   */
  private Node2 findRootNode() {

    Graph biggerPart;

		switch(this.layoutMode) {
			case ROOT_LEAF_WEIGHTED:
        biggerPart = this.graph;
        // A single node is its own root. It has no degree-1 leaves to partition.
        if(biggerPart.nodes.count == 1) {
          return biggerPart.firstNode();
        }

        NodeList leaf = new NodeList();

        //collect the leaves
        for(NodeCursor cursor = biggerPart.nodes.cursor(); cursor.hasCurrent(); cursor.advance()) {
          Node2 n = cursor.current();

          // Nodes of degree 1 are the leaves. The root is the first node of the last partition.
          if(n.degree() == 1) {
            leaf.add(n);
          }
        }


        NodeList[] ppts = Partitioner.partition(biggerPart, leaf, false, null);

        return ppts[ppts.length - 1].first();
			case ROOT_CENTER:
				return GraphOrdering.findCenter(this.graph);
			case ROOT_DEFAULT:
			default:
				return GraphOrdering.findCentroid(this.graph);
		}
  }

	/*
     * Adjusts children to fit into a sector of angle arcAngle
     */
	public void adjustSubtreeSpacing(Node2 root) {
		double arcAngle = getArcAngle(root);
		double subtreeAngles;

		// Grows all child radii until their summed angles fit in the arc. A larger radius makes
		// each child hull span a smaller angle, so every pass recomputes the angles.
		while((subtreeAngles = computeEdgeAngles(root)) > arcAngle) {
			//adjust radius of all children
			for(NodeCursor cursor = root.successors(); cursor.hasCurrent(); cursor.advance()) {
				Node2 child = cursor.current();
				getNodeInfo(child).radius *= (1. + this.spacingFactor);
			}
		}

		//adjust outAngle and inAngle
		double extraRot = (arcAngle - subtreeAngles) / (2 * root.outDegree);

		// The spare angle is split evenly, half before and half after each child. Example: arc
		// 340, children needing 240, 4 children gives 100 / 8 = 12.5 added to both inAngle and
		// outAngle. This divides by outDegree, and layoutSubtree calls it only for nodes with
		// children.
		for(NodeCursor cursor = root.successors(); cursor.hasCurrent(); cursor.advance()) {
			RadialNodeInfo rni = getNodeInfo(cursor.current());
			rni.inAngle += extraRot;
			rni.outAngle += extraRot;
		}

		// ChildOrderComparator reads the total angles, so sorting comes after they are final.
		sortOutgoingEdges(root);
	}

	//depending on mode sort the edges in node root
  public void sortOutgoingEdges(Node2 root) {

    // Priority order: circularChildren, then a custom comparator, then childOrder.
    if(this.circularChildren) {
			// Angles are measured from the direction to the parent. The root uses π.
			EdgeAngleComparator2 cmp = new EdgeAngleComparator2(this, (LayoutGraph)root.graph,
								((LayoutGraph)root.graph).getCenter(root),
                					(root.inDegree > 0) ?
                					angleBetween(((LayoutGraph)root.graph).getCenter(root), ((LayoutGraph)root.graph).getCenter(root.firstIn.source)) : Math.PI);
			root.sortOutEdges(cmp);
    } else
    if(this.childComparator != null) {
      //only custom comparator is called
      root.sortOutEdges(this.childComparator);
    } else
    if(this.childOrder == CHILD_ORDER_SORTED) {
      /*
       * sort the children according to their subtree size
       */

      Edge[] edges = new Edge[root.outDegree];

      int i = 0;
      for(EdgeCursor cursor = root.outEdges(); cursor.hasCurrent(); cursor.advance()) {
        edges[i] = cursor.current();
        i++;
      }

      Comparisons.sort(edges, new ChildOrderComparator(this));

      //reorder the edgelist
      for(i = 0; i < edges.length; i++) {
        // Puts the edges in sorted order first, so the moveToFirst passes below start from a known
        // order.
        this.graph.moveToLast(edges[i]);
      }

      // Example: sizes ascending e0..e4 end as e2 e3 e1 e4 e0, and e0..e3 end as e2 e1 e3 e0.
      int imax = edges.length - 1;
      for(i = 0; i < edges.length; i++) {
        if((imax - i) < i) {
          break;
        }
        this.graph.moveToFirst(edges[i]);
        if(imax - i == i) {
          //only a single element left
          break;
        }
        this.graph.moveToFirst(edges[imax - i]);
      }
    } else {

      Edge[] edges = new Edge[root.outDegree];

      int i = 0;
      for(EdgeCursor cursor = root.outEdges(); cursor.hasCurrent(); cursor.advance()) {
        edges[i++] = cursor.current();
      }

      Comparisons.sort(edges, new ExtentComparator(this));

      //first reorder the edgelist
      for(i = 0; i < edges.length; i++) {
        // Ascending order first. The two passes below then turn e0..e4 into e1 e3 e4 e2 e0, and
        // e0..e3 into e1 e3 e2 e0.
        this.graph.moveToLast(edges[i]);
      }

      //move every second edge to the front
      for(i = 0; i < edges.length; i += 2) {
        this.graph.moveToFirst(edges[i]);
      }

      //then the remaining ones, from the back
      int imax = edges.length - 1;
      // Starts at the last odd index, so the even edges, already moved, are skipped.
      if(imax % 2 == 0) {
        imax--;
      }

      for(i = imax; i > 0; i -= 2) {
        this.graph.moveToFirst(edges[i]);
      }
    }
  }

  //angle of the direction from source to target
  static double angleBetween(Point source, Point target) {
    // Returns radians in (-π, π], with the y difference first as atan2 expects.
    return Math.atan2(target.y - source.y, target.x - source.x);
  }

  /**
   * Sorts the out edges by the current angle of their targets, starting from the direction to the
   * parent. π is used when there is no parent.
   */
  private void routeParentEdge(Node2 node) {
    LayoutGraph layoutGraph = (LayoutGraph)node.graph;

    //get the angle of the edge from this node to parent node
    Point p1 = layoutGraph.getCenter(node);
    Point p2 = (node.inDegree > 0) ?
               layoutGraph.getCenter(node.firstIn.source) : null;

    double angle = (p2 != null) ?
                   angleBetween(p1, p2) : Math.PI;
    node.sortOutEdges(new EdgeAngleComparator2(this, layoutGraph, p1, angle));

  }

	/*
	 * Orders the children of the specified node as done for CHILD_ORDER_SORTED.
   */
	private void placeChildrenSorted(Node2 root) {
		Edge[] edges = new Edge[root.outDegree];

		int i = 0;
		for(EdgeCursor cursor = root.outEdges(); cursor.hasCurrent(); cursor.advance()) {
			edges[i++] = cursor.current();
		}

		Comparisons.sort(edges, new ChildOrderComparator(this));

		//first reorder the edgelist
		for(i = 0; i < edges.length; i++) {
			this.graph.moveToLast(edges[i]);
		}

		//iterate edges to put
		int imax = edges.length - 1;

		for(i = 0; i < edges.length; i++) {
			if((imax - i) < i) {
				break;
			}
			this.graph.moveToFirst(edges[i]);
			if(imax - i == i) {
				//only a single element left
				break;
			}

			this.graph.moveToFirst(edges[imax - i]);
		}
	}

	/*
	 * Orders the children of the specified node as done for CHILD_ORDER_ALTERNATING.
     */
	private void placeChildrenAlternating(Node2 root) {
		Edge[] edges = new Edge[root.outDegree];

		int i = 0;
		for(EdgeCursor cursor = root.outEdges(); cursor.hasCurrent(); cursor.advance()) {
			edges[i++] = cursor.current();
		}

		Comparisons.sort(edges, new ExtentComparator(this));

		//first reorder the edgelist
		for(i = 0; i < edges.length; i++) {
			this.graph.moveToLast(edges[i]);
		}

		//move every second edge to the front
		for(i = 0; i < edges.length; i += 2) {
			this.graph.moveToFirst(edges[i]);
		}

		//then the remaining ones, from the back
		int imax = edges.length - 1;
		if(imax % 2 == 0) {
			imax--;
		}

		for(i = imax; i > 0; i -= 2) {
			this.graph.moveToFirst(edges[i]);
		}
	}

	/**
	 * Example: with childSectorAngle 340, a node with two children gets 180 and one with three
	 * gets 340. A node without a parent always gets leafSectorAngle.
	 */
	public double getArcAngle(Node2 node) {
		if(node.inDegree == 0) {
			//node without parent
			return this.leafSectorAngle;
		} else

			//with 2 children we only require 180
			if(node.outDegree == 2) {
			return Math.min(180, this.childSectorAngle);
		} else {
			return this.childSectorAngle;
		}
	}

	/**
	 * Computes the in and out angle of every child and returns their sum.
	 */
	public final double computeEdgeAngles(Node2 node) {
		double oldAngles = 0;

		getNodeRadius(node);

		for(EdgeCursor edgeCursor = node.outEdges(); edgeCursor.hasCurrent(); edgeCursor.advance()) {
			Edge edge = edgeCursor.current();
			Node2 child = edge.target;
			RadialNodeInfo rni = getNodeInfo(child);

			// reference point on the side of the parent
			double x = -rni.radius;
			double y = rni.offsetY;

			LinkedNodeList bends = rni.bounds;

			// walk forward along the hull while the slope seen from the reference point grows
			double viewSlope = 1;
			ListNode2 walk = bends.head;
			Point p = (Point) walk.value;
			Point last;
			for(double edgeSlope = 0; viewSlope > edgeSlope;
				edgeSlope = ((p = (Point) (walk = bends.cyclicPred(walk)).value).y - last.y) / (p.x - last.x),
				viewSlope = (last.y - y) / (last.x - x)) {
				last = p;
			}

			rni.inAngle = -GeometryUtil.toDegrees(Math.atan(viewSlope));

			// now walk backwards along the hull
			double edgeSlope2 = 0;
			double viewSlope2 = -1;
			ListNode2 back;
			Point q;
			// skip the leading points that share the first point's x coordinate
			for(q = (Point) (back = bends.head).value; ((Point) back.next.value).x == q.x; q = (Point) (back = back.next).value) {
			}
			Point prev;
			for(; viewSlope2 < edgeSlope2;
				edgeSlope2 = ((q = (Point) (back = bends.cyclicSucc(back)).value).y - prev.y) / (q.x - prev.x),
				viewSlope2 = (prev.y - y) / (prev.x - x)) {
				prev = q;
			}

			rni.outAngle = GeometryUtil.toDegrees(Math.atan(viewSlope2));

			//the sum is the angle required for this node
			oldAngles += rni.inAngle + rni.outAngle;
		}

		return oldAngles;
	}

	// Register a child at a set of layout information objects.
	private void setNodeInfo(Node2 node, RadialNodeInfo rni) {
		this.nodeInfos[node.index()] = rni;
	}

	//create the bounds of a single node
	private void setLeafBounds(Node2 node) {
		RadialNodeInfo rni = getNodeInfo(node);
		LinkedNodeList bounds = new LinkedNodeList();
		// A square of side 2 * radius with the node center at (radius, radius). Example: a 30x20
		// node with max sizes and nodeSpacing 0 gives radius 21.15 and side 42.3.
		double radius = getNodeRadius(node);
		double rectSide = 2 * radius;

		bounds.add(new Point(0, 0));
		bounds.add(new Point(0, rectSide));
		bounds.add(new Point(rectSide, rectSide));
		bounds.add(new Point(rectSide, 0));

		rni.bounds = bounds;

		rni.offsetX = rectSide / 2;
		rni.offsetY = rectSide / 2;
	}

	/*
	 *  computes the convex hull of the node and the bounds of its children
	 */
	private void setNodeBounds(Node2 node) {

		// The child hulls must already be rotated into this node's frame. layoutSubtree does that
		// just before calling this.
		if(node.outDegree == 0) {
			setLeafBounds(node);
		} else {

			RadialNodeInfo rni = getNodeInfo(node);
			LinkedNodeList bounds = new LinkedNodeList();

			double radius = getNodeRadius(node);

			// A square around the node center, in the same frame as the rotated child hulls.
			bounds.add(new Point(-radius, -radius));
			bounds.add(new Point(-radius, radius));
			bounds.add(new Point(radius, -radius));
			bounds.add(new Point(radius, radius));

			for(NodeCursor cursor = node.successors(); cursor.hasCurrent(); cursor.advance()) {
				RadialNodeInfo childInfo = getNodeInfo(cursor.current());

				//add the child sets
				bounds.addAll(childInfo.bounds);
			}

			bounds = GeometryUtil.convexHull(bounds);

			//determine the upper left corner
			double x1 = Double.MAX_VALUE, x2 = -Double.MAX_VALUE, y1 = Double.MAX_VALUE, y2 = -Double.MAX_VALUE;
			for(ListCursor cursor = bounds.cursor(); cursor.hasCurrent(); cursor.advance()) {
				Point p = (Point) cursor.current();

				if(p.x < x1) {
					x1 = p.x;
				}
				if(p.x > x2) {
					x2 = p.x;
				}

				if(p.y < y1) {
					y1 = p.y;
				}
				if(p.y > y2) {
					y2 = p.y;
				}
			}

			LinkedNodeList newBounds = new LinkedNodeList();

			//normalize
			for(ListCursor cursor = bounds.cursor(); cursor.hasCurrent(); cursor.advance()) {
				Point p = (Point) cursor.current();
				// Shifts the hull so its minimum corner is the origin. The offsets then give the
				// node center inside it.
				newBounds.add(new Point(p.x - x1, p.y - y1));
			}

			rni.bounds = newBounds;

			rni.offsetX = -x1;
			rni.offsetY = -y1;
		}
	}

	private double getNodeRadius(Node2 node) {
		if(this.useAverageNodeSize) {
			// Example: 60x40 gives 25, plus half the node spacing.
			return ((this.graph.getWidth(node) + this.graph.getHeight(node)) / 4) + .5 * this.nodeSpacing;
		}

		// 1.41 approximates √2, so the circle covers a square of side max(width, height). Example:
		// 60x40 gives 42.3.
		return 1.41 * (Math.max(this.graph.getWidth(node), this.graph.getHeight(node)) / 2) + .5 * this.nodeSpacing;
	}

	//recursively layout the subtree
	private void layoutSubtree(Node2 root) {
		// Post-order: child hulls and angles are needed before this node's spacing, rotation and
		// hull can be computed.
		if(root.outDegree != 0) {
			/*
         * Recursively creates convex hull of what a subtree consists of and adjusts
         * distances to other children.
         */

			// Layout subtrees
			for(NodeCursor cursor = root.successors(); cursor.hasCurrent(); cursor.advance()) {
				layoutSubtree(cursor.current());

			}

			adjustSubtreeSpacing(root);

			/*
		   * Rotate children around the root
		   */

			double currentAngle = 0;

			for(NodeCursor cursor = root.successors(); cursor.hasCurrent(); cursor.advance()) {
				Node2 child = cursor.current();

				RadialNodeInfo rni = getNodeInfo(child);
				// The first child starts half the unused sector away from 180 degrees, and later
				// children step down by each total angle. Example: arc 340 and a first child with
				// outAngle 20 give 150.
				double angleAlpha = 180 - ((360 - getArcAngle(root)) / 2) - currentAngle - (rni.outAngle + rni.extraAngle);

				currentAngle += rni.getTotalAngle();

				// Calculate rotation
				double a = GeometryUtil.toRadians(angleAlpha);

				double A = Math.sin(a);
				double B = Math.cos(a);

				// Mutate the bounds for later usage
				LinkedNodeList bounds = rni.bounds;
				for(ListNode2 node = bounds.head; node != null; node = node.next) {
					Point p = (Point) node.value;
					// Moves the parent, which sits at (-radius, offsetY), to the origin and
					// rotates by angleAlpha. The bounds are changed in place for this node's
					// setNodeBounds.
					double x_rotated = (p.x + rni.radius) * B - A * (p.y - rni.offsetY);
					double y_rotated = (p.x + rni.radius) * A + B * (p.y - rni.offsetY);

					node.value = new Point(x_rotated, y_rotated);
				}

				// Distance from the parent center to the child center. From here on the offsets
				// hold the child center relative to the parent.
				double distance = rni.offsetX + rni.radius;
				rni.offsetX = distance * B;
				rni.offsetY = distance * A;
			}
		}

		setNodeBounds(root);
	}

	//finally place the children relative to the root position
	private void positionChildren(Node2 root) {
		// position all children to the parents offset
		Point myPosition = this.graph.getCenter(root);
		double A = 0;

		if(root.inDegree > 0) {
			//rotate
			Node2 parent = root.predecessors().current();
			Point parentPosition = this.graph.getCenter(parent);
			double B = myPosition.y;
			double C = parentPosition.y;
			double D = parentPosition.x;
			double E = myPosition.x;

			// Points away from the parent. The root keeps 0 and its offsets are used unchanged.
			A = Math.PI + Math.atan2(C - B, D - E);
		}

		for(NodeCursor cursor = root.successors(); cursor.hasCurrent(); cursor.advance()) {
			Node2 child = cursor.current();
			RadialNodeInfo rni = getNodeInfo(child);

			// First, rotate with angle to parent
			if(A != 0) {
				double cosA = Math.cos(A);
				double sinA = Math.sin(A);
				double newOffsetX = (rni.offsetX * cosA) - (sinA * rni.offsetY);
				double newOffsetY = (rni.offsetX * sinA) + (cosA * rni.offsetY);

				rni.offsetX = newOffsetX;
				rni.offsetY = newOffsetY;
			}

			// Then, translate to position of parent
			this.graph.setCenter(child, myPosition.x + rni.offsetX, myPosition.y + rni.offsetY);

			// Recurses only after this child's center is set, because its own rotation reads that
			// center.
			positionChildren(child);
		}
    }

  private RadialNodeInfo[] nodeInfos;

	/**
	 * Package visible for ChildOrderComparator. It holds subtree sizes and is valid only during
	 * doLayout.
	 */
	NodeMap nodeAngles;

  private static void dumpAngles(Graph graph, Object caption, PropertyStore outAngles, NodeMap inAngles) {
		DebugLog.log(String.valueOf(caption));
		DebugLog.log("nodes: " + graph.nodes.count);

		for(NodeCursor nodeCursor = graph.nodes.cursor(); nodeCursor.hasCurrent(); nodeCursor.advance()) {
			Node2 node = nodeCursor.current();

			DebugLog.log(node + " inAngle: " + inAngles.get(node));

			for(EdgeCursor edgeCursor = node.outEdges(); edgeCursor.hasCurrent(); edgeCursor.advance()) {
				Edge edge = edgeCursor.current();
				Node2 childNode = edge.target;

				DebugLog.log(" >edge to " + childNode + " outAngle: " + outAngles.get(edge));
			}
		}
	}
}
