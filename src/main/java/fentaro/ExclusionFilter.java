/*
 * Edge predicate that rejects an edge when either endpoint is flagged in excludedNodes, or when
 * the edge itself is flagged in excludedEdges. A null property skips that test.
 */
package fentaro;

final class ExclusionFilter extends BooleanPredicate {
	final PropertyReader excludedNodes;
	final PropertyReader excludedEdges;
	final ComponentLayout2 layout;
	ExclusionFilter(ComponentLayout2 layout, PropertyReader excludedNodes, PropertyReader excludedEdges) {
		super();
		this.layout = layout;
		this.excludedNodes = excludedNodes;
		this.excludedEdges = excludedEdges;
	}
	@Override
	public final boolean accept(final Object obj) {
		Edge e;
		e = (Edge) obj;
		if ((this.excludedNodes != null) && (this.excludedNodes.getBoolean(e.source)|| this.excludedNodes.getBoolean(e.target))) {
			return false;
		} else if((this.excludedEdges != null) && this.excludedEdges.getBoolean(e)){
			return false;
		}else{
			return true;
		}
	}
}
