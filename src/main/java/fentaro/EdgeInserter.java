/*
 * Visitor that calls addFacesTo on the owner's graph for each non-leaf node;
 * RepresentativeGraph.propagateInsertions runs it over the node mapping.
 */
package fentaro;

public final class EdgeInserter
implements  EdgeVisitor{
	final RepresentativeGraph owner;

	public EdgeInserter(RepresentativeGraph outer) {
		owner = outer;
	}

	@Override
	public final void visit(TreeNode n) {
		if (n.isLeaf()) {
			return;
		}
		FaceSet at = (FaceSet)n;
		at.addFacesTo(owner.graph);
		return;
	}
}
