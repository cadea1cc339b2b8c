package fentaro;

public final class FaceCleaner implements Operation
  {
  private EdgeList faces = new EdgeList();
  private Graph graph;

  public final EdgeList getResult()
    {
    return faces;
    }

  /**
   * Clears the result, fills it with the tessellator's safe edges and removes them from the graph;
   * unsafe edges stay and each gets a reversed split edge as its redirect.
   */
  public final void execute(MeshAttributes attributes)
    {
    graph = attributes.graph;

    faces.clear();

    Tessellator tessellator;
    (tessellator = new Tessellator(attributes.graph, attributes.borders)).run();
    faces.addAll(tessellator.safeEdges);

    // Remove the safe edges from the graph
    EdgeCursor safeCursor;
    safeCursor=faces.firstValue();
 
    while (safeCursor.hasCurrent())
      {
      graph.removeEdge(safeCursor.current()); 
      safeCursor.advance();
      }

    // Create reversed split edges for the unsafe edges
    EdgeCursor unsafeCursor;
    unsafeCursor = tessellator.unsafeEdges.firstValue();

    while (unsafeCursor.hasCurrent())
      {
      attributes.createSplitEdge(unsafeCursor.current());
      unsafeCursor.advance();
      }          
    
    // Clear the flip pipeline
    tessellator.flipPipeline.clear();

    } // execute

  }
