/*
 * Builds the parent and child maps of a grouped graph once, in the constructor, and answers
 * hierarchy questions from them; most of the short methods are further names for a few lookups.
 * The edges at every node are copied when the index is built, so the edge queries still work for
 * nodes whose graph later becomes null. The static tests look at whole graphs: whether grouping
 * data is present and whether the graph is a tree. dispose frees the maps and ends the use of the
 * index.
 */
package fentaro;

/**
 * The group hierarchy of a graph, read from the grouping data providers: each node's id
 * ({@link GroupingKeys#NODE_ID_KEY}), the id of its parent ({@link GroupingKeys#PARENT_NODE_ID_KEY})
 * and whether it is a group node ({@link GroupingKeys#GROUP_KEY}). Nodes without a parent are
 * top-level; asking for the children of null gives them.
 */
public final class AdjacencyIndex {

  /** The key whose provider says whether a node is a group node. */
  public static final Object KEY = GroupingKeys.GROUP_KEY;
  public static final Object SOURCE_KEY = PortConstraintKeys.sourceGroupIdKey;
  public static final Object TARGET_KEY = PortConstraintKeys.targetGroupIdKey;

  final Graph graph;
  /**
   * Each node's parent node; top-level nodes have none set.
   */
  NodeMap parents;
  /**
   * Each parent's list of direct children, in node order; a node without children has no entry.
   */
  NodeMap children;
  final NodeList roots = new NodeList();
  final PropertyReader groups;
  // the edges at each node when the index was built, for nodes that are hidden later
  private final java.util.IdentityHashMap edgesAt = new java.util.IdentityHashMap();

  public AdjacencyIndex( Graph graph ) {
    this.graph = graph;
    parents = graph.createNodeMap();
    children = graph.createNodeMap();
    PropertyReader ids = graph.getDataProvider( GroupingKeys.NODE_ID_KEY );
    PropertyReader parentIds = graph.getDataProvider( GroupingKeys.PARENT_NODE_ID_KEY );
    groups = graph.getDataProvider( GroupingKeys.GROUP_KEY );
    // Both ends record the edge, so a self-loop appears twice in its node's list.
    for (Edge e : graph.getEdgeArray()) {
      edgesAtStart( e.source ).add( e );
      edgesAtStart( e.target ).add( e );
    }
    java.util.HashMap byId = new java.util.HashMap();
    // Without node ids no parent can be found, so every node becomes top-level; the same happens
    // when the parent-id provider is missing.
    if (ids != null) {
      for (ArrayHolder h = graph.nodes.head; h != null; h = h.next) {
        Object id = ids.getValue( h );
        if (id != null) {
          // A later node with the same id replaces an earlier one, so a parent id resolves to the
          // last node that carries it.
          byId.put( id, h );
        }
      }
    }
    for (ArrayHolder h = graph.nodes.head; h != null; h = h.next) {
      Node2 v = (Node2) h;
      Object pid = parentIds == null ? null : parentIds.getValue( v );
      Node2 p = pid == null ? null : (Node2) byId.get( pid );
      // An id that matches no node, and a node that names itself as parent, both make the node
      // top-level; whether the parent is flagged as a group is not checked here.
      if (p == null || p == v) {
        roots.add( v );
      } else {
        parents.setObject( v, p );
        NodeList l = (NodeList) children.getObject( p );
        if (l == null) {
          children.setObject( p, l = new NodeList() );
        }
        l.add( v );
      }
    }
  }

  /** Whether the graph carries grouping data: node ids, parent ids and group flags. */
  public static boolean supports( Graph g ) {
    // The constructor also runs without these providers, but then every node is top-level; this
    // test requires all three.
    return g.getDataProvider( GroupingKeys.NODE_ID_KEY ) != null
        && g.getDataProvider( GroupingKeys.PARENT_NODE_ID_KEY ) != null
        && g.getDataProvider( GroupingKeys.GROUP_KEY ) != null;
  }

  public static boolean isApplicable( Graph g ) {
    return supports( g );
  }

  public static boolean canHandle( Graph g ) {
    return supports( g );
  }

  public static boolean isSupported( Graph g ) {
    return supports( g );
  }

  public static boolean isIndexable( Graph g ) {
    return supports( g );
  }

  public static boolean isActive( Graph g ) {
    return supports( g );
  }

  public static boolean hasGroups( Graph g ) {
    return supports( g );
  }

  /** Whether g has no nodes. */
  public static boolean isEmpty( Graph g ) {
    return g.nodes.count == 0;
  }

  /** Whether the graph has no grouping data. */
  public static boolean isSimple( Graph g ) {
    return !supports( g );
  }

  public static boolean isFlat( Graph g ) {
    return !supports( g );
  }

  /** Whether g is connected and has one edge less than nodes (direction ignored). */
  public static boolean isUndirectedTree( Graph g ) {
    // A connected graph with exactly n - 1 edges is a tree, so after the count test only
    // connectivity is left to check; an empty graph does not count as a tree here.
    if (g.nodes.count == 0 || g.edges.count != g.nodes.count - 1) {
      return false;
    }
    NodeMap seen = g.createNodeMap();
    NodeList stack = new NodeList( (Node2) g.nodes.head );
    seen.setBoolean( g.nodes.head, true );
    // n counts the nodes reached from the first node by a depth-first walk that follows edges in
    // both directions. Example: four nodes whose three edges form a triangle, plus one lone node,
    // reach only 3, so the result is false.
    int n = 1;
    while (!stack.isEmpty()) {
      Node2 v = stack.pop();
      for (EdgeCursor c = v.edges(); c.hasCurrent(); c.advance()) {
        Node2 w = c.current().opposite( v );
        if (!seen.getBoolean( w )) {
          seen.setBoolean( w, true );
          n++;
          stack.push( w );
        }
      }
    }
    g.disposeNodeMap( seen );
    return n == g.nodes.count;
  }

  /** Whether g is a tree whose edges all point away from one root. */
  public static boolean isRootedTree( Graph g ) {
    if (!isUndirectedTree( g )) {
      return false;
    }
    // Once the graph is known to be a tree, exactly one node without an in-edge and every other
    // node with one in-edge means that all edges point away from that node.
    int roots = 0;
    for (ArrayHolder h = g.nodes.head; h != null; h = h.next) {
      int in = ((Node2) h).inDegree;
      if (in == 0) {
        roots++;
      } else if (in > 1) {
        return false;
      }
    }
    return roots == 1;
  }

  // ---- hierarchy

  /** The group node v lies in, null for a top-level node. */
  public final Node2 parentOf( Node2 v ) {
    return (Node2) parents.getObject( v );
  }

  public final Node2 getParent( Node2 v ) {
    return parentOf( v );
  }

  public final Node2 parent( Node2 v ) {
    return parentOf( v );
  }

  /** Whether v is a group node; null (the top level) is none. */
  public final boolean isGroupNode( Node2 v ) {
    // A graph without a group provider has no group nodes.
    return v != null && groups != null && groups.getBoolean( v );
  }

  public final boolean isGroup( Node2 v ) {
    return isGroupNode( v );
  }

  /** Whether v is a group node (group nodes are left out by the callers that ask this). */
  public final boolean contains( Node2 v ) {
    return isGroupNode( v );
  }

  /** The nodes directly inside v, or the top-level nodes for null, as a new list. */
  public final NodeList childrenOf( Node2 v ) {
    if (v == null) {
      // The lists are copies, so callers may change them without touching the index.
      return new NodeList( roots.cursor() );
    }
    NodeList l = (NodeList) children.getObject( v );
    return l == null ? new NodeList() : new NodeList( l.cursor() );
  }

  public final NodeList getChildren( Node2 v ) {
    return childrenOf( v );
  }

  public final NodeList children( Node2 v ) {
    return childrenOf( v );
  }

  public final NodeList childNodes( Node2 v ) {
    return childrenOf( v );
  }

  public final NodeList nodesOf( Node2 v ) {
    return childrenOf( v );
  }

  public final NodeList entriesOf( Node2 v ) {
    return childrenOf( v );
  }

  public final boolean hasEntry( Node2 v ) {
    return isGroupNode( v );
  }

  public final boolean hasChildren( Node2 v ) {
    NodeList l = (NodeList) children.getObject( v );
    return l != null && !l.isEmpty();
  }

  /** All nodes inside v at any depth, parents before their children. */
  public final NodeList getDescendants( Node2 v ) {
    NodeList r = new NodeList();
    NodeList todo = childrenOf( v );
    while (!todo.isEmpty()) {
      Node2 w = todo.pop();
      r.add( w );
      NodeList l = (NodeList) children.getObject( w );
      if (l != null) {
        // Children are pushed from last to first, so they come off the stack in list order and the
        // result is a preorder walk. Example: v holds a and b, and a holds c; the result is a, c,
        // b.
        for (ListNode2 c = l.tail; c != null; c = c.prev) {
          todo.push( (Node2) c.value );
        }
      }
    }
    return r;
  }

  public final NodeList descendantsOf( Node2 v ) {
    return getDescendants( v );
  }

  /** The top-level nodes. */
  public final NodeList rootNodes() {
    return childrenOf( null );
  }

  /** The nodes directly inside v, the top-level nodes for null. */
  public final NodeList rootNodes( Node2 v ) {
    return childrenOf( v );
  }

  /** Whether w lies inside v at any depth. */
  /** Whether both ends of e lie directly in the same group (or both on the top level). */
  public final boolean isInternalEdge( Edge e ) {
    // Two top-level ends both have a null parent, so such an edge counts as internal.
    return parentOf( e.source ) == parentOf( e.target );
  }

  /** The node directly inside group (top level for null) that is v or holds v; see connectingNode. */
  public final Node2 liftTo( Node2 v, Node2 group ) {
    return connectingNode( v, group );
  }

  /** v followed by the groups that hold it, innermost first. */
  public final LinkedNodeList adjacencyOf( Node2 v ) {
    NodeList l = new NodeList();
    // Example: for v inside g1 inside g2, the list is v, g1, g2.
    for (Node2 p = v; p != null; p = parentOf( p )) {
      l.add( p );
    }
    return l;
  }

  public final boolean isDescendant( Node2 w, Node2 v ) {
    // The walk starts at the parent, so a node is not its own descendant; isInside adds that case.
    for (Node2 p = parentOf( w ); p != null; p = parentOf( p )) {
      if (p == v) {
        return true;
      }
    }
    return false;
  }

  /** Releases the maps of this index. */
  public final void dispose() {
    // The null check makes a second call do nothing. Afterwards parents and children are null, so
    // the lookups that read them must no longer be called.
    if (parents != null) {
      graph.disposeNodeMap( parents );
      graph.disposeNodeMap( children );
      parents = null;
      children = null;
    }
  }

  public final void release() {
    dispose();
  }

  public final void close() {
    dispose();
  }

  // ---- further names callers use

  public final NodeList neighborsOf( Node2 v ) {
    return childrenOf( v );
  }

  public final NodeList neighbors( Node2 v ) {
    return childrenOf( v );
  }

  public final boolean isHub( Node2 v ) {
    return isGroupNode( v );
  }

  public final boolean hasNode( Node2 v ) {
    return isGroupNode( v );
  }

  public final boolean needsVisit( Node2 v ) {
    return isGroupNode( v );
  }

  /** The edges from outside group v (at any depth) to v or a node inside it. */
  public final EdgeList getIncomingEdges( Node2 v ) {
    EdgeList l = new EdgeList();
    // inside gives v and everything below it. An edge counts when its target is among those nodes
    // and its source is not, so an edge between two nodes inside v is left out.
    for (ListNode2 c = inside( v ).head; c != null; c = c.next) {
      Node2 w = (Node2) c.value;
      if (w.graph == null) {
        // a hidden node keeps no edges: those it had, if they still end at it
        for (Object o : edgesAtStart( w )) {
          Edge e = (Edge) o;
          // For a hidden node only the edges recorded at construction are seen; the target test
          // picks its in-edges from that list.
          if (e.target == w && !isInside( e.source, v )) {
            l.add( e );
          }
        }
        continue;
      }
      for (Edge e = w.firstIn; e != null; e = e.nextIn) {
        if (!isInside( e.source, v )) {
          l.add( e );
        }
      }
    }
    return l;
  }

  private java.util.List edgesAtStart( Node2 v ) {
    java.util.List l = (java.util.List) edgesAt.get( v );
    // The list is made on the first request, so asking about a node that had no edges stores an
    // empty list for it.
    if (l == null) {
      edgesAt.put( v, l = new java.util.ArrayList() );
    }
    return l;
  }

  /** The edges from v or a node inside it to a node outside group v. */
  public final EdgeList getOutgoingEdges( Node2 v ) {
    EdgeList l = new EdgeList();
    for (ListNode2 c = inside( v ).head; c != null; c = c.next) {
      Node2 w = (Node2) c.value;
      if (w.graph == null) {
        for (Object o : edgesAtStart( w )) {
          Edge e = (Edge) o;
          if (e.source == w && !isInside( e.target, v )) {
            l.add( e );
          }
        }
        continue;
      }
      for (Edge e = w.firstOut; e != null; e = e.nextOut) {
        if (!isInside( e.target, v )) {
          l.add( e );
        }
      }
    }
    return l;
  }

  public final boolean isChain( Node2 v ) {
    return isGroupNode( v );
  }

  public final Node2 getChainNode( Node2 v ) {
    return parentOf( v );
  }

  public final EdgeList incomingOf( Node2 v ) {
    return getIncomingEdges( v );
  }

  public final EdgeList outgoingOf( Node2 v ) {
    return getOutgoingEdges( v );
  }

  /** The nodes outside group v with an edge into v or a node inside it, each once. */
  public final NodeList getIncomingNodes( Node2 v ) {
    NodeList l = new NodeList();
    java.util.HashSet seen = new java.util.HashSet();
    for (EdgeCursor c = getIncomingEdges( v ).cursor(); c.hasCurrent(); c.advance()) {
      // The set drops repeats and the list keeps the order of the first edges: two edges from one
      // outside node give that node once.
      if (seen.add( c.edge().source )) {
        l.add( c.edge().source );
      }
    }
    return l;
  }

  /** The nodes outside group v that v or a node inside it has an edge to, each once. */
  public final NodeList getOutgoingNodes( Node2 v ) {
    NodeList l = new NodeList();
    java.util.HashSet seen = new java.util.HashSet();
    for (EdgeCursor c = getOutgoingEdges( v ).cursor(); c.hasCurrent(); c.advance()) {
      if (seen.add( c.edge().target )) {
        l.add( c.edge().target );
      }
    }
    return l;
  }

  /** The number of edges crossing the border of v (for a plain node: its edges but loops). */
  public final int degree( Node2 v ) {
    // For a group, an edge between two of its members crosses no border and adds nothing, while an
    // edge from outside to a member adds 1.
    return getIncomingEdges( v ).size() + getOutgoingEdges( v ).size();
  }

  /** The edges between a node strictly inside group v and a node outside it. */
  public final EdgeCursor edgesOf( Node2 v ) {
    EdgeList l = new EdgeList();
    for (ListNode2 c = inside( v ).head; c != null; c = c.next) {
      Node2 w = (Node2) c.value;
      // The group node itself is skipped, so edges that end at v are not listed, and neither are
      // edges with both ends inside v.
      if (w == v) {
        continue;
      }
      for (Edge e = w.firstIn; e != null; e = e.nextIn) {
        if (!isInside( e.source, v )) {
          l.add( e );
        }
      }
      for (Edge e = w.firstOut; e != null; e = e.nextOut) {
        if (!isInside( e.target, v )) {
          l.add( e );
        }
      }
    }
    return l.cursor();
  }

  // v and the nodes inside it
  private NodeList inside( Node2 v ) {
    NodeList l = getDescendants( v );
    l.addFirst( v );
    return l;
  }

  /**
   * The node directly inside group (a top-level node for null) that is v or holds v at any depth;
   * null when v does not lie inside group.
   */
  public final Node2 connectingNode( Node2 v, Node2 group ) {
    // Walks up from v until the parent is group. Example: for v inside g1 inside top-level g2,
    // group g2 gives g1 and group null gives g2; if group does not hold v at any depth, the walk
    // ends with null.
    for (Node2 w = v; w != null; w = parentOf( w )) {
      if (parentOf( w ) == group) {
        return w;
      }
    }
    return null;
  }

  private boolean isInside( Node2 w, Node2 v ) {
    return w == v || isDescendant( w, v );
  }

  /** The keys a stage saves the grouping providers of a graph under: the grouping keys. */
  public static final Object savedGroupProviderKey = GroupingKeys.GROUP_KEY;
  public static final Object savedNodeIdProviderKey = GroupingKeys.NODE_ID_KEY;
  public static final Object savedParentProviderKey = GroupingKeys.PARENT_NODE_ID_KEY;

  public final boolean isRoot( Node2 v ) {
    return parentOf( v ) == null;
  }

  public final boolean hasNeighbors( Node2 v ) {
    return hasChildren( v );
  }

  public final EdgeList inEdges( Node2 v ) {
    return getIncomingEdges( v );
  }

  public final EdgeList outEdges( Node2 v ) {
    return getOutgoingEdges( v );
  }

  public final void restore() {
    dispose();
  }

  public final void clear() {
    dispose();
  }

  /** The nodes directly inside v, the top-level nodes for null. */
  public final NodeList collectRoots( Node2 v ) {
    return childrenOf( v );
  }
}
// EOF
