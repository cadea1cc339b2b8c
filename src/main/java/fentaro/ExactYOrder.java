/*
 * Comparator that orders Point2 objects by y = Y/W through PredicateKernel.compareY, which
 * cross-multiplies in exact Scalar arithmetic.
 */
package fentaro;

import java.util.Comparator;

final class ExactYOrder implements Comparator {
	final PredicateKernel kernel;
	
	ExactYOrder(PredicateKernel kernel) {
		this.kernel = kernel;
	}
	
    public final int compare (Object v1, Object v2) {
       return PredicateKernel.compareY (v1, v2);
    }
}
