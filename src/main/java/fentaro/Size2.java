/*
 * A mutable float width and height with equality and hashing on both values.
 */
package fentaro;

/**
 * Size with float values, as the renderers measure shapes and text.
 */
public class Size2
{
	public float width;
	public float height;

	public Size2(final float width, final float height)
	{
		this.width = width;
		this.height = height;
	}

	public final float getWidth()
	{
		return width;
	}

	public final float getHeight()
	{
		return height;
	}

	public String toString()
	{
		return "Size2[" + width + ", " + height + "]";
	}

	public boolean equals(final Object o)
	{
		if (!(o instanceof Size2))
		{
			return false;
		}
		Size2 s = (Size2) o;
		// Exact float comparison with no identity check first, so a Size2 holding NaN is not equal
		// even to itself.
		return s.width == width && s.height == height;
	}

	public int hashCode()
	{
		// Combines the two bit patterns as width times 31 plus height.
		return Float.floatToIntBits(width) * 31 + Float.floatToIntBits(height);
	}
}
