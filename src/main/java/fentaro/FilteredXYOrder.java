/*
 * Orders Point2 objects by x, then by y, using double-precision tests of cross-multiplied
 * coordinates and falling back to the exact PredicateKernel.compareXThenY. filterCompareCount is
 * undone on that fallback, so it counts only calls the filter settled.
 */
package fentaro;

import java.util.Comparator;

final class FilteredXYOrder implements Sortable, Comparator {
	final PredicateKernel kernel;
	
	FilteredXYOrder(PredicateKernel kernel) {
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
        // The y test runs only when the x products fell within their bound and that bound is below
        // 1.0. With a larger bound, or a y result that is inconclusive with a bound of 1.0 or
        // more, control reaches the exact comparison.
        if (maxFactor < 1.0) {
            double p1xw2 = PredicateKernel.approxY (v1) * PredicateKernel.approxW (v2);
            double p2xw1 = PredicateKernel.approxY (v2) * PredicateKernel.approxW (v1);
            minFactor = p1xw2 - p2xw1;
            maxFactor = 4.0 * (Math.abs (p1xw2) + Math.abs (p2xw1)) * PredicateKernel.epsilon;
            if (minFactor > maxFactor) return 1;
            if (minFactor < -maxFactor) return -1;
            if (maxFactor < 1.0) return 0;                
        }
        PredicateKernel.filterCompareCount--;
        return PredicateKernel.compareXThenY (v1, v2);
    }
}
