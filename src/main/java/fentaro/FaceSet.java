/*
 * Tree node that holds a set of edges plus, through its children, a set of graph nodes, so both
 * can be taken out of and put back into a graph together.
 */
package fentaro;

public final class FaceSet extends AbstractTreeNode
  {
  protected EdgeList faces = new EdgeList();

  public FaceSet()
    {
    } 

  private void getWrapped()
    {
    faces.clear();
    }

  public final void addFace(Edge face)
    {
    faces.add(face);
    }

  private void removeFace(Edge face)
    {
    faces.remove(face);
    }

  public final void addFacesTo(Graph g)
    {
    EdgeCursor e;
    for (e=faces.firstValue();e.hasCurrent();)
      {
      g.removeEdge(e.current());
      e.advance();
      }   
  
    ListCursor l;
    for (l=(wrapped.childIterator());l.hasCurrent();l.advance())
      {
      g.removeNode(((LabeledTreeNode)l.current()).getNode());
      }
    } 

  /**
   * Reverses addFacesTo: nodes return before edges, so each edge's end nodes are present again
   * when it is reinserted.
   */
  public final void addEdgesTo(Graph g)
    {
    ListCursor l;
    for (l=(wrapped.childIterator());l.hasCurrent();l.advance())
      {
      g.reinsertNode(((LabeledTreeNode)l.current()).getNode());
      }

    EdgeCursor e;
    for (e=faces.firstValue();e.hasCurrent();)
      {
      g.reinsertEdge(e.current());
      e.advance();
      }
    }

  public final String toString()
    {
    return faces.toString();
    }  

  } // FaceSet
