/*
 * Comparator that orders Segment objects by the direction of their lines, delegating to
 * PredicateKernel.compareAngle.
 */
package fentaro;

import java.util.Comparator;

final class AngularOrder implements Sortable, Comparator {
	final PredicateKernel kernel;
	
	AngularOrder(PredicateKernel kernel) {
		this.kernel = kernel;
	}
	
    public final int compare (Object v1, Object v2) {
    	return PredicateKernel.compareAngle (v1, v2);
    }
}
