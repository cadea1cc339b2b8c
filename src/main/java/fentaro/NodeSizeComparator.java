/*
 * Compares layout graphs by a size taken from the owning layouter. The flag picks the measure, not
 * the direction: height when set, width otherwise. Both branches pass the second argument's size
 * first, which reverses the order Comparisons.compare would give.
 */
package fentaro;

import java.util.Comparator;

final class NodeSizeComparator implements Comparator {

    final boolean descending;
    final MultiPageLayouter context;


    NodeSizeComparator(MultiPageLayouter context, boolean desc) {
        this.context = context;
        this.descending = desc;
    }

    @Override
    public final int compare(Object a, Object b) {
        LayoutGraph ga = (LayoutGraph) a;
        LayoutGraph gb = (LayoutGraph) b;
        if (this.descending) {
            return Comparisons.compare(this.context.getHeight(gb), this.context.getHeight(ga));
        }
        return Comparisons.compare(this.context.getWidth(gb), this.context.getWidth(ga));
    }
}
