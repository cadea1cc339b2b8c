/*
 * Face mapper that resolves each half edge through its owner's resolveHalfEdge.
 */
package fentaro;

final class OwnerFaceMapper implements FaceMapper
  {
  final MeshAttributes owner;

  OwnerFaceMapper(MeshAttributes owner)
    {
    this.owner = owner;
    }

  public final Edge map(Edge source)
    {
    return owner.resolveHalfEdge(source);
    } 

  } // OwnerFaceMapper
