/*
 * Layout contract adding accessors for computed source and sink nodes, added and source edges,
 * plus setters for edge states and costs.
 */
package fentaro;

public interface LayeredLayoutModel extends LayoutAlgorithm2 {

	public abstract EdgeList getAddedEdges();

	public abstract EdgeCursor iterateSourceEdges();

	public abstract void setEdgeStates(EdgeRotation edgerotation);

	public abstract void setEdgeCost(PropertyStore propertystore);

	public abstract Node2 getSinkNode();

	public abstract Node2 getSourceNode();
}
