/*
 * Holds an ellipse as a bounding rectangle and emits it as four cubic Béziers. The output is
 * either thirteen PathPoints for a PathSink or a MoveTo plus four CubicCurveTo elements for a
 * JavaFX Path. Both start at the left edge at the vertical centre, then go through the points at
 * centreY − half height, the right edge and centreY + half height. transform and scale change only
 * the rectangle, so the curves are recomputed from it on every output.
 */
package fentaro;

import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public final class EllipseSegment extends PathSegment {
	private final FloatRect bounds;
	private final RotationDirection style;
	public EllipseSegment(FloatRect bounds, RotationDirection newStyle) {
		super();
		this.bounds = new FloatRect(bounds);
		style = newStyle;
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
	private EllipseSegment copy2() {
		return new EllipseSegment(bounds, style);
	}
	// the ellipse is approximated by four cubic Bezier curves
	@Override
    public final void addTo(PathSink sink) {
	// Semi-axes are half the rectangle's size: a 20 by 10 rectangle gives width 10 and height 5,
	// so the control offsets are about 5.52 horizontally and 2.76 vertically.
	float height = bounds.getHeight() / 2;
	float width = bounds.getWidth() / 2;
	float centerX = bounds.centerX();
	float centerY = bounds.centerY();
	float xFactor = width * 0.5522848F;
	float yFactor = height * 0.5522848F;
	// After the single starting point, each quarter adds two control points flagged true and then
	// its on-curve endpoint.
	sink.addPoint(new PathPoint(centerX - width, centerY));
	sink.addPoint(new PathPoint(centerX - width, centerY - yFactor, true));
	sink.addPoint(new PathPoint(centerX - xFactor, centerY - height, true));
	sink.addPoint(new PathPoint(centerX, centerY - height));
	sink.addPoint(new PathPoint(centerX + xFactor, centerY - height, true));
	sink.addPoint(new PathPoint(centerX + width, centerY - yFactor, true));
	sink.addPoint(new PathPoint(centerX + width, centerY));
	sink.addPoint(new PathPoint(centerX + width, centerY + yFactor, true));
	sink.addPoint(new PathPoint(centerX + xFactor, centerY + height, true));
	sink.addPoint(new PathPoint(centerX, centerY + height));
	sink.addPoint(new PathPoint(centerX - xFactor, centerY + height, true));
	sink.addPoint(new PathPoint(centerX - width, centerY + yFactor, true));
	sink.addPoint(new PathPoint(centerX - width, centerY));
    }
	@Override
    public final void appendToPath(Path fxPath) {
	float height = bounds.getHeight() / 2;
	float width = bounds.getWidth() / 2;
	float centerX = bounds.centerX();
	float centerY = bounds.centerY();
	float xFactor = width * 0.5522848F;
	float yFactor = height * 0.5522848F;
	// Same geometry as addTo, with a MoveTo opening the subpath because the ellipse starts one.
	fxPath.getElements().add(new MoveTo((centerX - width), (centerY)));
	fxPath.getElements().add(new CubicCurveTo((centerX - width), (centerY - yFactor), (centerX - xFactor), (centerY - height), (centerX), (centerY - height)));
	fxPath.getElements().add(new CubicCurveTo((centerX + xFactor), (centerY - height), (centerX + width), (centerY - yFactor), (centerX + width), (centerY)));
	fxPath.getElements().add(new CubicCurveTo((centerX + width), (centerY + yFactor), (centerX + xFactor), (centerY + height), (centerX), (centerY + height)));
	fxPath.getElements().add(new CubicCurveTo((centerX - xFactor), (centerY + height), (centerX - width), (centerY + yFactor), (centerX - width), (centerY)));
    }
	@Override
	public final boolean startsNewSubpath() {
		return true;
	}
	@Override
	public final PathSegment copy() { return new EllipseSegment(bounds, style); }

}
