/*
 * Compares two edges by the positions indexOf reports for them in the stored edge list, so sorting
 * with it follows that list's order; both arguments must be Edge instances or the casts throw.
 */
package fentaro;

import java.util.Comparator;

final class IndexComparator5 implements Comparator {
    final EdgeList order;
    final MeshAttributes owner;

    IndexComparator5(MeshAttributes sorter, EdgeList list) {
        owner = sorter;
        order = list;
    }

    @Override
    public final int compare(Object obj, Object obj1) {
        Edge edge = (Edge) obj;
        Edge edge1 = (Edge) obj1;
        int i = order.indexOf(edge);
        int j = order.indexOf(edge1);
        return Comparisons.compare(i, j);
    }
}
