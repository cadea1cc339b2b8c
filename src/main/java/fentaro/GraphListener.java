/*
 * Array visitor that copies the stored value of a replaced edge onto each edge that replaces it;
 * in appendNode only the first old edge supplies the value.
 */
package fentaro;

final class GraphListener implements ArrayVisitor
  {
  PropertyStore graph;

  GraphListener(PropertyStore graph)
    {
    this.graph = graph;
    }

  public final void replaceNode(Edge oldF, Edge[] newFaces) 
    {
    for (int i = 0; i < newFaces.length; i++)
      {
      graph.set(newFaces[i], graph.get(oldF));
      }
    }

  public final void appendNode(Edge[] oldF, Edge newF)
    {
    graph.set(newF, graph.get(oldF[0]));
    }

  public final void replaceEdges(Edge oldEdge, Face[] left, Face[] right)
    {
    }

  public final void mergeEdges(Face[] left, Face[] right)
    {
   
    }

  }
