package fentaro;
import org.junit.Test;
public class H7ScratchTest {
  static final int[][] E = {{0, 1}, {0, 2}, {0, 3}, {1, 4}, {1, 5}};
  @Test public void run() {
    CachedGraph g = new CachedGraph();
    Node2[] v = new Node2[6];
    for (int i = 0; i < v.length; i++) { v[i] = g.createNode(); g.setSize(v[i], 30, 20); }
    for (int[] e : E) g.createEdge(v[e[0]], v[e[1]]);
    NodeMap placers = g.createNodeMap();
    for (Node2 n : v) placers.set(n, new ColumnLayoutStrategy());
    g.addDataProvider(LayoutContext2.NODE_PLACER_KEY, placers);
    new LayoutContext2().layout(g);
    StringBuilder sb = new StringBuilder("COL");
    for (int i = 0; i < v.length; i++) { Bounds4 b = g.getNodeBox(v[i]); sb.append(" N" + i + "=" + b.getX() + "," + b.getY()); }
    for (int i = 1; i < v.length; i++) sb.append(" E" + g.getEdgeLayout(v[i].firstIn).size() + ":" + g.getEdgeLayout(v[i].firstIn).getPoint(0));
    System.out.println(sb);
  }
}
