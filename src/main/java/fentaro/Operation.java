/*
 * Mesh step: execute works on the attributes, and getResult returns the collected edges.
 */
package fentaro;

public interface Operation 
  {

  public void execute(MeshAttributes attributes);
  public EdgeList getResult();

  } // Operation
