/*
 * Lays out a radial tree so that each ordered node's children stay near the angles stored per edge
 * in the angles store. A node counts as ordered once setup has run and its first incoming edge has
 * a stored angle; other nodes use the parent layouter's behavior. For ordered nodes,
 * adjustSubtreeSpacing places the child arcs left to right, shifts them toward their stored
 * angles, and enlarges child radii until the largest deviation is within the tolerance.
 */
package fentaro;

/**
 * A radial layouter that keeps the order of a node's children given by angle
 * values stored per edge in a PropertyStore. The child arcs are shifted and
 * the subtree radii enlarged until every child lies within the tolerance of
 * its stored angle.
 * 
 * @see fentaro.RadialTreeLayouter
 */
final class BoundedRadialLayouter extends RadialTreeLayouter {
  NodeMap ordering;
  PropertyStore angles, metric;
  boolean initialized = false;
  /**
   * Largest allowed gap between a child's placed angle and its stored angle; it grows by 10
   * whenever a radius overflows.
   */
  double tolerance = 90.0d;
  
  private PropertyStore getMetric() {
   return metric;
  }
  
  private void setMetric(PropertyStore val_) {
    metric = val_;
  }
  
  private boolean isDisabled() {
    return disabled;
  }
  
  private boolean disabled = false;
  

  // directly overridden concrete methods
  
  // sort
  
  @Override
  public final void sortOutgoingEdges(Node2 node) {
    if(disabled) return;
    if(circularChildren) {
      node.sortOutEdges(new MetricComparator(this));
    } else {
      super.sortOutgoingEdges(node);
    }
  }

  // setdisabled/1
  
  private void setDisabled(boolean val_) {
    disabled = val_;
  }
  
  // settolerance/1
  
  private void setTolerance(double val_) {
    tolerance = val_;
  }
  // gettolerance/0
  
  private double getTolerance() {
    return tolerance;
  }
  
  // setup/2
  
  private void setup(PropertyStore angles_, NodeMap ordering_) {
    angles = angles_;
    ordering = ordering_;
    initialized = true;
  }
  
  // adjust
  
  @Override
  public final void adjustSubtreeSpacing(Node2 node) {
    LinkedNodeList constraints;
    double dp, left, free;
    double space, offset;
    RadialNodeInfo prev = null;   
    boolean impossible;
    ListNode2 eCell;
    ListNode2 last = null;
    
    if(!isOrdered(node)) {
      super.adjustSubtreeSpacing(node);
      return;
    }
    
    space = spacingFactor;
    free = getArcAngle(node);
    constraints = new EdgeList(node.outEdges());
    while(true) {
      // Upper end of the sweep; with free = 120, arcs start at dp = 120 and may run up to left =
      // 240.
      left = free + (360.0d - free) / 2.0d; // limit
      prev = null;
      last = null;
      computeEdgeAngles(node);
      dp = (360.0d - free) / 2; // the child arcs start after half of the unused angle
      for(eCell = constraints.head; eCell != null; eCell = eCell.next) {
        Edge e = (Edge)eCell.value;
        RadialNodeInfo n = getNodeInfo(e.target);
        double a;
        
        a = angles.getDouble(e);  // outer bound
        // A positive offset is extra space put before the child, e.g. a = 150, dp = 120, outAngle
        // = 10 gives 20; near left it is reduced so the arc still ends in time.
        offset = a - (dp + n.outAngle);
        if(offset >= 0 && a + n.inAngle >= left) {
          if(dp + n.getTotalAngle() <= left) {
            offset = left - dp - n.getTotalAngle();
          } else {
            offset = 2 * (left - (a + n.inAngle));
          }
        }
        
        n.extraAngle = 0.0d;
        if(offset >= 0.0d) {
          n.extraAngle = offset;
          prev = n;
          last = eCell;
        } else {
          // clip offset correction to avoid bending sub trees too much
          if( -offset > n.inAngle + n.outAngle) {
            offset = (n.inAngle + n.outAngle) / 2;
          } else {
            // Only half the overshoot is taken back, e.g. offset -30 with a span of 40 becomes 15.
            offset /=-2;
          }
          dp-=offset;
          // If pulling back makes the arc straddle left, the shift is recomputed so the arc ends
          // exactly at left.
          if(dp <= left && dp + n.getTotalAngle() > left) {
            double restored = dp + offset;
            offset = restored + n.getTotalAngle() - left;
            dp = restored - offset;
          }
          
          // propagate distortion to left only
          while(last != null && offset > prev.extraAngle) {
            offset-= prev.extraAngle;
            prev.extraAngle = 0.0d;
            last = last.prev; 
            prev = (last!= null ? getNodeInfo(((Edge)last.value).target) : null);
          }
          if(last != null) {
            prev.extraAngle-=offset;
          } else {
            dp+=offset; // just distribute to the right
          }
        }
        dp+=n.getTotalAngle();
      }

      // dp now marks the end of the last arc, so past left the children do not fit this round.
      impossible = !(dp <= left);
      
      if(! impossible) {
        // compute the largest distortion
        double av = 0.0d;
        
        dp = (360.0d - free) / 2;
        for(EdgeCursor eC = node.outEdges();eC.ok(); eC.next()) {
          Edge e = eC.edge();
          Node2 child = e.target;
          double self =  angles.getDouble(e);
          RadialNodeInfo nInfo = getNodeInfo(child);
          // Placed arc center of the child; av keeps its largest absolute distance from a stored
          // angle.
          double x = dp + nInfo.extraAngle + nInfo.outAngle;
          
          if(av < Math.abs(x - self)) av=Math.abs(x - self);
          dp+=nInfo.getTotalAngle();
        }
        if(av <= tolerance ) return;
      }
            
      // Otherwise every child radius grows by 1 + spacingFactor, e.g. 0.5 turns 100 into 150, and
      // the loop retries; an infinite radius is reset to the truncated layerSpacing.
      boolean incTolerance = false;
      for(NodeIterator cCursor = node.successors(); cCursor.ok(); cCursor.next()) {
        Node2 child = cCursor.node();
        RadialNodeInfo c = getNodeInfo(child);
        double factor = 1.0d + space;
        
        double new_radius = c.radius * factor;
        if(Double.isInfinite(new_radius)) {
          new_radius = (int)layerSpacing;
          incTolerance = true;
        }
        c.radius = new_radius;
      }
      if(incTolerance) tolerance+= 10;
    }
  }
  
  // arc
  
  @Override
  public final double getArcAngle(Node2 node) {
    // Ordered nodes get fixed sectors, truncated to whole units.
    if(isOrdered(node)) {
      if(node.outDegree == 0) {
        return (int)leafSectorAngle;
      } else {
        return (int)childSectorAngle;
      }
    } else {
      return super.getArcAngle(node);
    }
  }
  
  // isOrdered

  private boolean isOrdered(Node2 node) {
    if(!initialized) return false;
    if(node.inDegree == 0) return false;
    return angles.get(node.firstIn) != null;
  }
  


}
