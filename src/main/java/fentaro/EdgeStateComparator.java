/*
 * Compares edges by the state stored at their index in a shared byte array, which has to cover
 * every edge index it is given.
 */
package fentaro;

import java.util.Comparator;

/**
 * Orders edges by their orientation state, lowest first.
 */
final class EdgeStateComparator implements Comparator {

    private final byte[] states;

    EdgeStateComparator(final byte[] states) {
        this.states = states;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        return Integer.compare(this.states[((Edge) o1).index()], this.states[((Edge) o2).index()]);
    }
}
