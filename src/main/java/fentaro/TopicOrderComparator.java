package fentaro;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

final class TopicOrderComparator implements Comparator {
  final MapRenderer owner;
  
  TopicOrderComparator(MapRenderer owner) {
    this.owner = owner;
  }

  @Override
  public final int compare(Object o1, Object o2) {
    TopicNode r1 = (TopicNode) o1;
    TopicNode r2 = (TopicNode) o2;
    // An ancestor sorts first. Topics that are descendants of each other compare equal. Unrelated
    // topics sort by descendant count, the larger first, then by id; an ancestor always has more
    // descendants than its descendant, so the order stays transitive and does not depend on input
    // order.
    List d1 = owner.collectDescendants(r1, new HashSet());
    List d2 = owner.collectDescendants(r2, new HashSet());
    if (d1.contains(r2)) {
      return (d2.contains(r1)) ? 0 : -1;
    } else if (d2.contains(r1)) {
      return 1;
    } else if (d1.size() != d2.size()) {
      return d2.size() - d1.size();
    } else {
      // For stable ordering. A topic added but not yet written has no id; it sorts after every
      // real id, as it gets the next one when written.
      Long id1 = r1.presentationObject.getObject().getId();
      Long id2 = r2.presentationObject.getObject().getId();
      if (id1 == null) {
        id1 = Long.MAX_VALUE;
      }
      if (id2 == null) {
        id2 = Long.MAX_VALUE;
      }
      return id1.compareTo(id2);
    }
  }
}
