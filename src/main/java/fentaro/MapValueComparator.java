/*
 * Orders keys by the Comparable values that a shared map holds for them. Every key compared must
 * be present in the map, or the null it yields fails.
 */
package fentaro;

import java.util.Comparator;
import java.util.Map;

final class MapValueComparator implements Comparator {
    final Map values;
    final StackedLayoutPass owner;

    MapValueComparator( final StackedLayoutPass instance,
					   		  final Map indexedValues ) {
        this.owner = instance;
        this.values = indexedValues;
    }

    @Override
    public final int compare( Object o1, Object o2 ) {
        return ((Comparable)values.get( o1 )).compareTo(
		  		  		   		(Comparable)values.get( o2 ) );
    }
}
