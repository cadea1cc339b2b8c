/*
 * run must come before cleanup: run creates the two edge maps that NodeSplitter fills through this
 * step, and cleanup builds the chains and then frees them.
 */
package fentaro;

/**
 * The pipeline step that subdivides the group nodes of a mesh. run replaces the node of each
 * inner node of the borders tree by a ring of new nodes, one per border edge, joined by split
 * edges that remember the group node (edgeOrigins) and its insets (edgeInsets). cleanup turns the
 * routed paths of the edges into point chains and gives each group node the bounds of its ring.
 */
public final class Subdivision implements PlanarStep {
  final MeshAttributes attributes;
  final Graph graph;
  final EdgeList edges;
  // insets of the group nodes, if the graph provides them
  PropertyReader nodeInsets;
  PropertyStore edgeInsets;
  PropertyStore edgeOrigins;
  Flags2 info;

  public Subdivision(MeshAttributes attributes, EdgeList edges)
    {
    this.attributes = attributes;
    this.graph = attributes.graph;
    this.edges = edges;
    }

  public final void setInfo(Flags2 info)
    {
    this.info = info;
    }

  public final void run()
    {
    nodeInsets = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_KEY);
    edgeInsets = graph.createEdgeMap();
    edgeOrigins = graph.createEdgeMap();
    // Traversal2 visits the borders tree in preorder, so a node is split before its children.
    Traversal2.traverse(new NodeSplitter(this, (byte) 0), attributes.borders);
    }

  public final void cleanup()
    {
    new ChainBuilder(attributes, edges).computeChains();
    if (edgeInsets != null)
      {
      graph.disposeEdgeMap(edgeInsets);
      graph.disposeEdgeMap(edgeOrigins);
      // Nulling both fields makes a repeated cleanup skip the disposal.
      edgeInsets = null;
      edgeOrigins = null;
      }
    }
  }
