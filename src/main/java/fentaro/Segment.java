/*
 * Stores a segment between two Point2 objects, keeping its direction (x2·w1 − x1·w2, y2·w1 −
 * y1·w2) and a copy of its endpoints sorted into low and high by the kernel's pointComparator.
 * Point containment combines the kernel's orientation test with a range check between low and
 * high. intersection classifies each endpoint with the kernel's compareSweep and, when the
 * relations differ on both segments, hands off to intersectLines for the exact homogeneous
 * crossing point.
 */
package fentaro;

import java.util.Comparator;

public final class Segment {
    /**
     * Kept in the order given; equals and hashCode depend on that order, so a reversed segment is
     * not equal.
     */
    public Point2 start, end;
    
	protected GeometryKernel kernel;
    
    /**
     * low compares no greater than high under the kernel's pointComparator, and containsPoint
     * relies on this.
     */
    private Point2 low, high;	
    /**
     * With w = 1, start (0,0) and end (3,4) give (3, 4); compareAngle and intersectLines read
     * these.
     */
    Scalar lineCoefX, lineCoefY; // homogeneous direction components
	
	public Segment (Point2 p1, Point2 p2, PredicateKernel kernel) {
		this.start = p1;
		this.end = p2;
		Scalar lx = this.end.homogX.multiply (this.start.homogW).subtract (this.start.homogX.multiply (this.end.homogW));
        Scalar ly = this.end.homogY.multiply (this.start.homogW).subtract (this.start.homogY.multiply (this.end.homogW));
		
        this.lineCoefX = lx;
        this.lineCoefY = ly;
		
		this.kernel = kernel;
		
		// Equal endpoints take the else branch, so p2 becomes low.
		if (this.kernel.pointComparator ().compare (p1, p2) < 0) {
			this.low = p1;
			this.high = p2;
		} else {
			this.low = p2;
			this.high = p1;
		}
	}

	private Segment (Point2 p1, Point2 p2) {
		this (p1, p2, PredicateKernel.getInstance ());
	}
    
	private Point2 getStart () {
		return this.start;
	}
	
	private Point2 getEnd () {
		return this.end;
	}
	
	private Scalar getLineCoefX () {
		return this.lineCoefX;
	}
	
	private Scalar getLineCoefY () {
		return this.lineCoefY;
	}
	
    /** Returns whether this segment is of zero length */
    private boolean isDegenerate (){
        return this.start.equals (this.end);
    }
    
    /** Determines whether this Segment contains Point destination. */
    public final boolean containsPoint (Point2 destination) {
    	if (isDegenerate ()) {
            return this.start.equals (destination);
        } else {
            Point2 start = this.start;
            Point2 end = this.end;
            Point2 q = destination;
            
            // A point off the supporting line is outside. A point on it must also fall between low
            // and high: for (0,0)-(2,2), (1,1) passes and (3,3) fails at the high bound.
            if (this.kernel.orientation (start, end, q) != 0) return false;
            
            Comparator comp = this.kernel.pointComparator ();
            if (comp.compare (this.low, q) > 0 || comp.compare (q, this.high) > 0) return false;
            
            return true;
        }
    }
    
    
    /** Returns true if q is strictly inside the segment. */
    private boolean isStrictlyInside (Point2 destination) {
    	if (destination.equals (this.start)) return false;
        if (destination.equals (this.end)) return false;
        return this.containsPoint (destination);
    }

    /** Determines if the segment properly or improperly crosses Segment other. */
    private boolean intersects (Segment other) {
        
        if (isDegenerate ()) return other.containsPoint (this.start);
        if (other.isDegenerate ()) return this.containsPoint (other.start);

        int p2 = this.kernel.compareSweep (this, other.start);
        int q2 = this.kernel.compareSweep (this, other.end);
        int p4 = this.kernel.compareSweep (other, this.start);
        int q4 = this.kernel.compareSweep (other, this.end);

        if (p2 == 0 && q2 == 0) {
            if (!other.containsPoint (this.start) && !other.containsPoint (this.end) &&
                !this.containsPoint (other.start) && !this.containsPoint (other.end)) {
                return false;
            }
            return true;
        }
        if (p2 == q2 || p4 == q4) {
            return false;
        }
        return true;
    }

	    
    public final Point2 intersection(Segment other) {
    	Point2 first = this.start;
        Point2 second = this.end;
        Point2 third = other.start;
        Point2 fourth = other.end;

        // A zero-length segment meets the other segment only at its own single point.
        if (this.isDegenerate ()) {
            if (other.containsPoint (first)) return first;
            return null;
        }
        if (other.isDegenerate ()) {
            if (this.containsPoint (third)) return third; 
            return null;
        }

        int firstRelation = this.kernel.compareSweep (this, other.start);
        int secondRelation = this.kernel.compareSweep (this, other.end);
        int thirdRelation = this.kernel.compareSweep (other, this.start);
        int fourthRelation = this.kernel.compareSweep (other, this.end);
        
        // When both ends of other get 0 from compareSweep, the first endpoint of either segment
        // that lies in the other is returned, so an overlap yields one point, not a sub-segment.
        if (firstRelation == 0 && secondRelation == 0) {
            if (other.containsPoint (first)) return first;
            if (other.containsPoint (second)) return second;
            if (this.containsPoint (third)) return third; 
            if (this.containsPoint (fourth)) return fourth; 
            return null;
        }
        // Matching relations for both endpoints of one segment end the test before any line
        // intersection is computed.
        if (firstRelation == secondRelation) return null;
        if (thirdRelation == fourthRelation) return null;
        
        return this.intersectLines (other);
    }    

   
    /**
     * Works on the supporting lines only, so the result may lie outside both segments. det is the
     * cross product of the two directions, l1 and l2 are cross products of each segment's endpoint
     * coordinates, and the point is (l2·a1 − l1·a2, l2·b1 − l1·b2, det). With w = 1, (0,0)-(2,2)
     * and (0,2)-(2,0) give det = 8, l1 = 0 and l2 = 4, so the point is (8, 8, 8), which is (1, 1).
     */
    public final Point2 intersectLines (Segment other) {
    	Point2 p1 = this.start;
        Point2 p2 = this.end;
        Point2 q1 = other.start;
        Point2 q2 = other.end;

        Scalar det = this.lineCoefY.multiply (other.lineCoefX)
                .subtract (other.lineCoefY.multiply (this.lineCoefX));
        
        // parallel lines have no single intersection point
        if (det.signum () == 0) return null;
        
        Scalar l1 = p2.homogX.multiply (p1.homogY).subtract (p1.homogX.multiply (p2.homogY));
        Scalar l2 = q2.homogX.multiply (q1.homogY).subtract (q1.homogX.multiply (q2.homogY));

        Scalar ix = l2.multiply (this.lineCoefX).subtract (l1.multiply (other.lineCoefX));
        Scalar iy = l2.multiply (this.lineCoefY).subtract (l1.multiply (other.lineCoefY));
        
        return new Point2 (ix, iy, det);
    }
    
	@Override
	public final boolean equals(Object obj) {
        if (obj == this) {
         	return true;   
        }
        if (!(obj instanceof Segment)) {
            return false;
        }
        
        Segment buddy = (Segment) obj; 
               
        if (!buddy.start.equals (this.start)) return false;
        if (!buddy.end.equals (this.end)) return false;
        
        return true;
	}

	@Override
	public final int hashCode() {
        // Order-dependent like equals; start is weighted by 31 so that swapping the endpoints
        // changes the hash.
        return 31 * this.start.hashCode () + this.end.hashCode ();
    }

	@Override
	public final String toString () {
        return "[S: " + this.start + " - T:" + this.end + "]";
    }
}
