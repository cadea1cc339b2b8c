/*
 * layout splits the graph by component, gives each component to the core alone by detaching all
 * the others, records its bounding box, then restores the whole graph and arranges the boxes in
 * rows. Membership is kept in a temporary node map that is released before any detaching, and
 * edges are grouped by the component of their source. The core and the two protected settings are
 * the only state kept between runs.
 */
package fentaro;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Component stage of a layouter: lays out each connected component of the graph on its own with
 * the core layouter it wraps, then places the components side by side in rows, spacing apart,
 * their upper left corners on the grid when gridStep is positive.
 */
public class LayoutBase implements Filter {

  /** Grid the components are placed on; none when 0 or less. */
  protected double gridStep;
  /** Gap kept between two components. */
  protected double spacing = 20.0;

  private Filter core;

  public LayoutBase() {
  }

  public LayoutBase( Filter core ) {
    this.core = core;
  }

  @Override
  public void setDelegate( Filter f ) {
    core = f;
  }

  @Override
  public Filter getDelegate() {
    return core;
  }

  /** Whether the core can lay out the graph; true without a core. */
  @Override
  public boolean canExecute( LayoutGraph graph ) {
    return core == null || core.canLayout( graph );
  }

  @Override
  public void layout( LayoutGraph graph ) {
    NodeList[] parts = BiconnectedUtil.findComponents( graph );
    // Zero or one component needs no separating or arranging; the core runs on the whole graph and
    // positions stay where it leaves them.
    if (parts.length <= 1) {
      if (core != null) {
        core.doLayout( graph );
      }
      return;
    }
    int n = parts.length;
    EdgeList[] edges = new EdgeList[n];
    Bounds3[] boxes = new Bounds3[n];
    NodeMap part = graph.createNodeMap();
    for (int k = 0; k < n; k++) {
      edges[k] = new EdgeList();
      for (NodeIterator nc = parts[k].cursor(); nc.hasCurrent(); nc.advance()) {
        part.setInt( nc.current(), k );
      }
    }
    for (EdgeCursor ec = graph.edges.cursor(); ec.hasCurrent(); ec.advance()) {
      // An edge joins two nodes of one component, so its source's component is also its target's.
      edges[part.getInt( ec.current().source )].add( ec.current() );
    }
    // Released while every node is still in the graph, before any detaching.
    graph.releaseNodeMap( part );

    // every component alone in the graph while the core lays it out
    for (int k = 0; k < n; k++) {
      // All components are hidden first, so the loop below can bring back exactly one at a time.
      hide( graph, parts[k], edges[k] );
    }
    for (int k = 0; k < n; k++) {
      for (NodeIterator nc = parts[k].cursor(); nc.hasCurrent(); nc.advance()) {
        // Nodes are restored before edges, since an edge needs both ends present.
        graph.restore( nc.current() );
      }
      for (EdgeCursor ec = edges[k].cursor(); ec.hasCurrent(); ec.advance()) {
        graph.restore( ec.current() );
      }
      if (core != null) {
        core.doLayout( graph );
      }
      boxes[k] = boundingBox( graph, parts[k], edges[k] );
      // Hidden again after measuring, so the next component is laid out alone.
      hide( graph, parts[k], edges[k] );
    }
    // All nodes come back before any edge, for the same reason as in the loop above.
    for (int k = 0; k < n; k++) {
      for (NodeIterator nc = parts[k].cursor(); nc.hasCurrent(); nc.advance()) {
        graph.restore( nc.current() );
      }
    }
    for (int k = 0; k < n; k++) {
      for (EdgeCursor ec = edges[k].cursor(); ec.hasCurrent(); ec.advance()) {
        graph.restore( ec.current() );
      }
    }
    arrange( graph, parts, edges, boxes );
  }

  /**
   * Edges are detached before their nodes, the reverse of the restore order.
   */
  private static void hide( LayoutGraph graph, NodeList nodes, EdgeList edges ) {
    for (EdgeCursor ec = edges.cursor(); ec.hasCurrent(); ec.advance()) {
      graph.detach( ec.current() );
    }
    for (NodeIterator nc = nodes.cursor(); nc.hasCurrent(); nc.advance()) {
      graph.detach( nc.current() );
    }
  }

  /** The smallest box holding the nodes and the bends of the edges. */
  protected static Bounds3 boundingBox( LayoutGraph graph, NodeList nodes, EdgeList edges ) {
    double x0 = Double.MAX_VALUE;
    double y0 = Double.MAX_VALUE;
    double x1 = -Double.MAX_VALUE;
    double y1 = -Double.MAX_VALUE;
    for (NodeIterator nc = nodes.cursor(); nc.hasCurrent(); nc.advance()) {
      Node2 v = nc.current();
      Size s = graph.getSize( v );
      x0 = Math.min( x0, graph.getLeft( v ) );
      y0 = Math.min( y0, graph.getTop( v ) );
      x1 = Math.max( x1, graph.getLeft( v ) + s.width );
      y1 = Math.max( y1, graph.getTop( v ) + s.height );
    }
    for (EdgeCursor ec = edges.cursor(); ec.hasCurrent(); ec.advance()) {
      Point[] bends = graph.getPoints( ec.current() );
      for (int i = 0; i < bends.length; i++) {
        x0 = Math.min( x0, bends[i].x );
        y0 = Math.min( y0, bends[i].y );
        x1 = Math.max( x1, bends[i].x );
        y1 = Math.max( y1, bends[i].y );
      }
    }
    // No nodes and no bends leave x0 above x1; such a component gets an empty box at the origin.
    if (x0 > x1) {
      return new Bounds3( 0, 0, 0, 0 );
    }
    return new Bounds3( x0, y0, x1 - x0, y1 - y0 );
  }

  // Rows of components, the largest first, each row at most about as wide as the square of the
  // total area.
  private void arrange( LayoutGraph graph, NodeList[] parts, EdgeList[] edges, final Bounds3[] boxes ) {
    Integer[] order = new Integer[parts.length];
    double area = 0;
    double widest = 0;
    for (int k = 0; k < order.length; k++) {
      order[k] = Integer.valueOf( k );
      // Each box counts with spacing added on both axes. Example: two 100 by 100 boxes with
      // spacing 20 give area 28800 and a row width of about 169.7, so the second box starts a new
      // row at y 120.
      area += (boxes[k].width + spacing) * (boxes[k].height + spacing);
      widest = Math.max( widest, boxes[k].width );
    }
    Arrays.sort( order, new Comparator<Integer>() {
      @Override
      public int compare( Integer a, Integer b ) {
        // Arguments are swapped so the tallest box comes first.
        return Double.compare( boxes[b.intValue()].height, boxes[a.intValue()].height );
      }
    } );
    double rowWidth = Math.max( widest, Math.sqrt( area ) );
    double x = 0;
    double y = 0;
    double rowHeight = 0;
    for (int i = 0; i < order.length; i++) {
      int k = order[i].intValue();
      // The x > 0 test always places the first box of a row, even one wider than rowWidth.
      if (x > 0 && x + boxes[k].width > rowWidth) {
        x = 0;
        y += rowHeight + spacing;
        rowHeight = 0;
      }
      double px = x;
      double py = y;
      if (gridStep > 0) {
        // Rounding up only moves a box right or down. Example: gridStep 15 keeps x 120 and turns x
        // 125 into 135.
        px = Math.ceil( px / gridStep ) * gridStep;
        py = Math.ceil( py / gridStep ) * gridStep;
      }
      placeGroup( graph, parts[k], edges[k], new Point( px, py ), boxes[k] );
      x = px + boxes[k].width + spacing;
      // py - y is the extra height from grid rounding, so the next row starts below it.
      rowHeight = Math.max( rowHeight, py - y + boxes[k].height );
    }
  }

  /** Moves the nodes and the bends of the edges so that the upper left corner of box goes to origin. */
  protected void placeGroup( LayoutGraph graph, NodeList nodes, EdgeList edges, Point origin, Bounds3 box ) {
    // Target minus box origin gives the shift applied to every node and bend; an unchanged place
    // returns early.
    double dx = origin.x - box.originX;
    double dy = origin.y - box.originY;
    if (dx == 0 && dy == 0) {
      return;
    }
    for (NodeIterator nc = nodes.cursor(); nc.hasCurrent(); nc.advance()) {
      graph.moveBy( nc.current(), dx, dy );
    }
    for (EdgeCursor ec = edges.cursor(); ec.hasCurrent(); ec.advance()) {
      Point[] bends = graph.getPoints( ec.current() );
      for (int i = 0; i < bends.length; i++) {
        // Bends are replaced by new points and written back with setPoints, so nothing relies on
        // the array from getPoints being live.
        bends[i] = new Point( bends[i].x + dx, bends[i].y + dy );
      }
      graph.setPoints( ec.current(), bends );
    }
  }
}
