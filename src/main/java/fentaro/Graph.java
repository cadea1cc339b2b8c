/*
 * Keeps a directed graph as linked node and edge lists, plus per-node chains of outgoing and
 * incoming edges maintained by the static link and unlink. Node and edge maps are slot indices
 * into per-element arrays, slots for nodes and values for edges. A shared stamp counter orders map
 * creations and element removals, so that reinsertNode and reinsertEdge can discard values from
 * maps the element never belonged to. Removal detaches an element but keeps its ends and values,
 * which reinsertion relies on. Data providers are looked up by key, and listeners receive changes
 * through fireGraphEvent. Most public methods are further names that delegate to a few core ones.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A directed graph: the node and edge lists, the node and edge maps kept in the elements' slot
 * arrays, and the data providers registered under keys.
 *
 * @see Node2
 * @see Edge
 */
public class Graph {

  /** Insert the new edge after the reference edge (at the end for none). */
  public static final int AFTER = 0;
  /** Insert the new edge before the reference edge (at the front for none). */
  public static final int BEFORE = 1;

  /**
   * next is raised by link so that it always stays above the id of every edge linked while it
   * belonged to a graph.
   */
  static final class Ids {
    int next;
  }

  public final NodeSet nodes = new NodeSet();
  public final EdgeSet edges = new EdgeSet();

  /** Second names of nodes and edges. */
  public final NodeSet nodeList = nodes;
  /**
   * Every alias field refers to the same set object as nodes or edges, so a change made through
   * one shows through all of them.
   */
  public final NodeSet nodeSet = nodes;
  public final NodeSet nodeGraph = nodes;
  public final EdgeSet edgeList = edges;
  public final EdgeSet edgeSet = edges;
  public final EdgeSet edgeGraph = edges;

  final Ids ids = new Ids();

  /** Set when edge positions changed; Edge.index() renumbers. */
  boolean indexDirty;
  /** Set when node positions changed; Node2.index() renumbers. */
  boolean nodeIndexDirty;

  /**
   * The same grower is handed to every node and edge map this graph creates.
   */
  final ArrayGrower grower = new ArrayGrower( 4 );
  /** Counts map creations and removals, so a reinserted element can drop values it missed. */
  int stamp;
  /** Per slot index: the stamp of the creation of the map using it. */
  int[] nodeMapStamps = new int[4];
  /**
   * Stamps for edge map slots; like nodeMapStamps, this array is grown only by stamped.
   */
  int[] edgeMapStamps = new int[4];
  /**
   * Registered maps in creation order. freeIndex and live scan these lists for slot indices.
   */
  final ArrayList nodeMaps = new ArrayList();
  final ArrayList edgeMaps = new ArrayList();
  /**
   * A LinkedHashMap, so getDataProviderKeys returns keys in first-registration order. Putting a
   * key again replaces its provider but keeps its place.
   */
  final LinkedHashMap providers = new LinkedHashMap();
  final ArrayList listeners = new ArrayList();

  public Graph() {
  }

  /**
   * Creates the graph induced by the nodes of the cursor: a copy of each node, and a copy of each
   * edge of g whose two ends are among them.
   */
  public Graph( Graph g, ListCursor c ) {
    // The map lives in g and leads from each original node to its copy. All copies must exist
    // before the second pass, and a target outside the cursor reads null, so its edge is skipped.
    NodeMap copyOf = g.createNodeMap();
    for (c.moveToFirst(); c.hasCurrent(); c.advance()) {
      copyOf.set( c.current(), createNode() );
    }
    for (c.moveToFirst(); c.hasCurrent(); c.advance()) {
      // Only outgoing chains are walked, so each edge with both ends in the cursor is copied
      // exactly once, in cursor order and then chain order.
      for (Edge e = ((Node2) c.current()).firstOut; e != null; e = e.nextOut) {
        Node2 w = (Node2) copyOf.getObject( e.target );
        if (w != null) {
          createEdge( (Node2) copyOf.getObject( e.source ), w );
        }
      }
    }
    // Disposing the map frees its slot in g for later maps.
    g.disposeNodeMap( copyOf );
  }

  // ---- nodes

  public Node2 createNode() {
    Node2 v = new Node2( this );
    // Type 0 is fired only after the node exists.
    fireGraphEvent( 0, v );
    return v;
  }

  public final Node2 newNode() {
    return createNode();
  }

  public final Node2 addNode() {
    return createNode();
  }

  /** Removes v and its edges from the graph. */
  public void removeNode( Node2 v ) {
    // Edges go first through removeEdge, so the neighbours' chains stay consistent and v's chains
    // end empty.
    while (v.firstOut != null) {
      removeEdge( v.firstOut );
    }
    while (v.firstIn != null) {
      removeEdge( v.firstIn );
    }
    nodes.remove( v );
    // removedAt lets dropStaleValues tell later which maps were created after this removal.
    v.removedAt = ++stamp;
    // The event fires after v has left the list but before v.graph is cleared, so contains(v) is
    // still true for listeners.
    fireGraphEvent( 2, v );
    v.graph = null;
    nodeIndexDirty = true;
  }

  public final void deleteNode( Node2 v ) {
    removeNode( v );
  }

  public final void releaseNode( Node2 v ) {
    removeNode( v );
  }

  public final void hideNode( Node2 v ) {
    removeNode( v );
  }

  /** Puts a removed or hidden node back at the end of the node list, without its old edges. */
  public void reinsertNode( Node2 v ) {
    v.graph = this;
    // The old edges were removed with the node, so chains and degrees restart empty. Edges come
    // back only through reinsertEdge.
    v.firstOut = v.lastOut = v.firstIn = v.lastIn = null;
    v.outDegree = v.inDegree = 0;
    // The count before add is the node's position at the end of the list.
    v.index = nodes.count;
    nodes.add( v );
    dropStaleValues( v, v.slots, nodeMaps, nodeMapStamps );
    fireGraphEvent( 6, v );
  }

  public final void unhideNode( Node2 v ) {
    reinsertNode( v );
  }

  public final boolean contains( Node2 v ) {
    return v.graph == this;
  }

  public final boolean containsNode( Node2 v ) {
    return v.graph == this;
  }

  public final int nodeCount() {
    return nodes.count;
  }

  public final boolean isEmpty() {
    return nodes.count == 0;
  }

  public final Node2 firstNode() {
    return (Node2) nodes.head;
  }

  public final Node2 anyNode() {
    return (Node2) nodes.head;
  }

  public final Node2 lastNode() {
    return (Node2) nodes.tail;
  }

  public final NodeIterator nodes() {
    return nodes.cursor();
  }

  public final NodeIterator nodeIterator() {
    return nodes.cursor();
  }

  public final NodeIterator nodeCursor() {
    return nodes.cursor();
  }

  public final NodeIterator getNodes() {
    return nodes.cursor();
  }

  public final Node2[] nodeArray() {
    return nodes.toArray();
  }

  public final Node2[] getNodeArray() {
    return nodes.toArray();
  }

  public final Node2[] toNodeArray() {
    return nodes.toArray();
  }

  public final void moveToFirst( Node2 v ) {
    nodes.moveToFirst( v );
    nodeIndexDirty = true;
  }

  public final void moveToLast( Node2 v ) {
    nodes.moveToLast( v );
    nodeIndexDirty = true;
  }

  /**
   * The comparator ranks e below every other edge and treats all other pairs as equal.
   */
  public final void moveToFirst( Edge e ) {
    edges.moveToFirst( e );
    indexDirty = true;
    // the edge also goes first among the outgoing edges of its source
    e.source.sortOutEdges( (a, b) -> a == e ? -1 : b == e ? 1 : 0 );
  }

  public final void moveToLast( Edge e ) {
    edges.moveToLast( e );
    indexDirty = true;
    e.source.sortOutEdges( (a, b) -> a == e ? 1 : b == e ? -1 : 0 );
  }

  /** Reorders the node list by c. */
  public final void sortNodes( Comparator c ) {
    Node2[] a = nodes.toArray();
    // Arrays.sort on objects is stable, so nodes that compare equal keep their list order.
    Arrays.sort( a, c );
    nodes.reorder( a );
    nodeIndexDirty = true;
  }

  /** Reorders the edge list by c. */
  public final void sortEdges( Comparator c ) {
    Edge[] a = edges.toArray();
    Arrays.sort( a, c );
    edges.reorder( a );
    indexDirty = true;
  }

  /** Sorts the incoming edges of every node by inc and the outgoing ones by outc (null: keep). */
  public final void sortEdges( Comparator inc, Comparator outc ) {
    for (ArrayHolder h = nodes.head; h != null; h = h.next) {
      if (inc != null) {
        ((Node2) h).sortInEdges( inc );
      }
      if (outc != null) {
        ((Node2) h).sortOutEdges( outc );
      }
    }
  }

  // ---- edges

  public Edge createEdge( Node2 v, Node2 w ) {
    // Null reference edges with AFTER append e at the end of both chains, as link handles it.
    return new Edge( this, v, null, w, null, AFTER, AFTER );
  }

  /**
   * Creates an edge from v to w placed after or before e1 among the outgoing edges of v and after
   * or before e2 among the incoming edges of w (d1, d2: AFTER or BEFORE).
   */
  public Edge createEdge( Node2 v, Edge e1, Node2 w, Edge e2, int d1, int d2 ) {
    return new Edge( this, v, e1, w, e2, d1, d2 );
  }

  public final Edge newEdge( Node2 v, Node2 w ) {
    return createEdge( v, w );
  }

  public final Edge addEdge( Node2 v, Node2 w ) {
    return createEdge( v, w );
  }

  public final Edge connect( Node2 v, Node2 w ) {
    return createEdge( v, w );
  }

  /** Removes e from the graph. */
  public void removeEdge( Edge e ) {
    // Unlink runs while the ends are still set. e keeps source, target and its own links, which
    // reinsertEdge needs.
    unlink( e );
    edges.remove( e );
    e.removedAt = ++stamp;
    e.graph = null;
    indexDirty = true;
  }

  public final void deleteEdge( Edge e ) {
    removeEdge( e );
  }

  public final void detachEdge( Edge e ) {
    removeEdge( e );
  }

  public final void unlinkEdge( Edge e ) {
    removeEdge( e );
  }

  /** Removes e for the time being; reinsertEdge puts it back between the same nodes. */
  public void hideEdge( Edge e ) {
    removeEdge( e );
  }

  /**
   * Puts a removed or hidden edge back at the end of the edge list and of the edge lists of its
   * nodes, which must both be in this graph.
   */
  public void reinsertEdge( Edge e ) {
    // The check comes before any change, so a failure leaves e out of the graph and unchanged.
    if (e.source.graph != this || e.target.graph != this) {
      throw new IllegalArgumentException( "Both endpoints must reside in this graph." );
    }
    e.graph = this;
    e.index = edges.count;
    edges.add( e );
    dropStaleValues( e, e.values, edgeMaps, edgeMapStamps );
    // Null reference edges with AFTER append e to both chains.
    link( e, e.source, null, e.target, null, AFTER, AFTER );
  }

  public final void unhideEdge( Edge e ) {
    reinsertEdge( e );
  }

  public final void showEdge( Edge e ) {
    reinsertEdge( e );
  }

  /** Swaps the ends of e; it goes to the end of the edge lists of its new ends. */
  public void reverseEdge( Edge e ) {
    // unlink must run before the swap because it finds the chains through e.source and e.target.
    unlink( e );
    Node2 v = e.source;
    e.source = e.target;
    e.target = v;
    link( e, e.source, null, e.target, null, AFTER, AFTER );
  }

  public final void reverse( Edge e ) {
    reverseEdge( e );
  }

  /** Gives e the new ends v and w (null keeps an end). */
  public void changeEdge( Edge e, Node2 v, Node2 w ) {
    changeEdge( e, v, null, AFTER, w, null, AFTER );
  }

  /**
   * Gives e the source v, placed after or before e1 among the outgoing edges of v, and the target
   * w, placed after or before e2 among the incoming edges of w (null keeps an end).
   */
  public void changeEdge( Edge e, Node2 v, Edge e1, int d1, Node2 w, Edge e2, int d2 ) {
    if (v == null) {
      v = e.source;
    }
    if (w == null) {
      w = e.target;
    }
    // The check runs before unlink, so an exception leaves e where it was.
    if (v.graph != this || w.graph != this) {
      throw new IllegalArgumentException( "Both endpoints must reside in this graph." );
    }
    // placed next to itself, e keeps its place among the outgoing or incoming edges
    if (e1 == e) {
      // Example: BEFORE with e1 == e becomes "before e's successor", which is e's own place. If e
      // is last, there is none, and AFTER with a null reference appends to the chain, again e's
      // place once it is unlinked.
      e1 = d1 == BEFORE ? e.nextOut : e.prevOut;
      if (e1 == null) {
        d1 = d1 == BEFORE ? AFTER : BEFORE;
      }
    }
    if (e2 == e) {
      e2 = d2 == BEFORE ? e.nextIn : e.prevIn;
      if (e2 == null) {
        d2 = d2 == BEFORE ? AFTER : BEFORE;
      }
    }
    // The self-references were resolved above while e's links were still part of the chains.
    unlink( e );
    e.source = v;
    e.target = w;
    link( e, v, e1, w, e2, d1, d2 );
  }

  public final boolean contains( Edge e ) {
    return e.graph == this;
  }

  public final boolean containsEdge( Edge e ) {
    return e.graph == this;
  }

  /** Whether there is an edge from v to w. */
  public final boolean containsEdge( Node2 v, Node2 w ) {
    return v.edgeTo( w ) != null;
  }

  public final boolean hasEdge( Node2 v, Node2 w ) {
    return v.edgeTo( w ) != null;
  }

  public final int edgeCount() {
    return edges.count;
  }

  public final Edge firstEdge() {
    return (Edge) edges.head;
  }

  public final Edge lastEdge() {
    return (Edge) edges.tail;
  }

  public final EdgeCursor edges() {
    return edges.cursor();
  }

  public final EdgeCursor edgeCursor() {
    return edges.cursor();
  }

  public final Edge[] getEdges() {
    return edges.toArray();
  }

  public final EdgeCursor allEdges() {
    return edges.cursor();
  }

  public final Iterator edgeIterator() {
    return new EdgeIteratorAdapter( edges.cursor() );
  }

  public final Edge[] edgeArray() {
    return edges.toArray();
  }

  public final Edge[] getEdgeArray() {
    return edges.toArray();
  }

  /** Removes all nodes and edges. */
  public void clear() {
    // Edges are cleared first, from the tail, so removeNode then finds none. Each removal stamps
    // its element as usual.
    while (edges.tail != null) {
      removeEdge( (Edge) edges.tail );
    }
    while (nodes.tail != null) {
      removeNode( (Node2) nodes.tail );
    }
  }

  /**
   * Links e (whose ends are set) into the edge chains of v and w: after or before e1 at v (d1),
   * after or before e2 at w (d2); with no reference edge, AFTER appends and BEFORE prepends.
   */
  static void link( Edge e, Node2 v, Edge e1, Node2 w, Edge e2, int d1, int d2 ) {
    // With no reference edge, the chain's first or last edge becomes the reference. If that is
    // also null, the chain is empty and e becomes its only member.
    if (e1 == null) {
      e1 = d1 == BEFORE ? v.firstOut : v.lastOut;
    }
    if (e1 == null) {
      e.prevOut = null;
      e.nextOut = null;
      v.firstOut = e;
      v.lastOut = e;
    } else if (d1 == BEFORE) {
      // Splice before e1; when e1 was first, e becomes firstOut.
      e.prevOut = e1.prevOut;
      e.nextOut = e1;
      if (e1.prevOut == null) {
        v.firstOut = e;
      } else {
        e1.prevOut.nextOut = e;
      }
      e1.prevOut = e;
    } else {
      // Splice after e1; when e1 was last, e becomes lastOut.
      e.nextOut = e1.nextOut;
      e.prevOut = e1;
      if (e1.nextOut == null) {
        v.lastOut = e;
      } else {
        e1.nextOut.prevOut = e;
      }
      e1.nextOut = e;
    }
    // Degrees are counted here and in unlink only, so they stay equal to the chain lengths.
    v.outDegree++;
    if (e2 == null) {
      e2 = d2 == BEFORE ? w.firstIn : w.lastIn;
    }
    if (e2 == null) {
      e.prevIn = null;
      e.nextIn = null;
      w.firstIn = e;
      w.lastIn = e;
    } else if (d2 == BEFORE) {
      e.prevIn = e2.prevIn;
      e.nextIn = e2;
      if (e2.prevIn == null) {
        w.firstIn = e;
      } else {
        e2.prevIn.nextIn = e;
      }
      e2.prevIn = e;
    } else {
      e.nextIn = e2.nextIn;
      e.prevIn = e2;
      if (e2.nextIn == null) {
        w.lastIn = e;
      } else {
        e2.nextIn.prevIn = e;
      }
      e2.nextIn = e;
    }
    w.inDegree++;
    // An edge being created or reinserted carries its graph, and next is raised past its id.
    if (e.graph != null) {
      e.graph.ids.next = Math.max( e.graph.ids.next, e.id() + 1 );
    }
  }

  /** Takes e out of the edge chains of its ends; e keeps its own links. */
  static void unlink( Edge e ) {
    // Neighbours are bridged over e, but e's own prev and next fields are left as they are until
    // link overwrites them.
    Node2 v = e.source;
    if (e.prevOut == null) {
      v.firstOut = e.nextOut;
    } else {
      e.prevOut.nextOut = e.nextOut;
    }
    if (e.nextOut == null) {
      v.lastOut = e.prevOut;
    } else {
      e.nextOut.prevOut = e.prevOut;
    }
    v.outDegree--;
    Node2 w = e.target;
    if (e.prevIn == null) {
      w.firstIn = e.nextIn;
    } else {
      e.prevIn.nextIn = e.nextIn;
    }
    if (e.nextIn == null) {
      w.lastIn = e.prevIn;
    } else {
      e.nextIn.prevIn = e.prevIn;
    }
    w.inDegree--;
  }

  // ---- node and edge maps

  /** A new node map of this graph; every node reads null, 0 or false until set. */
  public NodeMap createNodeMap() {
    // The map takes the lowest free slot, and its creation is stamped so that elements reinserted
    // later can test against it.
    FieldSlot m = new FieldSlot( freeIndex( nodeMaps ), "nodeMap", grower );
    nodeMapStamps = stamped( nodeMapStamps, m.index );
    nodeMaps.add( m );
    return m;
  }

  public final NodeMap newNodeMap() {
    return createNodeMap();
  }

  /** Releases the slot of m; its values are cleared so a later map starts empty. */
  public void disposeNodeMap( NodeMap m ) {
    // remove returns false for a map that is unknown or already disposed, and then nothing
    // happens. Elements currently out of the graph are not visited; their values are cleared on
    // reinsertion.
    if (nodeMaps.remove( m )) {
      int i = ((FieldSlot) m).index;
      for (ArrayHolder h = nodes.head; h != null; h = h.next) {
        // An element's slot array may be shorter than i if that slot was never written for it.
        if (h.slots.length > i) {
          h.slots[i] = null;
        }
      }
    }
  }

  public final void releaseNodeMap( NodeMap m ) {
    disposeNodeMap( m );
  }

  public final void removeNodeMap( NodeMap m ) {
    disposeNodeMap( m );
  }

  public final NodeMap[] getRegisteredNodeMaps() {
    return (NodeMap[]) nodeMaps.toArray( new NodeMap[nodeMaps.size()] );
  }

  public final NodeMap[] getNodeMaps() {
    return getRegisteredNodeMaps();
  }

  /** A new edge map of this graph; every edge reads null, 0 or false until set. */
  public PropertyStore createEdgeMap() {
    // Same scheme as createNodeMap, using edge slots and edgeMapStamps.
    IndexedPropertyStore m = new IndexedPropertyStore( freeIndex( edgeMaps ), "edgeMap", grower );
    edgeMapStamps = stamped( edgeMapStamps, m.index );
    edgeMaps.add( m );
    return m;
  }

  public final PropertyStore newEdgeMap() {
    return createEdgeMap();
  }

  public final PropertyStore createEdgeStore() {
    return createEdgeMap();
  }

  public final PropertyStore createPropertyStore() {
    return createEdgeMap();
  }

  public final PropertyStore newPropertyStore() {
    return createEdgeMap();
  }

  public final PropertyStore newEdgeMapping() {
    return createEdgeMap();
  }

  public final PropertyStore createStore() {
    return createEdgeMap();
  }

  /** Releases the slot of m; its values are cleared so a later map starts empty. */
  public void disposeEdgeMap( PropertyStore m ) {
    if (edgeMaps.remove( m )) {
      int i = ((IndexedPropertyStore) m).index;
      for (ArrayHolder h = edges.head; h != null; h = h.next) {
        if (h.values.length > i) {
          h.values[i] = null;
        }
      }
    }
  }

  public final void disposeEdgeStore( PropertyStore m ) {
    disposeEdgeMap( m );
  }

  public final void disposePropertyStore( PropertyStore m ) {
    disposeEdgeMap( m );
  }

  public final void releasePropertyStore( PropertyStore m ) {
    disposeEdgeMap( m );
  }

  public final void releaseStore( PropertyStore m ) {
    disposeEdgeMap( m );
  }

  public final void disposeStore( PropertyStore m ) {
    disposeEdgeMap( m );
  }

  public final void removeEdgeStore( PropertyStore m ) {
    disposeEdgeMap( m );
  }

  /** Disposes a node map or an edge map of this graph. */
  public final void disposeMap( Object m ) {
    // Objects of any other type are ignored.
    if (m instanceof NodeMap) {
      disposeNodeMap( (NodeMap) m );
    } else if (m instanceof PropertyStore) {
      disposeEdgeMap( (PropertyStore) m );
    }
  }

  public final PropertyStore[] getRegisteredEdgeMaps() {
    return (PropertyStore[]) edgeMaps.toArray( new PropertyStore[edgeMaps.size()] );
  }

  public final PropertyStore[] getEdgeMaps() {
    return getRegisteredEdgeMaps();
  }

  // Records the creation of a map at slot index i.
  private int[] stamped( int[] stamps, int i ) {
    // Example: length 4 and i = 4 grows the array to max(5, 8) = 8.
    if (i >= stamps.length) {
      int[] a = new int[Math.max( i + 1, stamps.length * 2 )];
      System.arraycopy( stamps, 0, a, 0, stamps.length );
      stamps = a;
    }
    stamps[i] = ++stamp;
    return stamps;
  }

  /**
   * Clears the values a reinserted element holds for maps disposed or created while it was out of
   * the graph; they belong to no map it was part of.
   */
  private static void dropStaleValues( ArrayHolder h, Object[] cells, ArrayList maps, int[] stamps ) {
    for (int i = 0; i < cells.length; i++) {
      // A value is stale if no map was ever created at its slot, if the slot's map was created
      // after the element's removal, or if no live map uses the slot now. Example: removed at
      // stamp 5, then a map created at that slot at stamp 7, so 7 > 5 and the value is cleared.
      if (cells[i] != null && (i >= stamps.length || stamps[i] > h.removedAt || !live( maps, i ))) {
        cells[i] = null;
      }
    }
  }

  private static boolean live( ArrayList maps, int i ) {
    for (int j = 0; j < maps.size(); j++) {
      Object m = maps.get( j );
      // Any map that is not a FieldSlot is taken to be an IndexedPropertyStore.
      if ((m instanceof FieldSlot ? ((FieldSlot) m).index : ((IndexedPropertyStore) m).index) == i) {
        return true;
      }
    }
    return false;
  }

  // The lowest slot index no live map of the list holds.
  private static int freeIndex( ArrayList maps ) {
    // Example: live maps at slots 0 and 2 give 1. The loop ends because only finitely many maps
    // hold slots.
    for (int i = 0; ; i++) {
      boolean used = false;
      for (int j = 0; j < maps.size() && !used; j++) {
        Object m = maps.get( j );
        used = (m instanceof FieldSlot ? ((FieldSlot) m).index : ((IndexedPropertyStore) m).index) == i;
      }
      if (!used) {
        return i;
      }
    }
  }

  /** Releases all maps of this graph. */
  public void dispose() {
    // Maps are disposed from the end of the list. Nodes, edges and providers remain.
    while (!nodeMaps.isEmpty()) {
      disposeNodeMap( (NodeMap) nodeMaps.get( nodeMaps.size() - 1 ) );
    }
    while (!edgeMaps.isEmpty()) {
      disposeEdgeMap( (PropertyStore) edgeMaps.get( edgeMaps.size() - 1 ) );
    }
  }

  // ---- data providers

  /** Registers p under key, replacing an earlier one. */
  public void addDataProvider( Object key, PropertyReader p ) {
    providers.put( key, p );
  }

  public final void setDataProvider( Object key, PropertyReader p ) {
    addDataProvider( key, p );
  }

  public final void setProperty( Object key, PropertyReader p ) {
    addDataProvider( key, p );
  }

  public final void setValue( Object key, PropertyReader p ) {
    addDataProvider( key, p );
  }

  public final void setAccessor( Object key, PropertyReader p ) {
    addDataProvider( key, p );
  }

  public final void setProvider( Object key, PropertyReader p ) {
    addDataProvider( key, p );
  }

  public final void addProvider( Object key, PropertyReader p ) {
    addDataProvider( key, p );
  }

  public final void addPropertyReader( Object key, PropertyReader p ) {
    addDataProvider( key, p );
  }

  /** The provider registered under key, or null; typed as the caller expects it. */
  @SuppressWarnings("unchecked")
  public <T extends PropertyReader> T getDataProvider( Object key ) {
    // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller uses
    // the result.
    return (T) providers.get( key );
  }

  public final <T extends PropertyReader> T getProperty( Object key ) {
    return getDataProvider( key );
  }

  public final <T extends PropertyReader> T getPropertyReader( Object key ) {
    return getDataProvider( key );
  }

  public final <T extends PropertyReader> T getReader( Object key ) {
    return getDataProvider( key );
  }

  public final <T extends PropertyReader> T reader( Object key ) {
    return getDataProvider( key );
  }

  public final <T extends PropertyReader> T getValue( Object key ) {
    return getDataProvider( key );
  }

  public final <T extends PropertyReader> T getProvider( Object key ) {
    return getDataProvider( key );
  }

  public final <T extends PropertyReader> T property( Object key ) {
    return getDataProvider( key );
  }

  public final <T extends PropertyReader> T lookup( Object key ) {
    return getDataProvider( key );
  }

  public final <T extends PropertyReader> T getPropertyStore( Object key ) {
    return getDataProvider( key );
  }

  public void removeDataProvider( Object key ) {
    providers.remove( key );
  }

  public final void removeProperty( Object key ) {
    removeDataProvider( key );
  }

  public final void removeValue( Object key ) {
    removeDataProvider( key );
  }

  public final void removeProvider( Object key ) {
    removeDataProvider( key );
  }

  public final void removePropertyReader( Object key ) {
    removeDataProvider( key );
  }

  public final void removeKey( Object key ) {
    removeDataProvider( key );
  }

  public final Object[] getDataProviderKeys() {
    // Returns a snapshot array; later registrations do not change it.
    return providers.keySet().toArray();
  }

  public final Object[] dataProviderKeys() {
    return getDataProviderKeys();
  }

  public final Object[] getKeys() {
    return getDataProviderKeys();
  }

  public String toString() {
    return "graph: " + nodes.count + " nodes, " + edges.count + " edges";
  }

  // ---- further names callers use

  /**
   * Tells the graph that data of e (its labels or path) changed. The graph keeps no listeners;
   * the edge numbering is refreshed on next use.
   */
  public final void notifyChanged( Edge e ) {
    // This only sets the flag; no event is fired.
    indexDirty = true;
  }

  /** Brackets a change of the data of e: listeners get type 8 before it and type 9 after it. */
  public final void beginEdgeUpdate( Edge e ) {
    fireGraphEvent( 8, e );
  }

  public final void endEdgeUpdate( Edge e ) {
    // The flag is set before type 9 fires.
    notifyChanged( e );
    fireGraphEvent( 9, e );
  }

  public final Edge create( Node2 v, Node2 w ) {
    return createEdge( v, w );
  }

  /**
   * Moves e so that it leaves the source of e1 and enters the target of e2 (null keeps an end),
   * placed after or before e1 and e2 (d1, d2: AFTER or BEFORE).
   */
  public final void repositionEdge( Edge e, Edge e1, Edge e2, int d1, int d2 ) {
    // A null e1 or e2 keeps that end, and link then appends or prepends by d1 or d2.
    changeEdge( e, e1 == null ? e.source : e1.source, e1, d1, e2 == null ? e.target : e2.target, e2, d2 );
  }

  public final void reconnect( Edge e, Node2 v, Node2 w ) {
    changeEdge( e, v, w );
  }

  public final void reconnectEdge( Edge e, Node2 v, Node2 w ) {
    changeEdge( e, v, w );
  }

  public final void reattach( Edge e, Node2 v, Node2 w ) {
    changeEdge( e, v, w );
  }

  public final void relink( Edge e, Node2 v, Node2 w ) {
    changeEdge( e, v, w );
  }

  public final void relinkEdge( Edge e, Node2 v, Node2 w ) {
    changeEdge( e, v, w );
  }

  public final void detach( Edge e ) {
    hideEdge( e );
  }

  public final void detach( Node2 v ) {
    hideNode( v );
  }

  public final void detachNode( Node2 v ) {
    hideNode( v );
  }

  public final void disposeNode( Node2 v ) {
    removeNode( v );
  }

  public final void restore( Edge e ) {
    reinsertEdge( e );
  }

  public final void restore( Node2 v ) {
    reinsertNode( v );
  }

  public final void restoreEdge( Edge e ) {
    reinsertEdge( e );
  }

  public final void attachEdge( Edge e ) {
    reinsertEdge( e );
  }

  public final void attachNode( Node2 v ) {
    reinsertNode( v );
  }

  public final void showNode( Node2 v ) {
    reinsertNode( v );
  }

  public final boolean isNodeShown( Node2 v ) {
    return v.graph == this;
  }

  public final boolean isEdgeShown( Edge e ) {
    return e.graph == this;
  }

  public final Node2[] toArray() {
    return nodes.toArray();
  }

  public final PropertyStore newArcLabelMap() {
    return createEdgeMap();
  }

  public final PropertyStore createArcLabelMap() {
    return createEdgeMap();
  }

  /** Hands the node map back (see disposeNodeMap). */
  public final void setNodeMap( NodeMap m ) {
    disposeNodeMap( m );
  }

  public final void release( NodeMap m ) {
    disposeNodeMap( m );
  }

  public final void restore( NodeMap m ) {
    disposeNodeMap( m );
  }

  public final void restoreNodeMap( NodeMap m ) {
    disposeNodeMap( m );
  }

  /** Hands the edge map back (see disposeEdgeMap). */
  public final void setPropertyStore( PropertyStore m ) {
    disposeEdgeMap( m );
  }

  public final void setEdgeStore( PropertyStore m ) {
    disposeEdgeMap( m );
  }

  public final void setStore( PropertyStore m ) {
    disposeEdgeMap( m );
  }

  public final void release( PropertyStore m ) {
    disposeEdgeMap( m );
  }

  public final void restore( PropertyStore m ) {
    disposeEdgeMap( m );
  }

  public final <T extends PropertyReader> T getData( Object key ) {
    return getDataProvider( key );
  }

  public final <T extends PropertyReader> T getWeights( Object key ) {
    return getDataProvider( key );
  }

  public final <T extends PropertyReader> T getDataMap( Object key ) {
    return getDataProvider( key );
  }

  public final void storeResult( NodeMap m ) {
    disposeNodeMap( m );
  }

  public final NodeMap nodeMap() {
    return createNodeMap();
  }

  public final void disposeArcLabelMap( PropertyStore m ) {
    disposeEdgeMap( m );
  }

  /** Whether e is in this graph. */
  public final boolean isLinked( Edge e ) {
    return e.graph == this;
  }

  /** Sorts the incoming edges of every node by inc and the outgoing ones by outc (null: keep). */
  public final void applyOrder( Comparator inc, Comparator outc ) {
    sortEdges( inc, outc );
  }

  public final <T extends PropertyReader> T getNodeMap( Object key ) {
    return getDataProvider( key );
  }

  public final void setLayoutData( Object key, PropertyReader p ) {
    addDataProvider( key, p );
  }

  public final void registerNodeMap( Object key, NodeMap m ) {
    addDataProvider( key, m );
  }

  public final void removeLayoutData( Object key ) {
    removeDataProvider( key );
  }

  /** The edges as a new list. */
  public final EdgeList edgeList() {
    // Builds a new EdgeList from a cursor over the current edges.
    return new EdgeList( edges.cursor() );
  }

  /** An edge of the graph (the first), used as a marker; null for a graph without edges. */
  public final Edge sentinelEdge() {
    return (Edge) edges.head;
  }

  public final void reorder( Comparator inc, Comparator outc ) {
    sortEdges( inc, outc );
  }

  /** Puts a removed or hidden edge back (see reinsertEdge). */
  public final void addEdge( Edge e ) {
    reinsertEdge( e );
  }

  /** A new edge map for marks, handed back with setMarks. */
  public final PropertyStore getMarks() {
    return createEdgeMap();
  }

  public final void setMarks( PropertyStore m ) {
    disposeEdgeMap( m );
  }

  /** Hands the edge mapping back (see newEdgeMapping, disposeEdgeMap). */
  public final void setEdgeMapping( PropertyStore m ) {
    disposeEdgeMap( m );
  }

  // ---- listeners

  public final void addGraphListener( GraphEventListener l ) {
    listeners.add( l );
  }

  public final void removeGraphListener( GraphEventListener l ) {
    listeners.remove( l );
  }

  /** Hands a change to the listeners (type 0 node created, 2 node removed, 6 node reinserted). */
  protected final void fireGraphEvent( int type, Object data ) {
    // With no listeners, no event object is built.
    if (listeners.isEmpty()) {
      return;
    }
    GraphEvent ev = new GraphEvent( type, data );
    // The listeners are copied first, so a listener added or removed during dispatch does not
    // disturb this round.
    Object[] ls = listeners.toArray();
    for (int i = 0; i < ls.length; i++) {
      ((GraphEventListener) ls[i]).handleEvent( ev );
    }
  }

  /** Tells the listeners that a batch of changes begins (type 12) or has ended (type 13). */
  public final void beginUpdate() {
    fireGraphEvent( 12, this );
  }

  public final void endUpdate() {
    fireGraphEvent( 13, this );
  }

  public final void setData( Object key, PropertyReader p ) {
    addDataProvider( key, p );
  }

  /** A new edge map for the scratch data of a step. */
  public final PropertyStore newScratch() {
    return createEdgeMap();
  }
}
// EOF
