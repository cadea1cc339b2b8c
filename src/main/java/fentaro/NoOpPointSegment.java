/*
 * Keeps a single x,y pair that transform maps, scale multiplies and copy duplicates, while addTo
 * emits nothing and startsNewSubpath is false. With the constructor private, instances are only
 * made by this class's copy methods.
 */
package fentaro;

public final class NoOpPointSegment extends PathSegment {
	private float x, y;
	private NoOpPointSegment(float x, float y) {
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
	private NoOpPointSegment copy2() {
		return new NoOpPointSegment(x, y);
	}
	@Override
    public final void addTo(PathSink sink) {
    }
	@Override
	public final boolean startsNewSubpath() {
		return false;
	}
	@Override
	public final PathSegment copy() { return new NoOpPointSegment(x, y); }

}
