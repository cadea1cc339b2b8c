package fentaro;

/** Contains the segment sweep algorithm for finding shapes whose bounds
 *  overlap.
 *  @see PairCallback
 */
public final
class SegmentSweep
{
  /**
   * Bucket count of IntervalTree: a complete binary tree of four levels, 1 + 2 + 4 + 8 = 15.
   */
  static final int LEVEL_COUNT = 15;

  /** Runs the segment sweep algorithm.
   */
  public
  static
  void
  sweep(
    LinkedNodeList        shapes,  // a list of Shape2 objects
    PairCallback callback)
  {
    // Create a sorted set of start/end points.
    LinkedNodeList endpoints = new LinkedNodeList();
    for (ListCursor cursor = shapes.cursor(); cursor.hasCurrent(); cursor.advance()) {
      Shape2 s;
      Bounds3  b;
      final double
      h = (b = (s = (Shape2)cursor.current()).getBounds()).height,
      w =  b.width;
      // Negative height or width marks empty bounds, and such shapes never get events. Zero-size
      // bounds are kept.
      if (h < 0 || w < 0)
        continue;
      else {
        // The vertical range goes into the tree; the horizontal range becomes a start and an end
        // event that share this interval.
        Interval2 interval = new Interval2(b.originY, b.originY + h, s);
        // Add the start and end of this segment to the sorted endpoint set.
        Event2  start = new Event2(b.originX, Event2.START, interval);
        Event2    end = new Event2(b.originX + w, Event2.END, interval);
        endpoints.add(start);  // start of the horizontal interval
        endpoints.add(  end);  // end of the horizontal interval
      }
    }
    // EventComparator places starts before ends at equal x, so shapes that only touch at an edge
    // are still reported.
    Event2[] array = new Event2[endpoints.size()];
    endpoints.toArray(array);
    // Sort them.
    Comparisons.sort(array, new EventComparator());

    Stopwatch watch1 = new Stopwatch();
    double min =  Double.MAX_VALUE;
    double max = -Double.MAX_VALUE;
    // The tree range covers every shape with non-negative height. With none, min stays
    // Double.MAX_VALUE and max stays -Double.MAX_VALUE.
    for (ListNode2 node = shapes.head; node != null; node = node.next) {
      Bounds3  b2;
      final double h2;
      if ((h2 = (b2 = ((Shape2)(node.value)).getBounds()).height) >= 0) {
        min = Math.min(min, b2.originY);
        max = Math.max(max, b2.originY + h2);
      }
    }
    
    // Get the empty tree structure.
    IntervalIndex index = new IntervalTree(min, max);

    Stopwatch watch2 = new Stopwatch();
    for (int i = 0, n = array.length; i < n; i++) {
      Event2 event = array[i];
      // For each intersection, call the callback.
      switch (event.type) {
        // Query comes before insert, so a shape is never paired with itself. Each overlapping pair
        // is reported once, when the later shape starts, with the starting shape's payload first.
        case Event2.START:
          // Report every active interval that overlaps the vertical
          // interval of the current event.
          index.query(event.interval, callback);
          // After the query completes, this interval is then inserted.
          index.insert(event.interval);
          break;
        case Event2.END:
          // When the sweep reaches the end of a horizontal interval, it is
          // removed from the interval structure.
          index.remove(event.interval);
          break;
      }
    }
  }

  /**
   * Builds the same events as sweep, sorted as a list.
   */
  private
  static
  LinkedNodeList
  sortedEndpoints(LinkedNodeList shapes)
  {
    // Create a sorted set of start/end points.
    LinkedNodeList endpoints = new LinkedNodeList();
    for (ListCursor cursor = shapes.cursor(); cursor.hasCurrent(); cursor.advance()) {
      Shape2 s;
      Bounds3  b;
      final double
      h = (b = (s = (Shape2)cursor.current()).getBounds()).height,
      w =  b.width;
      if (h < 0 || w < 0)
        continue;
      else {
        Interval2 interval = new Interval2(b.originY, b.originY + h, s);
        // Add the start and end of this segment to the sorted endpoint set.
        Event2  start = new Event2(b.originX, Event2.START, interval);
        Event2    end = new Event2(b.originX + w, Event2.END, interval);
        endpoints.add(start);  // start of the horizontal interval
        endpoints.add(  end);  // end of the horizontal interval
      }
    }
    // Sort them.
    endpoints.sort(new EventComparator());
    return endpoints;
  }

  /**
   * Builds the same events as sweep, sorted as an array.
   */
  private
  static
  Event2[]
  endpointArray(LinkedNodeList shapes)
  {
    // Create a sorted set of start/end points.
    LinkedNodeList endpoints = new LinkedNodeList();
    for (ListCursor cursor = shapes.cursor(); cursor.hasCurrent(); cursor.advance()) {
      Shape2 s;
      Bounds3  b;
      final double
      h = (b = (s = (Shape2)cursor.current()).getBounds()).height,
      w =  b.width;
      if (h < 0 || w < 0)
        continue;
      else {
        Interval2 interval = new Interval2(b.originY, b.originY + h, s);
        // Add the start and end of this segment to the sorted endpoint set.
        Event2  start = new Event2(b.originX, Event2.START, interval);
        Event2    end = new Event2(b.originX + w, Event2.END, interval);
        endpoints.add(start);  // start of the horizontal interval
        endpoints.add(  end);  // end of the horizontal interval
      }
    }
    // Sort them.
    Event2[] array = new Event2[endpoints.size()];
    endpoints.toArray(array);
    Comparisons.sort(array, new EventComparator());
    return array;
  }

}
