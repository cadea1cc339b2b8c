/*
 * Strips loops and parallel edges from the mesh graph, runs the inherited planarization layout on
 * the rest and collects every edge involved. execute removes self-loops first, then parallels,
 * then runs layout with a RegionCollector built from the graph and borders. Redirections the
 * layout records in a local Flags2 are then copied onto the attributes' flags. getResult returns
 * the removed edges followed by the layout's planar edges.
 */
package fentaro;

public final class FaceRebuilder extends PlanarizationLayout
  implements Operation
  {

  private EdgeList edges = new EdgeList();
  private Graph graph2;

  public final EdgeList getResult()
    {
    return edges;
    }

  public final void execute(MeshAttributes attributes)
    {
    graph2 = attributes.graph;
    Flags2 flags = new Flags2(graph2);

    // The result list is a field reused across calls, so earlier results are dropped here.
    edges.clear();

    // Remove self-loops
    getAddedEdges();

    // Remove parallel edges
    iterateSourceEdges();

    // pathSelector is a field inherited from PlanarizationLayout, assigned here just before layout
    // runs.
    pathSelector = new RegionCollector(attributes.graph, attributes.borders);
    layout(flags);

    // Move the redirections found by the layout over to the attributes' flags.
 
    EdgeCursor planarCursor = graph2.edgeSet.cursor();
    while (planarCursor.hasCurrent())
      {
      Edge planarEdge = planarCursor.current();
      if (flags.isRedirected(planarEdge)) 
        {
        // The flag and target move to the attributes, and the local flag is cleared before the
        // target is read from the local flags.
        attributes.flags.setRedirected(planarEdge, true);
        flags.setRedirected(planarEdge, false);
        Edge newEdge = flags.getRedirected(planarEdge);

        attributes.flags.setRedirect(planarEdge, newEdge); 

        }
      planarCursor.advance();
      }

    edges.addAll(getPlanarEdges());

    flags.release();

    } 

  private void getAddedEdges() 
    {
    // Remove all self-loops from the graph and collect them into edges.

    EdgeCursor cursor = graph2.edgeSet.cursor();
    while (cursor.hasCurrent()) 
      {
      Edge current = cursor.current();
      if (current.isLoop())
        {
        edges.addEdge(current);
        graph2.removeEdge(current);
        }

      cursor.advance();
      }
    }

  private void iterateSourceEdges() 
    {
    // nodes maps each neighbour of the current node to the first edge seen toward it; any later
    // edge to the same neighbour is a parallel and is removed. Example: edges a and b both join u
    // and v; a is stored under v, then b finds a there and is removed.
    NodeMap nodes = graph2.createNodeMap();

    NodeIterator cursor;
    cursor = graph2.nodeSet.cursor();
    while (cursor.hasCurrent())
      {
      Node2 node = cursor.current();
      EdgeCursor source;
      source = node.edges();    
      
      while (source.hasCurrent())
        {
        Edge edge = source.current();
        Node2 another = edge.opposite(node);

        Edge current;
        if ((current=(Edge)(nodes.get(another))) != edge)
          {
          if (current == null)
            {
            nodes.set(another, edge);
            }
          else
            {
            edges.addEdge(edge);
            graph2.removeEdge(edge);
            }
          }
 
        source.advance();
        }

      // Clears every entry set for this node, leaving the map empty for the next node; removed
      // parallels led to neighbours whose entry is reset through the kept edge.
      EdgeCursor target;
      target = node.edges();

      while (target.hasCurrent())
        {
        Edge edge = target.current();
        Node2 another = edge.opposite(node);
        nodes.set(another, null);
        target.advance();
        }

      cursor.advance();
      }
    graph2.disposeNodeMap(nodes);
    }

  } // FaceRebuilder
