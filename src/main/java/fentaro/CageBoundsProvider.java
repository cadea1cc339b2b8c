/*
 * Supplies a subgraph's bounds for a layout: a non-empty child list goes to the inherited
 * padded-cell logic, while an empty one yields the node's own rectangle.
 */
package fentaro;

final class CageBoundsProvider extends AlignedCellPadding {
	final CoreKeys outer;

	CageBoundsProvider(CoreKeys outer1) {
		super();
		outer = outer1;
	}

	@Override
	public final Bounds2 layoutSubgraph(LayoutGraph layout1, Node2 node1, NodeList nodeList1) {
		if (!nodeList1.isEmpty()) {
			return super.layoutSubgraph(layout1, node1, nodeList1);
		} else {
			Bounds4 bounds1 = layout1.getBounds(node1);
			return new Rectangle3(bounds1.getX(), bounds1.getY(), bounds1.getWidth(), bounds1.getHeight());
		}
	}
}
