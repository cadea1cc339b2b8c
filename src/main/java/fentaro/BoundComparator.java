package fentaro;

import java.util.Comparator;

/**
 * Both flags are fixed at construction; the four combinations pick source x, source y, target x or
 * target y.
 */
final class BoundComparator implements Comparator {

    boolean useOuter;
    boolean useInner;
    LayoutGraph graph;

    // Orders edges descending by a coordinate of their end point:
    // useOuter selects the source point (else the target point), useInner selects x (else y).
    BoundComparator(LayoutGraph g, boolean useO, boolean useI) {
        useOuter = useO;
        graph = g;
        useInner = useI;
    }

    public final int compare(Object a, Object b) {
        // The arguments are swapped on purpose so that the edge with the larger coordinate sorts
        // first.
        Edge ea = (Edge) b;
        Edge eb = (Edge) a;
        if (useOuter) {
            if (useInner) {
                return Comparisons.compare((graph.getSourcePoint(ea)).x, (graph.getSourcePoint(eb)).x);
            } else {
                return Comparisons.compare((graph.getSourcePoint(ea)).y, (graph.getSourcePoint(eb)).y);
            }
        } else {
            if (useInner) {
                return Comparisons.compare((graph.getTargetPoint(ea)).x, (graph.getTargetPoint(eb)).x);
            } else {
                return Comparisons.compare((graph.getTargetPoint(ea)).y, (graph.getTargetPoint(eb)).y);
            }
        }
    }
}
