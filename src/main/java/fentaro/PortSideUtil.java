package fentaro;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Utilities for operating on PortSide instances.
 */
final class PortSideUtil {

    /**
     * Prevents instantiations of this class.
     */
    private PortSideUtil() {
        super();
    }

    /**
     * Returns the side collection stored for the given edge end, or null.
     */
    private static Collection findCollection(Graph graph, Edge edge, boolean source) {
        PropertyReader pr = graph.getProperty(source ? PortSide.SOURCE_SIDE_KEY
                : PortSide.TARGET_SIDE_KEY);
        if (pr != null) {
            return (Collection) pr.getValue(edge);
        } else {
            return null;
        }
    }

    public static Collection copyCollection(Graph graph, Edge edge, boolean source) {
        PropertyReader pr = graph.getProperty(source ? PortSide.SOURCE_SIDE_KEY
                : PortSide.TARGET_SIDE_KEY);
        Collection col = null;
        if (pr != null) {
            col = (Collection) pr.getValue(edge);
            if (col != null) {
                // make a copy
                col = new ArrayList(col);
            }
        }
        return col;
    }

    /**
     * Normalizes sides of a self-loop. If the source and target side share a
     * direction, the shared directions are removed from the side with more
     * directions, so that the loop leaves and enters on different sides.
     */
    public static void normalizeSides(Edge edge, Collection sources, Collection targets) {
        // Edges that are not loops are left as they are, and null collections are not replaced.
        if (!edge.isLoop()) {
            return;
        }
        // A null argument is replaced by a local list, so the caller never sees the result for
        // that end.
        if (sources == null) {
            sources = new ArrayList(1);
        }
        PortSide fromSide;
        // Only the first element counts. An empty collection stands for mask 255, which has all
        // four direction bits 1, 2, 4 and 8 set.
        fromSide = sources.isEmpty() ? PortSide.fromMask(255) : (PortSide) sources
                .iterator().next();
        if (targets == null) {
            targets = new ArrayList(1);
        }
        PortSide toSide;
        toSide = targets.isEmpty() ? PortSide.fromMask(255) : (PortSide) targets
                .iterator().next();

        if (sharesSide(fromSide, toSide)) { // open up possibilities first
            boolean[] frmSide = toFlags(fromSide.mask);
            boolean[] toS = toFlags(toSide.mask);

            // The end with more directions gives up the shared ones. On a tie the target end gives
            // them up.
            if (countTrue(frmSide) > countTrue(toS)) {
                // check for double defined direction. That one we do not want
                for (int i = 0; i < 4; i++) {
                    if (frmSide[i] && toS[i]) {
                        frmSide[i] = false;
                    }
                }
                // if the from side now has no more side defined, we
                // open up more
                if (countTrue(frmSide) == 0) {
                    // there has been an overlap, now we switch one
                    // side next to it
                    for (int i = 0; i < 4; i++) {
                        if (toS[i]) {
                            int index = (4 + i - 1) % 4;
                            frmSide[index] = true;
                            toS[index] = false;
                            break;
                        }
                    }
                }
            } else {
                // check for double defined direction. That one we do not want
                for (int i = 0; i < 4; i++) {
                    if (frmSide[i] && toS[i]) {
                        toS[i] = false;
                    }
                }
                // if the to side now has no more side defined, we
                // open up more
                if (countTrue(toS) == 0) {
                    // there has been an overlap, now we switch one
                    // side next to it
                    for (int i = 0; i < 4; i++) {
                        if (frmSide[i]) {
                            // This mirrors the branch above but takes the next index. Example:
                            // source index 0 gives index 1 to the target.
                            int index = (i + 1) % 4;
                            toS[index] = true;
                            frmSide[index] = false;
                            break;
                        }
                    }
                }
            }

            // withSide keeps any offset and extra value and changes only the mask.
            int frmMask = toBits(frmSide);
            fromSide = withSide(fromSide, frmMask);

            int toMask = toBits(toS);
            toSide = withSide(toSide, toMask);
        }

        // Both collections end with exactly one side each, even if they held several before.
        sources.clear();
        sources.add(fromSide);

        targets.clear();
        targets.add(toSide);

    }

    /**
     * Array indexes 0 to 3 map to bits 1, 4, 2 and 8, the same order toFlags uses. A round trip
     * keeps only the low four bits, so 255 becomes 15.
     */
    private static int toBits(boolean[] m) {
        int frm = 0;
        if (m[0]) {
            frm = 1;
        }
        if (m[1]) {
            frm |= 4;
        }
        if (m[2]) {
            frm |= 2;
        }
        if (m[3]) {
            frm |= 8;
        }
        return frm;
    }

    private static boolean[] toFlags(int mag) {
        boolean[] frmSide = new boolean[4];

        if ((mag & 1) != 0) {
            frmSide[0] = true;
        }
        if ((mag & 4) != 0) {
            frmSide[1] = true;
        }
        if ((mag & 2) != 0) {
            frmSide[2] = true;
        }
        if ((mag & 8) != 0) {
            frmSide[3] = true;
        }
        return frmSide;
    }

    private static int countTrue(boolean[] b) {
        int count = 0;
        for (int i = 0; i < b.length; i++) {
            if (b[i]) {
                count++;
            }
        }
        return count;
    }

    private static boolean sharesSide(PortSide s1, PortSide s2) {
        return (s1.hasSide(1) && s2.hasSide(1))
                || (s1.hasSide(2) && s2.hasSide(2))
                || (s1.hasSide(4) && s2.hasSide(4))
                || (s1.hasSide(8) && s2.hasSide(8));

    }

    private static PortSide withSide(PortSide side, int mask) {
        if (side.hasOffset) {
            return PortSide.create(side.offsetX, side.offsetY, mask, side.extra);
        }
        return PortSide.create(mask, side.extra);

    }

    /**
     * Adds the corresponding side (according to the edge endpoint) to the collection. If a side
     * is found and null has been passed, a new collection is returned.
     */
    public static Collection addSide(LayoutGraph graph, Edge edge, Collection sides,
                                     boolean src) {
        Constraint constraint;
        Point point;
        if (src) {
            constraint = Constraint.forSource(graph, edge);
            graph.getPortData(edge);
        } else {
            constraint = Constraint.forTarget(graph, edge);
            graph.getPortData(edge);
        }
        if (constraint != null) {
            PortSide side = PortSide.fromConstraint(constraint);
            // For a fixed constraint, the side takes the port point's coordinates but keeps the
            // mask from the constraint.
            if (constraint.fixed) {
                if (src) {
                    point = graph.getPortData(edge).sourcePoint();
                } else {
                    point = graph.getPortData(edge).targetPoint();
                }
                side = PortSide.create(point.x, point.y, side.mask);
            }
            // A collection is created only when a constraint exists. Otherwise the argument is
            // returned as it came, possibly null.
            if (sides == null) {
                sides = new ArrayList(1);
            }
            sides.add(side);
        }
        return sides;
    }

}
