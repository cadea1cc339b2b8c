/*
 * Filters candidate label objects by type data: a Label2 passes only when its owning node has type
 * 2, an Arc only when its edge has a nonzero type, and any other object fails.
 */
package fentaro;

public final class LabelFilter extends DataProviderBase {
	final UmlLayouter2 owner;
	private LayoutGraph graph;
	private PropertyReader nodeTypeData;
	private PropertyReader edgeTypeData;

	@Override
	public final boolean test(Object item) {
		if (item instanceof Label2) {
			Node2 node = graph.getNodeOf((Label2)item);
			// A null node type reader rejects every Label2, and a null edge type reader every Arc.
			return ((nodeTypeData != null && nodeTypeData.getInt(node) == 2 ? true : false));
		}
		else if (item instanceof Arc) {
			Edge edge = graph.getEdgeOf((Arc)item);
			return ((edgeTypeData != null && edgeTypeData.getInt(edge) != 0 ? true : false));
		} else {
			return false;
		}
	}

	public LabelFilter(final UmlLayouter2 owner, final LayoutGraph graph, final PropertyReader nodeTypeData, final PropertyReader edgeTypeData) {
		super();
		this.owner = owner;
		this.graph = graph;
		this.nodeTypeData = nodeTypeData;
		this.edgeTypeData = edgeTypeData;
	}
}
