package fentaro;

/**
 * This class represents a 2-dimensional geometric line.
 *
 */
 public class Line3 implements Shape2
{
	/**
	 * Start point of the line.
	 */
	public Point start;
	/**
	 * End point of the line.
	 */
	public Point end;

	/**
	 * The slope of this line. Is Double.MAX_VALUE for a vertical line 
	 * going up and -Double.MAX_VALUE for a vertical line going down.
	 */
	public double slope;

	/** The y intercept: y = m*x + c => c = y  - m*x. (undefined for vertical lines). */
	private double intercept;

	/** Permissible deviation before flagging coincident coordinates. */
	private static double EPSILON = 0.00000001;

	// Outcodes for faster interval crossing
	private static final byte LEFT_CODE  = 0x0001;
	/**
	 * LEFT_CODE | RIGHT_CODE is 3, the x-side mask tested in segmentCrossesRect.
	 */
	private static final byte RIGHT_CODE = 0x0002;
	private static final byte BOTTOM_CODE = 0x0004;
	private static final byte TOP_CODE    = 0x0008;

	/**
	 * Set up Line by assigning the two end points.
	 * Figure out the slope and the intercept as well.
	 */
	public Line3(Point s, Point e)
	{
		start = s;
		end   = e;
		// Vertical lines get slope ±Double.MAX_VALUE rather than infinity, and a NaN intercept.
		// When start equals end, the slope is -MAX_VALUE.
		if(end.x == start.x)
		{
			// vertical line
			if(start.y < end.y)
			{
				slope = Double.MAX_VALUE;
				intercept = Double.NaN;
			}
			else
			{
				slope = -Double.MAX_VALUE;
				intercept = Double.NaN;
			}
		}
		else
		{
			double deltaY = end.y - start.y;
			double deltaX = end.x - start.x;
			slope = deltaY / deltaX;
			// For (0,1) to (2,5), slope is 2 and intercept is 1 - 0*2 = 1.
			intercept = start.y - start.x * slope;
		}
	}
	
	public final Point getStart()
	{
		return start;
	}
	
	public final Point getEnd()
	{
		return end;
	}
	
	/**
	 * Returns true if the specified y coordinate is exclusively between the start
	 * and end points.
	 */
	private boolean isYBetween(double y)
	{
		if(start.y < end.y)
		{
			// Both ends are shrunk by EPSILON, so a value within 1e-8 of an endpoint counts as
			// outside.
			if((y > start.y + EPSILON) && (y < end.y - EPSILON))
			return true;
			else
			return false;
		}
		else 
		{
			if((y > end.y + EPSILON) && (y < start.y - EPSILON))
			return true;
			else
			return false;
		}	
	}
	
	/**
	 * Returns true if the specified x coordinate is exclusively between the start
	 * and end points.
	 */
	private boolean isXBetween(double x)
	{
		if(start.x < end.x)
		{
			if((x > start.x + EPSILON) && (x < end.x - EPSILON))
				return true;
			else
				return false;
		}
		else 
		{
			if((x > end.x + EPSILON) && (x < start.x - EPSILON))
				return true;
			else
				return false;
		}	
	}
	
	
	/**
	 * Returns the intercept. y = m*x + c => c = y  - m*x
	 */
	private double getIntercept()
	{
		return(intercept);
	}
	
	/**
	 * Returns the slope. m = (y2-y1)/(x2-x1)
	 */
	private double getSlope()
	{
		return(slope);
	}


	/**
	 * Returns the length of the reversed vector of this line.
	 */
	private double getReversedEndY()
	{
		return getReversedLine().length();
	}
	
	@Override
	public final Bounds3 getBounds()
	{
		// For (3,1) to (1,4), the origin is (1,1), the width 2 and the height 3.
		double width  = (start.x > end.x ? start.x : end.x) - (start.x < end.x ? start.x : end.x);
		double height = (start.y > end.y ? start.y : end.y) - (start.y < end.y ? start.y : end.y);
		return new Bounds3(
			(start.x < end.x ? start.x : end.x), (start.y < end.y ? start.y : end.y),
			width, height);
	}
	
	public final boolean intersectsRect(Bounds3 rect)
	{
		return Line3.segmentCrossesRect(rect, start.x, start.y, end.x, end.y);
	}
	
	public final boolean passesThrough(Point p)
	{
		return Line3.segmentCrossesRect(new Bounds3(p.x - EPSILON, p.y - EPSILON, 2 * EPSILON, 2 * EPSILON), start.x, start.y, end.x, end.y);
	}
	
	public final boolean nearPoint(Point p)
	{
		// Tests a 0.02-wide square centred on p, that is within 0.01 on each axis.
		return Line3.segmentCrossesRect(new Bounds3(p.x - 0.01, p.y - 0.01, 0.02, 0.02), start.x, start.y, end.x, end.y);
	}
	
	private static boolean crossesRect(Bounds3 rect, Point p1, Point p2)
	{
		return Line3.segmentCrossesRect(rect, p1.x, p1.y, p2.x, p2.y);
	}
	
	/* Based on the Cohen-Sutherland line clipping algorithm. */
	private static boolean segmentCrossesRect(Bounds3 rect, double ex, double ey, double sx, double sy)
	{
		double left   = rect.originX;
		double bottom = rect.originY;
		double right  = left   + rect.width;
		double top    = bottom + rect.height;
		byte outCode1 = Line3.outcode(left, bottom, right, top, ex, ey);
		// A point on the border counts as inside, because outcode uses strict comparisons.
		if (outCode1 == 0)
		return true;
		byte outCode2 = Line3.outcode(left, bottom, right, top, sx, sy);
		if (outCode2 == 0)
		return true; 
		while (outCode1 != 0)
		{
			// both points outside on the same side
			if ((outCode1 & outCode2) != 0)
			return false;
			double x;
			double y;
			// the first point is outside: clip it to the rectangle border
			if ((outCode1 & 3) != 0)
			{
				// divide line at x = l or x = r
				x = ((outCode1 & LEFT_CODE) != 0 ? left : right);
				// sx - ex is nonzero here: equal x values would give both points the same x-side
				// bit, which returns false above.
				y = ey + (x - ex) * (sy - ey) / (sx - ex);
			}
			else
			{ 
				// divide line at y = t or y = b
				y = ((outCode1 & TOP_CODE) != 0 ? top : bottom);
				x = ex + (y - ey) * (sx - ex) / (sy - ey);
			}
			// assign first point a the new point
			ex = x;
			ey = y;
			outCode1 = Line3.outcode(left, bottom, right, top, ex, ey);
		}
		return true;
	}
	
	private static byte outcode(double left, double bottom, double right, double top, double x, double y)
	{
		byte code = 0;
		if (x < left)
			code = LEFT_CODE;
		else if (x > right)
			code |= RIGHT_CODE;
		if (y < bottom)
			code |= BOTTOM_CODE;
		else if (y > top)
			code |= TOP_CODE;
		return code;
	}
	
	/**
	 * Returns the intersection point of two lines, or null if there is none.
	 */
	public static Point intersection(Line3 sl1, Line3 sl2)
	{
		double x, y;
		// If sl2 is vertical, swap sl1 and sl2 to handle vertical line cases
		if(Math.abs(sl2.start.x - sl2.end.x) < EPSILON)
		{
			Line3 swapSegment = sl1;
			sl1 = sl2;
			sl2 = swapSegment;
		}
		// Check for vertical line cases
		if(Math.abs(sl1.start.x - sl1.end.x) < EPSILON)
		{
			// sl1 is vertical, so find intersection using sl2 and the x value of sl1
			if(sl2.isXBetween(sl1.start.x))
			{
				double m = sl2.slope;
				if(Double.isInfinite(m) || Double.isNaN(m))
					// no usable slope for sl2
					return null;
				double c = sl2.intercept;
				if(Double.isInfinite(c) || Double.isNaN(c))
					// no usable intercept for sl2
					return null;
				double yTest = sl2.intercept + sl2.slope * sl1.start.x;
				if(sl1.isYBetween(yTest))
					// The intersection is at (x, y)
					return new Point(sl1.start.x, yTest);
				else
					return null;
			}
			else
				// x isn't between sl2's x coords
				return null;
		}
		// Safe to find an intersection for sl1 and sl2
		// Parallel lines
		double m1 = sl1.slope;
		double m2 = sl2.slope;
		// Equal slopes return null even for overlapping collinear segments.
		if(m1 == m2)
			return null;
		// For y = 2x + 1 and y = -x + 4, x = (4 - 1) / (2 + 1) = 1 and y = 3.
		x = (sl2.intercept - sl1.intercept) / (m1 - m2);
		// Crossings within EPSILON of either segment's x extent are rejected.
		if(!(sl1.isXBetween(x)) || !(sl2.isXBetween(x)))
			return null;
	
		y = m1 * x + sl1.intercept;
		return new Point(x, y);
	}
	
	
	// distance from start to end
	public final double length()
	{
		return Point.distance(start, end);
	}

	/**
	 * Creates a Vector2D which represents the start and end points reversed
	 * w.r.t how this Line was constructed.
	 */
	public final Vector2D getReversedLine()
	{
		return new Vector2D(end, start);
	}
	
	
	/**
	 * Creates a line with the start and end points reversed w.r.t how this Line
	 * was constructed.
	 */
	public final Line2 getReversedSegment()
	{
		return new Line2(end, start);
	}
	
	
	@Override
	public String toString()
	{
		return "SP: " + start.toString() + " TP: " + end.toString();
	}
	
}
