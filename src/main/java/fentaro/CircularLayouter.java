package fentaro;

/**
 * A layouter implementation that arranges all nodes of a graph on a circle.
 * The nodes are placed in the order given by a Sequencer, which by default
 * keeps the node order of the graph or, if configured, orders the nodes by their
 * polar angles around the center of the graph.
 * <p>
 * By default the radius is derived from the node sizes; alternatively the nodes
 * can be distributed evenly on a circle with a fixed radius.
 * </p>
 */

public class CircularLayouter extends AbstractLayouter {
  
  LayoutGraph layoutGraph;
  private Sequencer customSequencer;
  double radius;
  int padding;
  boolean fitToGraph;
  /**
   * computedRadius holds the radius used by the most recent layout call.
   */
  private double computedRadius, minRadius;
  double maxExtent;
  private double[] nodeSizes;
  double totalSize;
  
  boolean useAngularSequence = false;
  double angleOffset = 0.0d;

  private boolean customSequencerSet = false;
  Sequencer sequencer;
  double startAngle = 0.0;
  
  private double getStartAngle() {
    return startAngle;
  }
  
  private void setStartAngle(double val_) {
    startAngle = val_;
  }
  
  // getangleoffset/0
  
  private double getAngleOffset() {
    return angleOffset;
  }
  
  private void setAngleOffset(double val_) {
    angleOffset = val_;
  }
  
  // isuseangularsequence/0

  private boolean isUseAngularSequence() {
    return useAngularSequence;
  }
  
  // setuseangularsequence/1
  
  private void setUseAngularSequence(boolean val_) {
    useAngularSequence = val_;
    // Clearing the cached sequencer makes getSequencer build one that matches the new flag.
    sequencer = null;
  }

  /** Brings an angle in radians into [0, 2*PI). */
  static double normalizeAngle(double angle) {
    angle %= 2 * Math.PI;
    return angle < 0 ? angle + 2 * Math.PI : angle;
  }
  
  /**
   * Creates a layouter with a circle radius of 200.0, a padding of 30 added to
   * each node size, fitting the circle to the graph enabled and a minimal
   * radius of 5.0.
   */
  public CircularLayouter() {
    radius = 200.0d;
    padding = 30;
    fitToGraph = true;
    minRadius = 5.0d;
  }
  
  // setpadding/1
  
  private void setPadding(int val_) {
    padding = val_;
  }
  
  // getpadding/0
  
  private int getPadding() {
    return padding;
  }

  /**
   * Sets the radius of the circle on which all nodes are placed to the value provided.
   * A negative radius is replaced by 0, which places all nodes in the center.
   * @param r the radius to be used
   */
  private void setRadius(double r) {
    // adjust wrong radius parameters
    if(r < 0d) r = 0d;
    radius = r;
  }
  
  /**
   * Gets the configured radius of the circle.
   * @return the configured radius
   */
  private double getRadius() {
    return radius;
  }
  
  // setminradius/1
  
  private void setMinRadius(double val_) {
    minRadius = val_;
  }
  
  // getMinRadius/0
  
  private double getMinRadius() {
    return minRadius;
  }
  
  private void disableFitToGraph() {
    fitToGraph = false;
  }
  
  // isFitToGraph/0
  
  private boolean isFitToGraph() {
    return fitToGraph;
  }  
  
  // setsequencer/1
  
  private void setSequencer(Sequencer seq_) {
    customSequencer = seq_;
    customSequencerSet = true;
  }
  
  /**
   * Fetches the Sequencer used to arrange the nodes in the layouting process. 
   * @return the node sequencer used presently
   */
  public final Sequencer getSequencer() {
    // Once setSequencer has been called, its value is returned, even null, and the flag is never
    // cleared here.
    if(customSequencerSet) return customSequencer;
    
    if(sequencer == null) {
      if(useAngularSequence) {
        sequencer = new AngularSequencer(this);
      } else {
        sequencer = new SequencerNodeOrder();
      }
    }
    
    return sequencer;
  } // getsequencer/0
  
  // getcomputedradius/0
  
  private double getComputedRadius() {
    return computedRadius;
  }
  
  @Override
  public final boolean accepts(LayoutGraph g) {
    return true;
  }
  
  /**
   * Sets the coordinates of the argument graph such that the nodes are placed
   * on a circle. The geometry of the circular placement depends
   * on the settings of radius, padding and sequencer.<br>
   * When fitting to the graph, the radius is computed from the node sizes.
   * 
   * @param g the graph to be layouted
   */
  @Override
  public final void layout(LayoutGraph g) {
    NodeIterator nodes;
    
    layoutGraph = g;
    
    GraphLayoutUtils.resetAllEdges(g);
    
    // check if ordering by polar angles
    if(!customSequencerSet && useAngularSequence) {
      Sequencer s = getSequencer();
      // The polar center is recomputed on every layout from the bounds of the current node
      // positions.
      Bounds2 bbox =  GraphLayoutUtils.nodesBounds(layoutGraph, layoutGraph.nodeList.cursor());
      ((AngularSequencer)s).center =
        new Point(bbox.getCenterX(),bbox.getCenterY());
    }
    
    nodes = getSequencer().sequence(layoutGraph);
    
    if(fitToGraph) {
      measureNodes(nodes);
      // maxExtent, raised to at least minRadius, serves as the lower bound for the fitted radius.
      if(maxExtent < minRadius) {
        maxExtent = minRadius;
      }
      computedRadius = placeNodes(nodes, maxExtent);
    } else {
      computedRadius = radius;
      placeEvenly(nodes);
    }
  } 

  /**
   * place nodes on a circle of approximately radius r that is returned
   */
  double placeNodes(NodeIterator nodes, double minimalRadius) {
    // With no nodes the loop does not run, and the minimal radius is returned.
    int count = nodes.size();
    double s, a, p, r;

    // a is the mean angle per node and p the mean padded size, so a / p turns a size into an
    // angle. For sizes 50, 50, 100 and 100, p = 75 and a = PI/2; a size of 100 gets 2PI/3, and all
    // four add up to 2PI.
    a = GeometryUtil.toRadians(360.0d/count); 
    measureNodes(nodes);
    
    p = totalSize / count;
    // This radius makes the circumference equal to the sum of padded sizes; a total of 300 gives
    // about 47.7.
    r = totalSize / (2*Math.PI); //approximate circle with N segments...
    
    if(r < minimalRadius) r= minimalRadius;
     
    // startAngle goes straight into cos and sin, so it is taken in radians.
    s = startAngle;
    nodes.toFirst();
    if(nodeSizes.length > 0) {
      // Shifting back by half the first node's arc centers the first node on startAngle.
      s-= a / p * nodeSizes[0] / 2; // shift back by half of the first node's share of the arc
    }
    for(int i=0;i < count;i++, nodes.next()) {
      Node2 n = nodes.node();
      double adjust = a / p * nodeSizes[i];
      double angle;
      double x,y;
      angle = s + adjust / 2; // center of the node's share of the arc
      x = Math.cos(angle) * r; y = Math.sin(angle) * r;
      s = angle + adjust / 2;
      layoutGraph.setCenter(n, x, y);
    }
    
    return r;
  }
  
  /**
   * standard evenly distribution
   */
  void placeEvenly(NodeIterator nodes) {
    double s, a;
    a = GeometryUtil.toRadians(360.0d/nodes.size()); 
    s = startAngle;
    nodes.toFirst();
    while(nodes.ok()) {
      double x,y;
      x = Math.cos(s) * radius; y = Math.sin(s) * radius;
      // When placeEvenly runs without a prior layout call, the graph is taken from the first node.
      if(this.layoutGraph == null) {
        this.layoutGraph = (LayoutGraph)nodes.node().graph;
      }
      layoutGraph.setCenter(nodes.node(), x, y);
      s+= a;
      nodes.next();
    }      
  }
  
  private double nodeSize(Node2 n) {
    double w = layoutGraph.nodeWidth(n);
    double h = layoutGraph.nodeHeight(n);
    if(w > h) {
      return w;
    } else {
      return h;
    }
  }
  
  private void measureNodes(NodeIterator nodes) {
    totalSize = 0.0d;
    nodeSizes = new double[nodes.size()];
    maxExtent = 0.0d;

    nodes.toFirst();
    for(int i=0;i < nodeSizes.length;i++, nodes.next()) {
      Node2 n = nodes.node();
      double w = layoutGraph.nodeWidth(n);
      double h = layoutGraph.nodeHeight(n);
      double size;
      
      // take the longer side as size of the node
      if(w > h) {
        size = w;
      } else {
        size = h;
      }
    
      // Padding widens each node's share of the circle, but maxExtent uses the unpadded size.
      nodeSizes[i] = size + (double)padding;
      maxExtent= Math.max(maxExtent, size);
      totalSize+= nodeSizes[i];
    }
  }


}
