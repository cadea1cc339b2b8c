/*
 * Orders Node2 objects by the int stored for each at its index in a shared array. The array is
 * read at compare time, so refilling it changes later sorts.
 */
package fentaro;

import java.util.Comparator;

final class IndexComparator3 implements Comparator {
    final int[] indices;
    final NodeOrdering owner;

    IndexComparator3( final NodeOrdering instance,
		             final int[] nodeIndices ) {
        this.owner = instance;
        this.indices = nodeIndices;
    }

    @Override
    public final int compare( Object o1, Object o2 ) {
        return ArraySorter.compareInts( indices[ ((Node2)o1).index() ],
					  		  				indices[ ((Node2)o2).index() ] );
    }
}
