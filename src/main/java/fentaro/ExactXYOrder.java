/*
 * Comparator that orders Point2 objects by x, then by y on ties, through the exact
 * PredicateKernel.compareXThenY.
 */
package fentaro;

import java.util.Comparator;

final class ExactXYOrder implements Comparator {
	final PredicateKernel kernel;
	
	ExactXYOrder(PredicateKernel kernel) {
		this.kernel = kernel;
	}
	
    public final int compare (Object v1, Object v2) {
       return PredicateKernel.compareXThenY (v1, v2);
    }
}
