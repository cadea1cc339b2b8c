package fentaro;

/**
 * Holds a node, a flag and a target face.
 *
 */
public class NodeState3
{
  // /////////////////////////////////////////////////////////////////
  //          class and object fields
  // /////////////////////////////////////////////////////////////////
  //
  // The stored node.
  Edge node;

  // The stored flag.
  boolean flag;

  // The stored target face.
  public Face target;

  // /////////////////////////////////////////////////////////////////
  //                 local object access
  // /////////////////////////////////////////////////////////////////
  // Set the node.
  private void setNode(final Edge theNode)
  {
    // Save it.
    node=theNode;
  }

  // Get the node.
  private Edge getNode()
  {
    // Return current node
    return node;
  }

  // Set the flag.
  private void setFlag(final boolean value)
  {
    // The flag field is package-visible, so code in this package may change it directly without
    // going through this setter.
    flag=value;
  }

  // Return the flag.
  private boolean getFlag()
  {
    // The flag defaults to false until it is set.
    return flag;
  }

  // Get the target face.
  private Face getTarget()
  {
    // Return the stored target;
    return target;
  }

  // Set a new target face.
  private void setTarget(final Face target)
  {
    // Set the new target face.
    this.target=target;
  }
  // end of NodeState3
}
