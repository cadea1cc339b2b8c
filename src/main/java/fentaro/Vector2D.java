/*
 * Mutable 2D vector with public dx and dy fields. normalize, add and scale change it in place, and
 * static helpers cover the dot product, turn direction, perpendicular and the angle between two
 * vectors over a full turn.
 */
package fentaro;

// vector2
public final class Vector2D
{
	public Vector2D(double dx, double dy)
	{
		this.dx = dx;
		this.dy = dy;
	}

	public Vector2D(final Vector2D vec)
	{
		dx = vec.dx;
		dy = vec.dy;
	}

	/**
	 * Computed as start minus end, so the vector points from end toward start: start (5,1) and end
	 * (2,1) give (3,0).
	 */
	public Vector2D(final Point start, final Point end) 
	{
		dx = start.x - end.x; 
		dy = start.y - end.y;
	}
	
	public Vector2D(final Point p)
	{
		dx = p.x;
		dy = p.y;
	}

	public Vector2D(final double x0, final double y0, final double x1, final double y1)
	{
		dx = x0 - x1;
		dy = y0 - y1;
	}

	private double getDx() { return dx; }

	private double getDy() { return dy; }
	
	public final void normalize()
	{
		// null vector
		if (dx == 0d && dy == 0d)
		{
			return;
		}
		
		double length = length();
		dx /= length;
		dy /= length;
	}

	// rotative transformation of a vector around (0,0)
	private Vector2D rotate(double teta)
	{
		double x, y;
		x = Math.cos(teta) * dx - Math.sin(teta) * dy;
		y = Math.sin(teta) * dx + Math.cos(teta) * dy;
		return new Vector2D(x, -y);
	}	
	
	public final void add(final Vector2D v2)
	{
		dx = dx + v2.dx;
		dy = dy + v2.dy;
	}	

	private static Vector2D sum(final Vector2D v1, final Vector2D v2)
	{
		Vector2D result = new Vector2D(v1);
		result.add(v2);
		return result;
	}
	
	// translate a point with a vector
	public static Point translate(final Point point, final Vector2D vector)
	{
		return new Point(point.x + vector.dx, point.y + vector.dy);
	}	

	public final void scale(final double scalar)
	{
		dx *= scalar;
		dy *= scalar;
	}

	public final double length()
	{
		return Math.sqrt(dx * dx + dy * dy);
	}

	public static boolean isCounterClockwise(final Vector2D u, final Vector2D v)
	{
		// The sign of the 2D cross product: positive means v turns counterclockwise from u in a
		// y-up frame, and collinear vectors (zero) return false.
		double result = u.dx * v.dy - u.dy * v.dx;
		 
		if (result > 0) return true; else return false;
	}	
	
	public static Vector2D normalized(final Vector2D v)
	{
		Vector2D result = new Vector2D(v.dx, v.dy);
		result.normalize();
		return result;
	}

	public static Vector2D perpendicular(final Vector2D vec)
	{
		double len = vec.length();
		
		// Rotates a quarter turn and scales to unit length: (2,0) gives (0,1).
		return new Vector2D(-vec.dy / len, vec.dx / len);
	}	
	
	public static double dot(final Vector2D v1, final Vector2D v2)
	{
		return (v1.dx * v2.dx) + (v1.dy * v2.dy);
	}

	// angle from v1 to v2 in [0, 2*PI)
	public static double angleBetween(Vector2D v1, Vector2D v2) 
	{	
		double sca, theta;
		
		sca = dot(v1, v2);
		sca = sca / (v1.length() * v2.length());
		
		// Clamps rounding that pushes the cosine outside [-1,1], which keeps acos defined.
		if (sca > 1.0)
		{
			theta = Math.acos(1.0);
		}
		else if (sca < -1.0)
		{
			theta = Math.acos(-1.0);
		}
		else
		{
			theta = Math.acos(Math.min(1, sca));
		}
		
		// For a clockwise turn the angle is mirrored: v1=(1,0), v2=(0,-1) gives cross -1 and theta
		// pi/2, which becomes 3pi/2. Opposite vectors stay at pi.
		if (!isCounterClockwise(v1, v2) && theta > 0) theta = 2 * Math.PI - theta;
		
		return theta;
	}

	public final String toString()
	{
		return "X: " + dx + " Y: " + dy;
	}
	
	// fields
	public double dx, dy;
}
