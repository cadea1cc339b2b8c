/*
 * Visitor that calls addEdgesTo on the owner's graph for each non-leaf node;
 * RepresentativeGraph.propagateRemovals runs it over the node mapping.
 */
package fentaro;

public final class EdgeRemover
implements  EdgeVisitor{
	final RepresentativeGraph owner;

	public EdgeRemover(RepresentativeGraph outer) {
		owner = outer;
	}

	@Override
	public final void visit(TreeNode n) {
		if (n.isLeaf()) {
			return;
		}
		FaceSet at = (FaceSet)n;
		at.addEdgesTo(owner.graph);
		return;
	}
}
