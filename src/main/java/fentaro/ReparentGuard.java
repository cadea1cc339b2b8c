/*
 * On construction it splices itself between a parent filter and that parent's filter. apply
 * records whether the spliced-out filter accepts the graph, and accept restores the link and
 * returns that result.
 */
package fentaro;

final class ReparentGuard extends AbstractDelegatingFilter {
	boolean completed = true;
	Filter savedParent;
	Filter parent;
	
	ReparentGuard(Filter parent) {
		this.parent = parent;
		this.savedParent = parent.getFilter();
		parent.setFilter(this);
	}
	
	@Override
	public final void apply(LayoutGraph graph) {
		if(!savedParent.accept(graph)) {
		  completed = false;
		}
	}

	@Override
	public final boolean accept(LayoutGraph graph) {
		parent.setFilter(savedParent);
		return completed;
	}
}
