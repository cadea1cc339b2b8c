/*
 * Compares Point2 objects by x = X/W, first with a double-precision test of X1·W2 against X2·W1
 * and, when the difference lies within the rounding bound, with the exact
 * PredicateKernel.compareX. filterCompareCount counts only the calls the double test settled,
 * because the increment is undone before the exact fallback.
 */
package fentaro;

import java.util.Comparator;

final class FilteredXOrder implements Sortable, Comparator {
	final PredicateKernel kernel;
	
	FilteredXOrder(PredicateKernel kernel) {
		this.kernel = kernel;
	}
	
    public final int compare (Object v1, Object v2) {
        PredicateKernel.filterCompareCount++;
        
        double p1yw2 = PredicateKernel.approxX (v1) * PredicateKernel.approxW (v2);
        double p2yw1 = PredicateKernel.approxX (v2) * PredicateKernel.approxW (v1);
        double minFactor = p1yw2 - p2yw1;
        double maxFactor = 4.0 * (Math.abs (p1yw2) + Math.abs (p2yw1)) * PredicateKernel.epsilon;
        if (minFactor > maxFactor) return 1;
        if (minFactor < -maxFactor) return -1;
        if (maxFactor < 1.0) return 0;                
        PredicateKernel.filterCompareCount--;
        return PredicateKernel.compareX (v1, v2);
    }
}
