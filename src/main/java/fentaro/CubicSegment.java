/*
 * Holds one cubic Bézier step as two absolute control points and an end point, created by
 * VectorPath's setTransform and relCubicTo. transform maps all six coordinates in one mapPoints
 * call, and scale multiplies them. Output is either three PathPoints with the controls flagged or
 * one JavaFX CubicCurveTo.
 */
package fentaro;

import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.Path;

public final class CubicSegment extends PathSegment {
	private float controlX1;
	private float controlY1;
	private float controlX2;
	private float controlY2;
	private float endX;
	private float endY;
	public CubicSegment(float x, float y, float x2, float y2, float x3, float y3) {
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
		// A fresh array is built on each call, so no buffer is shared between instances.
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
	private CubicSegment copy2() {
		return new CubicSegment(controlX1, controlY1, controlX2, controlY2, endX, endY);
	}
	@Override
    public final void addTo(PathSink sink) {
	// The two control points are flagged true; the end point that follows them is added unflagged.
	sink.addPoint(new PathPoint(controlX1, controlY1, true));
	sink.addPoint(new PathPoint(controlX2, controlY2, true));
	sink.addPoint(new PathPoint(endX, endY));
    }
	@Override
    public final void appendToPath(Path fxPath) {
	fxPath.getElements().add(new CubicCurveTo(controlX1, controlY1, controlX2, controlY2, endX, endY));
    }
	@Override
	public final boolean startsNewSubpath() {
		return false;
	}
	@Override
	public final PathSegment copy() { return new CubicSegment(controlX1, controlY1, controlX2, controlY2, endX, endY); }

}
