/*
 * Sorts the edge lists of each node by their port-side constraints, and gives subclasses the rank
 * of a candidate's side in a chosen order of sides. doLayout walks all nodes once and builds a
 * PortSideComparator for each node from the mapper. sideRank reads sideMode, so the orientation
 * must be set before any ranking.
 */
package fentaro;

/**
 * Base for the stages that fix the port sides of a layered graph once the nodes of each layer
 * are in order. sideMode is the layout orientation (0 top to bottom, 1 left to right, 2 bottom
 * to top, 3 right to left, as for PortSide) and sideExtent the factor for the order keys of
 * fixed port candidates (PortSide.keyOf).
 */
public abstract class AbstractLayouter2
{
  byte sideMode = 0;
  int sideExtent = 1;

  protected AbstractLayouter2()
  {
  }

  /**
   * Orders the edges of every node so that the edges whose end already has a port side come
   * first, the out-edges by their source constraint and the in-edges by their target constraint.
   * The sort is stable, so the order of the sequencing stays within each group.
   */
  public void doLayout(LayoutGraph graph, LayerList layers, EdgeVertexMapper info, LayeringGraph lg)
  {
    for(NodeCursor nc = graph.nodes.cursor(); nc.ok(); nc.next())
    {
      Node2 n = nc.node();
      // A node with one edge or none has nothing to reorder, so no comparator is built for it.
      if(n.degree() > 1)
      {
        PortSideComparator c = new PortSideComparator(n, info);
        n.sortOutEdges(c);
        n.sortInEdges(c);
      }
    }
  }

  /**
   * The rank of the side of candidate p in the order first, second, third, fourth (0 to 3). The
   * side is taken in the coordinates of the layout orientation; a candidate without exactly one
   * side counts as side any. A side not in the order gets 4.
   */
  final int sideRank(int first, int second, int third, int fourth, int any, PortSide p)
  {
    // A candidate whose side, mapped to the orientation, is none of the four sides falls back to
    // any; any may itself equal one of the four order arguments, and then such a candidate takes
    // that rank.
    int s = PortSide.sideOf(p.mask & 15, sideMode);
    if(s != Constraint.NORTH && s != Constraint.SOUTH && s != Constraint.EAST && s != Constraint.WEST)
    {
      s = any;
    }
    // Example: with the order NORTH, EAST, SOUTH, WEST, a candidate on SOUTH gets 2.
    if(s == first)
    {
      return 0;
    }
    else if(s == second)
    {
      return 1;
    }
    else if(s == third)
    {
      return 2;
    }
    else if(s == fourth)
    {
      return 3;
    }
    return 4;
  }

  /**
   * Whether the port constraint c puts the edge end on a given side.
   */
  static boolean isSatisfied(Constraint c)
  {
    // A null constraint and one with side ANY both leave the end free.
    return c != null && c.side != Constraint.ANY;
  }
}
