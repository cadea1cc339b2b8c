/*
 * Orders nodes by the layouter's stored dimensions. A fixed and a non-fixed node that overlap
 * horizontally are ordered by vertical position; all other pairs are ordered by vertical center,
 * with node index as the tiebreak.
 */
package fentaro;

import java.util.Comparator;

final class OverlapOrderComparator implements Sortable, Comparator
{
	final DefaultLayouter layout;
	
	OverlapOrderComparator(final DefaultLayouter layouter)
	{
		this.layout = layouter;
	}
	
    @Override
    public final int compare(Object first, Object second)
    {
    	final Node2 node0 = (Node2)first;
    	// Dimensions are looked up by node index, so every compared node needs an entry.
    	final Dimension bounds0 = this.layout.dimensions[node0.index()];
    	final Node2 node1 = (Node2)second;
    	final Dimension bounds1 = this.layout.dimensions[node1.index()];
		final boolean fix0 = this.layout.isFixed(node0);
		
    	int result;
    	
		// a fixed and a non-fixed node that overlap horizontally are ordered by their vertical position
		if (!(fix0 == this.layout.isFixed(node1)) && (bounds0.x <= bounds1.x + bounds1.width && bounds0.x + bounds0.width >= bounds1.x)) {
			// The non-fixed node comes first only when it lies fully above the fixed one; any
			// vertical overlap or touching puts the fixed node first.
			if (fix0) {
				if (bounds1.y + bounds1.height < bounds0.y) {
					result = 1;
				}
				else {
					result = -1;
				}
			}
			else {
				if (bounds0.y + bounds0.height < bounds1.y) {
					result = -1;
				}
				else {
					result = 1;
				}
			}
		} else if ((result = Comparisons.jdoubleblank((bounds0.y + bounds0.height * 0.5), (bounds1.y + bounds1.height * 0.5))) == 0) {
			// The arguments are swapped compared with the center comparison, which reverses the
			// index order.
			result = Comparisons.intblank(((Node2)second).index(), ((Node2)first).index());
		}
    	
    	return result;
    }
}
