/*
 * Layout rectangle of a node, given by its upper left corner and size, for implementations that
 * supply the four getters, setLocation and setSize. The default methods only rename these or
 * derive centers from them, so an implementation needs nothing more.
 */
package fentaro;

/**
 * Layout rectangle of a node: upper left corner and size.
 */
public interface Bounds4
{
	double getX();

	double getY();

	double getWidth();

	double getHeight();

	void setLocation(double x, double y);

	void setSize(double width, double height);

	default void setPosition(final double x, final double y)
	{
		setLocation(x, y);
	}

	// Keeps the size; e.g. width 10 centered at x 5 gives x 0.
	default void setCenter(final double cx, final double cy)
	{
		setLocation(cx - getWidth() / 2d, cy - getHeight() / 2d);
	}

	default double x()
	{
		return getX();
	}

	default double y()
	{
		return getY();
	}

	default double width()
	{
		return getWidth();
	}

	default double height()
	{
		return getHeight();
	}

	// extent along x
	default double length()
	{
		return getWidth();
	}

	// extent along y
	default double breadth()
	{
		return getHeight();
	}

	default double centerX()
	{
		// With x 4 and width 10 this gives 9.
		return getX() + getWidth() / 2d;
	}

	default double centerY()
	{
		return getY() + getHeight() / 2d;
	}

	// start along x
	default double start()
	{
		return getX();
	}

	// extent along x and y
	default void resize(final double length, final double breadth)
	{
		setSize(length, breadth);
	}

	// start along x and y
	default void place(final double start, final double side)
	{
		setLocation(start, side);
	}
}
