/*
 * An interval event with a payload, a normalized span (start ≤ end), a center and a half width.
 * Its type records which ends face, based on the two facing flags. The constructor derives
 * closeAtDest from the type. The mark, max and min fields start as placeholders that later updates
 * replace.
 */
package fentaro;

final class SweepEvent7 {
	
	private SweepEvent7(Object payload, double nd, double center, double a, double b, byte type) {
		// A width nd of 10 gives a halfWidth of 5.
		halfWidth = nd * 0.5D;
		this.center = center;
		// 0.0/0.0 is NaN, so every comparison with mark is false until it is assigned.
		mark = (0.0D / 0.0D);
		this.payload = payload; 
		this.type = type; 
		start = a;
		end = b; 
		// Both open types and any unknown type close at the destination; CLOSED and MIXED do not.
		switch(type) {
		
		case TYPE_OPEN_START:
		case TYPE_OPEN_END:
			closeAtDest = true;
			break;

		case TYPE_CLOSED:
		case TYPE_MIXED:
			closeAtDest = false; 
			break;
			
		default:
			closeAtDest = true; 
			break;
		}		
	}

	private byte getType() {
		return type; 
	}

	static SweepEvent7 create(Object payload, double nd, double cd, double a, boolean facingA, double b, boolean facingB) {
		// When a > b the endpoints swap and the facing flags swap with them. For example,
		// create(p, 4, c, 7, true, 2, false) gives start 2, end 7 and TYPE_OPEN_END.
		if (a > b)
			return new SweepEvent7(payload, nd, cd, b, a,
					facingB ? (facingA ? TYPE_CLOSED 
									   : TYPE_OPEN_START)
							: (facingA ? TYPE_OPEN_END
						    		   : TYPE_MIXED));
		return new SweepEvent7(payload, nd, cd, a, b,
				facingA ? (facingB ? TYPE_CLOSED 
								   : TYPE_OPEN_START)
						: (facingB ? TYPE_OPEN_END
								   : TYPE_MIXED));
	}

	@SuppressWarnings("unused")
	private static SweepEvent7 createReversed(Object payload, double nd, double cd, double a, boolean facingA, double b, boolean facingB) {
		if (a > b)
			return new SweepEvent7(payload, nd, cd, b, a,
					facingB ? (facingA ? TYPE_CLOSED 
									   : TYPE_OPEN_START)
							: (facingA ? TYPE_OPEN_END
				    				   : TYPE_MIXED));
		return new SweepEvent7(payload, nd, cd, a, b,
				facingA ? (facingB ? TYPE_CLOSED 
								   : TYPE_OPEN_START)
						: (facingB ? TYPE_OPEN_END
							 	   : TYPE_MIXED));
	}

	boolean closeAtDest;
	/** Set by SpanPacker for entries that go on the upper profile in the two-sided pass. */
	boolean visited;
	private void setCloseAtDest(boolean f) {
		closeAtDest = f;
	}
	
	private boolean isCloseAtDest() {
		return closeAtDest;
	}

	private Object getPayload() {
		return payload;
	}
	
	final Object payload;
	
	final double start;
	final double end;

	final double center;
	final double halfWidth;
	
	double mark;						// as last updated
	
	/**
	 * Starting at the extremes means the first recorded value replaces both bounds.
	 */
	double maxValue = -Double.MAX_VALUE;
	double minValue =  Double.MAX_VALUE;

	private double getMark() {
		return mark;
	}
	
	private void setMark(double f) {
		mark = f;
	}
	
	final byte type;
	
	private double getMaxValue() {
		return maxValue;
	}
	
	private void setMaxValue(double v) {
		maxValue = v;
	}
	
	private double getMinValue() {
		return minValue;
	}

	private void setMinValue(double v) {
		minValue = v;
	}
	
	private void updateCloseAtDest(boolean v) {
		closeAtDest = v;
	}
	
	@SuppressWarnings("unused")
	private static byte typeOf(SweepEvent7 e) { 
		return e.type;
	}
	
	@SuppressWarnings("unused")
	private static double endOf(SweepEvent7 e) { 
		return e.end;
	}

	@SuppressWarnings("unused")
	private static double startOf(SweepEvent7 e) { 
		return e.start;
	}

	@SuppressWarnings("unused")
	private static double markOf(SweepEvent7 e) { 
		return e.mark;
	}
	
	@SuppressWarnings("unused")
	private static double centerOf(SweepEvent7 e) { 
		return e.center;
	}
	
	/**
	 * These values set the order between types that IntervalComparator2 applies before any
	 * coordinate test.
	 */
	static final byte TYPE_CLOSED 		= 0; 
	static final byte TYPE_OPEN_END 	= 1; 
	static final byte TYPE_OPEN_START 	= 2; 
	static final byte TYPE_MIXED 		= 3;
	
}
