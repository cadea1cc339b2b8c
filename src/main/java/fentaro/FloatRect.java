/*
 * Mutable rectangle with float edges: left and top are the low bounds, right and bottom the high
 * bounds. Width, height and centre are computed from the edges on each call and never stored.
 * intersect clips this rectangle in place and reports whether the two overlapped. equals compares
 * each edge with Float.compare, and hashCode is built so that rectangles equal under that test
 * hash alike.
 */
package fentaro;

public final class FloatRect
{
    public float left;
    public float top;
    public float right;
    public float bottom;
    
    public FloatRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
    
    public FloatRect(final FloatRect r) {
        this.left = r.left;
        this.top = r.top;
        this.right = r.right;
        this.bottom = r.bottom;
    }

    public FloatRect() {

	}
    
    /**
     * Maps minX/minY to left/top and maxX/maxY to right/bottom.
     */
    private FloatRect(IntRect r) {
        this(r.minX, r.minY, r.maxX, r.maxY);
    }
    
    /**
     * Negative when right is less than left, because nothing here reorders the edges.
     */
    public final float getWidth() {
        return this.right - this.left;
    }
    
    public final float getHeight() {
        return this.bottom - this.top;
    }
    
    /**
     * Example: left 2 and right 8 give a width of 6 and a centre of 2 + 3 = 5.
     */
    public final float centerX() {
        return this.left + this.getWidth() / 2.0f;
    }
    
    public final float centerY() {
        return this.top + this.getHeight() / 2.0f;
    }
    
    public final void copyFrom( final FloatRect r) {
        this.left = r.left;
        this.top = r.top;
        this.right = r.right;
        this.bottom = r.bottom;
    }

    private static void placeholder() {
    }
    
    public final void setBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
    
    /**
     * Positive values shrink the rectangle and negative ones grow it; (0,0,10,10) inset by (2,3)
     * becomes (2,3,8,7).
     */
    public final void inset(float dx, float dy) {
        this.left += dx;
        this.top += dy;
        this.right -= dx;
        this.bottom -= dy;
    }

    /**
     * The tests are strict, so rectangles that only share an edge do not intersect: (0,0,5,5) and
     * (5,0,10,5) give false.
     */
    public static boolean intersects(FloatRect a, FloatRect b) {
        return a.left < b.right && b.left < a.right && a.top < b.bottom && b.top < a.bottom;
    }
    
    private void copyFrom( IntRect rect) {
        this.left = rect.minX;
        this.top = rect.minY;
        this.right = rect.maxX;
        this.bottom = rect.maxY;
    }

    private static void emptyHook() {
    }
    
    private void outset(float dx, float dy) {
        this.left += dx;
        this.top += dy;
        this.right += dx;
        this.bottom += dy;
    }

	/**
	 * An empty receiver contains nothing; otherwise the edges are inclusive, so a rectangle
	 * contains itself.
	 */
	private boolean contains( FloatRect r) {
        return this.left < this.right && this.top < this.bottom && this.left <= r.left && this.top <= r.top && this.right >= r.right && this.bottom >= r.bottom;
    }

    /**
     * A width or height of zero or less counts as empty.
     */
    public final boolean isEmpty() {
        return this.left >= this.right || this.top >= this.bottom;
    }

    public final boolean intersect(final FloatRect r) {
        return this.intersectBounds(r.left, r.top, r.right, r.bottom);
    }
    
    /**
     * The edges change only when the rectangles overlap; on false this rectangle is left
     * unchanged. Example: (0,0,10,10) with (5,5,20,20) becomes (5,5,10,10).
     */
    private boolean intersectBounds(float left, float top, float right, float bottom) {
        if (this.left < right && left < this.right && this.top < bottom && top < this.bottom) {
            if (this.left < left) {
                this.left = left;
            }
            if (this.top < top) {
                this.top = top;
            }
            if (this.right > right) {
                this.right = right;
            }
            if (this.bottom > bottom) {
                this.bottom = bottom;
            }
            return true;
        }
        return false;
    }
    
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FloatRect)) {
            return false;
        }
        FloatRect rect = (FloatRect)obj;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
        return Float.compare(rect.left, this.left) == 0 && Float.compare(rect.top, this.top) == 0 && Float.compare(rect.bottom, this.bottom) == 0 && Float.compare(rect.right, this.right) == 0;
    }
    
    @Override
    public final int hashCode() {
        int result = 0;
        // Both 0.0f and -0.0f add 0 here, because -0.0f != 0.0f is false; edges that Float.compare
        // treats as equal still hash alike.
        result = 31 * result + ((this.left != 0.0f) ? Float.floatToIntBits(this.left) : 0);
        result = 31 * result + ((this.top != 0.0f) ? Float.floatToIntBits(this.top) : 0);
        result = 31 * result + ((this.bottom != 0.0f) ? Float.floatToIntBits(this.bottom) : 0);
        result = 31 * result + ((this.right != 0.0f) ? Float.floatToIntBits(this.right) : 0);
        return result;
    }
}
