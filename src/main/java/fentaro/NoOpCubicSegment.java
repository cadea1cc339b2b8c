/*
 * Stores two control points and an end point. transform maps them, scale multiplies them and copy
 * duplicates them, yet addTo adds nothing to a PathSink and startsNewSubpath is always false.
 */
package fentaro;

public final class NoOpCubicSegment extends PathSegment {
	private float controlX1;
	private float controlY1;
	private float controlX2;
	private float controlY2;
	private float endX;
	private float endY;
	/**
	 * The constructor is private, so new instances come only from inside this class, as copy and
	 * copy2 create them.
	 */
	private NoOpCubicSegment(float x, float y, float x2, float y2, float x3, float y3) {
		super();
		controlX1 = x;
		controlY1 = y;
		controlX2 = x2;
		controlY2 = y2;
		endX = x3;
		endY = y3;
	}
	@Override
	public final void transform(Matrix transform) {
		if (transform == null)
			return;
		float temp[] = new float[] {controlX1, controlY1, controlX2, controlY2, endX, endY};
		transform.mapPoints(temp);
		controlX1 = temp[0];
		controlY1 = temp[1];
		controlX2 = temp[2];
		controlY2 = temp[3];
		endX = temp[4];
		endY = temp[5];
	}
	@Override
	public final void scale(float s) {
		controlX1 *= s;
		controlX2 *= s;
		endX *= s;
		controlY1 *= s;
		controlY2 *= s;
		endY *= s;
	}
	private NoOpCubicSegment copy2() {
		return new NoOpCubicSegment(controlX1, controlY1, controlX2, controlY2, endX, endY);
	}
	@Override
    public final void addTo(PathSink sink) {
    }
	@Override
	public final boolean startsNewSubpath() {
		return false;
	}
	@Override
	public final PathSegment copy() { return new NoOpCubicSegment(controlX1, controlY1, controlX2, controlY2, endX, endY); }

}
