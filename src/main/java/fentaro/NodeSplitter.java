package fentaro;

final class NodeSplitter implements EdgeVisitor
  {

  final Subdivision mesh;

  private NodeSplitter(Subdivision  mesh)
    {
    this.mesh = mesh;
    }

  /**
   * Replaces the node of each internal tree node with one new node per border edge, joins the new
   * nodes in a ring of split edges, then removes the original.
   */
  public final void visit(TreeNode tNode) 
    {
    if (tNode.isRoot())
      {
      return;
      }
 
    if (tNode.isLeaf())
      {
      return;
      }

    // Grab the border node of this internal tree node.
    Node2 splitNode = ((LabeledTreeNode)tNode).getNode();
    EdgeList borderedges;

    // If the node has no border edges, there's no need to move anything.
    if ((borderedges = mesh.attributes.getOuterEdges(splitNode)).size() == 0)
      {
      return;
      }  

    EdgeList newBorder = new EdgeList();   
    NodeList nodes = new NodeList();

    // Create a duplicated node for each border edge of splitNode
    EdgeCursor outEdges;
    (outEdges = borderedges.firstValue()).toLast();
    while (outEdges.hasCurrent())
      {
      Edge e1 = outEdges.current();
      Edge nextEdge = mesh.attributes.getRedirected(e1);

      // Swap if the source and target are reversed.
      Edge e2 = mesh.attributes.getNext(e1);
      Edge nextEdge2;
      // e2 must leave splitNode to be re-sourced below; when it arrives there instead, its
      // redirect takes its place.
      if (e2.target == splitNode)
        {
        nextEdge2 = e2;
        e2 = mesh.attributes.getRedirected(nextEdge2);
        }
      else
        {
        nextEdge2 = mesh.attributes.getRedirected(e2);
        }

      Node2 newNode; 

      // Build a duplicated node. Update e1 and e2
      // to reflect the new source.
      newNode = mesh.graph.createNode();
      // State 2 is the value NodeData names STATE_OUTER.
      mesh.attributes.getNodeData(newNode).state = 2; 
      // All four edges are moved onto newNode here, so none still touches splitNode when it is
      // removed.
      mesh.graph.changeEdge(e1, newNode, e1.target);
      mesh.graph.changeEdge(e2, newNode, e2.target);

      // Update nextEdge and nextEdge2 to end at the new node.
      mesh.graph.changeEdge(nextEdge, nextEdge.source, newNode); 
      mesh.graph.changeEdge(nextEdge2, nextEdge2.source, newNode);
      
      // Record e1 and e2 as the inner edges of newNode
      EdgeList innerEdges;
      (innerEdges = mesh.attributes.getInnerEdges(newNode)).appendEdge(e1);
      innerEdges.appendEdge(e2);

      nodes.appendNode(newNode);

      outEdges.retreat();
      }
    
    // Now that the duplicated nodes are inserted into the graph,
    // create the new edges between them.

    // Create the payload for each subEdge
    Insets2 in = null;
    if (mesh.nodeInsets != null)
      {
      in = Insets2.copyOf(mesh.nodeInsets.get(splitNode));
      }

    // Link the subNodes sequentially around the original node. We have to
    // duplicate each subEdge and link the subNodes of the pair again
    // appropriately. This gives us a subEdge loop.

    EdgeList faceEdges = new EdgeList();
    // Starting at the last node closes the ring: nodes a, b, c give edges c→a, a→b, b→c.
    Node2 newSource = nodes.lastNode();
    NodeIterator outerNodes = nodes.nodes();
    while (outerNodes.hasCurrent())
      {
      // Create the new edge and set its source/target
      Node2 newTarget = outerNodes.current();   
      Edge newEdge = mesh.graph.createEdge(newSource, newTarget);

      if (mesh.nodeInsets != null)
        {
        // Every new edge gets the same single copy made above.
        mesh.edgeInsets.set(newEdge, in);
        } 

      // Mark newEdge as split and associate it with splitNode.
      mesh.attributes.markSplit(newEdge);
      mesh.edgeOrigins.set(newEdge, splitNode);

      // Flip the edge direction and mark it also.
      Edge flipEdge = mesh.attributes.createSplitEdge(newEdge);
      mesh.attributes.markSplit(flipEdge); 
      mesh.edgeOrigins.set(flipEdge, splitNode);

      mesh.attributes.flags.markEdge(flipEdge);

      // Collect newEdge into the new face edge loop.
      faceEdges.appendEdge(newEdge);

      EdgeList inedges;

      inedges = mesh.attributes.getInnerEdges(newSource);
 
      mesh.attributes.insertInnerAfter(newSource, inedges.lastNode(), newEdge);
 
      inedges = mesh.attributes.getInnerEdges(newTarget);
 
      mesh.attributes.insertInnerAfter(newTarget, inedges.lastValue() , flipEdge);
 
      // Save the new target to be the next new source
      newSource = newTarget;
      outerNodes.advance();

      } // while outerEdges

    // Store the newEdge loop on splitNode and remove splitNode from the graph.
    mesh.attributes.getNodeData(splitNode).faceEdges = faceEdges;
    mesh.graph.removeNode(splitNode);

    } // visit   

  NodeSplitter(Subdivision mesh, byte b)
    {
    this(mesh);
    }

  } // NodeSplitter
