/*
 * Holds three public offsets, each 15.0 by default; copy returns an independent instance so
 * prepareLayout can swap x and y on copies without touching the caller's objects.
 */
package fentaro;

public final class LabelOffsets 
{
	public double x;
	public double y;
	public double z;

	public LabelOffsets() 
	{
		x = 15.0;
		y = 15.0;
		z = 15.0;
	}

	private void setX(double value) 
	{
		x = value;
	}

	private double getX() 
	{
		return x;
	}

	private void setY(double value) 
	{
		y = value;
	}

	private double getY() 
	{
		return y;
	}

	private void setZ(double value) 
	{
		z = value;
	}

	private double getZ() 
	{
		return z;
	}

	public final LabelOffsets copy() 
	{
		LabelOffsets result;
		(result = new LabelOffsets()).x = x;
		result.y = y;
		result.z = z;
		return result;
	}
}
