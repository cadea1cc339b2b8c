/*
 * Per-node record in MeshAttributes: a state code, inner and outer out-edge lists and an optional
 * face edge list.
 */
package fentaro;

public final class NodeData
  {

  private static final int STATE_NEW = 0;
  private static final int STATE_INNER = 1;
  private static final int STATE_OUTER = 2;  

  public int state;
  EdgeList innerEdges;
  EdgeList outerEdges;
  public EdgeList faceEdges;

  private NodeData()
    {
    }

  NodeData(byte b)
    {
    this();
    }
  } // NodeData
