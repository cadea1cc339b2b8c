/*
 * Decides for each edge whether the router may handle it, using the router's mode as it was before
 * being forced to 2.
 */
package fentaro;

public final class FlowFilter extends BooleanPredicate {
    // private Member Variables
    private byte mode;
    private PropertyReader sourceFilter, targetFilter;
    private PropertyReader excludedNodes;

    // Constructors
    public FlowFilter(BoundaryRouter boundaryRouter,
        byte mode, PropertyReader sourceFilter, PropertyReader targetFilter, NodeMap excludedNodes) {
        this.mode = mode;
        this.sourceFilter = sourceFilter;
        this.targetFilter = targetFilter;
        this.excludedNodes = excludedNodes;
    }

    // Methods
    @Override
    public final boolean test(Object object) {
        // excluded nodes are the helper nodes that enclose the partitions of 'AlignmentInfo'
        if (mode == 2
            && !sourceFilter.getBoolean(object)) {
            return false;
        }
        // Mode 4 keeps an edge only if targetFilter marks its source or target and skips the
        // helper check; any other mode drops edges starting at a helper node, and mode 2 also
        // requires sourceFilter to accept the edge.
        if (mode == 4) {
            if (!targetFilter.getBoolean(((Edge) object).source)
                && !targetFilter.getBoolean(((Edge) object).target)) {
                return false;
            }
        } else {
            if (excludedNodes.getBoolean(((Edge) object).source)) {
                return false;
            }
        }
        return true;
    }
}
