/*
 * Point in homogeneous Scalar coordinates (X, Y, W), standing for the Cartesian point (X/W, Y/W),
 * with double copies cached for the floating-point filters in PredicateKernel. Equality is exact
 * and cross-multiplied, so scaled versions of one point are equal. The constructors that take no
 * kernel use the shared PredicateKernel instance.
 */
package fentaro;

public final class Point2 {
	protected GeometryKernel kernel;
	
	Scalar homogX, homogY, homogW;
	/**
	 * Public fields, read directly by PredicateKernel's approx accessors and filters; normalize
	 * refreshes them.
	 */
	public double approxX, approxY, approxW;
	
	private int hash;

	
	private Point2 (Scalar x, Scalar y) {
		this (x, y, x.getOne (), PredicateKernel.getInstance ());
	}
	
	public Point2 (Scalar x, Scalar y, Scalar w) {
		this (x, y, w, PredicateKernel.getInstance ());
	}
	
	public Point2 (Scalar x, Scalar y, GeometryKernel kernel) {
		this (x, y, x.getOne (), kernel);
	}
	
	public Point2 (Scalar x, Scalar y, Scalar w, GeometryKernel kernel) {
        // When w is positive, the given Scalars are stored as they are; otherwise the results of
        // copy() are stored.
        if (w.compareTo (w.getZero ()) > 0) {
    		this.homogX = x;
    		this.homogY = y;
    		this.homogW = w;
    	} else {
    		this.homogX = x.copy (); 
    		this.homogY = y.copy ();  
    		this.homogW = w.copy (); 
    	}
        
        this.approxX = this.homogX.toDouble ();
        this.approxY = this.homogY.toDouble ();
        this.approxW = this.homogW.toDouble ();

        // Built from x/w and y/w so that points equal up to scale share a hash; w of zero gives 0.
        this.hash = (this.approxW == 0) ? 0
                : 31 * Double.hashCode (cartesianX () + 0.0) + Double.hashCode (cartesianY () + 0.0);
        this.kernel = kernel;
	}	
	
	private Scalar getHomogX () {
		return this.homogX;
	}
	
	private Scalar getHomogY () {
		return this.homogY;
	}

	private Scalar getHomogW () {
		return this.homogW;
	}

	private double getApproxX () {
		return this.approxX;
	}
	
	private double getApproxY () {
		return this.approxY;
	}

	private double getApproxW () {
		return this.approxW;
	}
	
	private double cartesianX () {
		return this.approxX / this.approxW;
	}
	
	private double cartesianY () {
		return this.approxY / this.approxW;
	}
	
    private Line4 lineTo (Point2 end) {
        Scalar lx = this.homogX.multiply (end.homogW).subtract (end.homogX.multiply (this.homogW));
        Scalar ly = this.homogY.multiply (end.homogW).subtract (end.homogY.multiply (this.homogW));
        Scalar lw = this.homogW.multiply (end.homogW);
        return new Line4 (lx, ly, lw);
    }

    /**
     * Divides all three components by their common gcd, so (4, 6, 2) becomes (2, 3, 1), and then
     * refreshes the cached doubles.
     */
    public final void normalize (){
        Scalar gcd = this.homogX.gcd (this.homogY).gcd (this.homogW);

        this.homogX = this.homogX.divide (gcd);
        this.homogY = this.homogY.divide (gcd);
        this.homogW = this.homogW.divide (gcd);
        
        this.approxX = this.homogX.toDouble ();
        this.approxY = this.homogY.toDouble ();
        this.approxW = this.homogW.toDouble ();
    }

	@Override
	public final boolean equals(Object obj) {
        if (obj == this) {
         	return true;   
        }
        if (!(obj instanceof Point2)) {
        	return false;
        }
        Point2 p2 = (Point2) obj;
        // Compares X1·W2 with X2·W1 and does the same for Y, so (1, 2, 1) equals (2, 4, 2).
        Scalar x = this.homogX.multiply (p2.homogW).subtract (p2.homogX.multiply (this.homogW));
        Scalar y = this.homogY.multiply (p2.homogW).subtract (p2.homogY.multiply (this.homogW));

        return ((x.signum () == 0) && (y.signum () == 0)); 
	}

	@Override
	public final int hashCode() {
		return this.hash;
	}

	@Override
	public final String toString () {
        return "X: " + this.homogX + " Y: " + this.homogY + " W: " + this.homogW;
	}
}
