/*
 * Orders nodes in ascending order of the position in the NodeState2 each maps to in states.
 * LayoutOptimizer sorts its free groups with it, so they start in their previous slot order.
 */
package fentaro;

import java.util.Comparator;

final class PositionComparator implements Comparator {
    @Override
    public final int compare(Object o, Object o1) {
        NodeState2 state1 = (NodeState2) states.get(o);
        NodeState2 state2 = (NodeState2) states.get(o1);
        if (state1.position > state2.position)
            return 1;
        else if (state1.position < state2.position)
            return -1;
        return 0;
    }

    PositionComparator(NodeMap states) {
        this.states = states;
    }

    final NodeMap states;
}
