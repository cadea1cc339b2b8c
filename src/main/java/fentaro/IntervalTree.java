package fentaro;

/**
 * A fixed-depth interval tree used as the interval structure for the sweep.
 * The nodes are stored as buckets in an array. The root is at index zero and
 * the children of node i are at (i << 1) + 1 and (i << 1) + 2.
 */
final
class IntervalTree implements IntervalIndex
{

  // Data.
       LinkedNodeList[] buckets = new LinkedNodeList[SegmentSweep.LEVEL_COUNT];
       /**
        * Head of the free list of unlinked nodes; each free node's data points to the next free
        * node.
        */
       ListNode2            pending;
  final double                   rangeMin;
  final double                   rangeMax;
  final double                       span;
  /**
   * Buckets at index half and above are leaves; with 15 buckets, half is 7, so the leaves are 7 to
   * 14.
   */
  final int                        half;

  // Creation.

  IntervalTree(double min, double max)
  {
    super();
    for (int i = 0; i < buckets.length; i++)
      buckets[i] = new LinkedNodeList();
    this.rangeMin = min;
    this.rangeMax = max;
    this.span     = max - min + 1;
    this.half     = buckets.length / 2;
  }

  @Override
  public
  final
  void
  insert(Interval2 i)
  {
    // Traverse the tree until an intermediate node is reached or
    // a leaf.
    int index = 0;
    // Descends at most three times, e.g. always left goes 0, 1, 3, 7. An interval stops at the
    // first node whose split it straddles, or at a leaf.
    for (double min = rangeMin, max = rangeMax;
         index < half;  // not a leaf?
        ) {
      // insert, remove and queryNode compute the split the same way. Changing one alone sends
      // intervals to buckets that remove and query never visit.
      final double mid =  0.5 * (max - min);
      if (i.high < mid) {
        // The interval is entirely below the split value. Therefore
        // it should be placed in the left child.
        max = mid;
        index = (index << 1) + 1;
      } else
      if (i.low  > mid) {
        // The interval is entirely above the split value.
        // Therefore it should be placed in the right child.
        min = mid;
        index = (index << 1) + 2;
      } else  // exit
        break;
    }
    // Reusing a freed node avoids allocating one per insertion.
    if (this.pending != null) {
      // Reuse a node freed by an earlier removal.
      final ListNode2 next = (ListNode2)pending.value;
      pending.value = i;
      buckets[index].addNode(pending);
      i.node = pending;
      this.pending = next;
    } else
      // Add the new interval to the linked list.
      i.node = buckets[index].addLast(i);
  }

  /**
   * Recomputes the bucket from low and high; both are final, so the path matches the one insert
   * took. The interval must have been inserted, since its node is unlinked and pushed onto the
   * free list.
   */
  @Override
  public
  final
  void
  remove(Interval2 i)
  {
    // Each interval keeps its list node, so it can be unlinked without
    // searching the buckets.
    int index = 0;
    for (double min = rangeMin, max = rangeMax;
         index < half;  // not a leaf?
        ) {
      final double mid =  0.5 * (max - min);
      if (i.high < mid) {
        // The interval is entirely below the split value.
        // Therefore it is stored in the left  child.
        max = mid;
        index = (index << 1) + 1;
      } else
      if (i.low  > mid) {
        // The interval is entirely above the split value.
        // Therefore it is stored in the right child.
        min = mid;
        index = (index << 1) + 2;
      } else  // exit
        break;
    }
    // Unlink the node and keep it in the list of pending nodes for reuse.
    this.buckets[index].removeNode(i.node);
    // The node's data now holds the free-list link, not the interval, until insert reuses it.
    i.node.value = this.pending;
    this.pending = i.node;
  }

  /**
   * Recurses only for the left child when the probe straddles a split and loops for the right, so
   * recursion depth is bounded by the number of inner levels.
   */
  private
  void
  queryNode(Interval2 interval, PairCallback handler, int vwLevel, double vwMin, double vwMax)
  {
    // Traverse the segments and report intersections.
    while (true) {

      final double dMid =  0.5 * (vwMax - vwMin);

      // Get the context payload.
      final Object pClient = interval.payload;

      // Check to see if there are more levels to visit
      if (vwLevel >= this.half) {
        // No!
        // Report the intervals of this leaf that overlap.
        for (ListNode2 next = this.buckets[vwLevel].head; next != null; next = next.next) {
          final Interval2 rhs = (Interval2)next.value;
          // Leaf intervals need an explicit overlap test.
          if (rhs.high >= interval.low) {
            if (rhs.low  <= interval.high)
              handler.visit(pClient, rhs.payload);
          }
        }
        return;
      } else {
        // Yes! Continue!

        if (interval.high < dMid) {

          for (ListNode2 next = this.buckets[vwLevel].head; next != null; next = next.next) {
            final Interval2 rhs = (Interval2)next.value;
            if (rhs.high >= interval.low) {
              if (rhs.low  <= interval.high)
                handler.visit(pClient, rhs.payload);
            }
          }

          // The interval is entirely below the split value.
          // Therefore we consider the left  child.
          vwMax = dMid;
          vwLevel = (vwLevel << 1) + 1;  // Move to the left  child.

        } else
        if (interval.low  > dMid) {

          for (ListNode2 next = this.buckets[vwLevel].head; next != null; next = next.next) {
            final Interval2 rhs = (Interval2)next.value;
            if (rhs.high >= interval.low) {
              if (rhs.low  <= interval.high)
                handler.visit(pClient, rhs.payload);
            }
          }

          // The interval is entirely above the split value.
          // Therefore we consider the right child.
          vwMin = dMid;
          vwLevel = (vwLevel << 1) + 2;  // Move to the right child.

        } else {

          // The interval contains the split value. Therefore we
          // output all intervals at this level.
          for (ListNode2 next = this.buckets[vwLevel].head; next != null; next = next.next)
            handler.visit(pClient, ((Interval2)next.value).payload);

          // Therefore, we must consider both children.
          queryNode(interval, handler, (vwLevel << 1) + 1 /* Move to the left  child. */, vwMin, dMid);

          // Intervals stored at this node straddle its split, as does the probe, so all of them
          // were reported above without a test. The right child is handled by the next pass of the
          // loop.
          vwMin = dMid;
          vwLevel = (vwLevel << 1) + 2;  // Move to the right child.

        }
      }
    }

  }

  /**
   * Starts at the root with the full range the tree was built with.
   */
  @Override
  public
  final
  void
  query(Interval2 iProbe, PairCallback callback)
  {
    // Recursively search for the intersection.
    queryNode(iProbe, callback, 0, this.rangeMin, this.rangeMax);
  }

}
