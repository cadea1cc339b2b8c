/*
 * Orders Node2 objects by the float weight stored for each at its index in a shared array.
 */
package fentaro;

import java.util.Comparator;

final class WeightComparator3 implements Comparator {
    final float[] weights;

    WeightComparator3( final float[] values ) {
        this.weights = values;
    }

    @Override
    public final int compare( Object o1, Object o2 ) {
        return ArraySorter.compareFloats( weights[ ((Node2)o1).index() ], weights[ ((Node2)o2).index() ] );
    }
}
