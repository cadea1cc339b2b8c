package fentaro;

import java.util.Comparator;

final class NodeOrderComparator implements Sortable,Comparator {
  NodeMap primary, secondary, tertiary;
  
  public NodeOrderComparator(NodeMap map1, NodeMap map2, NodeMap map3) {
    primary = map1; secondary = map2; tertiary = map3;
  }
  
  @Override
  public final int compare(Object n1,Object n2) {
    Node2 a = (Node2)n1, b = (Node2)n2;
    // Primary values sort descending.
    if(primary.getInt(a) < primary.getInt(b)) return 1;
    if(primary.getInt(a) > primary.getInt(b)) return -1;
    
    // then by the secondary values, if they lie far enough apart
    if(isFarBefore(secondary.getInt(a), secondary.getInt(b))) return -1;
    if(isFarBefore(secondary.getInt(b), secondary.getInt(a))) return 1;
    
 
    // Secondary values order two nodes only when they differ by more than 100; for 10 and 150 the
    // secondary decides, for 10 and 100 the tertiary values do.
    if(tertiary.getInt(a) < tertiary.getInt(b)) return -1;
    if(tertiary.getInt(a) > tertiary.getInt(b)) return 1;

    return 0;
  }

  /**
   * Both branches test b - a > 100, with a before b.
   */
  private static boolean isFarBefore(int a, int b) {
    if(a < b) { // a before b
      if(a >= 0) { // a is not negative
        double distance = b - a;
        if(100.0d < distance) return true;
        else return false;
      } else { // a + 100 < b
        if(a + 100.0d < b) return true;
        else return false;
      }
    } else return false; // no, wrong direction
  }

}
