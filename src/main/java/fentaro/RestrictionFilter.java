/*
 * A delegating filter that runs its wrapped filter on a layout graph. When AdjacencyIndex reports
 * the graph applicable, it runs the delegate in one of three ways set by the outer mode; otherwise
 * the delegate runs directly. Without a delegate, apply does nothing.
 */
package fentaro;

final class RestrictionFilter extends AbstractDelegatingFilter {
	final CoreKeys outer;

	private RestrictionFilter(CoreKeys outer1) {
		super();
		outer = outer1;
	}

	@Override
	public final boolean accept(LayoutGraph layout1) {
		// Returns false only when both the graph and the delegate exist and the delegate rejects;
		// a null graph is accepted.
		if (layout1 != null && this.getFilter() != null && !this.getFilter().accept(layout1)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public final void apply(LayoutGraph layout1) {
		if (this.getFilter() != null) {
			boolean applicable = AdjacencyIndex.isApplicable(layout1);
			if (applicable) {
				switch (outer.mode) {
				case 1: {
					// Mode 1 gives the delegate a map from each descendant node to its parent
					// under NODE_MAP_KEY. If a map is already stored there, it is reused and left
					// in place.
					NodeMap nodeMap1 = null;
					if (layout1.getValue(CoreKeys.NODE_MAP_KEY) == null) {
						nodeMap1 = layout1.newNodeMap();
						layout1.setValue(CoreKeys.NODE_MAP_KEY, nodeMap1);
						AdjacencyIndex adjacencyIndex1;
						Node2 node2;
						for (ListNode2 listNode2 = (adjacencyIndex1 = new AdjacencyIndex(layout1)).getDescendants((Node2) null).head; listNode2 != null; listNode2 = listNode2.next) {
							node2 = (Node2) listNode2.value;
							nodeMap1.put(node2, adjacencyIndex1.parentOf(node2));
						}

						adjacencyIndex1.release();
					}

					this.getFilter().apply(layout1);
					// Only a map created by this call is removed and restored afterward, so a map
					// stored by an outer caller survives.
					if (nodeMap1 != null) {
						layout1.removeValue(CoreKeys.NODE_MAP_KEY);
						layout1.restoreNodeMap(nodeMap1);
						return;
					}
					break;
				}
				case 2: {
					GroupingLayoutStage stage1;
					// Mode 2 runs the delegate inside a grouping stage whose node placer is a
					// CenteringShapeDecorator around the outer shape.
					GroupingLayoutStage stage2 = stage1 = new GroupingLayoutStage(this.getFilter());
					CenteringShapeDecorator decorator1 = new CenteringShapeDecorator(outer.shape);
					stage2.settings.nodePlacer = decorator1;
					stage1.apply(layout1);
					break;
				}
				default:
					this.getFilter().apply(layout1);
					return;
				}
			} else {
				this.getFilter().apply(layout1);
			}
		}

	}

	/**
	 * The byte argument is ignored.
	 */
	RestrictionFilter(CoreKeys outer1, byte marker) {
		this(outer1);
	}
}
