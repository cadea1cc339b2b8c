/*
 * Axis-aligned rectangle stored as an origin plus the width and height inherited from Size, with
 * tests for points, nested rectangles and overlap. Point containment uses a half-open range from
 * origin to origin plus size on each axis, while overlap requires strictly positive shared area.
 * The origin Point is built on first request and then kept.
 */
package fentaro;

public class Bounds3 extends Size implements Shape2
{
	public final double originX;
	public final double originY;

	/**
	 * Holds the Point given to the (Point, Size) constructor, or the one origin() creates on its
	 * first call; null until then.
	 */
	private Point cachedOrigin;	

	// Creates a new YBounds2 initialized to (0, 0, 0, 0).
	public Bounds3()
	{
		super(0, 0);
		this.originX = 0;
		this.originY = 0;
	}

	public Bounds3(final Point p, final Size s) 
	{
		super(s.width, s.height);
		this.originX = p.x;
		this.originY = p.y;
		
		// cached origin
		cachedOrigin = p;
	}	
	
	// Creates a new YBounds2 with the specified location and size as (x,y,width,height).
	public Bounds3(final double x, final double y, final double width, final double height) 
	{
		super(width, height);
		this.originX = x;
		this.originY = y;
	}
	
	private double getOriginX()
	{
		return originX;
	}

	private double getOriginY()
	{
		return originY;
	}	

	public final Point origin()
	{
		if (cachedOrigin == null)
			cachedOrigin = new Point(originX, originY);
		
		return cachedOrigin;
	}

	// super override methods
	public Bounds3 getBounds()
	{
		return this;
	}

	
	public final boolean contains(double x, double y)
	{
		return containsPointStatic(originX, originY, width, height, x, y);
	}

	private static boolean containsPoint(final double minX, final double minY, final double maxWidth, final double maxHeight, final double x, final double y)
	{
		return containsPointStatic(minX, minY, maxWidth, maxHeight, x, y); 
	}
	
	public static boolean containsPointStatic(final double minX, final double minY, final double maxWidth, final double maxHeight, final double x, final double y)
	{
		// Half-open on each axis: with origin (0,0) and width 10, x=0 is inside but x=10 is not,
		// because x - minX < maxWidth is strict.
		if (x >= minX && x - minX < maxWidth && y >= minY && y - minY < maxHeight)
		{
			return true;
		}	
		
		return false;		
	}

	
	public final boolean contains(Point p)
	{
		return contains(p.x, p.y);
	}

	
	public final boolean containsBounds(Bounds3 other) 
	{
		double x		= other.originX;
		double y		= other.originY;
		double width		= other.width;
		double height		= other.height;

		// The other origin must pass the half-open test, but its far corner may reach this far
		// edge exactly: [0,0,10,10] contains [5,5,5,5] since 10 - 0 <= 10.
		if(contains(x,y) && (x+width) - originX <= this.width && (y+height) - originY <= this.height)
		{
			return true;
		}
		else
		{	
			return false;
		}
	}
	
	private boolean containsRect(double x, double y, double width, double height) 
	{
		// Both corners go through the half-open contains, so a rectangle whose far corner lies
		// exactly on this far edge fails here, unlike in containsBounds.
		if(contains(x,y) && contains((x+width), (y+height)))
		{
			return true;
		}
		else
		{	
			return false;
		}
	}

	public static boolean intersects(Bounds3 b1, Bounds3 b2) 
	{
		// Strict comparisons, so rectangles that only share an edge, such as [0,0,10,10] and
		// [10,0,5,5], do not intersect because 10 > 10 fails.
		if ((b1.originX + b1.width) > b2.originX 
			&& (b1.originY + b1.height) > b2.originY
			&& b1.originX < (b2.originX + b2.width)
			&& b1.originY < (b2.originY + b2.height))
			{
				return true;
			}	
		else
		{
			return false;
		}
	}	

	// super override methods
	public String toString() 
	{
		return "[" + originX + "," + originY + "," + width + "," + height + "]";
	}

	public int hashCode() 
	{
		// Mixes the bit patterns of both origin coordinates, folds the long into an int and
		// combines it with the shifted Size hash.
		long bits = Double.doubleToLongBits(originX) >> 1;
		bits ^= Double.doubleToLongBits(originY);
		return (super.hashCode() << 1) ^ (int)(bits ^ (bits >> 32));
	}

	public boolean equals(Object object) 
	{
		if(this == object)
		{
			return true;
		}	
	
		if(!(object instanceof Bounds3))
		{
			// support comparable ?
			return false;
		}
	
		Bounds3 ref = (Bounds3)object;
	
		// Exact == on all four doubles; values that differ only by rounding are unequal.
		if(ref.originX == originX && ref.originY == originY 
			&& ref.width == width && ref.height == height)
		{
			return (true);
		}
		else
		{
			return false;
		}	
	}	

	// comparable?
	public int compareTo(Object object)
	{
		// A non-Bounds3 argument throws ClassCastException; order is by originX, then originY,
		// then the Size comparison.
		Bounds3 other = (Bounds3)object;
		
		return (originX < other.originX) ? -1
				: (originX > other.originX) ? 1
				: (originY < other.originY) ? -1
				: (originY > other.originY) ? 1
						: super.compareTo(object);
	}
}
