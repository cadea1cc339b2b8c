/*
 * Sits between a parent filter and its child from construction until accept: apply asks the saved
 * child to accept the graph and records a refusal, and accept reinstates the child and returns
 * whether all checks passed.
 */
package fentaro;

public final class ChildResultTracker extends AbstractDelegatingFilter {
    // Member Variables
    boolean valid = true;
    Filter savedChild;
    Filter parent;

    // Constructors

    public ChildResultTracker(BoundaryRouter _owner, Filter _parent) {
        parent = _parent;
        savedChild = _parent.getFilter();
        (_parent).setFilter(this);
    }

    // Methods

    @Override
    public final void apply(LayoutGraph graph) {
        if (!savedChild.accept(graph)) {
            valid = false;
        }
    }

    @Override
    public final boolean accept(LayoutGraph graph) {
        parent.setFilter(savedChild);
        return valid;
    }
}
