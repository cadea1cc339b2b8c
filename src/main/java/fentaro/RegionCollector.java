/*
 * Collector whose preferred start nodes are those the border tree knows; with no tree, no node is
 * preferred.
 */
package fentaro;

/**
 * Node order for rebuilding the faces of a region: starts at a node of the region's border tree.
 */
final class RegionCollector extends AbstractCollector {
	private final SpanningTree borders;

	RegionCollector(Graph graph, SpanningTree borders) {
		this.borders = borders;
		init(graph);
	}

	@Override
	protected boolean isPreferred(Node2 start) {
		return borders != null && borders.nodeFor(start) != null;
	}
}
