/*
 * Serves as the element factory when copying a CachedGraph. getGraph supplies the empty target
 * graph. createNode and createEdge make the elements in it and, when the prototype's graph is a
 * LayoutGraph, give each new element a fresh layout object built from the prototype's layout.
 * beginCopy and endCopy do nothing, so no state is kept across a copy.
 */
package fentaro;

import java.util.Map;

/**
 * Creates the copies {@link GraphCopier2} makes of a {@link CachedGraph}: a new CachedGraph, and
 * nodes and edges that take over copies of the layouts of the elements they copy.
 */
final class CachedGraphFactory implements GraphFactory {

  CachedGraphFactory() {
  }

  @Override
  public final Graph getGraph() {
    return new CachedGraph();
  }

  @Override
  public final void beginCopy( Graph originalGraph, Graph resultGraph ) {
  }

  @Override
  public final void endCopy( Graph originalGraph, Graph resultGraph, Map nodeMap, Map edgeMap ) {
  }

  /** A new node of graph; it gets a copy of the layout of the prototype when both have layouts. */
  @Override
  public final Node2 createNode( Graph graph, Node2 prototype ) {
    Node2 v = graph.createNode();
    // Without a prototype, or when either graph lacks layouts, the node is returned with no layout
    // set here.
    if (graph instanceof CachedGraph && prototype != null && prototype.graph instanceof LayoutGraph) {
      ((CachedGraph) graph).setNodeLayout( v, new RectangleLayout( ((LayoutGraph) prototype.graph).getNodeLayout( prototype ) ) );
    }
    return v;
  }

  /** A new edge of graph; it gets a copy of the layout of the prototype when both have layouts. */
  @Override
  public final Edge createEdge( Graph graph, Node2 source, Node2 target, Edge prototype ) {
    Edge e = graph.createEdge( source, target );
    // The edge layout is stored straight into the edgeLayouts map, where a node layout goes
    // through setNodeLayout.
    if (graph instanceof CachedGraph && prototype != null && prototype.graph instanceof LayoutGraph) {
      ((CachedGraph) graph).edgeLayouts.set( e, new EdgeLayoutImpl( ((LayoutGraph) prototype.graph).getEdgeLayout( prototype ) ) );
    }
    return e;
  }
}
// EOF
