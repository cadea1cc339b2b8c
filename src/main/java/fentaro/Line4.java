/*
 * Holds a line as three homogeneous Scalar components and caches their double values at
 * construction for floating-point angle work. When it is built from two points, A and B are the
 * cross-multiplied coordinate differences and C is the product of the weights. equals compares A/C
 * and B/C exactly by cross-multiplying, and the hash is derived from the same ratios.
 */
package fentaro;

public final class Line4 {
    protected GeometryKernel kernel;
    
	private Scalar lineA, lineB, lineC; // homogeneous components
	
	/**
	 * Double copies of the components, set in the constructor; angleTo reads only these.
	 */
	protected double approxA, approxB, approxC;
	
    private int hash;

	private Line4 (Scalar a, Scalar b, Scalar c, GeometryKernel kernel){
		this.lineA = a;
		this.lineB = b;
		this.lineC = c;
		this.kernel = kernel;
		
		this.approxA = this.lineA.toDouble ();
		this.approxB = this.lineB.toDouble ();
		this.approxC = this.lineC.toDouble ();
		// Using (A + B) / C gives scaled copies the same hash: (3,4,1) and (6,8,2) both give 7. A
		// zero C gives 0, and under equals every line with a zero C equals every other such line,
		// so they all share that hash.
		this.hash = this.lineC.signum () == 0 ? 0 : (int) ((this.approxA + this.approxB) / this.approxC);
	}
	
	public Line4 (Scalar a, Scalar b, Scalar c) {
		this (a, b, c, PredicateKernel.getInstance ());
	}
	
	private Line4 (Point2 p1, Point2 p2){
        this (p1, p2, PredicateKernel.getInstance ());
    }
	
	private Line4 (Point2 p1, Point2 p2, GeometryKernel kernel){
        this (p2.homogX.multiply (p1.homogW).subtract (p1.homogX.multiply (p2.homogW)), 
        		p2.homogY.multiply (p1.homogW).subtract (p1.homogY.multiply (p2.homogW)),
        		p1.homogW.multiply (p2.homogW),
        		kernel);
    }
    
	private Scalar getLineA () {
		return this.lineA;
	}
	
	private Scalar getLineB () {
		return this.lineB;
	}
	
	private Scalar getLineC () {
		return this.lineC;
	}
	
    private int dotSign (Line4 perp) {
        Scalar a = this.lineA.multiply (perp.lineA);
        Scalar b = this.lineB.multiply (perp.lineB);
        Scalar sum = a.add (b);
        return sum.signum ();
    }
	
    private double approxLength () {
        double lat = Math.sqrt (this.approxA * this.approxA + this.approxB * this.approxB);
        return lat / this.approxC;
    }
    
    private double cosAngle (Line4 perp) {
        double dot = this.approxA * perp.approxA + this.approxB * perp.approxB;
        return dot / (this.approxC * perp.approxC);
    }
	
    /**
     * acos of the normalized dot product gives an angle from 0 to π, and a positive cross term
     * reflects it to 2π minus that, so the result covers [0, 2π). For example, this (1,0) and perp
     * (0,1) give π/2, which becomes 3π/2. Only A and B are read; if one line has both at zero, the
     * quotient is 0/0 and the result is NaN.
     */
    public final double angleTo (Line4 perp) {
        double angle = Math.acos ((this.approxA * perp.approxA + this.approxB * perp.approxB) /
	    		((Math.sqrt (this.approxA * this.approxA + this.approxB * this.approxB) * 
    			Math.sqrt (perp.approxA * perp.approxA + perp.approxB * perp.approxB))));
        if (this.approxA * perp.approxB - this.approxB * perp.approxA > 0.0) {
            angle = 2.0 * Math.PI - angle;
        }
        return angle;
    }
	
    private void normalize(){
        Scalar gcd = this.lineA.gcd (this.lineB).gcd (this.lineC);

        this.lineA = this.lineA.divide (gcd);
        this.lineB = this.lineB.divide (gcd);
        this.lineC = this.lineC.divide (gcd);
        
        this.approxA = this.lineA.toDouble ();
        this.approxB = this.lineB.toDouble ();
        this.approxC = this.lineC.toDouble ();
    }
    
	@Override
	public final boolean equals (Object obj){
        if (this == obj)
            return true;
        if (!(obj instanceof Line4)) {
            return false;
        }    
        Line4 l = (Line4) obj;
        // Cross-multiplies by the other line's C, so lines that differ only by a scale factor
        // compare equal.
        Scalar m = this.lineA.multiply (l.lineC).subtract (l.lineA.multiply (this.lineC));
        Scalar n = this.lineB.multiply (l.lineC).subtract (l.lineB.multiply (this.lineC));
        
        return ((m.signum () == 0) && (n.signum () == 0));    
    }
    
	@Override
	public final int hashCode(){
		return this.hash;
	}
	
	@Override
	public final String toString () {
	    return "(" + this.lineA + "," + this.lineB + "," + this.lineC + ")";
	}
}
