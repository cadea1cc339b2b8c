/*
 * Stores one point that follows transform, scale and copy but adds nothing to a PathSink and never
 * starts a subpath. Its constructor is private, so only this class's own copy methods create
 * instances.
 */
package fentaro;

public final class NoOpLineSegment extends PathSegment {
	private float x, y;
	private NoOpLineSegment(float x, float y) {
		super();
		this.x = x;
		this.y = y;
	}
	@Override
	public final void transform(Matrix transform) {
		if (transform == null)
			return;
		float temp[] = new float[] {x, y};
		transform.mapPoints(temp);
		x = temp[0];
		y = temp[1];
	}
	@Override
	public final void scale(float s) {
		x *= s;
		y *= s;
	}
	private NoOpLineSegment copy2() {
		return new NoOpLineSegment(x, y);
	}
	@Override
    public final void addTo(PathSink sink) {
    }
	@Override
	public final boolean startsNewSubpath() {
		return false;
	}
	@Override
	public final PathSegment copy() { return new NoOpLineSegment(x, y); }

}
