package fentaro;

/**
 * This class describes a node of the interval tree
 * structure that is used for the sweep algorithm.
 */
final  
class SweepNode
{
  /**
   * The split value of this node.
   */
  protected double key; //node key

  protected IntervalList lowSorted; //intervals sorted by lower bound
  protected IntervalList highSorted; //intervals sorted by higher bound

  protected SweepNode left; //the left kid
  protected SweepNode right; //the right kid

  /**
   * Leaves both lists null. Only the private constructor with isLeaf false creates them, so
   * canInsert and removeSegment need such a node.
   */
  public SweepNode()
  {
    lowSorted = null;
    highSorted = null;
    key = 0;
    left = null;
    right = null;
  }

  /**
   *  Constructor with the middle value
   */
  private SweepNode(double med, boolean isLeaf)
  {
    this();
    key = med;

    // Leaf nodes keep no lists.
    if( !isLeaf )
    {
      // lowSorted orders by ascending low and highSorted by descending high; each breaks ties by
      // kind.
      lowSorted = new IntervalList(new IntervalComparator(IntervalComparator.ASCENDING));
      highSorted = new IntervalList(new IntervalComparator(IntervalComparator.DESCENDING));
    }
  }

  /**
   *  Accessor methods
   */
  private double getKey()
  {
    return key;
  }

  private void setKey(double med)
  {
    key = med;
  }
  private SweepNode getLeft()
  {
    return left;
  }
  private void setLeft(SweepNode sn)
  {
    left = sn;
  }
  private SweepNode getRight()
  {
    return right;
  }
  private void setRight(SweepNode sn)
  {
    right = sn;
  }

  private IntervalList getLowSorted()
  {
    return lowSorted;
  }

  private void setLowSorted(IntervalList al)
  {
    lowSorted = al;
  }
  private IntervalList getHighSorted()
  {
    return highSorted;
  }
  private void setHighSorted(IntervalList al)
  {
    highSorted = al;
  }

  /**
   *  Adds an interval to both sorted lists of this tree node
   *  @param interval the interval to be added
   *  @return true if both lists accepted the interval
   */
  public boolean canInsert(Interval2 interval)
  {
    // The interval is added to both lists; a false result does not undo the addition to the list
    // that accepted it.
    boolean success = true;

    //add to the lowSorted list sorted
    boolean success1 = lowSorted.addSorted(interval);

    //add to the highSorted list sorted
    boolean success2 = highSorted.addSorted(interval);

    //check if both were successful
    if(!success1 || !success2)
      success = false;
 
    return success;
  }

  /**
   *  Tries to delete segment seg from this node
   */
  public boolean removeSegment(Interval2 seg)
  {
    boolean success = true;
    boolean success1 = true;
    boolean success2 = true;

    //remove from lowSorted
    int index1 = lowSorted.indexOf(seg);
    // Each list is searched separately. An interval found in only one is still removed from it,
    // and the result is false.
    if(index1 >= 0)
      lowSorted.remove(index1);
    else
      success1 = false;

    //remove from highSorted
    int index2 = highSorted.indexOf(seg);
    if(index2 >= 0)
      highSorted.remove(index2);
    else
      success2 = false;

    //check if both were found
    if(!success1 || !success2)
      success = false;

    return success;
  }

  ////////////////////////////////// DEBUG //////////////////

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer("");
    sb.append("SV:  "+key+"\n");

    sb.append("IL:  ");
    if( lowSorted != null )
    {
      for( int i=0; i<lowSorted.size(); i++ )
      {
        Interval2 s = (Interval2)lowSorted.get(i);
        sb.append("["+s.low+","+s.high+"], ");
      }
      // Drops the trailing ", " after the last interval.
      sb.setLength(sb.length()-2);
      sb.append("\n");
    }
    else
      sb.append("empty\n");

    sb.append("IR:  ");
    if( highSorted != null )
    {

      for( int i=0; i<highSorted.size(); i++ )
      {
        Interval2 s = (Interval2)highSorted.get(i);
        sb.append("["+s.low+","+s.high+"], ");
      }
      sb.setLength(sb.length()-2);
    }
    else
      sb.append("empty");

    return sb.toString();
  }
}
