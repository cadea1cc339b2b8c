/*
 * Keeps the arguments of an arc request: a bounding rectangle, start and sweep angles, and a
 * largeArc flag. It carries them through transform, scale and copy, but adds no points to a
 * PathSink and does not start a subpath. VectorPath's arcTo methods add it, and the three-argument
 * form passes largeArc as false.
 */
package fentaro;

public final class NoOpArcSegment extends PathSegment {
	private float startAngle, sweepAngle;
	private boolean largeArc;
	private FloatRect bounds;
	public NoOpArcSegment(FloatRect bounds, float startAngle, float sweepAngle, boolean largeArc) {
		super();
		this.bounds = new FloatRect(bounds);
		this.startAngle = startAngle;
		this.sweepAngle = sweepAngle;
		this.largeArc = largeArc;
	}
	@Override
	public final void transform(Matrix transform) {
		if (transform == null)
			return;
		transform.mapRect(bounds, bounds);
	}
	@Override
	public final void scale(float s) {
		bounds.top *= s;
		bounds.bottom *= s;
		bounds.left *= s;
		bounds.right *= s;
	}
	private NoOpArcSegment copy2() {
		return new NoOpArcSegment(bounds, startAngle, sweepAngle, largeArc);
	}
	@Override
    public final void addTo(PathSink sink) {
    }
	@Override
	public final boolean startsNewSubpath() {
		return false;
	}
	@Override
	public final PathSegment copy() { return new NoOpArcSegment(bounds, startAngle, sweepAngle, largeArc); }

}
