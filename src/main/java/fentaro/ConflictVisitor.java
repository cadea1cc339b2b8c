package fentaro;

/**
 * This class implements conflict detection. It serves the different
 * test cases that are encountered during the pair comparisons by deciding
 * about the kind of the encountered pair conflict. The conflict
 * detector can either collect all conflicts by setting collectOnly = true
 * or only record whether a new conflict was found by using collectOnly = false.
 * @see fentaro.ConflictDetector
 */
final class ConflictVisitor implements PairCallback {
  /**
   * changed is only ever set to true, so it stays true once a new conflict has been seen.
   */
  boolean changed;
  private boolean collecting;
  final ConflictDetector detector;
     
  // changed/0
  
  private boolean isChanged() {
    return changed;
  }
  
  public ConflictVisitor(ConflictDetector owner,boolean onlyCollect) {
    detector = owner;
    collecting = onlyCollect;
    changed = false;
    // In collecting mode the detector's conflict table is emptied, so it holds only this pass's
    // results.
    if(onlyCollect) {
      owner.conflicts.clear();
    }
  }
  
  /**
   * isnew
   * @param argPair - the pair to look up among the known conflicts
   */
  private boolean isNew(ArgPair argPair) {
   if(!detector.conflicts.containsKey(argPair)) return true;
   else return false;
  }
  
  /**
   * collectConflictingPairs
   * @param obj1 - the first candidate input value
   * @param obj2 - the second candidate input value
   */
   @Override
   public final void visit(Object obj1, Object obj2) {
    ConflictEntry c1 = (ConflictEntry)obj1;
    ConflictEntry c2 = (ConflictEntry)obj2;
    
    // Pairs with disjoint bounds never conflict; this cheap test runs before any pair object is
    // built.
    if(! Bounds3.intersects(c1.getBounds(), c2.getBounds())) return; // -->
    
    ArgPair argPair = new ArgPair(detector,c1,c2);
    if(!c1.isPort() && !c2.isPort()) {
      if (c1.isNode() && c2.isNode() ) {
        // In collecting mode every intersecting pair is recorded; otherwise only candidate pairs
        // are tested, and only a pair missing from the table sets changed.
        if((ConflictDetector.isCandidatePair(c1, c2) || collecting) &&
            detector.testNNIntersection(c1, c2)) {
          if(collecting) {
            detector.conflicts.put(argPair,argPair);
          } else {
            if(isNew(argPair)) changed = true;
          }
        }
      } else if(c1.isEdge() && c2.isEdge()) {
        // Segments of the same edge are never compared with each other.
        if( ((Edge)c1.payload) != ((Edge)c2.payload) &&
            (ConflictDetector.isCandidatePair(c1, c2) || collecting) &&
            Line3.intersection((Line3)c1.parent, (Line3)c2.parent)
            != null) {
          if(collecting) {
            detector.conflicts.put(argPair,argPair);
          } else {
            if(isNew(argPair)) changed = true;
          }
        }
      } else if((c1.isNode() && c2.isEdge() ) || (c1.isEdge() && c2.isNode())) {
        Node2 node =(Node2)(c1.isNode() ? c1.payload : c2.payload);
        Edge edge =(Edge) (c1.isEdge() ? c1.payload : c2.payload);
        
        // A node never conflicts with an edge that starts or ends at it.
        if(edge.source != node && edge.target != node &&
            (ConflictDetector.isCandidatePair(c1, c2) || collecting) ) {
          Line3 segment = (Line3)(c1.isEdge() ? c1.parent : c2.parent);
     
          if(detector.hitsLine(node, segment)) {
            if(collecting) {
              detector.conflicts.put(argPair,argPair);
            } else {
              if(isNew(argPair)) changed = true;
            }
          }
        }
      } else {
        System.out.println("unhandled case detected");
      }
    } else if(!c1.isPort() || !c2.isPort()) {
      // exactly one port lead
      if(!c1.isNode() && !c2.isNode()) {
        // A port lead against an edge conflicts when the segment passes through the lead's bounds;
        // the return keeps this case out of the node test below.
        ConflictEntry portEntry = (c1.isPort() ? c1 : c2);
        ConflictEntry bendEntry = (c1.isPort() ? c2 : c1);
        
        // test if the port lead is contained in a line segment
        if((ConflictDetector.isCandidatePair(c1, c2) || collecting) &&
            ((Line3)bendEntry.parent).intersectsRect(portEntry.parent.getBounds())) {
          if(collecting) {
            detector.conflicts.put(argPair,argPair);
          } else {
            if(isNew(argPair)) changed = true;
          }
        }
        return;
      }

      // Here one entry is a node and the other a port lead.
      ConflictEntry nEntry = c1.isNode() ? c1 : c2;
      ConflictEntry portEntry = c1.isPort() ? c1 : c2;
      
      if(detector.touchesNode(nEntry, portEntry)) {
        if(collecting) {
          detector.conflicts.put(argPair,argPair);
        } else {
          if(isNew(argPair)) changed = true;
        }
      }
    } else {
      // two port leads
      if(collecting) {
        // Two port leads with intersecting bounds are recorded without any candidate check or
        // further geometry test.
        detector.conflicts.put(argPair,argPair);
      } else {
        if(isNew(argPair)) changed =  true;
      }
    }
  } // collectConflictingPairs/2
  

} // conflictvisitor
