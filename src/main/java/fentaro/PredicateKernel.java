/*
 * Shared geometry kernel for Point2, Segment and Line4 values in homogeneous Scalar coordinates.
 * Point ordering and orientation first try a double-precision filter whose error bound grows with
 * the size of the operands, and they repeat the test in exact Scalar arithmetic only when the sign
 * is in doubt. Static counters record which path settled each call. Edge operations cast their
 * arguments and hand off to Segment and Line4, while the Segment constructor calls back into
 * pointComparator to order its endpoints.
 */
package fentaro;

import java.util.Comparator;

public class PredicateKernel extends AbstractPointFactory{
	/**
	 * Created when the class is initialized and returned by getInstance; the constructors that
	 * take no kernel use it.
	 */
	private static PredicateKernel instance = new PredicateKernel ();
	
	/**
	 * Static, so every kernel instance adds to the same totals. filterCompareCount and orientCount
	 * count calls the double filter settled, while exactCompareCount and inCircleCount count exact
	 * evaluations.
	 */
	public static int exactCompareCount = 0;
	public static int filterCompareCount = 0;
	public static int inCircleCount = 0;
	public static int orientCount = 0;

	/**
	 * filteredOrder chooses between the filtered and exact comparators handed out by
	 * pointComparator, coordComparator and sweepComparator. filterEnabled lets orientation skip
	 * its double filter.
	 */
	protected boolean filteredOrder = true;
	protected boolean filterEnabled = true;
	
	/**
	 * The filters multiply the operand magnitudes by this and a constant factor to bound the
	 * rounding error of their double products.
	 */
	protected static final double epsilon = Math.pow (0.5, 52); // 2^-52 

	/**
	 * Each kernel builds its comparators once, so the getters return the same instances on every
	 * call.
	 */
	private Comparator filteredXYOrder = new FilteredXYOrder(this);
	private Comparator exactXYOrder = new ExactXYOrder(this);
	private Comparator filteredXOrder = new FilteredXOrder(this);
	private Comparator exactXOrder = new ExactXOrder(this);
	private Comparator filteredYOrder = new FilteredYOrder(this);
	private Comparator exactYOrder = new ExactYOrder(this);
	private Comparator angularOrder = new AngularOrder(this);
    

	public static PredicateKernel getInstance() {
		return instance;
	}
	
	private static void resetCounters () {
		exactCompareCount = 0;
		filterCompareCount = 0;
		inCircleCount = 0;
		orientCount = 0;
	}

    // // Construction Interface ////////////////////////////////////////////////////
    
    @Override
	public final Object segmentOf (Object start, Object end) {
        // The Segment constructor asks this kernel's pointComparator which endpoint is lower.
        return new Segment ((Point2)start, (Point2)end, this);
    }

    // // Functional Interface (Public) //////////////////////////////////////////////////////////////////////////////////
    
    @Override
	public final boolean crosses (Object start, Object end) {
    	// Casts start to PolygonPointLocator and reports true only for a positive locate result.
    	if (((PolygonPointLocator)start).locate (end) > 0) {
    		return true;
    	} else {
    		return false;
    	}
    }

    @Override
	public final Object[] splitEdge (Object edge, Object point) {
        return ((PolygonPointLocator)edge).intersectionsWith(point);
    }

    @Override
    public final boolean isEqualPoint (Object edge, Object point) {
        Segment segment = (Segment) edge;
        Point2 point2 = (Point2) point;
        // True only for a point on the segment that is neither endpoint; the segment's own start,
        // for example, gives false.
        if (point2.equals (segment.start)) return false;
        if (point2.equals (segment.end)) return false;
        return segment.containsPoint (point2);
    }

    @Override
    public final boolean isOnEdge (Object edge, Object point) {
    	// Unlike isEqualPoint, this counts the endpoints as on the edge.
    	return ((Segment)edge).containsPoint((Point2)point);
    }

    @Override
    public final Object project (Object edge1, Object edge2) {
        // Intersects the two supporting lines without regard to the segment bounds, and yields
        // null for parallel lines.
        return ((Segment)edge1).intersectLines((Segment)edge2);
    }

    @Override
    public final Object intersectEdge (Object edge1, Object edge2) {
        // Null when the segments do not meet.
        return ((Segment)edge1).intersection((Segment)edge2);
    }

    @Override
    public final Object firstEndpoint (Object edge) {
        return ((Segment)edge).start;
    }

    @Override
    public final Object secondEndpoint (Object edge) {
        return ((Segment)edge).end;
    }

    // // Quantization Interface /////////////////////////////////////////////////////
    
    private static Scalar getHomogX (Object point) {
        return ((Point2)point).homogX;
    }

    private static Scalar getHomogY (Object point) {
        return ((Point2)point).homogY;
    }
    
    private static Scalar getHomogW (Object point) {
        return ((Point2)point).homogW;
    }
    
    /**
     * Read by the filtered comparators; these are the cached doubles, not exact values.
     */
    public static double approxX (Object point) {
        return ((Point2)point).approxX;
    }

    public static double approxY (Object point) {
        return ((Point2)point).approxY;
    }
    
    public static double approxW (Object point) {
        return ((Point2)point).approxW;
    }
    
    @Override
    public final Scalar toNumber (Object point) {
        // Returns the Cartesian x = X/W as a DoubleNumber, for example 3.0 for (6, 4, 2).
        return new DoubleNumber (((Point2)point).approxX / ((Point2)point).approxW);
    }

    @Override
    public final Scalar toRational (Object point) {
        // Returns the Cartesian y = Y/W, for example 2.0 for (6, 4, 2).
        return new DoubleNumber (((Point2)point).approxY / ((Point2)point).approxW);
    }


    @Override
	public final Comparator reverseComparator() {
        // This comparator orders Segment objects by direction, not points.
        return this.angularOrder;
    }
    
    @Override
	public final double distance (Object edge1, Object edge2) {
        // Both arguments must be Line4 values; the result is the angleTo value, in [0, 2π).
        return ((Line4)edge1).angleTo ((Line4)edge2);
    }

    @Override
	public final Object midpoint (Object start, Object end) {
    	// Returns a Line4 whose components are the cross-multiplied differences and the weight
    	// product of the two points; (0,0,1) and (2,2,1) give (2, 2, 1).
    	Point2 p = (Point2)start;
    	Point2 q = (Point2)end;
        
        // Calculate line equation
        Scalar x = q.homogX.multiply (p.homogW).subtract (p.homogX.multiply (q.homogW));
        Scalar y = q.homogY.multiply (p.homogW).subtract (p.homogY.multiply (q.homogW));
        Scalar w = q.homogW.multiply (p.homogW);
        
        return new Line4(x, y, w);
    }

    @Override
    public final Comparator pointComparator() {
        // Segment uses this comparator for endpoint ordering and for its range checks, so
        // switching filteredOrder changes those as well.
        if (this.filteredOrder)
            return this.filteredXYOrder;
        return this.exactXYOrder;
    }

    @Override
    public final Comparator coordComparator() {
        if (this.filteredOrder)
            return this.filteredXOrder;
        return this.exactXOrder;
    }


    @Override
    public final Comparator sweepComparator() {
        if (this.filteredOrder)
            return this.filteredYOrder;
        return this.exactYOrder;
    }
    
    /**
     * Returns the sign of the determinant of p2 and p3 taken relative to p1, cross-multiplied by
     * the weights. With w = 1, the counterclockwise turn (0,0), (1,0), (0,1) gives det = 1 against
     * a bound of 40·2^-52, so the result is 1.
     */
    @Override
	public int orientation(Object p1, Object p2, Object p3) {
    	if (filterEnabled ) {
    		// Incremented before the filter and undone when the filter cannot decide.
    		orientCount++;
    		double p1x = ((Point2) p1).approxX;
    	    double p1y = ((Point2) p1).approxY;
    	    double p1w = ((Point2) p1).approxW;
    	    double p2x = ((Point2) p2).approxX;
    	    double p2y = ((Point2) p2).approxY;
    	    double p2w = ((Point2) p2).approxW;
    	    double p3x = ((Point2) p3).approxX;
    	    double p3y = ((Point2) p3).approxY;
    	    double p3w = ((Point2) p3).approxW;

    	    // Floating-point filter; inconclusive cases fall through to the exact test
    	    double p1yp2w = p1y * p2w;
    	    double p2yp1w = p2y * p1w;
    	    double p1xp3w = p1x * p3w;
    	    double p3xp1w = p3x * p1w;
    	    double p1xp2w = p1x * p2w;
    	    double p2xp1w = p2x * p1w;
    	    double p1yp3w = p1y * p3w;
    	    double p3yp1w = p3y * p1w;

    	    double det = (p1xp2w - p2xp1w) * (p1yp3w - p3yp1w) - (p1yp2w - p2yp1w) * (p1xp3w - p3xp1w);
    	    // The bound is 40·epsilon times the same products taken as absolute values, so it
    	    // scales with the size of the operands.
    	    double productSum = 40.0 * ((Math.abs(p1yp2w) + Math.abs(p2yp1w)) * (Math.abs(p1xp3w) + Math.abs(p3xp1w))
    	            + (Math.abs(p1xp2w) + Math.abs(p2xp1w)) * (Math.abs(p1yp3w) + Math.abs(p3yp1w))) * epsilon;
    	    
    	    if (det > productSum) return 1;
    	    if (det < -productSum) return -1;
    	    if (productSum < 1.0) return 0;
    	    orientCount--;
    	}
    	// Exact fallback, taken on every call when filterEnabled is false.
    	return inCircle (p1, p2, p3);
    }    
    
    // Relation Predicate Interface (Protected) ////////////////////////////////////////////

    protected static int compareAngle (Object v1, Object v2) {
        // Segments whose direction has a zero y component sort after all others and tie with each
        // other. Otherwise the sign of b1·a2 − b2·a1 decides, flipped when a1 and a2 have opposite
        // signs; directions (1,1) and (2,1) give 1·2 − 1·1 = 1, so v1 sorts after v2.
        Segment L1 = (Segment) v1;
        Segment L2 = (Segment) v2;
        
        Scalar a1 = L1.lineCoefX;
        Scalar a2 = L2.lineCoefX;
        Scalar b1 = L1.lineCoefY;
        Scalar b2 = L2.lineCoefY;

        Scalar zeroPoint = a1.getZero ();
        boolean b1zero = b1.equals (zeroPoint);
        boolean b2zero = b2.equals (zeroPoint);
        if (b2zero || b1zero) {
            if (b2zero && b1zero) return 0;
            if (b2zero) return -1;
            return 1;
        }
        
        Scalar b1a2 = b1.multiply (a2);
        Scalar b2a1 = b2.multiply (a1);
        Scalar b1a2minusb2a1 = b1a2.subtract (b2a1); // cross product
        int result = b1a2minusb2a1.signum ();
        if (a1.signum () * a2.signum () < 0) return -result;
        return result;
    }

    protected static int inCircle (Object q1, Object q2, Object q3) {
        // Evaluates, in exact Scalar arithmetic, the same determinant that the orientation filter
        // estimates, and returns its sign.
        inCircleCount++;
        Scalar p1x = ((Point2) q1).homogX;
        Scalar p1y = ((Point2) q1).homogY;
        Scalar p1w = ((Point2) q1).homogW;
        
        Scalar p2x = ((Point2) q2).homogX;
        Scalar p2y = ((Point2) q2).homogY;
        Scalar p2w = ((Point2) q2).homogW;
                
        Scalar p3x = ((Point2) q3).homogX;
        Scalar p3y = ((Point2) q3).homogY;
        Scalar p3w = ((Point2) q3).homogW;

        Scalar p2xp1w = p2x.multiply (p1w);
        Scalar p1xp2w = p1x.multiply (p2w);

        Scalar p2yp1w = p2y.multiply (p1w);
        Scalar p1yp2w = p1y.multiply (p2w);
        
        Scalar dijstraX = p2xp1w.subtract (p1xp2w);
        Scalar dijstraY = p2yp1w.subtract (p1yp2w);

        Scalar p1xp3w = p1x.multiply (p3w);
        Scalar p3xp1w = p3x.multiply (p1w);

        Scalar p1yp3w = p1y.multiply (p3w);
        Scalar p3yp1w = p3y.multiply (p1w);
        
        Scalar dijstraXX = p1xp3w.subtract (p3xp1w);
        Scalar dijstraYY = p1yp3w.subtract (p3yp1w);

        Scalar yxProduct = dijstraY.multiply (dijstraXX);
        Scalar productVal = dijstraX.multiply (dijstraYY);

        return yxProduct.subtract (productVal).signum ();
    }

    protected static int compareX (Object v1, Object v2) {
        // Compares X1/W1 with X2/W2 by comparing X1·W2 with X2·W1, which keeps the order only
        // while both weights are positive. Weights 2 and 3 with X = 1 give 3 against 2, so the
        // result is 1.
        exactCompareCount++;
        Scalar lhs = ((Point2) v1).homogX.multiply (((Point2) v2).homogW);
        Scalar rhs = ((Point2) v2).homogX.multiply (((Point2) v1).homogW);
                
        if (lhs.compareTo (rhs) < 0) return -1;
        if (lhs.compareTo (rhs) > 0) return 1;
        return 0;
    }

    protected static int compareY (Object v1, Object v2) {
        exactCompareCount++;
        Scalar lhs = ((Point2) v1).homogY.multiply (((Point2) v2).homogW);
        Scalar rhs = ((Point2) v2).homogY.multiply (((Point2) v1).homogW);
                
        if (lhs.compareTo (rhs) < 0) return -1;
        if (lhs.compareTo (rhs) > 0) return 1;
        return 0;
    }

    protected static int compareXThenY (Object v1, Object v2) {
        // Lexicographic: y is compared, with the same cross-multiplication, only when the x
        // products are equal.
        exactCompareCount++;
        Scalar lhs = ((Point2) v1).homogX.multiply (((Point2) v2).homogW);
        Scalar rhs = ((Point2) v2).homogX.multiply (((Point2) v1).homogW);
        if (lhs.compareTo (rhs) < 0) return -1;
        if (lhs.compareTo (rhs) > 0) return 1;
        
        lhs = ((Point2) v1).homogY.multiply (((Point2) v2).homogW);
        rhs = ((Point2) v2).homogY.multiply (((Point2) v1).homogW);
        if (lhs.compareTo (rhs) < 0) return -1;
        if (lhs.compareTo (rhs) > 0) return 1;
        
        return 0;
    }


	
	private static Scalar multiply (Scalar a, Scalar b) {
		return a.multiply (b); 
	}

	private static Scalar subtract (Scalar a, Scalar b) {
		return a.subtract (b); 
	}
	
	private static Scalar add (Scalar a, Scalar b) {
		return a.add (b); 
	}
	
	private static Scalar divide (Scalar a, Scalar b) {
		return a.divide (b); 
	}


}
