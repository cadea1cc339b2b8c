/*
 * Only public fields with no checks, which the search reads and writes directly; parent links one
 * item to another. reset lets the same item be reused for a new search without rebuilding the
 * grid.
 */
package fentaro;

/**
 * A slot of the search grid of {@link RouteLayout}: a gap or vertex position in a layer, with the
 * cost and state of the search that reached it.
 */
public final class QueueItem {

  public int cost;
  public int flags;
  public int group;
  public int layer;
  public int level;
  public int order;
  public int position;
  public int rank;
  public int score;
  public int state;
  public QueueItem parent;
  public Node2 vertex;
  public Object edgeInfo;
  public Object payload;

  public QueueItem() {
  }

  /** Clears the search data; layer, position and level stay. */
  public final void reset() {
    cost = 0;
    flags = 0;
    group = 0;
    order = 0;
    rank = 0;
    score = 0;
    state = 0;
    parent = null;
    vertex = null;
    edgeInfo = null;
    payload = null;
  }
}
// EOF
