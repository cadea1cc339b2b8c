/*
 * Tree visitor that, for each internal tree node other than the root, prints the mesh node it
 * labels and that node's face edge list from the mesh attributes.
 */
package fentaro;

final class BorderPrinter implements EdgeVisitor
  {
  final Subdivision mesh;

  private BorderPrinter(Subdivision mesh)
    {
    this.mesh = mesh;
    }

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

    Node2 node = ((LabeledTreeNode)tNode).getNode();

    System.out.println("Node: "+node);
    System.out.println("Border: "+mesh.attributes.getFaceEdges(node));

    } 

  BorderPrinter(Subdivision mesh, byte b)
    {
    this(mesh);
    }

  } // BorderPrinter
