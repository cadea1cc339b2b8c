/*
 * For each non-leaf FaceSet visited, calls addEdgesTo on the owner's graph, tests isConnected,
 * then calls addFacesTo; a single failed test leaves valid false.
 */
package fentaro;

final class ConnectionValidator implements EdgeVisitor {
	FaceSet node;
	boolean valid;
	private final EdgeRouter2 owner;
	ConnectionValidator(EdgeRouter2 outer) {
		owner = outer;
		valid = true;
	}

	@Override
	public final void visit(TreeNode n) {
		node = (FaceSet) n;
		if (node.isLeaf()) {
			return;
		}
		node.addEdgesTo(owner.graph);
		if (!BiconnectedUtil.isConnected(owner.graph)) {
			valid = false;
		}
		node.addFacesTo(owner.graph);
		return;
	}
}
