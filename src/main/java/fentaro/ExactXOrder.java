/*
 * Comparator that orders Point2 objects by x = X/W through PredicateKernel.compareX, which
 * cross-multiplies in exact Scalar arithmetic.
 */
package fentaro;

import java.util.Comparator;

final class ExactXOrder implements Comparator {
	final PredicateKernel kernel;
	
	ExactXOrder(PredicateKernel kernel) {
		this.kernel = kernel;
	}
	
    public final int compare (Object v1, Object v2) {
       return PredicateKernel.compareX (v1, v2);
    }
}
