/*
 * Holds an elliptical arc as a bounding rectangle plus start and sweep angles in degrees.
 * Transforming or scaling moves only the rectangle. Writing to a PathSink expands the arc through
 * an EllipticalArc and forwards each segment of that arc's path.
 */
package fentaro;

import java.util.Iterator;

public final class ArcSegment extends PathSegment {
	private float startAngle, sweepAngle;
	private FloatRect bounds;
	public ArcSegment(FloatRect bounds, float startAngle, float sweepAngle) {
		super();
		this.bounds = new FloatRect(bounds);
		this.startAngle = startAngle;
		this.sweepAngle = sweepAngle;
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
	private ArcSegment copy2() {
		return new ArcSegment(bounds, startAngle, sweepAngle);
	}
	@Override
    public final void addTo(PathSink sink) {
	// Degrees become radians as angle / 180 * π, so a start of 90 with a sweep of 90 gives the
	// range 0.5π to π.
	EllipticalArc arc = new EllipticalArc(bounds.centerX(), bounds.centerY(), bounds.getWidth() / 2, bounds.getHeight() / 2, 0.0D, startAngle / 180*Math.PI, (startAngle + sweepAngle) / 180*Math.PI, false);
	PathSegment rSegment;
	for (Iterator i = arc.toPath().segments.iterator(); i.hasNext(); rSegment.addTo(sink))
		rSegment = (PathSegment)i.next();
    }
	@Override
	public final boolean startsNewSubpath() {
		return true;
	}
	@Override
	public final PathSegment copy() { return new ArcSegment(bounds, startAngle, sweepAngle); }

}
