package fentaro;

import java.util.HashMap;
import java.util.Map;

public final class GraphCopier2 {
  private GraphFactory fac;
  private boolean cloneUserData;
  private boolean cloneNodeStyles;
  private boolean cloneEdgeStyles;
  
  public GraphCopier2() {
    this.fac = new DefaultGraphFactory();
  }
  
  private boolean getNodeStyles() {
    return this.cloneNodeStyles;
  }
  
  private void setNodeStyles(final boolean val) {
    this.cloneNodeStyles = val;
  }
  
  private boolean getEdgeStyles() {
    return this.cloneEdgeStyles;
  }
  
  private void setEdgeStyles(final boolean val) {
    this.cloneEdgeStyles = val;
  }
  
  private boolean getUserData() {
    return this.cloneUserData;
  }
  
  private void setUserData(final boolean val) {
    this.cloneUserData = val;
  }
  
  public GraphCopier2(final GraphFactory fac) {
    this.fac = fac;
  }
  
  /**
   * Copies an entire source graph into a target graph.
   * 
   * @param src The source <code>Graph</code> object.
   * @param tar The target <code>Graph</code> object.
   * @return the nodes created in the target graph.
   */
  public final NodeList copyInto(final Graph src, final Graph tar) {
    return this.copyIntoWithSelection(src, nodeCursor(src), tar);
  }
  
  /** Performs a full copy of the supplied argument graph.
   * @param source The graph to duplicate.
   * @return a copy of the source graph.
   */
  public final Graph copy(final Graph source) {
    return this.copyWithSelection(source, nodeCursor(source));
  }
  
  /**
   * Copies the subgraph induced by the selected nodes into a new graph
   * created by the factory, i.e. the selected nodes and the edges with both
   * endpoints in the selection.
   * @param source The source graph.
   * @param selection The nodes to copy.
   * @return the new graph holding the copy.
   */
  public final Graph copyWithSelection(final Graph source, 
      final NodeCursor selection) {
    final GraphFactory fac;
    // The target graph comes from the wrapped chain, whose getGraph passes down to the innermost
    // factory.
    final Graph target = newGraph((fac = this.wrapFactory(this.fac, source)));
    copyWithCursors(source, selection, null, target, fac);
    return target;
  }
  
  private GraphFactory getFactory() {
    return this.fac;
  }
  
  
  private void setFactory(final GraphFactory f) {
    if (f == null) {
      throw new NullPointerException();
    }
    
    this.fac = f;
  }
  
  
  private static Graph newGraph(final GraphFactory fac) {
    return fac.getGraph();
  }
  
  
  /**
   * Builds a new chain for each copy. Node styles are innermost, then edge styles, then one
   * KeyCopier per key. For example, with both style flags set and keys k1 and k2 the chain is
   * KeyCopier(k2), KeyCopier(k1), EdgeStyleCopier, NodeStyleCopier, fac.
   */
  private GraphFactory wrapFactory(final GraphFactory fac, final Graph g) {
    GraphFactory cur = fac;

    if (this.cloneNodeStyles) {
      cur = new NodeStyleCopier(cur);
    }
    if (this.cloneEdgeStyles) {
      cur = new EdgeStyleCopier(cur);
    }
    if (this.cloneUserData) {
      // The keys come from the source graph at the time of the copy.
      final Object[] k = g.getDataProviderKeys();
      for (int i = 0; i < k.length; ++i) {
        final Object key = k[i];
        cur = new KeyCopier(cur, key);
      }
    }
    
    return cur;
  }
  
  
  /**
   * Copies the subgraph induced by the selected nodes into a target graph,
   * i.e. the selected nodes and the edges with both endpoints in the
   * selection.
   * @param src The source argument graph object.
   * @param selection The nodes to copy.
   * @param tar The target argument graph object.
   * @return the nodes created in the target graph.
   */
  public final NodeList copyIntoWithSelection(final Graph src,
      final NodeCursor selection, final Graph tar) {
    return copyWithCursors(src, selection, null, tar, 
        wrapFactory(this.fac, src));
  }
  
  private NodeList copyIntoWithCursors(final Graph src,
      final NodeCursor selection, final EdgeCursor edgesSelection,
      final Graph tar) {
    return copyWithCursors(src, selection, edgesSelection, tar,
        wrapFactory(this.fac, src));
  }
  
  private static NodeList copyWithCursors(final Graph source, NodeCursor selection,
      final EdgeCursor edgesSelection, final Graph target, final GraphFactory fac) {
    beginCopy(fac, source, target);
    
    // Holds the created target nodes, in selection order.
    final NodeList src_nodes = new NodeList();
    // Maps each source node to its copy, and is used to find the endpoints of the copied edges.
    Map ncs = newMapForNodes();
    Map ecs = newMap();
    
    // Copying within one graph: iterate over a snapshot so new nodes are not visited.
    if (source == target) {
      selection = new NodeList(selection).cursor();
    }
    while (selection.ok()) {
      final Node2 ns = selection.node();
      final Node2 nt = createNode(fac, target, ns);
      ncs.put(ns, nt);
      src_nodes.add(nt);
      selection.next();
    }
    
    // Without an edge selection, every source edge is a candidate.
    EdgeCursor ec = (edgesSelection != null) ? edgesSelection : edgeCursor(source);
    if (source == target) {
      ec = new EdgeList(ec).cursor();
    }
    while (ec.ok()) {
      final Edge es = ec.edge();
      final Node2 ss = (Node2)ncs.get(es.source);
      final Node2 tt = (Node2)ncs.get(es.target);
      // Only edges with both endpoints copied are recreated. For example, with selection {a, b}
      // and edges a→b and b→c, only a→b is copied.
      if (ss != null && tt != null) {
        ecs.put(es, createEdge(fac, target, ss, tt, es));
      }
      ec.next();
    }
    
    // Called only after all nodes and edges exist, so the factories see complete maps.
    endCopy(fac, source, target, ncs, ecs);
    
    return src_nodes;
  }

  private static void beginCopy(final GraphFactory fac, 
      final Graph src, final Graph tar) {
    fac.beginCopy(src, tar);
  }
  
  
  private static void endCopy(final GraphFactory fac, final Graph src, 
      final Graph tar, final Map ncs, final Map ecs) {
    fac.endCopy(src, tar, ncs, ecs);
  }
  
  
  private static Map newMap() {
    return new HashMap();
  }
  
  
  private static Edge createEdge(final GraphFactory fac, final Graph tar, 
      final Node2 ss, final Node2 tt, final Edge es) {
    return fac.createEdge(tar, ss, tt, es);
  }

  
  private static EdgeCursor edgeCursor(final Graph g) {
    return g.edgeSet.cursor();
  }
  
  
  
  private static Node2 createNode(final GraphFactory fac,
      final Graph tar, final Node2 nt) {
    return fac.createNode(tar, nt);
  }
  
  
  private static Map newMapForNodes() {
    return new HashMap();
  }
  
  private static NodeCursor nodeCursor(final Graph g) {
    return g.nodeSet.cursor();
  }
}
