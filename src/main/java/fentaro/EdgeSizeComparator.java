/*
 * Compares layout graphs by a size taken from the owning layouter. The flag picks the measure, not
 * the direction: height when set, width otherwise. Both branches pass the second argument's size
 * first, which reverses the order Comparisons.compare would give.
 */
package fentaro;

import java.util.Comparator;

final class EdgeSizeComparator implements Comparator {

    final boolean descending;
    final MultiPageLayouter context;


    EdgeSizeComparator(MultiPageLayouter context, boolean desc) {
        this.context = context;
        this.descending = desc;
    }

    @Override
    public final int compare(Object ea, Object eb) {
        LayoutGraph a = (LayoutGraph) ea;
        LayoutGraph b = (LayoutGraph) eb;
        if (this.descending) {
            return Comparisons.compare(this.context.getHeight(b), this.context.getHeight(a));
        }
        return Comparisons.compare(this.context.getWidth(b), this.context.getWidth(a));
    }
}
