/*
 * Lays graph nodes out for a circular layout: small graphs go straight onto a circle, while larger
 * ones get a ring of pinned nodes on the circle and a force-directed pass that arranges the
 * remaining free nodes inside it. The entry points are placeNodes and placeEvenly. Each builds an
 * OrganicLayouter and picks the ring nodes, either by incremental-degree ordering (balanceOrder,
 * trimActive) or by a radial pass (initialLayout, recenter). It then runs layoutWithRadius and/or
 * layoutWithLimit. The pinned map, activeNodes (the ordered ring), originalNodes and
 * initialNodeCount are shared state that many helpers read and rewrite, so pinned must exist
 * before any helper runs. Distances, pinning and scaling are all measured from the origin (0,0).
 */
package fentaro;

final class CompactLayout extends CircularLayouter {
  /**
   * Assigned anew in each of layoutWithRadius and layoutWithLimit, with inner and outer radii
   * taken from the radius being laid out.
   */
  CenterAttractionForce springForce;
  /**
   * Node-to-boolean map of nodes fixed on the ring; a fresh map is created at the start of each
   * placeNodes and placeEvenly run, and the ring-selection helpers add nodes to it.
   */
  NodeMap pinned;
  /**
   * Fresh map created in layoutWithRadius and passed to layoutGraph.setNodeMap after the first
   * organic pass.
   */
  NodeMap savedMarks;
  /**
   * Ordered list of ring nodes that super.placeNodes or super.placeEvenly positions; replaced
   * wholesale by balanceOrder, pinOuterNodes, recenter and initialLayout, and grown in place by
   * trimActive.
   */
  NodeList activeNodes = new NodeList();
  /**
   * Nodes the caller wants fixed; balanceOrder and recenter always add these to pinned, and their
   * count is a lower bound on how many nodes balanceOrder pins.
   */
  NodeList lockedNodes;

  /**
   * Input order of the nodes; balanceOrder reads it, and recenter replaces it with the sequencer's
   * order.
   */
  private NodeList originalNodes;
  /**
   * Node count at entry; trimActive stops once activeNodes reaches this size.
   */
  private int initialNodeCount;
  /**
   * Upper bound on the final radius when fitToGraph is set, e.g. totalSize 628 and diameter 50
   * give max(100, 50) = 100.
   */
  private double maxRadius;
  /**
   * Caps the overlap-spreading loop in layoutWithLimit at five scaling passes.
   */
  private static final int MAX_PASSES = 5;
  /**
   * When true, initialLayout chooses the ring instead of balanceOrder.
   */
  boolean circular = false;

  /**
   * The cast throws ClassCastException unless the layouter's stopCriterion is a
   * ConvergenceCriterion.
   */
  private static void setStepLimit(OrganicLayouter layouter, long maxTime) {
    ((ConvergenceCriterion) layouter.stopCriterion).setMaxElapsed(maxTime);
  }

  private boolean isCircular() {
    return circular;
  }

  private void setCircular(boolean value) {
    this.circular = value;
  }

  private NodeList getActiveNodes() {
    return activeNodes;
  }

  private void setLockedNodes(NodeList nodes) {
    lockedNodes = nodes;
  }

  /* (non-Javadoc)
   * @see fentaro.CircularLayouter#placeNodes(fentaro.NodeIterator, double)
   */
  @Override
  final double placeNodes(NodeIterator nodes, double diameter) {
    // Radius floor from the summed node sizes spread over a full circle, or the requested diameter
    // if that is larger.
    maxRadius =
        Math.max((totalSize) / (2 * Math.PI), diameter);
    if (lockedNodes == null)
      lockedNodes = new NodeList();
    // Ring size that grows with the square root of the node count: 25 nodes give 4*(5-1)+1 = 17,
    // and 100 nodes give 4*9+1 = 37.
    int smallSize = (int) (4 * (Math.sqrt(layoutGraph.nodeSet.count) - 1) + 1);
    // Never pins fewer nodes than the caller locked.
    int numberToLock = Math.max(lockedNodes.size(), smallSize);
    initialNodeCount = layoutGraph.nodeSet.count;
    originalNodes = new NodeList(nodes);

    //if small graph just layout node in circle
    if (layoutGraph.nodeSet.count <= 8
        || layoutGraph.nodeSet.count <= numberToLock - 1) {
      // Sets the start angle to half of the 2π/n step, e.g. π/6 for six nodes.
      startAngle = Math.PI / layoutGraph.nodeSet.count;
      activeNodes = originalNodes;
      return super.placeNodes(originalNodes.cursor(), diameter);
    }

    // The pinned map must exist before initialLayout or layoutWithRadius runs, because both write
    // to it.
    pinned = layoutGraph.newNodeMap();
    OrganicLayouter layouter = new OrganicLayouter(false);
    ForceConfig forces = new ForceConfig();
    layouter.addLayoutStage(forces);
    // The same layouter and ForceConfig are reused by layoutWithRadius and then layoutWithLimit,
    // so forces added in the first pass must be removed before the second.
    layouter.incremental = true;
    //stopping criteria for the organic layouter
    long stepLimit =
        //use number of free nodes to estimate a step limit for the layout
        Math.max(
            (long) (1000 * Math.pow((layoutGraph.nodeSet.count - activeNodes
                .size()), 0.75)), 500);
    // Step limit from the free-node count, e.g. 100 nodes and an empty activeNodes give
    // 1000*100^0.75 ≈ 31623; it never falls below 500.
    ConvergenceCriterion stopCriterion = new ConvergenceCriterion();
    stopCriterion.setMaxElapsed(stepLimit);
    stopCriterion.setThresholdA(0.05);
    stopCriterion.setThresholdB(0.03);
    layouter.stopCriterion = stopCriterion;

    layouter.addInitialStage(new NodeGainUpdater());
    layouter.addInitialStage(new FactorResetter(this));

    double acceptable;
    if (isCircular()) {
      //randomly place nodes
      acceptable = initialLayout();
    }
    else {
      // Recomputes the same ring size as numberToLock.
      acceptable =
          layoutWithRadius(
              layouter,
              diameter,
              Math.max(lockedNodes.size(), (int) (4 * (Math
                  .sqrt(layoutGraph.nodeSet.count) - 1) + 1)),
              forces
          );
    }

    //layout with ball on the spring for a while
    double finalRadius =
        layoutWithLimit(layouter, acceptable, forces, padding);

    //set layout graph back to original node markings
    layoutGraph.setNodeMap(pinned);
    // Returns the radius from layoutWithLimit, which may have been capped to maxRadius.
    return finalRadius;
  }

  /**
   * Distributes the nodes and places them with a radial layout.
   * @return the radius of the radial layout
   */
  private double initialLayout() {
    // Stays null on the angular-sequence path, where only the radial layout below runs.
    EdgeList remove = null;
    if (!useAngularSequence) {
      activeNodes = new NodeList();
      // A graph that is not biconnected gets its spanning edges collected; a biconnected one gets
      // an empty list.
      if (!BiconnectedUtil.isBiconnected(layoutGraph))
        remove = BiconnectedUtil.spanningEdges(layoutGraph);
      else
        remove = new EdgeList();

      LayoutContext context = new LayoutContext();
      context.damping = 0.3;

      // The context keeps existing positions, adds randomization and uses the class padding as
      // both spacing and minimum spacing.
      context.keepPositions = true;
      context.randomize = true;
      context.padding = 0.5;
      context.spacing = padding;
      context.minimumSpacing = padding;
      context.prepare();
      context.apply(layoutGraph);

      //restore edges to graph
      if (remove.size() > 0) {
        // Each edge in the collected list is added back to layoutGraph once the context has been
        // applied.
        EdgeCursor edges = remove.cursor();
        for (; edges.hasNext(); edges.advance())
          layoutGraph.addEdge(edges.current());
      }
      if (!fitToGraph) {
        //scale nodes within circle
        double boundingRadius = maxDistance();
        GraphScaler scaler = new GraphScaler();
        scaler.setScale(radius / boundingRadius);
        scaler.apply(layoutGraph);
      }
    }
    RadialLayout layouter = new RadialLayout();
    layouter.nodeMap = this.pinned;
    layouter.autoRadius = fitToGraph;

    // Translates every node by minus the bounds corner, e.g. bounds at (30,-10) move each node by
    // (-30,10), so the bounding box starts at the origin.
    Bounds2 bounds = GraphLayoutUtils.nodesBounds(layoutGraph, layoutGraph.nodeSet.nodes());
    //shift all nodes by the bounds origin
    Point amount = new Point(bounds.getX(), bounds.getY());
    double offsetx = amount.x;
    double offsety = amount.y;
    NodeIterator nIt = layoutGraph.nodeSet.nodes();
    for (; nIt.hasNext(); nIt.advance()) {
      Node2 node = nIt.current();
      layoutGraph.moveNode(node, -offsetx, -offsety);
    }

    if (!useAngularSequence) {
      layouter.padding = maxExtent;
      layouter.skipFinalize = false;
    }
    else {
      // Padding is half the bounds diagonal, e.g. a 60x80 box gives sqrt(30²+40²) = 50.
      double halfWidth = bounds.getWidth() / 2;
      double halfHeight = bounds.getHeight() / 2;
      double maxDistance =
          Math.sqrt((halfWidth * halfWidth) + (halfHeight * halfHeight));
      layouter.padding = maxDistance;
      layouter.skipFinalize = false;
    }
    if (!fitToGraph) {
      layouter.fixedRadius = radius;
    }
    layouter.layout(layoutGraph);
    // The radial layouter's ordering becomes the new ring, and its radius is returned as the
    // acceptable radius.
    activeNodes = layouter.ordering;
    return layouter.radius;
  }

  private double layoutWithRadius(OrganicLayouter layouter,
      double acceptableRadius, int numLocked, ForceConfig forces) {
    //layout, pin nodes that are on the boundary - make set of non moving nodes

    WeightScaler scalerStage;
    savedMarks = layoutGraph.newNodeMap();
    Sequencer sequencer = getSequencer();
    // Both conditions are needed because the sequencer is cast to AngularSequencer to read its
    // center.
    if (useAngularSequence && sequencer instanceof AngularSequencer) {
      //remove outliers and order the remaining nodes around the center
      recenter();
      Node2 first = activeNodes.first();
      double centerX = ((AngularSequencer) sequencer).center.x;
      double centerY = ((AngularSequencer) sequencer).center.y;
      // Starts the circle at the angle of the first ring node seen from the sequencer's center, so
      // placement follows the order recenter produced.
      startAngle = Math.atan2(layoutGraph.getY(first) - centerY,
          layoutGraph.getX(first) - centerX);
      acceptableRadius = super.placeNodes(activeNodes.cursor(), acceptableRadius);
    }
    else {
      // Picks the ring by incremental degree; with an empty ring the start angle below would
      // divide by zero.
      balanceOrder(numLocked, layoutGraph.nodeSet.count);
      startAngle = Math.PI / activeNodes.cursor().size();
      acceptableRadius = super.placeNodes(activeNodes.cursor(), acceptableRadius);
    }
    // Free nodes start at the origin so the organic pass grows them outward from the center.
    zeroUnpinned();
    //set balls on springs center of circle
    springForce = new StepRecorder(this);
    springForce.outerRadius = acceptableRadius;
    // Inner radius is a fifth of the outer, e.g. 100 gives 20.
    springForce.innerRadius = 0.2 * acceptableRadius;
    ObstacleShape obstacle =
        new ObstacleShape(springForce, ObstacleShape.KIND_CENTER, 1.0);
    obstacle.weight = 1.0;
    obstacle.setMode(ObstacleShape.MODE_FIXED);
    layouter.addForce(obstacle);

    //use weight scaler to scale the spring over time
    scalerStage = new WeightScaler(this);
    layouter.addIterationStage(scalerStage);
    // The scaler starts from the full radius and uses a fifth of it as its rate.
    scalerStage.accumulated = acceptableRadius;
    scalerStage.rate = 0.2 * acceptableRadius;
    // Equal minimum and maximum distances fix node spacing at padding for this pass.
    layouter.maximumDistance = padding;
    layouter.minimumDistance = padding;
    //strengthen the edge attractions
    forces.primaryForce.weight = 2.0;
    //layout for a while
    layouter.layout(layoutGraph);

    //cleanup

    int index = layouter.iterationStages.indexOf(scalerStage);
    if (index >= 0)
      layouter.iterationStages.remove(index);
    layouter.removeForce(obstacle);

    layoutGraph.setNodeMap(savedMarks);
    //pin the outer ring
    double myDist = maxDistance();
    // Pins every node at least myDist minus max(maxExtent/2, padding) from the origin, e.g. 200
    // and 15 pin nodes at distance 185 or more.
    pinOuterNodes(myDist, Math.max(maxExtent / 2, padding));

    // trimActive then threads free nodes that sit between two adjacent pinned nodes into the ring.
    trimActive();
    //layout the inner stuff using similar procedure to linear
    double angle2 = layoutGraph.getX(activeNodes.first());
    double angle3 = layoutGraph.getY(activeNodes.first());
    // The angle is measured from the origin, not from a sequencer center, because the pinned ring
    // is about (0,0).
    double angle4 = Math.atan2(angle3, angle2);
    startAngle = angle4;
    // The ring is re-placed at the measured outer distance, and the radius that placement returns
    // becomes the acceptable radius.
    acceptableRadius = super.placeNodes(activeNodes.cursor(), myDist);
    return acceptableRadius;
  }

  /**
   * 
   * @param layouter
   * @param acceptableRadius
   * @param forces
   * @param diameter
   * @return maximum radius of final layout
   */

  private double layoutWithLimit(OrganicLayouter layouter,
      double acceptableRadius, ForceConfig forces, double diameter) {
    double finalRadius = acceptableRadius;
    // With fitToGraph on the angular path, the radius is at least the size-based circle
    // totalSize/(2π).
    if (fitToGraph && useAngularSequence) {
      finalRadius =
          Math.max(acceptableRadius, (totalSize / (2 * Math.PI)));
    }
    //if final radius > maxRadius then shrink as necessary
    if (fitToGraph && finalRadius > maxRadius) {
      // Shrink ratio, e.g. maxRadius 100 over finalRadius 125 gives 0.8.
      double factor = maxRadius / finalRadius;
      GraphScaler scaler = new GraphScaler();
      scaler.setScale(factor);
      scaler.enabled = false;
      scaler.apply(layoutGraph);

      finalRadius = maxRadius;
    }
    //increase spring force for later layout stages
    forces.setSpringStrength(3.0);
    //set minimum node overlap limit

    layouter.minimumDistance = diameter;
    // The diameter argument sets the organic spacing here, while placeEvenly passes
    // radius/sqrt(n).
    layouter.maximumDistance = diameter;

    //bound the maximum node repulsion range
    ObstacleShape repulsionObstacle =
        new ObstacleShape(new RangedRepulsion(), ObstacleShape.KIND_REPULSION,
            Math.max(diameter, maxExtent));

    RangedRepulsion rf = (RangedRepulsion) repulsionObstacle.getForce();
    // Repulsion reaches only as far as diameter, with the obstacle's own range at least maxExtent.
    rf.repulsionRange = diameter;

    //set the strength of the repulsion force 
    repulsionObstacle.weight = 0.25;
    repulsionObstacle.setMode(ObstacleShape.MODE_LIMITED);
    layouter.addForce(repulsionObstacle);

    //set balls on springs center of circle
    springForce = new CenterAttractionForce();
    // Let the center radius be large enough to keep all free nodes inside circle
    double centerRadius = Math.max(diameter / 2, maxExtent / 2);
    // The center band leaves room for the largest node, e.g. finalRadius 100, diameter 20 and
    // maxExtent 30 give inner 15 and outer 85.
    springForce.outerRadius = finalRadius - centerRadius;
    springForce.innerRadius = centerRadius;
    ObstacleShape balls =
        new ObstacleShape(springForce, ObstacleShape.KIND_CENTER, 1.0);
    layouter.addForce(balls);
    balls.weight = 1.0;

    // With fitToGraph and no circular mode, the limit is the elapsed value reported by the
    // layouter's context; otherwise it comes from the free-node count as in placeNodes.
    long stepLimit =
      //use the layouter's estimate or the number of free nodes as step limit
        fitToGraph && !isCircular() ? layouter.getLayoutContext().getElapsedMillis() : 
      (long) (1000 * Math.pow((layoutGraph.nodeSet.count - activeNodes
            .size()), 0.75));
    // Clamped to at least 200, then written into the stop criterion already installed by
    // placeNodes or placeEvenly.
    stepLimit= Math.max(200, stepLimit);
    ConvergenceCriterion stopCriterion = (ConvergenceCriterion) layouter.stopCriterion;
    stopCriterion.setMaxElapsed(stepLimit);
 
    //layout for a while
    layouter.layout(layoutGraph);

    // re-randomize before final layout.
    if (fitToGraph) {
      ShuffleRandom r = new ShuffleRandom(42);
      ForceDirectedLayout3 d = new  ForceDirectedLayout3(r, diameter);
      d.layout(layoutGraph);
    }

    //pin the outer ring
    double myDist = maxDistance();
    double myPadding = maxExtent / 2;
    // Pins nodes within maxExtent/2 of the farthest distance and rebuilds activeNodes from every
    // pinned node, sorted with AngleComparator2.
    pinOuterNodes(myDist, myPadding);

    //layout the inner stuff using similar procedure to linear
    double angle2 = layoutGraph.getX(activeNodes.first());
    double angle3 = layoutGraph.getY(activeNodes.first());
    double angle4 = Math.atan2(angle3, angle2);
    startAngle = angle4;
    // With fitToGraph, myDist becomes the radius placeNodes returns; otherwise placeEvenly runs
    // and myDist keeps the measured farthest distance.
    if (fitToGraph)
      myDist = super.placeNodes(activeNodes.cursor(), myDist);
    else
      super.placeEvenly(activeNodes.cursor());

    // Scale to get nodes closer to circle
    // Find the largest pinned node
    double maxSizeCurrent = 0;

    // Takes the largest side over the ring nodes.
    NodeIterator cursor = activeNodes.cursor();
    for(; cursor.hasNext(); cursor.advance()) {
      Node2 n = cursor.current();
      Size s0 = layoutGraph.nodeRect(n);
      maxSizeCurrent = Math.max(maxSizeCurrent, Math.max(s0.height, s0.width));
    }

    // The maximum extent for free nodes
    double maxRadiusFree = myDist - maxSizeCurrent;

    double factor = maxRadiusFree / finalRadius;
    
    // Only expands: a factor of 1.6 (160/100) moves each unpinned node outward from the origin,
    // while a factor at or below 1 leaves positions unchanged.
    if (factor > 1) {
      cursor = layoutGraph.nodeSet.nodes();
      for(; cursor.hasNext(); cursor.advance()) {
        Node2 node = cursor.current();
        // Don't scale pinned nodes.
        if (pinned.get(node)) continue;
        double x0 = layoutGraph.getX(node);
        double y0 = layoutGraph.getY(node);
        layoutGraph.setPosition(node, factor*x0, factor*y0);
      
      }
    }

    // Spread the layout while overlapping pairs remain,
    // a simple post-process.
    if (fitToGraph) {    
      // Grows each node rectangle by diameter/2 on every side, so the sweep pairs nodes whose gap
      // is under the diameter.
      LinkedNodeList gx = new LinkedNodeList();
      cursor = layoutGraph.nodeSet.nodes();
      double delta = diameter;
      double halfDelta = delta/2;
      for(; cursor.hasNext(); cursor.advance()) {
        Node2 node = cursor.current();
        Bounds3 b0 = layoutGraph.nodeRect(node);
        Bounds3 nb = new Bounds3(b0.originX-halfDelta, b0.originY-halfDelta,
                                 b0.width + 2*halfDelta,
                                 b0.height + 2*halfDelta);
        NodeBounds nbds = new NodeBounds(node, nb);
        gx.add(nbds);
      }
    
      PairCollector collector = new PairCollector(this);  
      SegmentSweep.sweep(gx, collector);
      gx = collector.pairs;
    
      // Keeps only pairs still closer than diameter.
      pruneEdges(gx, diameter);
    
      // Each pass widens the radius by at least 5 or a fifth of the largest ring node, e.g. 200 to
      // 208 scales all nodes, pinned ones included, by 1.04.
      double minDelta = Math.max(maxSizeCurrent/5, 5);
      double currentMaxRadius = myDist;
      int np = 0;
      // Stops when no close pairs remain, or after MAX_PASSES passes: np runs 0 to 4, so at most
      // five scalings happen.
      while(!gx.isEmpty() && np++ < MAX_PASSES) {
        double nextMaxRadius = currentMaxRadius + minDelta;
        double factor2 = nextMaxRadius/currentMaxRadius;
        cursor = layoutGraph.nodeSet.nodes();
        for(; cursor.hasNext(); cursor.advance()) {
          Node2 node = cursor.current();
          double x0 = layoutGraph.getX(node);
          double y0 = layoutGraph.getY(node);
          layoutGraph.setPosition(node, factor2*x0, factor2*y0);
        }
        pruneEdges(gx, diameter);
        currentMaxRadius = nextMaxRadius;
      }
    } 

    // Returns myDist from the pinning step, not the radius reached by spreading.
    return myDist;
  }
  
  /**
   * Scales every node, pinned or not, about the origin.
   */
  private void scaleNodes(double factor) {
    NodeIterator cursor = layoutGraph.nodeSet.nodes();
    for( ; cursor.hasNext(); cursor.advance()) {
      Node2 node = cursor.current();
      double x0 = layoutGraph.getX(node);
      double y0 = layoutGraph.getY(node);
      layoutGraph.setPosition(node, factor*x0, factor*y0);
    }
  }

  /**
   * Grows the rectangle by r on each side, so width and height grow by 2r.
   */
  private static Bounds3 expandRect(Bounds3 b0, double r) {
    return new Bounds3(b0.originX-r, b0.originY-r,
             b0.width + 2*r,
             b0.height + 2*r);
  }

  /**
   * Same overlap detection as in layoutWithLimit: rectangles grown by padding/2 per side, with the
   * sweep returning touching pairs.
   */
  private LinkedNodeList buildOverlapGraph(NodeIterator nodes,
                                           double padding) {
    LinkedNodeList gx = new LinkedNodeList();
    double r = padding/2;
    while(nodes.hasNext()) {
      Node2 node = nodes.current();
      Bounds3 b0 = layoutGraph.nodeRect(node);
      Bounds3 nb = new Bounds3(b0.originX-r, b0.originY-r,
                               b0.width + 2*r,
                               b0.height + 2*r);
      NodeBounds nbds = new NodeBounds(node, nb);
      gx.add(nbds);
      nodes.advance();
    } 
  
    PairCollector collector = new PairCollector(this);  
    SegmentSweep.sweep(gx, collector);

    return collector.pairs;

  }


  /**
   * With positive padding a pair is kept while the rectangles are closer than padding; otherwise
   * it is kept only while they intersect. All other pairs are removed from gx.
   */
  private static void pruneEdges(LinkedNodeList gx, double padding) {
    ListCursor cursor = gx.cursor();
    for(; cursor.hasCurrent(); ) {
      NodePairCheck pair = (NodePairCheck) cursor.current();
      boolean prune = true;
      if(padding > 0) {
        Bounds3 b1 = pair.owner.layoutGraph.nodeRect(pair.first);
        Bounds3 b2 = pair.owner.layoutGraph.nodeRect(pair.second);
        prune = RectUtils.distance(b1, b2) < padding;
      }
      else {
        Bounds3 b1 = pair.owner.layoutGraph.nodeRect(pair.first);
        Bounds3 b2 = pair.owner.layoutGraph.nodeRect(pair.second);
        prune = Bounds3.intersects(b1, b2);
      }
      if(!prune)
        gx.remove(cursor);
      cursor.advance();
    }
  }
  /**
   * Order the nodes by incremental degree and pin the first ones.
   * Nodes that are already pinned come first; this keeps connected
   * nodes near each other.
   */
  private void balanceOrder(int numLocked, int numActive) {
    //temporary map holding the incremental degree of each node
    NodeMap tempMap = layoutGraph.newNodeMap();
    int length = layoutGraph.nodeSet.count;
    //if we get a lockedNodes list then add those nodes
    //to the pinned set
    if (lockedNodes != null) {
      for (Node2 node : (Iterable<Node2>) lockedNodes) {
        pinned.put(node, true);
      }
    }
    Node2 node[] = originalNodes.toNodeArray();

    //build node ordering map   
    NodeMap orderMap = layoutGraph.newNodeMap();
    int i = 0;

    // Records each node's input index so that neighbor gaps can be measured around the circle.
    for (NodeIterator nodes = originalNodes.cursor(); nodes.hasNext(); nodes
        .advance()) {
      orderMap.putInt(nodes.current(), i);
      i++;
    }

    boolean hasDegree1 =
        GraphOrdering.isAcyclic(layoutGraph);
    int incrDeg;

    for (i = 0; i < node.length; i++) {
      Node2 current = node[i];
      if (pinned.get(current)) {
        tempMap.putInt(current, -1);
      }
      else if (hasDegree1 && current.degree() == 1) {
        //if single connected, prioritize  (E.G. trees)
        tempMap.putInt(current, 0);
      }
      else {
        incrDeg = 0;
        EdgeCursor cursor = current.edges();
        for (; cursor.hasNext(); cursor.advance()) {
          Edge edge = cursor.current();
          Node2 opp = edge.opposite(current);
          int oppOrder = orderMap.getInt(opp);

          //circular case, use min distance
          if (i > oppOrder) {
            // Circular gap minus one, so adjacent neighbors add 0. For length 10, i 9 and neighbor
            // 2, the gap is min(7, 3) - 1 = 2.
            incrDeg += Math.min(i - oppOrder, oppOrder + length - i) - 1;
          }
          else {
            incrDeg += Math.min(oppOrder - i, length + i - oppOrder) - 1;
          }
        }
        tempMap.putInt(current, incrDeg);
      }
    }

    // In place
    Comparisons.sort(node, Comparisons.keyOrder(tempMap));

    int numAttract = 0;
    for (int j = 0; j < numActive; j++) {
      Node2 current = node[j];
      int currorder = tempMap.getInt(current);
      //Pin the first numLocked nodes and
      //all nodes with incremental order zero or less
      if (numAttract < numLocked || currorder <= 0) {
        pinned.put(current, true);
        numAttract++;
      }
    }
    //currently pinned nodes in original order

    NodeList finalOrder = new NodeList();
    // Keeps pinned nodes in input order so the ring preserves neighbor closeness.
    for (NodeIterator nodes = originalNodes.cursor(); nodes.hasNext(); nodes
        .advance()) {
      Node2 n2 = nodes.current();
      if (pinned.get(n2))
        finalOrder.add(n2);
    }
    activeNodes = finalOrder;
    if (activeNodes.size() <= numActive) {
      trimActive();
    }
    layoutGraph.setNodeMap(tempMap);
    layoutGraph.setNodeMap(orderMap);
  }

  private void trimActive() {
    // Nothing to add once the ring holds every node.
    if (activeNodes.size() >= initialNodeCount)
      return;
    //only unpinned nodes in this list
    NodeList activeCopy = new NodeList();
    for (NodeIterator nodes = layoutGraph.nodeSet.nodes(); nodes
        .hasNext(); nodes.advance()) {
      Node2 node = nodes.current();
      if (!pinned.getBool(node))
        activeCopy.add(node);
    }
    boolean updated = true;
    // Repeats until a full scan adds no node, because each insertion can make another free node's
    // two pinned neighbors adjacent.
    while (updated) {
      updated = false;
      for (NodeIterator cursor = activeCopy.cursor(); cursor.hasNext(); cursor.advance()) {
        Node2 freeNode = cursor.current();
        NodeList pinnedEdges = new NodeList();
        for (NodeIterator neighbors = freeNode.neighbors(); neighbors
            .hasNext(); neighbors.advance()) {
          Node2 neighb = neighbors.current();
          if (pinned.get(neighb))
            pinnedEdges.add(neighb);
        }
        //a free node between two adjacent pinned nodes is inserted between them
        if (pinnedEdges.size() == 2) {
          Node2 source1 = pinnedEdges.first();
          Node2 source2 = pinnedEdges.last();
          ListNode2 end1 = activeNodes.nodeFor(source1);
          ListNode2 end2 = activeNodes.nodeFor(source2);
          if (activeNodes.neighborOf(end1) == end2) {
            activeNodes.insertAfter(freeNode, end1);
            pinned.put(freeNode, true);
            activeCopy.remove(freeNode);
            updated = true;
          }
          else if (activeNodes.neighborOf(end2) == end1) {
            activeNodes.insertAfter(freeNode, end2);
            pinned.put(freeNode, true);
            activeCopy.remove(freeNode);
            updated = true;
          }
        }
        // Returns as soon as the ring reaches initialNodeCount.
        if (activeNodes.size() >= initialNodeCount)
          return;
      }
    }
  }

  /**
   * Scales only free nodes about the origin, leaving the ring in place.
   */
  private void scaleUnpinned(double factor) {
    NodeIterator nodes = layoutGraph.nodeSet.nodes();
    for (; nodes.hasNext(); nodes.advance()) {
      Node2 node = nodes.current();
      if (!pinned.getBool(node)) {
        double currentx = layoutGraph.getX(node);
        double currenty = layoutGraph.getY(node);
        layoutGraph.setPosition(node, factor * currentx,
            factor * currenty);
      }
    }

  }

  /**
   * Largest Euclidean distance from the origin, e.g. a node at (30,40) gives 50; returns 0 when
   * there are no nodes.
   */
  private double maxDistance() {
    double maxDist = 0;
    NodeIterator nodes = layoutGraph.nodeSet.nodes();
    for (; nodes.hasNext(); nodes.advance()) {
      Node2 node = nodes.current();
      double xc = layoutGraph.getX(node);
      double yc = layoutGraph.getY(node);
      double dist = Math.sqrt((xc * xc) + (yc * yc));
      maxDist = Math.max(dist, maxDist);
    }
    return maxDist;

  }

  /**
   * Pin and collect outer nodes, sorted by angle.
   * @param centerDist
   * @param padding
   */
  private void pinOuterNodes(double centerDist, double padding) {
    NodeList pinnedList = new NodeList();
    NodeIterator nodes = layoutGraph.nodeSet.nodes();
    for (; nodes.hasNext(); nodes.advance()) {
      Node2 node = nodes.current();
      double xc = layoutGraph.getX(node);
      double yc = layoutGraph.getY(node);
      double dist = Math.sqrt((xc * xc) + (yc * yc));
      // A node counts as outer when within padding of centerDist. Nodes pinned earlier are
      // collected too, so the returned ring is the full pinned set.
      if (dist >= centerDist - padding) {
        pinned.put(node, true);
      }
      if (pinned.getBool(node))
        pinnedList.add(node);
    }
    AngleComparator2 cmp = new AngleComparator2(this);
    Comparisons.sort(pinnedList, cmp);
    activeNodes = pinnedList;
  }



  /**
   * Places the nodes evenly: small graphs directly on the circle,
   * otherwise the outer nodes are pinned and the rest is laid out
   * inside the circle.
   */
  @Override
  final void placeEvenly(NodeIterator nodes) {
    pinned = layoutGraph.newNodeMap();

    //save nodes in original order
    originalNodes = new NodeList(nodes);
    
    OrganicLayouter layouter = new OrganicLayouter(false);
    ForceConfig fConfig = new ForceConfig();
    layouter.addLayoutStage(fConfig);
    layouter.incremental = true;

    layouter.addInitialStage(new NodeGainUpdater());
    layouter.addInitialStage(new FactorResetter(this));

    initialNodeCount = layoutGraph.nodeSet.count;
    // Graphs of eight nodes or fewer, or those where balanceOrder pinned every node, go straight
    // onto the circle.
    int barrier = 8;
    if (!isCircular()) {
      balanceOrder(barrier, initialNodeCount);
    
      //if all nodes now pinned, place the original nodes on the circle
      if (layoutGraph.nodeSet.count <= barrier
          || (layoutGraph.nodeSet.count <= activeNodes.size())) {
        activeNodes = originalNodes;
        startAngle = Math.PI / (layoutGraph.nodeSet.count);
        super.placeEvenly(activeNodes.cursor());
        return;
      }
      startAngle = Math.PI / (activeNodes.size());
      super.placeEvenly(activeNodes.cursor());
      zeroUnpinned();
      // Spacing estimate radius/sqrt(n), e.g. 300/sqrt(100) = 30, used as layoutWithLimit's
      // spacing and overlap padding.
      double estRadius = radius / Math.sqrt(layoutGraph.nodeSet.count);
      layoutWithLimit(layouter, radius, fConfig, estRadius);
    }
    else {
      initialLayout();
      double estRadius = radius / Math.sqrt(layoutGraph.nodeSet.count);
      layoutWithLimit(layouter, radius, fConfig, estRadius );
    }
    //set layout graph back to original node markings
    layoutGraph.setNodeMap(pinned);
  }
 
  
  /**
   * Moves all unpinned nodes to the origin.
   */
  private void zeroUnpinned() {
    for (NodeIterator nodes = layoutGraph.nodeSet.nodes(); nodes
        .hasNext(); nodes.advance()) {
      Node2 node = nodes.current();
      if (!pinned.getBool(node))
        layoutGraph.setPosition(node, 0, 0);
    }
  }

  /**
   * Recenter the graph, pin and remove outliers from radial layout,
   * put outliers back in sequenced order.
   */
  private void recenter() {
    // Both the centroid and each node's value use the dot product of the centroid with the node
    // position.
    Point center = centroidOf(layoutGraph.nodeSet.nodes());

    NodeIterator checks = layoutGraph.nodeSet.nodes();
    double expLt = 0;
    double expSe = 0;
    double liveCount = layoutGraph.nodeSet.count;
    while (checks.hasNext()) {
      Node2 node = checks.current();
      double dst = center.dot(layoutGraph.pointOf(node));
      expLt += dst;
      expSe += dst * dst;
      checks.advance();
    }

    // Mean and sample variance, e.g. values 1, 2 and 3 give sums 6 and 14 and variance (42-36)/6 =
    // 1; a negative value from rounding is clamped to 0.
    double aveDist = expLt / liveCount;
    double distVar =
        (expSe * liveCount - (expLt * expLt)) / (liveCount * (liveCount - 1));
    if (distVar < 0)
      distVar = 0;
    double stdDev = Math.sqrt(distVar);

    NodeList toRemove = new NodeList();
    // Outliers beyond two standard deviations are removed only when the spread exceeds 0.1.
    if (stdDev > 0.1) {
      checks = layoutGraph.nodeSet.nodes();
      while (checks.hasNext()) {
        Node2 node = checks.current();
        double dev = center.dot(layoutGraph.pointOf(node));
        if ((dev < aveDist - 2*stdDev) || (dev > aveDist + 2*stdDev))
          toRemove.add(node);
        checks.advance();
      }
    }
    GraphRemover remover = new GraphRemover(layoutGraph);
    // Removal happens before the radial layout, so only the remaining nodes are placed on the
    // circle of radius aveDist.
    remover.removeNodeList(toRemove);

    //Do a circular layout

    RadialLayout layouter = new RadialLayout();
    layouter.center = center;
    layouter.skipFinalize = true;
    layouter.nodeMap = pinned;
    layouter.autoRadius = false;
    layouter.fixedRadius = aveDist;
    layouter.padding = aveDist;
    layouter.skipFinalize = true;
    layouter.layout(layoutGraph);
    NodeList layoutNodes = layouter.ordering;
    remover.pruneNodesAndEdges();
    //recompute the center from the circularly placed nodes
    center = centroidOf(layoutNodes.cursor());
    expLt = 0;
    liveCount = layoutNodes.size();
    NodeIterator ltout = layoutNodes.cursor();
    while (ltout.hasNext()) {
      Node2 node = ltout.current();
      double dst = center.dot(layoutGraph.pointOf(node));
      expLt += dst;
      ltout.advance();
    }
    aveDist = expLt / liveCount;

    //pin the outer nodes
    checks = layoutGraph.nodeSet.nodes();
    while (checks.hasNext()) {
      Node2 node = checks.current();
      double dev = center.dot(layoutGraph.pointOf(node));
      // Pins nodes whose value is within maxExtent of the new mean.
      if (dev >= aveDist - maxExtent)
        pinned.put(node, true);
      checks.advance();
    }

    //if we have input locally Locked nodes then ensure these nodes are pinned
    //during layout
    if (lockedNodes != null) {
      for (Node2 node : (Iterable<Node2>) lockedNodes) {
        pinned.put(node, true);
      }
    }
    activeNodes = new NodeList();

    Sequencer sequence = getSequencer();
    // The sequencer's center is updated first so the sequence below is taken around the recomputed
    // centroid.
    if (sequence instanceof AngularSequencer) {
      Point currCenter =
          new Point(center.x, center.y);
      ((AngularSequencer) sequence).center = currCenter;
    }
    // The ring becomes the pinned nodes in the sequencer's order.
    originalNodes = new NodeList(sequence.sequence(layoutGraph));
    for (NodeIterator nodes = originalNodes.cursor(); nodes.hasNext(); nodes
        .advance()) {
      Node2 node = nodes.current();
      if (pinned.get(node))
        activeNodes.append(node);
    }
  }

  private Point boundsCenter() {
    Bounds2 bounds = GraphLayoutUtils.nodesBounds(layoutGraph, layoutGraph.nodeSet.nodes());
    // Returns the bounds corner from getX and getY, not the middle of the box.
    Point p = new Point(bounds.getX(), bounds.getY());

    return p;
  }

  private Point centroidOf(NodeIterator checkNodes) {

    double centx = 0;
    double centy = 0;
    // The reset lets a partly advanced iterator still cover every node; the sums are then divided
    // by the iterator's size.
    checkNodes.reset();
    while (checkNodes.hasNext()) {
      Node2 node = checkNodes.current();
      centx += layoutGraph.getX(node);
      centy += layoutGraph.getY(node);
      checkNodes.advance();
    }
    double centerx = centx / checkNodes.size();
    double centery = centy / checkNodes.size();
    return new Point(centerx, centery);
  }

}
