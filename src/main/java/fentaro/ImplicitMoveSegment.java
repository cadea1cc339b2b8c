/*
 * Records a position that starts a new subpath without emitting anything. addTo adds no points, so
 * in VectorPath.getName it only causes a fresh PathSink once earlier segments exist. Its
 * coordinates still follow transform, scale and copy.
 */
package fentaro;

public final class ImplicitMoveSegment extends PathSegment {
	private float x, y;
	public ImplicitMoveSegment(float x, float y) {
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
	private ImplicitMoveSegment copy2() {
		return new ImplicitMoveSegment(x, y);
	}
	@Override
    public final void addTo(PathSink sink) {
    }
	@Override
	public final boolean startsNewSubpath() {
		return true;
	}
	@Override
	public final PathSegment copy() { return new ImplicitMoveSegment(x, y); }

}
