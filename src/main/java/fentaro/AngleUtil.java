/*
 * Normalises radian angles into a single turn.
 */
package fentaro;

/**
 * Angles in radians.
 */
public final class AngleUtil
{
	private AngleUtil()
	{
	}

	// The same angle in [0, 2 pi).
	public static double normalize(final double angle)
	{
		double twoPi = 2d * Math.PI;
		double a = angle % twoPi;
		if (a < 0d)
		{
			a += twoPi;
		}
		// Rounding can make a tiny negative remainder plus 2 pi equal 2 pi.
		return a >= twoPi ? 0d : a;
	}
}
