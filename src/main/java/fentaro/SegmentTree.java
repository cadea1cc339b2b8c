/*
 * Keeps interval segments in a binary tree built over sorted endpoint coordinates and reports,
 * through a callback, every stored segment that overlaps a query interval. Each segment lives at
 * the highest node whose split key lies within it, in an ascending-by-low list and a
 * descending-by-high list. Sentinel intervals closing both lists let the query scans stop without
 * bounds checks. Insert and remove find that node with the same descent, and query walks the tree
 * without recursion, using the nodePool field as an explicit stack.
 */
package fentaro;

import java.util.Iterator;
import java.util.TreeSet;

final class SegmentTree implements IntervalIndex
{
  private SweepNode root;
  private int buildSteps;
  private int nodeCounter;
  private int maxOverlap;
  /**
   * Once a node holds segments, these sit last in each list: positive infinity ends the
   * ascending-by-low scan and negative infinity ends the descending-by-high scan.
   */
  private static final Interval2
    POS_INFINITY_MARKER = new Interval2(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
  private static final Interval2
    NEG_INFINITY_MARKER = new Interval2(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
  private static final IntervalComparator
    ASCENDING  = new IntervalComparator(true),
    DESCENDING = new IntervalComparator(false);
  /**
   * Query pushes pending right subtrees here. The loop ends only when it is empty, so a finished
   * query leaves it empty for the next call.
   */
  private NodeStack nodePool;
  
  public SegmentTree()
  {
    root = null;
    nodePool = new NodeStack();
    buildSteps = 0;
    // A counter of -1 is never incremented by nextNodeId, so trees made this way hand out -1 as
    // every node id.
    nodeCounter = -1;
    maxOverlap = 0;
  }

  
  /**
   * Gathers each event interval's low and high into a TreeSet, which sorts them and drops
   * duplicates before they become the leaf keys.
   */
  private SegmentTree(LinkedNodeList events)
  {
    // Compute extents
    TreeSet extMarkers = new TreeSet();
    ListCursor c = events.cursor();
    while(c.hasCurrent())
    {
      Interval2 interval = ((Event2)c.current()).interval;
      extMarkers.add(new Double(interval.low));
      extMarkers.add(new Double(interval.high));
      c.advance();
    }
    // An empty event list leaves this array empty, and the tree then has no root.
    double[] extremes = new double[extMarkers.size()];
    Iterator iter = extMarkers.iterator();
    for(int i = 0; i < extremes.length; i++)
      extremes[i] = ((Double)iter.next()).doubleValue();
    
    buildSteps = 0;
    nodeCounter = 0;
    maxOverlap = 0;
    nodePool = new NodeStack();
    if(extremes.length == 0)
    {
      root = null;
      return;
    }
    root = new SweepNode();
    buildNodes(extremes, 0, extremes.length, root);
  }
  
  
  private SegmentTree(double[] xCoords)
  {
    buildSteps = 0;
    nodeCounter = 0;
    maxOverlap = 0;

    nodePool = new NodeStack();
    if(xCoords.length == 0)
    {
      root = null;
      return;
    }
    root = new SweepNode();
    buildNodes(xCoords, 0, xCoords.length, root);
  }

  
  /**
   * Recurses into the left half and loops on the right half, so only left branches use stack
   * depth. Only internal nodes get interval lists here.
   */
  private void buildNodes(double[] xCoords, int start, int count, SweepNode node)
  {
    while(true)
    {
      buildSteps++;
      if(count == 1)
      {
        // Leaf
        node.key = xCoords[start];
        return;
      }
      else
      {
        // Internal node
        int midPos = start + (count - 1) / 2;
        // The key falls halfway between the two middle coordinates. For start 0 and count 5,
        // midPos is 2, the key is (x2+x3)/2, the left child takes 3 coordinates (indices 0 to 2)
        // and the right child takes 2 (indices 3 and 4).
        node.key = (xCoords[midPos] + xCoords[midPos + 1]) * 0.5;
        node.lowSorted = new IntervalList(ASCENDING);
        node.highSorted = new IntervalList(DESCENDING);
        node.left = new SweepNode();
        node.right = new SweepNode();
        buildNodes(xCoords, start, (count + 1) / 2, node.left);
        count = count/2;
        start = midPos + 1;
        node = node.right;
      }
    }
  }


  private int nextNodeId()
  {
    if(nodeCounter != -1)
      nodeCounter++;
    return(nodeCounter);
  }
  
  /**
   * One is taken off because the recorded list size counts the infinity marker.
   */
  private int getMaxOverlap()
  {
    return(maxOverlap - 1);
  }

  
  @Override
  public final void insert(Interval2 segment)
  {
    // Search the appropriate node for segment.
    SweepNode node = root;
    // Goes left while the segment lies wholly below the key and right while it lies wholly above.
    // It stops at the first node whose key the segment spans.
    while(true)
    {
      double splitPos = node.key;
      if(segment.high < splitPos)
        node = node.left;
      else if(segment.low > splitPos)
        node = node.right;
      else
        break;
    }
    // now we can insert the segment in the node region
    node.canInsert(segment);

    // When the first real segment is attached to the node, the
    // plus-infinity marker is appended to the lowSorted list and the
    // minus-infinity marker to the highSorted list.
    if(node.lowSorted.size() == 1)
    {
      // A list size of one here means the first real segment has just been added, so the markers
      // go in once.
      node.lowSorted.add(POS_INFINITY_MARKER);
      node.highSorted.add(NEG_INFINITY_MARKER);
    }
    // The size includes the marker, which getMaxOverlap later subtracts.
    if(node.lowSorted.size() > maxOverlap)
      maxOverlap = node.lowSorted.size();
  }


  @Override
  public final void remove(Interval2 segment)
  {
    // Search the appropriate node for segment.
    SweepNode node = root;
    while(true)
    {
      double splitPos = node.key;
      if(segment.high < splitPos)
        node = node.left;
      else if(segment.low > splitPos)
        node = node.right;
      else
        break;
    }
    // now we can remove the segment from the node region
    node.removeSegment(segment);

    // If this was the last segment assigned to the node, remove markers
    if(node.lowSorted.size() == 1)
    {
      // A size of one is taken to mean only the marker is left, so both markers are taken out.
      int markerPos;
      markerPos = node.lowSorted.indexOf(POS_INFINITY_MARKER);
      if(markerPos >= 0)
        node.lowSorted.remove(markerPos);
      markerPos = node.highSorted.indexOf(NEG_INFINITY_MARKER);
      if(markerPos >= 0)
        node.highSorted.remove(markerPos);
    }
  }


  @Override
  public final void query(Interval2 segment, PairCallback callback)
  {
    // Extract segment components for efficiency
    double low    = segment.low;
    double high   = segment.high;
    Object value1 = segment.payload;
    
    // Search for all segments that overlap segment
    SweepNode node = root;
    while(true)
    {
      // A null node means the current path is done, so work resumes from a deferred right subtree.
      if(node == null && nodePool.size > 0)
      {
        node = nodePool.pop();
        continue;
      }
      else if(node == null)
        break;

      double splitPos = node.key;
      // The infinity markers at the end of the sorted lists stop the scans below
      if(high < splitPos)
      {
        IntervalList lowSorted = node.lowSorted;
        if(lowSorted.size() > 0)
        {
          int j = 0;
          Interval2 segment2 = (Interval2)lowSorted.get(0);
          // Each stored segment reaches past the key, which is above high, so it overlaps exactly
          // when its low is at most high. With key 5, list [2,8], [4,6], marker and query [1,3],
          // only [2,8] is reported.
          while(high >= segment2.low)
          {
            // Report overlap for segment, segment2
            callback.visit(value1, segment2.payload);
            segment2 = (Interval2)lowSorted.get(++j);
          }
        }
        if(node.left.lowSorted != null)
        {
          // Left child is not empty
          node = node.left;
        }
        else
          node = null;
      }
      else if(low > splitPos)
      {
        IntervalList highSorted = node.highSorted;
        if(highSorted.size() > 0)
        {
          int j = 0;
          Interval2 segment2 = (Interval2)highSorted.get(0);
          // Mirrors the scan above: stored segments reach below the key, so overlap depends only
          // on their high reaching low.
          while(low <= segment2.high)
          {
            // Report overlap for segment, segment2
            callback.visit(value1, segment2.payload);
            segment2 = (Interval2)highSorted.get(++j);
          }
        }
        if(node.right.lowSorted != null)
        {
          // Right child is not empty
          node = node.right;
        }
        else
          node = null;
      }
      else
      {
        IntervalList lowSorted = node.lowSorted;
        // The query spans the key, as does every segment here. All of them overlap, and the bound
        // of size minus one skips the trailing marker.
        for(int i = 0; i < lowSorted.size() - 1; i++)
        {
          Interval2 segment2 = (Interval2)lowSorted.get(i);
          // Report overlap for segment, segment2
          callback.visit(value1, segment2.payload);
        }
        // Both subtrees can hold overlaps, so the right one waits on the stack while the left is
        // walked first.
        if(node.right.lowSorted != null)
          nodePool.push(node.right);
        if(node.left.lowSorted != null)
          node = node.left;
        else
          node = null;
      }
    }
  }
  

  /**
   * Emits a GML node block for each tree node and an edge from its parent, recursing left and
   * looping right.
   */
  private void appendGml(SweepNode node, int nodeId, int parentId, StringBuffer sbNodes, StringBuffer sbEdges)
  {
    while(true)
    {
      sbNodes.append("\tnode\n" + "\t[\n" + "\t\tid\t" + nodeId + '\n' + "\t\tlabel\t" + '"' + node.toString() + '"' + '\n' + "\t]\n");
      
      // Parent id 0 marks the root, which gets no edge. Ids from the counter start at 1, so real
      // nodes never use 0.
      if(parentId != 0)
      {
        sbEdges.append("\tedge\n\t[\n" + "\t\tsource\t" + parentId + '\n' + "\t\ttarget\t" + nodeId + '\n' + "\t\tlabel\t\"\"\n" + "\t]\n");
      }
      SweepNode left = node.left;
      if(left != null)
        appendGml(left, nextNodeId(), nodeId, sbNodes, sbEdges);
      SweepNode right = node.right;
      if(right == null)
        break;
      node = right;
      parentId = nodeId;
      nodeId = nextNodeId();
    }
  }
  
}
