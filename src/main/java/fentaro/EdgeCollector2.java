/*
 * Visits each non-leaf FaceSet. It calls addEdgesTo on the owner's graph, takes BiconnectedUtil's
 * forward edges (mode 0) or backward edges (mode 1), appends each one to owner.edgeList and to the
 * node, then calls addFacesTo.
 */
package fentaro;

final class EdgeCollector2 implements EdgeVisitor {
	FaceSet node;
	EdgeList edges;
	private final EdgeRouter2 owner;
	EdgeCollector2(EdgeRouter2 outer) {
		owner = outer;
	}

	@Override
	public final void visit(TreeNode n) {
		node = (FaceSet) n;
		if (node.isLeaf()) {
			return;
		}
		node.addEdgesTo(owner.graph);
		switch (owner.mode) {
		case 0:
			edges = BiconnectedUtil.forwardEdges(owner.graph);
			break;
		case 1:
			edges = BiconnectedUtil.backwardEdges(owner.graph);
			break;
		// Any mode other than 0 or 1 aborts the whole traversal.
		default:
			throw new RuntimeException("" +
					"Bad connection mode!");
		}

		EdgeCursor ec = edges.cursor();

		while (ec.hasCurrent()) {
			owner.edgeList.add(ec.current());
			node.addFace(ec.current());
			ec.advance();
		}
		node.addFacesTo(owner.graph);

		return;
	}
}
