/*
 * Sorts edges by the index that EdgeVertexMapper gives for their far end: the target when out is
 * set, otherwise the source. A node's edges then line up with the order of their neighbours in the
 * adjacent layer; the mapper must know every such end vertex.
 */
package fentaro;

import java.util.Comparator;

/**
 * Compares the edges of a node by the position of their other end within its layer, lowest
 * first. out tells whether the edges are out-edges (other end: target) or in-edges (source).
 */
final class HeightComparator implements Comparator
{
  final NodeAligner owner;
  private final boolean out;
  private final EdgeVertexMapper info;

  HeightComparator(NodeAligner owner, boolean out, EdgeVertexMapper info)
  {
    this.owner = owner;
    this.out = out;
    this.info = info;
  }

  public final int compare(Object o1, Object o2)
  {
    Edge e1 = (Edge)o1;
    Edge e2 = (Edge)o2;
    int i1 = info.getVertexInfo(out ? e1.target : e1.source).getIndex();
    int i2 = info.getVertexInfo(out ? e2.target : e2.source).getIndex();
    return Comparisons.compareInts(i1, i2);
  }
}
