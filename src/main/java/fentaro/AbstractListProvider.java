/*
 * Gives a composite force the list of forces for one node: a subclass picks a property reader for
 * the graph, and its entry for the node is returned, or an empty list if reader or entry is null.
 */
package fentaro;

import java.util.Collections;
import java.util.List;

abstract class AbstractListProvider extends CompositeForce {
    abstract protected PropertyReader lookupMap(LayoutGraph graph);

    @Override
    protected final List getForces(final LayoutNode2 n, final SolverContext layoutContext) {
        // look up the node's forces in the map
        final PropertyReader map = this.lookupMap(layoutContext.layoutState.getGraph());
        if (map == null) {
            return Collections.EMPTY_LIST;
        }
        final List forces = (List) map.getValue(n.getGraphNode());
        if (forces == null) {
            return Collections.EMPTY_LIST;
        }
        return forces;
    }
}
