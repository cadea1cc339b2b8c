/*
 * Holds the absolute end point of a straight step, added by VectorPath's setOffset and relLineTo.
 * It becomes one unflagged PathPoint or a JavaFX LineTo, and it never starts a subpath.
 */
package fentaro;

import javafx.scene.shape.LineTo;
import javafx.scene.shape.Path;

public final class LineSegment extends PathSegment {
	private float x, y;
	public LineSegment(float x, float y) {
		super();
		this.x = x;
		this.y = y;
	}
	/**
	 * Scratch buffer shared by every instance, holding the two coordinates during transform.
	 */
	private static float[] temp = new float[] {0, 0};
	@Override
	public final void transform(Matrix transform) {
		if (transform == null)
			return;
		
		temp[0] = x;
		temp[1] = y;
		transform.mapPoints(temp);
		x = temp[0];
		y = temp[1];
	}
	@Override
	public final void scale(float s) {
		x *= s;
		y *= s;
	}
	private LineSegment copy2() {
		return new LineSegment(x, y);
	}
	@Override
    public final void addTo(PathSink sink) {
	sink.addPoint(new PathPoint(x, y));
    }
	@Override
    public final void appendToPath(Path fxPath) {
	fxPath.getElements().add(new LineTo(x, y));
    }
	@Override
	public final boolean startsNewSubpath() {
		return false;
	}
	@Override
	public final PathSegment copy() { return new LineSegment(x, y); }

}
