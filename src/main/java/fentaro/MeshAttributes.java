/*
 * Per-edge and per-node bookkeeping for the mesh graph, kept as FaceData records in an edge map
 * and NodeData records in a node map, each created on first access. Most edge getters first follow
 * a redirect through the flags, so an edge and its reversed partner can share one record. Each
 * node's out-edges are partitioned into inner and outer lists by the border tree, and sortEdges
 * reorders them outer first. Redirect-aware calls need the flags field set, and persist releases
 * both maps.
 */
package fentaro;

public final class MeshAttributes
  {
  public Graph graph;
  public Flags2 flags;
  public SpanningTree borders;

  public NodeMap nodeMap;
  public PropertyStore edgeStore;

  /**
   * Mapper that resolves half edges through resolveHalfEdge; registerMapper hands it to the flags
   * and splitFace hands it to createFace.
   */
  final FaceMapper mapper = new OwnerFaceMapper(this);

  public MeshAttributes(LayoutGraph g, SpanningTree sTree)
    {
    this.graph = g;
    this.borders = sTree;
    // Both maps belong to the graph given here and are released by persist.
    this.nodeMap = g.createNodeMap();
    this.edgeStore = g.createEdgeMap();
    }

  private void setFlags(Flags2 flags)
    {
    this.flags = flags;
    }

  private void persist()
    {
    graph.disposeNodeMap(nodeMap);
    graph.disposeEdgeMap(edgeStore);
    }

  private SpanningTree getBorders()
    {
    return borders;
    }

  private Flags2 getFlags()
    {
    return flags;
    }

  private Graph getGraph()
    {
    return graph;
    }

  public final boolean isRedirected(Edge edge)
    {
    return flags.isRedirected(edge);
    }

  private void markRedirected(Edge edge)
    {
    flags.setRedirected(edge, true);
    }

  public final Face getFace(Edge edge)
    {
    return flags.getFace(edge);
    }

  public final Edge getRedirected(Edge edge)
    {
    return flags.getRedirected(edge);
    }

  private void setRedirect(Edge edge, Edge other)
    {
    flags.setRedirect(edge, other); 
    }

  private FaceIterator getFaceIterator()
    {
    return flags.faces();
    }

  private void registerMapper()
    {
    flags.setMapper(mapper);
    }

  // Payload
  public final void setPayload(Edge edge, EdgeList faces)
    {
    // Adjust the status of the enabled field
    // based upon whether faces is null.

    if (faces == null)
      {
      setEnabled(edge, false);
      }
    else
      {
      setEnabled(edge, true);
      }

    // payload is one slot shared with the redirect target and the owned list; enabled is what
    // tells getPayload this slot holds a face list.
    getData(edge).payload = faces;
    }

  public final EdgeList getPayload(Edge edge)
    {
    // A redirected edge reads its redirect target's record instead of its own.
    if (flags.isRedirected(edge))
      {
      edge = flags.getRedirected(edge);
      }

    // With enabled false the result is null even when payload holds an object placed by another
    // setter.
    if (getData(edge).enabled == false)
      {
      return null;
      }

    return (EdgeList)(getData(edge).payload);
    }

  // Previous
  public final void setPrevious(Edge edge, Edge prev)
    {
    // Unlike getPrevious, this writes the edge's own record without following a redirect.
    getData(edge).previous = prev;
    }

  public final Edge getPrevious(Edge edge)
    {
    if (flags.isRedirected(edge))
      {
      edge = flags.getRedirected(edge);
      }

    return getData(edge).previous;
    }

  private EdgeList getPreviousPayload(Edge edge)
    {
    if (flags.isRedirected(edge))
      {
      edge = flags.getRedirected(edge);
      }

    // getPrevious checks for a redirect again on the already resolved edge.
    Edge previous = getPrevious(edge);
    if (previous != null)
      {
      return getPayload(previous);
      }
  
    return null;
    }

  public final Edge getLinkNext(Edge edge)
    {
    if (flags.isRedirected(edge))
      {
      edge = flags.getRedirected(edge);
      }

    // The stored list node gives the edge's neighbours in the list it was linked into; a missing
    // link or a list end yields null.
    ListNode2 link = getData(edge).link;
    if (link == null)
      {
      return null;
      }

    link = link.next;
    if (link == null)
      {
      return null;
      }

    return (Edge)link.value;
    }

  public final Edge getLinkPrev(Edge edge)
    {
    if (flags.isRedirected(edge))
      {
      edge = flags.getRedirected(edge);
      }

    ListNode2 link = getData(edge).link;
    if (link == null)
      {
      return null;
      }    

    link = link.prev;

    if (link == null)
      {
      return null;
      }

    return (Edge)link.value;
    }

  public final void setNext(Edge edge, Edge next)
    {
    getData(edge).next = next;
    }

  public final Edge getNext(Edge edge)
    { 
    if (flags.isRedirected(edge))
      {
      edge = flags.getRedirected(edge);
      }

    return getData(edge).next;
    }
 
  // Link
  public final void setLink(Edge edge, ListNode2 link)
    {
    getData(edge).link = link;
    }

  public final ListNode2 getLink(Edge edge)
    {
    return getData(edge).link;
    }

  /**
   * Adds an edge running from this edge's target back to its source, stores it as this edge's
   * redirect and marks it in the flags. Example: for u→v the new edge is v→u, and
   * getRedirected(u→v) then returns it.
   */
  public final Edge createSplitEdge(Edge edge)
    {
    Node2 prev = edge.target;
    Node2 next = edge.source;
    flags.getRedirected(edge);
    Edge splitEdge = graph.createEdge(prev, next);
  
    flags.setRedirect(edge, splitEdge);
    flags.markEdge(splitEdge);

    return splitEdge;
    }

  /**
   * Finds the edge after this edge's reversed partner at the target node. If the target is the
   * tree parent of the source, the target's outer list is searched, otherwise its inner list, and
   * the successor of the redirected edge is returned. Example: for u→v with v the parent of u and
   * v's outer list [r, x, y], where r is the redirect of u→v, the result is x.
   */
  public final Edge resolveHalfEdge(Edge edge)
    {
    Edge nextEdge;

    LabeledTreeNode targetTreeNode;
    targetTreeNode = borders.nodeFor(edge.target);
    BasicTreeNode sourceTreeNode = borders.nodeFor(edge.source);

    nextEdge = flags.getRedirected(edge);

    EdgeList edgeList;
    if (targetTreeNode == sourceTreeNode.getParent())
      {
      edgeList = getOuterEdges(edge.target);
      }
    else
      {
      edgeList = getInnerEdges(edge.target); 
      }

    return (Edge)(edgeList.successor(edgeList.findNode(nextEdge)).value);
    }

  private void markTagged(Edge edge)
    {
    getData(edge).tagged = true;
    }

  private boolean isTagged(Edge edge)
    {
    return getData(edge).tagged;
    }

  public final void markLocked(Edge edge)
    {
    getData(edge).locked = true;
    }

  public final boolean isLocked(Edge edge)
    {
    return getData(edge).locked;
    }

  private void markSeen(Edge edge)
    {
    getData(edge).seen = true;
    }

  private boolean isSeen(Edge edge)
    {
    return getData(edge).seen;
    }

  private void markDone(Edge edge)
    {
    getData(edge).done = true;
    }

  private boolean isDone(Edge edge)
    {
    return getData(edge).done;
    }

  public final void markSplit(Edge edge)
    {
    getData(edge).split = true;
    }

  private boolean isSplit(Edge edge)
    {
    return getData(edge).split; 
    }

  public final void setEnabled(Edge edge, boolean value)
    {
    getData(edge).enabled = value;
    }

  private boolean isEnabled(Edge edge)
    {
    return getData(edge).enabled; 
    }

  private void setMarked(Edge edge, boolean value)
    {
    getData(edge).marked = value;
    }

  private boolean isMarked(Edge edge)
    {
    return getData(edge).marked; 
    }

  /**
   * marked records whether payload now holds an edge; payload is the same slot used by setPayload
   * and setEdgeListOwned, so this overwrites what they stored.
   */
  private void setRedirectTarget(Edge edge, Edge target)
    {
    if (target == null)
      {
      getData(edge).marked = false;
      } 
    else
      {
      getData(edge).marked = true;
      }
    getData(edge).payload = target;
    }

  public final Edge getRedirectTarget(Edge edge)
    {
    if (getData(edge).marked == false)
      {
      return null;
      }
  
    return (Edge)(getData(edge).payload);
    }

  private void setOwned(Edge edge, boolean value)
    {
    getData(edge).owned = value;
    }

  private boolean isOwned(Edge edge)
    {
    return getData(edge).owned;
    }

  public final void setEdgeListOwned(Edge edge, EdgeList list)
    {
    // owned is the flag getEdgeList checks; enabled and marked are left as they were.
    getData(edge).owned = true;
    getData(edge).payload = list;
    }

  public final EdgeList getEdgeList(Edge edge)
    {
    if (getData(edge).owned == false)
      {
      return null;
      }

    return (getData(edge).payload==null)?null:(EdgeList)(getData(edge).payload);
    }

  public final void incrementCount(Edge edge)
    {
    getData(edge).count++;
    }

  public final void decrementCount(Edge edge)
    {
    getData(edge).count--;
    }

  private void setCount(Edge edge, int value)
    {
    getData(edge).count = value;
    }

  public final int getCount(Edge edge)
    {
    return getData(edge).count;
    }

  /**
   * Creates the record on first access, so an edge never written reads false flags, null links and
   * a count of 0; records stay in edgeStore until the map is disposed.
   */
  public final FaceData getData(Edge edge)
    {
    FaceData data;

    if ((data = (FaceData)(edgeStore.get(edge))) == null)
      {
      data = createData();
      edgeStore.set(edge, data);
      }
  
    return data;
    }

  public final FaceData getEdgeInfo(Edge edge)
    {
    return getData(edge);
    }

  private static FaceData createData()
    {
    return new FaceData((byte) 0);    
    }

  // Special sorters /////////////
  public final EdgeList getInnerEdges(Node2 n)
    {
    return getNodeData(n).innerEdges;
    }

  private void setInnerEdges(Node2 n, EdgeList list)
    {
    getNodeData(n).innerEdges = list;
    }

  public final void removeInnerEdge(Node2 n, Edge e)
    {
    getInnerEdges(n).remove(e);
    }

  public final void insertInnerAfter(Node2 n, Edge e, Edge f)
    {
    EdgeList innerEdges;

    innerEdges = getInnerEdges(n);
    // e is located with findNode and f is inserted after that list node.
    innerEdges.insertAfter(f, innerEdges.findNode(e));
    }

  public final void insertInnerBefore(Node2 n, Edge e, Edge f)
    {
    EdgeList innerEdges;

    innerEdges = getInnerEdges(n);
    innerEdges.insertBefore(f, innerEdges.findNode(e));
    }

  public final void replaceInnerEdge(Node2 n, Edge previous, Edge edge)
    {
    EdgeList innerEdges;

    innerEdges = getInnerEdges(n);
    // The new edge goes in after previous before previous is removed, so it takes the same
    // position; removing first would lose the anchor node.
    innerEdges.insertAfter(edge, innerEdges.findNode(previous));
    innerEdges.remove(previous);
    }

  public final EdgeList getOuterEdges(Node2 n)
    {
    return getNodeData(n).outerEdges;
    }

  private void setOuterEdges(Node2 n, EdgeList list)
    {
    getNodeData(n).outerEdges = list;
    }

  public final void removeOuterEdge(Node2 n, Edge e)
    {
    getOuterEdges(n).remove(e);
    }

  private void insertOuterAfter(Node2 n, Edge e, Edge f)
    {
    EdgeList outerEdges;

    outerEdges = getOuterEdges(n);
    outerEdges.insertAfter(f, outerEdges.findNode(e));
    }

  public final void insertOuterBefore(Node2 n, Edge e, Edge f)
    {
    EdgeList outerEdges;

    outerEdges = getOuterEdges(n);
    outerEdges.insertBefore(f, outerEdges.findNode(e));
    }

  public final void replaceOuterEdge(Node2 n, Edge previous, Edge edge)
    {
    EdgeList outerEdges;

    outerEdges = getOuterEdges(n);
    // Same order as replaceInnerEdge: insert after the old edge, then remove it, so the position
    // is kept.
    outerEdges.insertAfter(edge, outerEdges.findNode(previous));
    outerEdges.remove(previous);
    }

  public final void setStateOne(Node2 n)
    {
    // State codes match NodeData's constants: 0 new, 1 inner, 2 outer.
    getNodeData(n).state = 1;
    }

  public final boolean isStateOne(Node2 n)
    {
    if (getNodeData(n).state == 1)
      {
      return true;
      }
    else
      {
      return false;
      }
    }

  private boolean isStateZero(Node2 n)
    {
    if (getNodeData(n).state == 0)
      {
      return true;
      }
    else
      {
      return false;
      }
    }

  private void setStateTwo(Node2 n)
    {
    getNodeData(n).state = 2;
    }

  public final boolean isStateTwo(Node2 n)
    {
    if (getNodeData(n).state == 2)
      {
      return true;
      }
    else
      {
      return false;
      }
    }

  private int getState(Node2 n)
    {
    return getNodeData(n).state;
    }

  private void setFaceEdges(Node2 n, EdgeList faceEdges)
    {
    getNodeData(n).faceEdges = faceEdges;
    }

  public final EdgeList getFaceEdges(Node2 node)
    {
    // Null until face edges are stored for the node, since new records start without them.
    return (getNodeData(node).faceEdges);
    }

  
  // Node specific data
  public final NodeData getNodeData(Node2 node)
    {
    NodeData data;
    if ((data = (NodeData)(nodeMap.get(node))) == null)
      {
      // A new record starts with empty inner and outer lists, state 0 and no face edges, so the
      // list getters never return null.
      data = new NodeData((byte) 0);
      data.outerEdges = new EdgeList();
      data.innerEdges = new EdgeList();
      data.state = 0;
      data.faceEdges = null;
      nodeMap.set(node, data);
      }
    return data;
    }

  // Node iteration and edge ordering maintenance

  public final void partitionAllEdges()
    {
    NodeIterator nodes = graph.nodeSet.cursor();
    while (nodes.hasCurrent())
      {
      Node2 current = nodes.current();
      partitionEdges(current);
      nodes.advance();
      }
    }

  /**
   * Clears both lists and refills them from the node's out-edges in their current order. An edge
   * goes to outer when the current node's tree node is the parent of the target's tree node, and
   * to inner otherwise. Example: with current the parent of t, current→t is outer, while an edge
   * to a child of t is inner.
   */
  private void partitionEdges(Node2 current)
    {
    EdgeList inner;
    (inner=getInnerEdges(current)).clear();

    EdgeList outer;
    (outer=getOuterEdges(current)).clear();
 
    EdgeCursor edges;
    edges = current.outEdges();

    while (edges.hasCurrent())
      {
      Node2 target = edges.current().target;
      BasicTreeNode tNode = borders.nodeFor(target);
      BasicTreeNode cNode = borders.nodeFor(current);

      if (cNode != tNode.getParent())
        {
        inner.appendEdge(edges.current());
        }
      else 
        {
        outer.appendEdge(edges.current());
        }     

      edges.advance();
      }
    }

  public final void rebuildAllSorters() 
    {
    NodeIterator nodes = graph.nodeSet.cursor();
    while (nodes.hasCurrent())
      {
      Node2 current = nodes.current();
      sortEdges(current);
      nodes.advance();
      }
    } 

  /**
   * Builds a list of the outer edges followed by the inner edges and sorts the node's out-edges by
   * position in it. Example: outer [a] and inner [b, c] give the order a, b, c.
   */
  public final void sortEdges(Node2 node)
    {
    EdgeList inner = new EdgeList();
    inner.appendAll(getOuterEdges(node).firstValue());
    inner.appendAll(getInnerEdges(node).firstValue());
    node.sortOutEdges(new IndexComparator4(inner));       
    }

  /**
   * Drops the face from the flags' face list and builds two faces, one from the split edge and one
   * from its redirected partner; both createFace calls share one boolean array sized to the
   * graph's edge count.
   */
  public final Face[] splitFace(Face face, Edge splitEdge)
    {
    flags.faceList.remove(face);

    Face[] faces = new Face[2];

    boolean array[] = new boolean[graph.edgeSet.size];

    faces[0] = flags.createFace(splitEdge, mapper, array);
  
    faces[1] = flags.createFace(flags.getRedirected(splitEdge), mapper, array); 

    return faces;  
    }

  /**
   * When the split edge ends at joinNode, its reversed partner is used so the walk starts from
   * that partner. From that edge's place in joinNode's inner list, keep is one step on and toEdge
   * three steps on. The face is scanned for the edge from toEdge's target to the source of keep's
   * partner. That edge's partner is replaced in its own face by otherKeep and toEdge before the
   * face itself is split.
   */
  private Face[] splitFaceAtNode(Face face, Edge splitEdge, Node2 joinNode)
    {
    Edge fromEdge = splitEdge;
    if (splitEdge.target == joinNode)
      {
      fromEdge = getRedirected(splitEdge);
      }

    EdgeList edges;

    edges = getInnerEdges(joinNode);
    ListNode2 start = edges.findNode(fromEdge);
    ListNode2 startPlus = edges.successor(start);

    Edge keep = (Edge)startPlus.value;
    Edge otherKeep = getRedirected(keep);

    startPlus = edges.successor(startPlus);
    Edge toEdge = (Edge)(edges.successor(startPlus).value);

    Edge travel = null;
    EdgeCursor fE = face.edges.firstValue();
    // Stops at the first face edge whose source is toEdge's target and whose target is otherKeep's
    // source.
    while (fE.hasCurrent() && 
          ((travel = fE.current()).source != toEdge.target
        || travel.target != otherKeep.source))
      {
      fE.advance();
      }

    if (travel == null)
      {
      System.out.println("Error in splitFace!");
      }

    travel = getRedirected(travel);

    Face otherFace = getFace(travel);
    otherFace.replace(travel, otherKeep, toEdge);

    // Records otherFace as the face of both edges just inserted into it.
    flags.setFace(otherKeep, otherFace);
    flags.setFace(toEdge, otherFace);

    return splitFace(face, splitEdge); 
    }

  private void printNodes()
    {
    NodeIterator nodes = graph.nodeSet.cursor();
    while (nodes.hasCurrent())
      {
      Node2 current = nodes.current();
      System.out.println("\nNode ["+current+"]: ");
      EdgeCursor edges = current.outEdges();
      while (edges.hasCurrent())
        {
        System.out.println("\t"+edges.current());
        edges.advance();
        }
      nodes.advance();
      }
   
    } 

  private void printEdgeOrders()
    {
    System.out.println("\nEdgeorders: \n-----------");
    NodeIterator nodes = graph.nodeSet.cursor();
    while (nodes.hasCurrent())
      {
      Node2 current = nodes.current();
      System.out.println("\nNode ["+current+"]: ");
      System.out.println("Inner edges: ");
      printEdges(getOuterEdges(current));
      System.out.println("Outer edges: ");
      printEdges(getInnerEdges(current));
      nodes.advance(); 
      }
    }

  private void printOutEdges()
    {
    NodeIterator nodes = graph.nodeSet.cursor();
    while (nodes.hasCurrent())
      {
      Node2 current = nodes.current();
      System.out.println("\nNode ["+current+"]: ");
      System.out.println("Outedges: ");
      EdgeCursor edges = current.outEdges();
      while (edges.hasCurrent())
        {
        // Each out-edge is printed with its previous edge, which getPrevious reads after following
        // any redirect.
        System.out.println("\t"+edges.current()+"\t"+getPrevious(edges.current()));
        edges.advance();
        }  
      nodes.advance();
      }
    }

  private void printEdges(EdgeList edges)
    {
    EdgeCursor cursor = edges.firstValue();
    while (cursor.hasCurrent())
      {
      System.out.println(cursor.current()+"\t"+getPrevious(cursor.current())); 
      cursor.advance();
      }
    } 

  private void printFaces()
    {
    System.out.println("\nFaces: \n------");
    FaceIterator faces = flags.faces();
    while (faces.hasCurrent())
      {
      Face face = faces.current();
      System.out.println(face);
      faces.advance();         
      }
    }
 
  } // MeshAttributes
