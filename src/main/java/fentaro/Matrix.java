/*
 * Mutable float 3x3 transform. Every operation builds a right-hand matrix and folds it into the
 * nine held values through multiply, so the order of calls fixes the order in which the steps act
 * on points. mapPoints and mapRect apply the held values to coordinates, dividing by the third
 * row's result. The copy constructor, set and setValues copy the values and never share the array.
 */
package fentaro;

/**
 * 2-D affine transform with float values, held as a 3x3 matrix in row order:
 * [scaleX, skewX, transX, skewY, scaleY, transY, 0, 0, 1]. translate, scale, rotate and concat
 * append the given transform on the right, so it is applied to points before the current one.
 */
public class Matrix
{
	private final float[] v = new float[9];

	public Matrix()
	{
		// reset writes the identity, so a new Matrix leaves points unchanged.
		reset();
	}

	public Matrix(final Matrix m)
	{
		System.arraycopy(m.v, 0, v, 0, 9);
	}

	public final void reset()
	{
		for (int i = 0; i < 9; i++)
		{
			v[i] = 0f;
		}
		v[0] = 1f;
		v[4] = 1f;
		v[8] = 1f;
	}

	public final boolean isIdentity()
	{
		return v[0] == 1f && v[1] == 0f && v[2] == 0f && v[3] == 0f && v[4] == 1f && v[5] == 0f
				&& v[6] == 0f && v[7] == 0f && v[8] == 1f;
	}

	public final void setValues(final float[] values)
	{
		// values must hold at least nine entries or arraycopy throws; only the first nine are
		// read.
		System.arraycopy(values, 0, v, 0, 9);
	}

	public final void copyTo(final float[] values)
	{
		System.arraycopy(v, 0, values, 0, 9);
	}

	public final void set(final Matrix m)
	{
		System.arraycopy(m.v, 0, v, 0, 9);
	}

	// this = this x m
	public final void concat(final Matrix m)
	{
		multiply(m.v);
	}

	public final void translate(final float tx, final float ty)
	{
		// Example: from the identity, translate(5, 0) then scale(2, 2) holds T x S, so the point
		// (1, 0) is first scaled to (2, 0) and then shifted to (7, 0).
		multiply(new float[] { 1f, 0f, tx, 0f, 1f, ty, 0f, 0f, 1f });
	}

	// this = translation x this: the shift acts after the transform already held
	public final void postTranslate(final float tx, final float ty)
	{
		// The clone is needed because setValues overwrites v before multiply reads the former
		// values from held.
		float[] held = v.clone();
		setValues(new float[] { 1f, 0f, tx, 0f, 1f, ty, 0f, 0f, 1f });
		multiply(held);
	}

	public final void scale(final float sx, final float sy)
	{
		multiply(new float[] { sx, 0f, 0f, 0f, sy, 0f, 0f, 0f, 1f });
	}

	// Rotation by degrees about the pivot (px, py).
	public final void rotate(final float degrees, final float px, final float py)
	{
		double r = Math.toRadians(degrees);
		float cos = (float) Math.cos(r);
		float sin = (float) Math.sin(r);
		// Appending T(p), R and T(-p) on the right means points are first shifted by -p, rotated
		// about the origin and shifted back, which rotates them about the pivot.
		translate(px, py);
		multiply(new float[] { cos, -sin, 0f, sin, cos, 0f, 0f, 0f, 1f });
		translate(-px, -py);
	}

	private void multiply(final float[] m)
	{
		// Results go to a scratch array because every entry of v is still read while the product
		// is formed.
		float[] r = new float[9];
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 3; j++)
			{
				// Entry (i, j) is row i of the held matrix times column j of m.
				r[i * 3 + j] = v[i * 3] * m[j] + v[i * 3 + 1] * m[3 + j] + v[i * 3 + 2] * m[6 + j];
			}
		}
		System.arraycopy(r, 0, v, 0, 9);
	}

	// Transforms the (x, y) pairs of pts in place.
	public final void mapPoints(final float[] pts)
	{
		for (int i = 0; i + 1 < pts.length; i += 2)
		{
			float x = pts[i];
			float y = pts[i + 1];
			// With the usual last row 0, 0, 1 the divisor is 1; a zero divisor is replaced by 1 so
			// no point is divided by zero.
			float w = v[6] * x + v[7] * y + v[8];
			if (w == 0f)
			{
				w = 1f;
			}
			pts[i] = (v[0] * x + v[1] * y + v[2]) / w;
			pts[i + 1] = (v[3] * x + v[4] * y + v[5]) / w;
		}
	}

	public final void transformPoints(final float[] pts)
	{
		mapPoints(pts);
	}

	// dst = bounds of the transformed src; dst may be src.
	public final void mapRect(final FloatRect dst, final FloatRect src)
	{
		// All four corners are mapped because a rotation or skew can move any corner to the edge
		// of the result.
		float[] p = { src.left, src.top, src.right, src.top, src.right, src.bottom, src.left, src.bottom };
		mapPoints(p);
		float left = p[0];
		float top = p[1];
		float right = p[0];
		float bottom = p[1];
		for (int i = 2; i < 8; i += 2)
		{
			left = Math.min(left, p[i]);
			right = Math.max(right, p[i]);
			top = Math.min(top, p[i + 1]);
			bottom = Math.max(bottom, p[i + 1]);
		}
		// dst may be src because the corners were copied into p before dst is written.
		dst.setBounds(left, top, right, bottom);
	}

	public final void transformBounds(final FloatRect dst, final FloatRect src)
	{
		mapRect(dst, src);
	}

	public boolean equals(final Object o)
	{
		// Two matrices are equal only when all nine floats match; hashCode hashes the same array,
		// so it agrees with equals.
		return o instanceof Matrix && java.util.Arrays.equals(((Matrix) o).v, v);
	}

	public int hashCode()
	{
		return java.util.Arrays.hashCode(v);
	}

	public String toString()
	{
		return "Matrix" + java.util.Arrays.toString(v);
	}
}
