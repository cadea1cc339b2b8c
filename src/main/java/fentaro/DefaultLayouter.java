/*
 * Copies each padded node box into dimensions, tests every sorted pair per pass and shifts
 * overlapping boxes in place, stopping after a pass with no shift. The boxes are then written back
 * to the non-fixed nodes, and the fixed-node provider is released.
 */
package fentaro;

import java.util.Arrays;

/**
 * Removes node overlaps: nodes that overlap (including the padding around them) are pushed apart
 * along the axis of the smaller overlap, in order of their vertical center. Fixed nodes stay put.
 */
final class DefaultLayouter implements Filter {

  /** Key of the data provider that marks the nodes that must not move. */
  public static final Object FIXED_NODE_KEY = "DefaultLayouter.FIXED_NODE_KEY";

  private double padding;
  public boolean incremental;
  public boolean debugging;
  public int passes = 1;
  Dimension[] dimensions;
  private PropertyReader fixed;

  public void setPadding(double padding) {
    this.padding = padding;
  }

  public boolean isFixed(Node2 n) {
    return fixed != null && fixed.getBoolean(n);
  }

  @Override
  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  @Override
  public void doLayout(LayoutGraph graph) {
    fixed = graph.getProperty(FIXED_NODE_KEY);
    Node2[] nodes = graph.getNodeArray();
    // Indexed by Node2.index(), so indices must run from 0 to nodeCount minus 1.
    dimensions = new Dimension[graph.nodeCount()];
    for (Node2 n : nodes) {
      Bounds4 b = graph.getNodeBox(n);
      Dimension d = new Dimension(0, 0, 0, 0);
      // Half the padding goes on each side: x 10, width 40, padding 10 gives x 5, width 50.
      d.setRect(b.getX() - padding / 2, b.getY() - padding / 2, b.getWidth() + padding,
          b.getHeight() + padding);
      dimensions[n.index()] = d;
    }
    Arrays.sort(nodes, new OverlapOrderComparator(this));
    // Runs at least one pass even when passes is 0 or negative; more passes catch overlaps that a
    // later shift created.
    for (int pass = 0; pass < Math.max(1, passes); pass++) {
      boolean moved = false;
      for (int i = 0; i < nodes.length; i++) {
        for (int j = i + 1; j < nodes.length; j++) {
          moved |= separate(nodes[i], nodes[j]);
        }
      }
      if (!moved) {
        break;
      }
    }
    for (Node2 n : nodes) {
      Dimension d = dimensions[n.index()];
      if (!isFixed(n)) {
        graph.setLocation(n, d.x + padding / 2, d.y + padding / 2);
      }
    }
    if (debugging) {
      for (int i = 0; i < nodes.length; i++) {
        for (int j = i + 1; j < nodes.length; j++) {
          // The 1e-6 margin ignores boxes left just touching, up to floating error.
          if (overlapX(nodes[i], nodes[j]) > 1e-6 && overlapY(nodes[i], nodes[j]) > 1e-6) {
            DebugLog.log("overlap left between " + nodes[i] + " and " + nodes[j]);
          }
        }
      }
    }
    fixed = null;
  }

  private double overlapX(Node2 a, Node2 b) {
    Dimension p = dimensions[a.index()], q = dimensions[b.index()];
    // Positive only when the intervals intersect: x 0 width 50 and x 30 width 40 give 50 minus 30,
    // which is 20.
    return Math.min(p.x + p.width, q.x + q.width) - Math.max(p.x, q.x);
  }

  private double overlapY(Node2 a, Node2 b) {
    Dimension p = dimensions[a.index()], q = dimensions[b.index()];
    return Math.min(p.y + p.height, q.y + q.height) - Math.max(p.y, q.y);
  }

  /** Pushes two overlapping nodes apart; the earlier one (a) keeps its side. */
  private boolean separate(Node2 a, Node2 b) {
    double ox = overlapX(a, b), oy = overlapY(a, b);
    if (ox <= 0 || oy <= 0) {
      return false;
    }
    boolean fa = isFixed(a), fb = isFixed(b);
    if (fa && fb) {
      return false;
    }
    Dimension p = dimensions[a.index()], q = dimensions[b.index()];
    // share of the move each node takes
    double sa = fa ? 0 : (fb ? 1 : 0.5), sb = 1 - sa;
    // Moves along the axis of smaller overlap; equal overlaps go vertical.
    if (ox < oy) {
      // With ox 20 and both free, a moves 10 left and b 10 right, leaving the boxes just touching.
      double dir = p.x + p.width / 2 <= q.x + q.width / 2 ? 1 : -1;
      p.x -= dir * ox * sa;
      q.x += dir * ox * sb;
    } else {
      double dir = p.y + p.height / 2 <= q.y + q.height / 2 ? 1 : -1;
      p.y -= dir * oy * sa;
      q.y += dir * oy * sb;
    }
    return true;
  }
}
